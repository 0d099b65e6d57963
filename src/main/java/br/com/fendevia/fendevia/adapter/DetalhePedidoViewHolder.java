/*
 * Caches the three text views of an order-detail row (product name, quantity with unit price, and
 * composition list) so each bind writes to them without a fresh lookup.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class DetalhePedidoViewHolder extends RecyclerView.ViewHolder {

    public TextView produtoRowItemCarrinhoDetalhePedidoTextView;
    public TextView quantidadeValorRowItemCarrinhoDetalhePedidoTextView;
    public TextView composicaoProdutoRowItemCarrinhoDetalheTextView;

    public DetalhePedidoViewHolder(Context context, View itemView) {
        super(itemView);

        // The product field's id is produtosRow... with a plural s, which differs from the field
        // name.
        produtoRowItemCarrinhoDetalhePedidoTextView   = (TextView) itemView.findViewById(R.id.produtosRowItemCarrinhoDetalhePedidoTextView);
        quantidadeValorRowItemCarrinhoDetalhePedidoTextView = (TextView) itemView.findViewById(R.id.quantidadeValorRowItemCarrinhoDetalhePedidoTextView);
        composicaoProdutoRowItemCarrinhoDetalheTextView = (TextView) itemView.findViewById(R.id.composicaoProdutoRowItemCarrinhoDetalhePedidoTextView);
    }


}
