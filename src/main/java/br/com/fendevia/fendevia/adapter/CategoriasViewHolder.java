/*
 * Keeps the category name view of one row, found by id once so CategoriasAdapter can set the text
 * on each bind without looking it up again.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class CategoriasViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    public TextView categoriaRowTextView;

    public CategoriasViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        categoriaRowTextView = (TextView) itemView.findViewById(R.id.categoriaRowTextView);
    }
}
