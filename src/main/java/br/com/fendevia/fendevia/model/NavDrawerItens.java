/*
 * Immutable side-menu entry holding a title, an icon value, counter text and a flag for showing
 * that counter.
 */
package br.com.fendevia.fendevia.model;

/**
 * Item do menu lateral.
 */
public class NavDrawerItens {

    private String titulo;
    private int icon;
    /**
     * Kept as text and separate from counterVisible, and nothing here keeps the two consistent.
     */
    private String count;
    private boolean counterVisible;

    public NavDrawerItens(String titulo, int icon, String count, boolean counterVisible) {
        this.titulo = titulo;
        this.icon = icon;
        this.count = count;
        this.counterVisible = counterVisible;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    public boolean isCounterVisible() {
        return counterVisible;
    }
}
