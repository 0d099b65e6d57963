/*
 * Holds one order-tracking entry as a mutable record of an int id, a delivery text, a StatusPedido
 * and an int image value. Each field is read and replaced through its own getter and setter, with
 * no checks.
 */
package br.com.fendevia.fendevia.model;

public class AcompanharPedido {

    private int id;
    private String entregaPedido;
    private StatusPedido statusPedido;
    private int imagemPedido;

    public AcompanharPedido() {
    }

    /**
     * The shorter constructors leave the fields they omit at Java defaults. So entregaPedido and
     * statusPedido stay null and imagemPedido stays 0 until a setter fills them.
     */
    public AcompanharPedido(int id) {
        this.id = id;
    }

    public AcompanharPedido(int id, String entregaPedido) {
        this.id = id;
        this.entregaPedido = entregaPedido;
    }

    public AcompanharPedido(int id, String entregaPedido, StatusPedido statusPedido, int imagemPedido) {
        this.id = id;
        this.entregaPedido = entregaPedido;
        this.statusPedido = statusPedido;
        this.imagemPedido = imagemPedido;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEntregaPedido() {
        return entregaPedido;
    }

    public void setEntregaPedido(String entregaPedido) {
        this.entregaPedido = entregaPedido;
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
