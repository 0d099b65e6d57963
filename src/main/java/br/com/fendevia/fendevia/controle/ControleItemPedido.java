/*
 * Passes cart-item and item-composition operations from callers straight to one ItemPedidoDaoImpl,
 * created in the constructor, and adds no logic of its own. Each call hands the Android Context to
 * the DAO, which passes it to Conexao.conectar on that call and calls Conexao.fechar before
 * returning. Return values are the DAO's own: row IDs or affected-row counts, or 0 or null when
 * the DAO caught an exception.
 */
package br.com.fendevia.fendevia.controle;

import android.content.Context;

import br.com.fendevia.fendevia.dao.impl.ItemPedidoDaoImpl;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;

import java.util.List;

public class ControleItemPedido {

    private ItemPedidoDaoImpl itemPedidoDaoImpl;

    public ControleItemPedido() {
        super();
        itemPedidoDaoImpl = new ItemPedidoDaoImpl();
    }

    /**
     * Returns the new item_pedido row ID from SQLiteDatabase.insert: -1 if SQLite rejects the row,
     * 0 if an exception was caught. An ID of this kind is what inserirComposicaoProdutoItemPedido
     * takes as idItemPedido.
     */
    public long inserirItemPedido(Context context, ItemPedido itemPedido) {
        return this.itemPedidoDaoImpl.validarItemPedido(context, itemPedido);
    }

    public List<ItemPedido> getListItensPedido(Context context) {
        return this.itemPedidoDaoImpl.getListItensPedido(context);
    }

    public int deletarItem(Context context, int idItem) {
        return this.itemPedidoDaoImpl.deletarItem(context,idItem);
    }

    public long limparCarrinho(Context context) {
        return this.itemPedidoDaoImpl.limparCarrinho(context);
    }

    public int quantidadeItensCarrinho(Context context) {
        return this.itemPedidoDaoImpl.quantidadeItensCarrinho(context);
    }

    public int atualizarQuantidade(Context context,int idItem, int quantidade, double subtotal) {
        return this.itemPedidoDaoImpl.atualizarQuantidade(context,idItem,quantidade,subtotal);
    }

    public int atualizarQuantidadeObservacao(Context context,int idItem, int quantidade, double subtotal, String observacao) {
        return this.itemPedidoDaoImpl.atualizarQuantidadeObservacao(context,idItem,quantidade,subtotal,observacao);
    }

    public void inserirComposicaoProdutoItemPedido(Context context,long idItemPedido, List<ComposicaoProduto> listComposicaoProduto) {
        this.itemPedidoDaoImpl.inserirComposicaoProdutoItemPedido(context,idItemPedido,listComposicaoProduto);
    }

    public List<ComposicaoProduto> getListComposicaoProdutoItemPedido(Context context) {
        return this.itemPedidoDaoImpl.getListComposicaoProdutoItemPedido(context);
    }
}
