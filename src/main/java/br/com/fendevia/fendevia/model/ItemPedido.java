/*
 * Mutable bean for one order line: product id, name, unit price, subtotal, quantity, notes and
 * category, plus extra fields set only through setters. It has no parcel support and does no
 * arithmetic of its own.
 */
package br.com.fendevia.fendevia.model;

public class ItemPedido {

    /**
     * Stays 0 until setId is called, because neither constructor sets it.
     */
    private int id;
    /**
     * Product id is a long while the category id is an int, so the two are not interchangeable
     * without a cast.
     */
    private long idProduto;
    private String nome;
    private double valorUnit;
    /**
     * Stored as given, not computed: setQuantidade or setValorUnit leave it unchanged, so callers
     * must keep it equal to price times quantity themselves.
     */
    private double subtotal;
    private int quantidade;
    private String observacoes;
    private int idCategoria;
    private String composicaoProduto;
    private int composto;
    private long impressoraId;
    private int dependente;
    private String consumidor;
    private double embalagem;

    public ItemPedido() {
    }

    /**
     * Leaves id, composicaoProduto, composto, impressoraId, dependente, consumidor and embalagem
     * at their defaults. For example, new ItemPedido(4, "Pão de queijo", 6.50, 6.50, 1, "", 3)
     * carries subtotal 6.50 only because the caller passed 1 × 6.50.
     */
    public ItemPedido(long idProduto, String nome, double valorUnit, double subtotal, int quantidade, String observacoes, int idCategoria) {
        this.idProduto = idProduto;
        this.nome = nome;
        this.valorUnit = valorUnit;
        this.subtotal = subtotal;
        this.quantidade = quantidade;
        this.observacoes = observacoes;
        this.idCategoria = idCategoria;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(long idProduto) {
        this.idProduto = idProduto;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getValorUnit() {
        return valorUnit;
    }

    public void setValorUnit(double valorUnit) {
        this.valorUnit = valorUnit;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getComposicaoProduto() {
        return composicaoProduto;
    }

    public void setComposicaoProduto(String composicaoProduto) {
        this.composicaoProduto = composicaoProduto;
    }

    public int getComposto() {
        return composto;
    }

    public void setComposto(int composto) {
        this.composto = composto;
    }

    public long getImpressoraId() {
        return impressoraId;
    }

    public void setImpressoraId(long impressoraId) {
        this.impressoraId = impressoraId;
    }

    public int getDependente() {
        return dependente;
    }

    public void setDependente(int dependente) {
        this.dependente = dependente;
    }

    public String getConsumidor() {
        return consumidor;
    }

    public void setConsumidor(String consumidor) {
        this.consumidor = consumidor;
    }

    public double getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(double embalagem) {
        this.embalagem = embalagem;
    }
}
