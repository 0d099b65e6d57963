/*
 * Holds the status ImageView and three TextViews of one order row, found by id once when the row
 * is created, so MeusPedidosAdapter can fill them directly on each bind.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class MeusPedidosViewHolder extends RecyclerView.ViewHolder
{

    private Context context;

    public ImageView imagemRowStatusPedidoView;
    public TextView idPedidoRowTextView, descricaoPedidoRowTextView, statusPedidoRowTextView;

    public MeusPedidosViewHolder(Context _context, View itemView) {
        super(itemView);

        this.context = _context;

        // Field names and layout ids do not all match: descricaoPedidoRowTextView is bound to
        // entregaRowMeuPedidoTextView. Renaming either side needs care.
        imagemRowStatusPedidoView = (ImageView) itemView.findViewById(R.id.imagemStatusRowMeuPedidoImageView);
        idPedidoRowTextView = (TextView) itemView.findViewById(R.id.idPedidoRowMeuPedidoTextView);
        descricaoPedidoRowTextView = (TextView) itemView.findViewById(R.id.entregaRowMeuPedidoTextView);
        statusPedidoRowTextView = (TextView) itemView.findViewById(R.id.statusRowMeuPedidoTextView);

    }

}
