/*
 * Keeps the four views of one flavour row, found once by id when the row is created, so the
 * adapter can set text, colours and listeners on each bind without searching the layout.
 */
package br.com.fendevia.fendevia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

//CLASSE HELPER REFERENTE AO LAYOUT ROW_SABOR_PIZZA_LAYOUT
public class SaborPizzaViewHolder extends RecyclerView.ViewHolder {

    //******** OBJETOS DO LAYOUT ********
    public RelativeLayout containerRowSaborPizzaLinearLayout;
    public CheckBox itemRowSaborPizzaCheckBox;
    public TextView valorRowSaborPizzaTextView;
    public TextView descricaoRowSaborPizzaTextView;

    /**
     * The container is cast to RelativeLayout and the check box to CheckBox, so the row layout
     * must declare those types under these ids or construction throws ClassCastException.
     */
    public SaborPizzaViewHolder(View itemView) {
        super(itemView);

        //INSTANCIANDO OBJETOS DE PRODUTO
        containerRowSaborPizzaLinearLayout = (RelativeLayout) itemView.findViewById(R.id.containerRowSaborPizzaLinearLayout);
        itemRowSaborPizzaCheckBox = (CheckBox) itemView.findViewById(R.id.itemRowSaborPizzaCheckBox);
        valorRowSaborPizzaTextView = (TextView) itemView.findViewById(R.id.valorRowSaborPizzaTextView);
        descricaoRowSaborPizzaTextView = (TextView) itemView.findViewById(R.id.descricaoRowSaborPizzaTextView);
    }
}
