/*
 * Shows a list of AcompanharPedido orders in a RecyclerView and opens
 * DetalhePedidoActionBarActivity for the order the user taps. onCreateViewHolder inflates each
 * row, makes the adapter itself the row's click listener and stores the holder in the view's tag,
 * so onClick can map the tapped view back to a list entry. The Bundle given to the constructor is
 * shared: each click writes into it and sends it as the intent's extras. The context must be an
 * Activity, because onClick casts it to set the transition and finish the current screen.
 */
package br.com.fendevia.fendevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.gui.DetalhePedidoActionBarActivity;
import br.com.fendevia.fendevia.model.AcompanharPedido;

import java.util.List;

public class AcompanharPedidoAdapter extends RecyclerView.Adapter<AcompanharPedidoViewHolder> implements View.OnClickListener {

    private Context context;
    private List<AcompanharPedido> listAcompanharPedido;

    /**
     * Supplied by the caller and changed on every click, so values from an earlier click are
     * overwritten, not added.
     */
    private Bundle parametro;

    public AcompanharPedidoAdapter(Context context, List<AcompanharPedido> listAcompanharPedido, Bundle parametro) {
        this.context = context;
        this.listAcompanharPedido = listAcompanharPedido;
        this.parametro = parametro;
    }

    @Override
    public AcompanharPedidoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_acompanhar_pedido_layout, parent, false);

        AcompanharPedidoViewHolder viewHolder = new AcompanharPedidoViewHolder(context, view);

        view.setOnClickListener(this);
        // The tag is the only link onClick has from the clicked view back to its holder and
        // position.
        view.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AcompanharPedidoViewHolder acompanharPedidoViewHolder, int position) {

        AcompanharPedido acompanharPedido = listAcompanharPedido.get(position);

        acompanharPedidoViewHolder.imagemRowStatusPedidoView.setImageResource(acompanharPedido.getImagemPedido());
        acompanharPedidoViewHolder.idPedidoRowTextView.setText(String.valueOf(acompanharPedido.getId()));
        acompanharPedidoViewHolder.entregaPedidoRowTextView.setText(acompanharPedido.getEntregaPedido());
        acompanharPedidoViewHolder.statusPedidoRowTextView.setText(acompanharPedido.getStatusPedido().toString());
    }

    @Override
    public int getItemCount() {
        return listAcompanharPedido.size();
    }

    @Override
    public void onClick(View v) {

        AcompanharPedidoViewHolder acompanharPedidoViewHolder = (AcompanharPedidoViewHolder) v.getTag();

        // getAdapterPosition gives the row's current position, which stays correct even if the
        // list shifted after this holder was bound.
        AcompanharPedido acompanharPedido = listAcompanharPedido.get(acompanharPedidoViewHolder.getAdapterPosition());

        Intent intent = new Intent(context, DetalhePedidoActionBarActivity.class);

        parametro.putInt("ID_PEDIDO", acompanharPedido.getId());

        // Stored with the order id so the screen that is opened receives both in one Bundle.
        parametro.putString("TELA", "ACOMPANHAR_PEDIDO");

        intent.putExtras(parametro);

        // The current activity is finished after the new one starts, so going back does not return
        // to this list.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((Activity) context).finish();
    }
}
