/*
 * Holds one delivery option as a mutable record: an id, two titles (titulo and tituloComanda) and
 * int values endereco, embalagem and tempoMin. Each has a plain getter and setter with no
 * validation.
 */
package br.com.fendevia.fendevia.model;

public class FormasDeEntrega {

    private long id;

    private String titulo;
    private String tituloComanda;
    private int endereco;
    private int embalagem;
    private int tempoMin;

    public FormasDeEntrega() {

    }

    /**
     * This constructor does not take tempoMin, so it stays 0 until setTempoMin runs. The no-arg
     * constructor leaves every field at its default.
     */
    public FormasDeEntrega(long id, String titulo, String tituloComanda, int endereco, int embalagem) {
        this.id = id;
        this.titulo = titulo;
        this.tituloComanda = tituloComanda;
        this.endereco = endereco;
        this.embalagem = embalagem;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTituloComanda() {
        return tituloComanda;
    }

    public void setTituloComanda(String tituloComanda) {
        this.tituloComanda = tituloComanda;
    }

    public int getEndereco() {
        return endereco;
    }

    public void setEndereco(int endereco) {
        this.endereco = endereco;
    }

    public int getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(int embalagem) {
        this.embalagem = embalagem;
    }

    public int getTempoMin() {
        return tempoMin;
    }

    public void setTempoMin(int tempoMin) {
        this.tempoMin = tempoMin;
    }
}
