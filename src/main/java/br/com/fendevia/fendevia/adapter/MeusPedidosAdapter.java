/*
 * Shows the user's orders, MeusPedidos, as RecyclerView rows with a status image, id, description
 * and status. Tapping a row finds its order through the holder stored in the view's tag. It then
 * opens DetalhePedidoActionBarActivity with ID_PEDIDO and TELA added to the shared Bundle, and
 * finishes the current Activity.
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
import br.com.fendevia.fendevia.model.MeusPedidos;

import java.util.List;

/**
 * Classe responsável para montar as views do container utilizando um RecyclerView (Container de listas mais avançado)
 * com suporte para Linear, GridView and staggered grids.
 */
public class MeusPedidosAdapter extends RecyclerView.Adapter<MeusPedidosViewHolder> implements View.OnClickListener {

    /**
     * Only read here; clicks and binds index it by adapter position.
     */
    private List<MeusPedidos> listMeusPedidoses;
    private Context context;
    private Bundle parametro;

    /**
     * context is later cast to Activity in onClick, so it must be one.
     */
    public MeusPedidosAdapter(Context context, List<MeusPedidos> listMeusPedidoses, Bundle parametro) {
        this.context = context;
        this.listMeusPedidoses = listMeusPedidoses;
        this.parametro = parametro;
    }

    @Override
    public MeusPedidosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_meus_pedido_layout, parent, false);

        MeusPedidosViewHolder meusPedidosViewHolder = new MeusPedidosViewHolder(context, view);

        // The whole row is the click target, and its tag holds the holder that onClick uses to
        // find the order.
        view.setOnClickListener(this);
        view.setTag(meusPedidosViewHolder);

        return meusPedidosViewHolder;

    }

    @Override
    public void onBindViewHolder(MeusPedidosViewHolder meusPedidosViewHolder, int position) {

        MeusPedidos meuPedido = listMeusPedidoses.get(position);

        // setImageResource takes a drawable resource id, so getImagemPedido must return one.
        meusPedidosViewHolder.imagemRowStatusPedidoView.setImageResource(meuPedido.getImagemPedido());
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id. For example, order 42 shows "42".
        meusPedidosViewHolder.idPedidoRowTextView.setText(String.valueOf(meuPedido.getId()));
        meusPedidosViewHolder.descricaoPedidoRowTextView.setText(meuPedido.getDescricaoPedido());
        meusPedidosViewHolder.statusPedidoRowTextView.setText(meuPedido.getStatusPedido().toString());

    }

    @Override
    public int getItemCount() {
        return listMeusPedidoses.size();
    }

    @Override
    public void onClick(View v) {

        MeusPedidosViewHolder meusPedidosViewHolder = (MeusPedidosViewHolder) v.getTag();
        // getAdapterPosition gives the row's current position at tap time.
        MeusPedidos meusPedidos = listMeusPedidoses.get(meusPedidosViewHolder.getAdapterPosition());

        //Abrir detalhe do pedido
        Intent _intent = new Intent(context, DetalhePedidoActionBarActivity.class);

        // Added to the shared Bundle, so earlier keys travel too. TELA records MEUS_PEDIDOS as the
        // screen that opened the detail view.
        parametro.putInt("ID_PEDIDO", meusPedidos.getId());
        parametro.putString("TELA","MEUS_PEDIDOS");


        _intent.putExtras(parametro);
        context.startActivity(_intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((Activity) context).finish();

    }
}
