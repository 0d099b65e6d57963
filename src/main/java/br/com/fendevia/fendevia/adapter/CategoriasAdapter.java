/*
 * Lists Categoria names in a RecyclerView and opens ProdutosActionBarActivity for the category the
 * user taps. As in the other adapters, each row view gets the adapter as its click listener and
 * its holder as tag, so onClick can find the tapped category. The chosen category is placed as a
 * Parcelable in the shared Bundle, sent as extras, and the current activity, which the context
 * must be, is finished.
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
import br.com.fendevia.fendevia.gui.ProdutosActionBarActivity;
import br.com.fendevia.fendevia.model.Categoria;

import java.util.List;

public class CategoriasAdapter extends RecyclerView.Adapter<CategoriasViewHolder> implements View.OnClickListener {

    private Context context;
    private List<Categoria> listCategorias;
    /**
     * Supplied by the caller and written on each click, so the "categoria" key holds only the
     * latest choice.
     */
    private Bundle parametro;

    public CategoriasAdapter(Context context, List<Categoria> listCategorias, Bundle parametro) {
        this.context = context;
        this.listCategorias = listCategorias;
        this.parametro = parametro;
    }

    @Override
    public CategoriasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_categorias_layout, parent, false);

        CategoriasViewHolder viewHolder = new CategoriasViewHolder(context, view);

        view.setOnClickListener(this);
        // The tag maps a clicked view back to its holder and its current adapter position.
        view.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoriasViewHolder categoriasViewHolder, int position) {

        Categoria categoria = listCategorias.get(position);

        categoriasViewHolder.categoriaRowTextView.setText(categoria.getNome());
    }

    @Override
    public int getItemCount() {
        return listCategorias.size();
    }

    @Override
    public void onClick(View v) {

        CategoriasViewHolder categoriaViewHolder = (CategoriasViewHolder) v.getTag();

        Categoria categoria = listCategorias.get(categoriaViewHolder.getAdapterPosition());

        Intent intent = new Intent(context, ProdutosActionBarActivity.class);

        // Categoria must be Parcelable for this call to compile; the whole object is passed, not
        // only an id.
        parametro.putParcelable("categoria", categoria);

        intent.putExtras(parametro);

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((Activity) context).finish();
    }
}
