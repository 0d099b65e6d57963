/*
 * Models one selectable option of a product, tracking how many units are chosen and the extra
 * charge those units build up in valor. aumentarQuantidade adds a unit and charges the extra once
 * the shared product limit or this option's own limiteIndividualProduto is passed, and refuses the
 * unit over the shared limit when no extra price exists. diminuirQuantidade removes a unit and
 * takes back one extra charge, from this option if it holds one, or else from another option in
 * the given list.
 */
package br.com.fendevia.fendevia.model;

import br.com.fendevia.fendevia.exception.DeliveryException;

import java.util.List;

public class ComposicaoProduto {

    private long id;
    private String composicao;
    private String descricao;
    private double valor;
    private long idCategoria;
    private double quantidade;
    private double limite;
    private double valorExtra;
    private long idImpressora;
    private long idItemPedido;
    private double limiteIndividualProduto;
    private int suspenso;
    private boolean saborPizzaSelecionado;

    public ComposicaoProduto(long id, String composicao, double valor, long idCategoria) {
        this.id = id;
        this.composicao = composicao;
        this.valor = valor;
        this.idCategoria = idCategoria;
    }

    public ComposicaoProduto() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getComposicao() {
        return composicao;
    }

    public void setComposicao(String composicao) {
        this.composicao = composicao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public long getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getLimite() {
        return limite;
    }

    public void setLimite(double limite) {
        this.limite = limite;
    }

    public double getValorExtra() {
        return valorExtra;
    }

    public void setValorExtra(double valorExtra) {
        this.valorExtra = valorExtra;
    }

    public long getIdImpressora() {
        return idImpressora;
    }

    public void setIdImpressora(long idImpressora) {
        this.idImpressora = idImpressora;
    }

    public long getIdItemPedido() {
        return idItemPedido;
    }

    public void setIdItemPedido(long idItemPedido) {
        this.idItemPedido = idItemPedido;
    }

    public double getLimiteIndividualProduto() {
        return limiteIndividualProduto;
    }

    public void setLimiteIndividualProduto(double limiteIndividualProduto) {
        this.limiteIndividualProduto = limiteIndividualProduto;
    }

    public int getSuspenso() {
        return suspenso;
    }

    public void setSuspenso(int suspenso) {
        this.suspenso = suspenso;
    }

    public boolean isSaborPizzaSelecionado() {
        return saborPizzaSelecionado;
    }

    public void setSaborPizzaSelecionado(boolean saborPizzaSelecionado) {
        this.saborPizzaSelecionado = saborPizzaSelecionado;
    }

    /**
     * The check runs before any change, so a refused unit leaves quantidade and valor untouched;
     * valorExtra here is the argument, not the field. Example: limiteProduto 3, quantidadeGeral 3
     * and valorExtra 2.0 give 4 > 3, so quantidade rises and valor grows by 2.0. With valorExtra 0
     * the same call throws.
     */
    public void aumentarQuantidade(int limiteProduto, double valorExtra, double quantidadeGeral) throws DeliveryException {
        if (((quantidadeGeral + 1) > limiteProduto) && valorExtra <= 0) {
            throw new DeliveryException("O limite do item não pode ser ultrapassado.");
        }
        quantidade = quantidade + 1;
        if ((quantidadeGeral + 1) > limiteProduto) {
            this.valor = this.valor + valorExtra;
        } else {
            // Under the shared limit, the charge depends on this option's own count after the
            // increment. With limiteIndividualProduto 1, going from 1 to 2 units adds valorExtra,
            // but going from 0 to 1 does not.
            if (this.quantidade > this.limiteIndividualProduto) {
                this.valor = this.valor + valorExtra;
            }
        }
    }

    public void diminuirQuantidade(double valorExtra, List<ComposicaoProduto> listaComposicoes) {
        // With no units chosen, the call changes nothing.
        if (quantidade > 0) {
            quantidade = quantidade - 1;
            if (this.valor > 0) {
                // The charge drops by the argument but is floored at 0, e.g. valor 1.5 with
                // valorExtra 2.0 becomes 0.
                double valorAux = this.valor - valorExtra;
                if (valorAux < 0) {
                    this.valor = 0;
                } else {
                    this.valor = this.valor - valorExtra;
                }
            } else {
                // This item carries no extra value, so another charged item gives up its own extra value,
                // unless each of its charged units is one above its own individual limit
                for (ComposicaoProduto composicaoProduto : listaComposicoes) {
                    if (composicaoProduto.getId() == this.id) {
                        continue;
                    }
                    // Example: another option with valor 6, valorExtra 2, quantidade 3 and
                    // limiteIndividualProduto 1 gives round(3) > 2, so its valor falls to 4. With
                    // valor 4 the test is 2 > 2, and the loop moves on.
                    if (composicaoProduto.getValor() > 0 && Math.round(composicaoProduto.getValor() / composicaoProduto.getValorExtra())
                            > composicaoProduto.getQuantidade() - composicaoProduto.getLimiteIndividualProduto()) {
                        composicaoProduto.ajustarValor(composicaoProduto.getValorExtra());
                        // Only the first match loses a charge; if none matches, only this option's
                        // count drops.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called on other instances from the list, which Java permits for a private method within the
     * same class. The result never goes below 0.
     */
    private void ajustarValor(double valor) {
        this.valor = Math.max(0, this.valor - valor);
    }
}
