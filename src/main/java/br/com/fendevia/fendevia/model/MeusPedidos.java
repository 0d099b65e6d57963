/*
 * Holds one entry of an order list as a mutable record of an int id, a description text, a
 * StatusPedido and an int image value. Each field has a plain getter and setter.
 */
package br.com.fendevia.fendevia.model;

public class MeusPedidos {

    private int id;
    private String descricaoPedido;
    private StatusPedido statusPedido;
    private int imagemPedido;

    public MeusPedidos() {
    }

    /**
     * Constructors with fewer arguments leave the rest at Java defaults: descricaoPedido and
     * statusPedido are null and imagemPedido is 0.
     */
    public MeusPedidos(int id) {
        this.id = id;
    }

    public MeusPedidos(int id, String descricaoPedido) {
        this.id = id;
        this.descricaoPedido = descricaoPedido;
    }

    public MeusPedidos(int id, String descricaoPedido, StatusPedido statusPedido, int imagemPedido) {
        this.id = id;
        this.descricaoPedido = descricaoPedido;
        this.statusPedido = statusPedido;
        this.imagemPedido = imagemPedido;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricaoPedido() {
        return descricaoPedido;
    }

    public void setDescricaoPedido(String descricaoPedido) {
        this.descricaoPedido = descricaoPedido;
    }

    public StatusPedido getStatusPedido() {
        return statusPedido;
    }

    public void setStatusPedido(StatusPedido statusPedido) {
        this.statusPedido = statusPedido;
    }

    public int getImagemPedido() {
        return imagemPedido;
    }

    public void setImagemPedido(int imagemPedido) {
        this.imagemPedido = imagemPedido;
    }
}
