/*
 * Keeps the four child views of one order row, found by id once in the constructor, so
 * AcompanharPedidoAdapter can fill the status image, order id, delivery text and status text on
 * each bind without looking them up again.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class AcompanharPedidoViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    public ImageView imagemRowStatusPedidoView;
    public TextView idPedidoRowTextView;
    public TextView entregaPedidoRowTextView;
    public TextView statusPedidoRowTextView;

    public AcompanharPedidoViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        // These ids must exist in the row layout the adapter inflates, or the field stays null and
        // binding fails.
        imagemRowStatusPedidoView = (ImageView) itemView.findViewById(R.id.imagemStatusRowAcompanharPedidoImageView);
        idPedidoRowTextView = (TextView) itemView.findViewById(R.id.idPedidoRowMeuPedidoTextView);
        entregaPedidoRowTextView = (TextView) itemView.findViewById(R.id.entregaRowMeuPedidoTextView);
        statusPedidoRowTextView = (TextView) itemView.findViewById(R.id.statusRowMeuPedidoTextView);
    }
}
