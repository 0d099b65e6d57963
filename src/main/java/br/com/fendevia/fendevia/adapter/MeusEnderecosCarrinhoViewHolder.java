/*
 * Holds the four TextViews of one checkout address row, found by id once when the row is created,
 * so that MeusEnderecosCarrinhoAdapter can set their text and visibility directly on each bind.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class MeusEnderecosCarrinhoViewHolder extends RecyclerView.ViewHolder
{

    private Context context;

    /**
     * Public so the adapter can use them directly. findViewById gives null for an id missing from
     * row_meus_enderecos_carrinho_layout, so the layout must define all four.
     */
    public TextView logradouroRowMeusEnderecosCarrinhoTextView, bairroRowMeusEnderecosCarrinhoTextView, complementoRowMeusEnderecosCarrinhoTextView, telefoneRowMeusEnderecosCarrinhoTextView;

    public MeusEnderecosCarrinhoViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        logradouroRowMeusEnderecosCarrinhoTextView = (TextView) itemView.findViewById(R.id.logradouroRowMeusEnderecosCarrinhoTextView);
        bairroRowMeusEnderecosCarrinhoTextView = (TextView) itemView.findViewById(R.id.bairroRowMeusEnderecosCarrinhoTextView);
        complementoRowMeusEnderecosCarrinhoTextView = (TextView) itemView.findViewById(R.id.complementoRowMeusEnderecosCarrinhoTextView);
        telefoneRowMeusEnderecosCarrinhoTextView = (TextView) itemView.findViewById(R.id.telefoneRowMeusEnderecosCarrinhoTextView);

    }

}
