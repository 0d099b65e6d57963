/*
 * User record with id, name and a logado flag stored as an int.
 */
package br.com.fendevia.fendevia.model;

public class Usuario {

    private int id;
    private String nome;
    private int logado;

    public Usuario() {
    }

    public Usuario(int id, String nome, int logado) {
        this.id = id;
        this.nome = nome;
        this.logado = logado;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * logado has no setter, so only the three-argument constructor sets it; otherwise it stays 0.
     */
    public int getLogado() {
        return logado;
    }
}
