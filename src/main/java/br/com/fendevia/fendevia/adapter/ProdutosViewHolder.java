/*
 * Holds the three views of one product row, looked up once by id when the row is created so
 * binding does not search the layout again.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

//CLASSE HELPER REFERENTE AO LAYOUT ROW_PRODUTOS_LAYOUT
public class ProdutosViewHolder extends RecyclerView.ViewHolder {

    //******** OBJETOS DO LAYOUT ********
    public RelativeLayout containerRowProdutosRelativeLayout;
    public TextView produtosRowTextView;
    public TextView valorRowTextView;

    /**
     * Each lookup assumes the row layout has a view of the cast type under that id, otherwise the
     * cast fails when the row is created.
     */
    public ProdutosViewHolder(Context context, View itemView) {
        super(itemView);

        //INSTANCIANDO OBJETOS
        containerRowProdutosRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.containerRowProdutosRelativeLayout);
        produtosRowTextView = (TextView) itemView.findViewById(R.id.produtosRowTextView);
        valorRowTextView = (TextView) itemView.findViewById(R.id.valorRowTextView);
    }
}
