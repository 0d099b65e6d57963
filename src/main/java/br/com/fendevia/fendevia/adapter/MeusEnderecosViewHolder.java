/*
 * Holds the views of one address row in MeusEnderecosAdapter: four TextViews that montarEndereco
 * fills, and two ImageViews that the adapter makes clickable. All are found by id once, when the
 * row is created.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;

public class MeusEnderecosViewHolder extends RecyclerView.ViewHolder
{

    private Context context;

    public TextView logradouroRowMeusEnderecosTextView, bairroRowMeusEnderecosTextView, complementoRowMeusEnderecosTextView, telefoneRowMeusEnderecosTextView;
    /**
     * onCreateViewHolder sets the adapter as the click listener of both icons and this holder as
     * their tag. onClick compares their ids to tell delete from edit, so the two ids must differ.
     */
    public ImageView editarRowMeusEnderecosImageView, deletarRowMeusEnderecosImageView;

    public MeusEnderecosViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        logradouroRowMeusEnderecosTextView = (TextView) itemView.findViewById(R.id.logradouroRowMeusEnderecosTextView);
        bairroRowMeusEnderecosTextView = (TextView) itemView.findViewById(R.id.bairroRowMeusEnderecosTextView);
        complementoRowMeusEnderecosTextView = (TextView) itemView.findViewById(R.id.complementoRowMeusEnderecosTextView);
        telefoneRowMeusEnderecosTextView = (TextView) itemView.findViewById(R.id.telefoneRowMeusEnderecosTextView);
        editarRowMeusEnderecosImageView = (ImageView) itemView.findViewById(R.id.editarRowMeusEnderecosImageView);
        deletarRowMeusEnderecosImageView = (ImageView) itemView.findViewById(R.id.deletarRowMeusEnderecosImageView);

    }

}
