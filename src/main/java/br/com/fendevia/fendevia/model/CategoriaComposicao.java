/*
 * Describes a group of product composition options by id and name, with a pizza flag, a required
 * flag and a list of ComposicaoProduto entries. All of it is set through constructors or setters
 * and read back unchanged.
 */
package br.com.fendevia.fendevia.model;

import java.util.List;

public class CategoriaComposicao {

    private long id;
    private String nome;
    private boolean pizza;

    /**
     * No constructor sets obrigatoria or the list, so they start as false and null until their
     * setters run.
     */
    private boolean obrigatoria;
    private List<ComposicaoProduto> listComposicaoProduto;

    public CategoriaComposicao(long id) {
        this.id = id;
    }

    public CategoriaComposicao(String nome) {
        this.nome = nome;
    }

    public CategoriaComposicao(long id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public CategoriaComposicao(long id, String nome, boolean pizza) {
        this.id = id;
        this.nome = nome;
        this.pizza = pizza;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public List<ComposicaoProduto> getListComposicaoProduto() {
        // Returns the stored list itself, so changes a caller makes to it show up in this object.
        return listComposicaoProduto;
    }

    public void setListComposicaoProduto(List<ComposicaoProduto> listComposicaoProduto) {
        this.listComposicaoProduto = listComposicaoProduto;
    }

    public boolean isObrigatoria() {
        return obrigatoria;
    }

    public void setObrigatoria(boolean obrigatoria) {
        this.obrigatoria = obrigatoria;
    }

    public boolean isPizza() {
        return pizza;
    }

    public void setPizza(boolean pizza) {
        this.pizza = pizza;
    }

    @Override
    public String toString() {
        // Shows only the name, so an object built with just an id prints as null.
        return nome;
    }
}
