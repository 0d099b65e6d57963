/*
 * Keeps the four child views of one cart row, found by id once in the constructor. CarrinhoAdapter
 * fills the name, composition and quantity-price texts on bind, and tags the edit icon with this
 * holder so the icon's click handler can find the row's current position.
 */
package br.com.fendevia.fendevia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class CarrinhoViewHolder extends RecyclerView.ViewHolder {

    public TextView produtoRowItemCarrinhoTextView;
    public TextView composicaoRowItemCarrinhoTextView;
    public TextView quantidadeValorRowItemCarrinhoTextView;
    public ImageView editarRowItemCarrinhoImageView;

    public CarrinhoViewHolder(View itemView) {
        super(itemView);

        produtoRowItemCarrinhoTextView = (TextView) itemView.findViewById(R.id.produtosRowItemCarrinhoTextView);
        quantidadeValorRowItemCarrinhoTextView = (TextView) itemView.findViewById(R.id.quantidadeValorRowItemCarrinhoTextView);
        editarRowItemCarrinhoImageView = (ImageView) itemView.findViewById(R.id.editarRowItemCarrinhoImageView);
        composicaoRowItemCarrinhoTextView = (TextView) itemView.findViewById(R.id.composicaoProdutoRowItemCarrinhoTextView);
    }
}
