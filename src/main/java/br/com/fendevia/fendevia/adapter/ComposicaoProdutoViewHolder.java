/*
 * Holds the six views of one composition row, looked up once when the row is inflated so binding
 * never searches the layout again; the adapter reads and writes these public fields directly.
 */
package br.com.fendevia.fendevia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class ComposicaoProdutoViewHolder extends RecyclerView.ViewHolder{

    public LinearLayout containerRowQuantidadeComposicaoLinearLayout;
    public Button menosRowQuantidadeComposicaoButton;
    public TableLayout composicaoRowTableLayout;
    public TextView composicaoRowTextView;
    public TextView quantidadeRowComposicaoTextView;
    public Button maisRowQuantidadeComposicaoButton;

    public ComposicaoProdutoViewHolder(View itemView) {
        // super must run first; it stores itemView for RecyclerView.
        super(itemView);

        containerRowQuantidadeComposicaoLinearLayout = (LinearLayout) itemView.findViewById(R.id.containerRowQuantidadeComposicaoLinearLayout);
        menosRowQuantidadeComposicaoButton = (Button) itemView.findViewById(R.id.menosRowQuantidadeComposicaoButton);
        // The field name differs from its layout id, composicaoRowQuantidadeComposicaoTableLayout;
        // this view is the clickable row body that the adapter uses to increase quantity.
        composicaoRowTableLayout = (TableLayout) itemView.findViewById(R.id.composicaoRowQuantidadeComposicaoTableLayout);
        composicaoRowTextView = (TextView) itemView.findViewById(R.id.composicaoRowTextView);
        quantidadeRowComposicaoTextView = (TextView) itemView.findViewById(R.id.quantidadeRowComposicaoTextView);
        maisRowQuantidadeComposicaoButton = (Button) itemView.findViewById(R.id.maisRowQuantidadeComposicaoButton);
    }
}
