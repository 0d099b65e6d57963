/*
 * Declares the persistence contract for cart items and the composition entries attached to them,
 * with every operation taking an Android Context so the implementation can reach the database.
 */
package br.com.fendevia.fendevia.dao;

import android.content.Context;

import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;

import java.util.List;

public interface ItemPedidoDao {
    long validarItemPedido(Context context, ItemPedido itemPedido);
    List<ItemPedido> getListItensPedido(Context context);
    int deletarItem(Context context, int idItem);
    long limparCarrinho(Context context);
    int quantidadeItensCarrinho(Context context);
    int atualizarQuantidade(Context context,int idItem, int quantidade, double subtotal);
    int atualizarQuantidadeObservacao(Context context,int idItem, int quantidade, double subtotal, String observacao);
    /**
     * Looks up one item by its row ID; ControleItemPedido does not forward this method.
     */
    ItemPedido getItemPedidoById(Context context, long idItemPedido);
    void inserirComposicaoProdutoItemPedido(Context context,long idItemPedido, List<ComposicaoProduto> listComposicaoProduto);
    List<ComposicaoProduto> getListComposicaoProdutoItemPedido(Context context);
}
