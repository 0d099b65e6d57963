/*
 * Caches the three text views of a checkout row, plus the Context passed by the adapter, so
 * binding writes straight to these public fields.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class FinalizarCarrinhoViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    public TextView produtoRowItemCarrinhoTextView;
    public TextView quantidadeValorRowItemCarrinhoTextView;
    public TextView composicaoProdutoRowItemCarrinhoTextView;

    public FinalizarCarrinhoViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        // These ids end in Finalizar to match the checkout row layout the adapter inflates; an id
        // missing from that layout yields null and fails on the first setText.
        produtoRowItemCarrinhoTextView   = (TextView) itemView.findViewById(R.id.produtosRowItemCarrinhoFinalizarTextView);
        quantidadeValorRowItemCarrinhoTextView = (TextView) itemView.findViewById(R.id.quantidadeValorRowItemCarrinhoFinalizarTextView);
        composicaoProdutoRowItemCarrinhoTextView = (TextView) itemView.findViewById(R.id.composicaoProdutoRowItemCarrinhoFinalizarTextView);
    }

}
