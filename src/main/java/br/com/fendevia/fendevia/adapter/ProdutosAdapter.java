/*
 * Shows products in a RecyclerView, one row per Produto, and handles taps on a row. Each row view
 * is tagged with its holder and shares the adapter itself as click listener. A tap either warns
 * that a suspended item is unavailable or opens the detail screen, reusing the given Bundle and
 * closing the current Activity.
 */
package br.com.fendevia.fendevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.gui.ProdutoDetalheActionBarActivity;
import br.com.fendevia.fendevia.model.Produto;

import java.text.NumberFormat;
import java.util.List;

public class ProdutosAdapter extends RecyclerView.Adapter<ProdutosViewHolder> implements View.OnClickListener{

    //INSTANCIA DO CONTEXTO
    private Context context;
    /**
     * Rows read this list by position, so changes to it only show after the adapter is notified.
     */
    private List<Produto> listProdutos;

    //FORMATO MONETARIO
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

    //BUNDEL
    private Bundle parametro;

    public ProdutosAdapter(Context context,  List<Produto> listProdutos, Bundle parametro) {
        this.context = context;
        this.listProdutos = listProdutos;
        this.parametro = parametro;
    }

    @Override
    public ProdutosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //CRIANDO O LAYOUT INFLATER POR CODIGO
        View view = LayoutInflater.from(context).inflate(R.layout.row_produtos_layout, parent, false);

        ProdutosViewHolder viewHolder = new ProdutosViewHolder(context, view);
        view.setOnClickListener(this);
        // The tag lets the one listener shared by every row find this row's holder, and through it
        // the current position, in onClick.
        view.setTag(viewHolder);

        //RETORNANDO A VIEW
        return viewHolder;
    }

    //CONSTROI A LISTA
    @Override
    public void onBindViewHolder(ProdutosViewHolder produtosViewHolder, int position) {
        Produto produto = listProdutos.get(position);

        // A suspended value of 1 marks the item out of stock, and any other value is drawn as
        // available. Both branches set a colour so a recycled row never keeps the previous item's
        // background.
        if(produto.getSuspenso() == 1)
            produtosViewHolder.containerRowProdutosRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.cor_secundaria));
        else
            produtosViewHolder.containerRowProdutosRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.cor_branca));

        produtosViewHolder.produtosRowTextView.setText(produto.getNome());
        produtosViewHolder.valorRowTextView.setText(numberFormat.format(produto.getValor()));
    }

    //QUANTIDADE DE ITENS
    @Override
    public int getItemCount() {return listProdutos.size();}

    @Override
    public void onClick(View v) {
        ProdutosViewHolder produtosViewHolder = (ProdutosViewHolder) v.getTag();
        // The position is read at click time, not captured at bind, so it matches the item now
        // shown in that row.
        final Produto produto = listProdutos.get(produtosViewHolder.getAdapterPosition());

        if(produto.getSuspenso() == 1)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Produto em falta");
            alertDialogBuilder.setMessage("Este produto no momento está em falta.");
            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        }
        else
        {
            Intent intent = new Intent(context, ProdutoDetalheActionBarActivity.class);

            // parametro must not be null here. The same Bundle is reused on every tap, so the key
            // is overwritten each time and any other extras it holds travel along too.
            parametro.putParcelable("produto", produto);
            intent.putExtras(parametro);

            // context must be an Activity, since the next lines cast it. The list screen is then
            // finished, so going back does not return to it.
            context.startActivity(intent);

            ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            ((Activity)context).finish(); //FECHA ESTA ACTIVITY
        }
    }
}
