/*
 * Shows a list of Enderecos as rows in a RecyclerView, each row with an edit icon and a delete
 * icon, and handles taps on both. The adapter is its own click listener: onCreateViewHolder tags
 * each icon with its holder, and onClick reads that tag back to find the item. Edit puts the
 * item's id into the shared Bundle and replaces the current Activity with
 * EditarEnderecoAppCompatActivity. Delete asks for confirmation and then runs ExcluirEndereco,
 * which calls the server off the main thread and removes the row only when the reply's success is
 * 1. idEndereco, success and the last tapped holder live in adapter fields, so the task works on
 * whatever the most recent click stored.
 */
package br.com.fendevia.fendevia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.gui.EditarEnderecoAppCompatActivity;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável para montar as views do container utilizando um RecyclerView (Container de listas mais avançado)
 * com suporte para Linear, GridView and staggered grids.
 */
public class MeusEnderecosAdapter extends RecyclerView.Adapter<MeusEnderecosViewHolder> implements View.OnClickListener
{

    //Chaves da resposta JSON.
    private static String KEY_SUCCESS = "success";
    /**
     * Keys read from the JSON returned by deletarEndereco. If any key is absent, getInt or
     * getString throws JSONException, and doInBackground treats that as a failed deletion.
     */
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";

    /**
     * Each onClick sets idEndereco from the tapped item before either path uses it. idUsuario is
     * read once, in the constructor.
     */
    private int idEndereco = 0;
    private int idUsuario = 0;
    /**
     * Written by ExcluirEndereco.doInBackground on the worker thread and read by onPostExecute on
     * the UI thread.
     */
    private int success = 0;
    private int error = 0;

    /**
     * Held by reference, so the removal in onPostExecute changes the caller's list too.
     */
    private List<Enderecos> listEnderecos;
    private Context context;
    /**
     * The holder of the last tapped row, kept so the delete task can ask for its position after
     * the dialog and network call finish.
     */
    private MeusEnderecosViewHolder meusEnderecosViewHolder;
    private ProgressDialog progressDialog;
    /**
     * Bundle from the caller. The edit path adds ID_ENDERECO to it, so every key already in it
     * also travels to the edit screen.
     */
    private Bundle parametro;

    public MeusEnderecosAdapter(Context context, List<Enderecos> listEnderecos, Bundle parametro) {
        this.context = context;
        this.listEnderecos = listEnderecos;
        this.parametro = parametro;

        // The context must be an Activity whose launching Intent has extras; the cast and
        // getExtras() depend on both. getInt returns 0 when ID_USUARIO is absent.
        idUsuario = ((Activity) context).getIntent().getExtras().getInt("ID_USUARIO");

    }

    @Override
    public MeusEnderecosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_meus_enderecos_layout, parent, false);

        // The adapter listens on both icons and tags each icon with its holder. onClick can then
        // get the row's current position at tap time, which matters because holders are reused for
        // other positions as the list scrolls.
        final MeusEnderecosViewHolder meusEnderecosViewHolder = new MeusEnderecosViewHolder(context, view);

        meusEnderecosViewHolder.editarRowMeusEnderecosImageView.setOnClickListener(this);
        meusEnderecosViewHolder.editarRowMeusEnderecosImageView.setTag(meusEnderecosViewHolder);

        meusEnderecosViewHolder.deletarRowMeusEnderecosImageView.setOnClickListener(this);
        meusEnderecosViewHolder.deletarRowMeusEnderecosImageView.setTag(meusEnderecosViewHolder);

        return meusEnderecosViewHolder;
    }

    @Override
    public void onBindViewHolder(final MeusEnderecosViewHolder meusEnderecosViewHolder, int position) {

        // The position comes from RecyclerView and indexes straight into listEnderecos, so the
        // list and the adapter must stay in step.
        Enderecos enderecos = listEnderecos.get(position);

        /**
         * Montagem do endereço na row, já tratando o caso de haver complemento.
         */
        montarEndereco(meusEnderecosViewHolder, enderecos);

    }

    /**
     * Sets visibility in both branches because a reused holder may still be GONE from a previous
     * row. Only an exactly empty complement hides the line. Example: logradouro "Rua A" and numero
     * 10 become "Rua A, 10" after decoding.
     */
    private void montarEndereco(MeusEnderecosViewHolder meusEnderecosViewHolder, Enderecos endereco)
    {

        if("".equals(endereco.getComplemento())){

            meusEnderecosViewHolder.complementoRowMeusEnderecosTextView.setVisibility(View.GONE);

        }else{

            meusEnderecosViewHolder.complementoRowMeusEnderecosTextView.setVisibility(View.VISIBLE);

        }

        String logradouro = Utils.decodificarStringJSON(endereco.getLogradouro()) + ", " + endereco.getNumero();

        meusEnderecosViewHolder.logradouroRowMeusEnderecosTextView.setText(logradouro);
        meusEnderecosViewHolder.bairroRowMeusEnderecosTextView.setText(endereco.getBairro().getNome());
        meusEnderecosViewHolder.complementoRowMeusEnderecosTextView.setText(Utils.decodificarStringJSON(endereco.getComplemento()));
        meusEnderecosViewHolder.telefoneRowMeusEnderecosTextView.setText(endereco.getTelefone());

    }

    @Override
    public int getItemCount() {
        // Shrinks by one after each successful deletion, which keeps the count consistent with the
        // later notifyItemRemoved call.
        return listEnderecos.size();
    }

    @Override
    public void onClick(View v) {

        // Stored in the field, not a local, so ExcluirEndereco can use it later.
        meusEnderecosViewHolder = (MeusEnderecosViewHolder) v.getTag();
        // getAdapterPosition gives the holder's current position, so the lookup stays correct
        // after earlier rows were removed.
        Enderecos enderecos = listEnderecos.get(meusEnderecosViewHolder.getAdapterPosition());

        idEndereco = enderecos.getId();

        // Both icons share this listener, so their view ids decide between delete and edit.
        if(v.getId() == meusEnderecosViewHolder.deletarRowMeusEnderecosImageView.getId())
        {

            AlertDialog.Builder alerta = new AlertDialog.Builder(context);

            alerta.setTitle("Excluir endereço");
            alerta.setMessage("Tem certeza que deseja excluir o endereço?");

            //Continua com a exclusão
            alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // An AsyncTask instance can run only once, so each confirmation creates a new
                    // one.
                    new ExcluirEndereco().execute();

                }
            });

            //Cancela a exclusão
            alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alerta.show();

        }else if(v.getId() == meusEnderecosViewHolder.editarRowMeusEnderecosImageView.getId()){

            Intent _intent = new Intent(context, EditarEnderecoAppCompatActivity.class);
            // The edit screen gets the address id through the shared Bundle. finish() then takes
            // this screen off the back stack after the fade transition.
            parametro.putInt("ID_ENDERECO", idEndereco);
            _intent.putExtras(parametro);
            context.startActivity(_intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            ((Activity) context).finish();
        }

    }

    /**
     * Deletes idEndereco for idUsuario on a worker thread, then updates the list or shows a
     * message on the UI thread.
     */
    private class ExcluirEndereco extends AsyncTask<Void, Void, Void> {

        /**
         * Created with the adapter's context when the task object is constructed, that is, when
         * "Sim" is tapped.
         */
        private FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(context);

        String message = "";

        @Override
        protected void onPreExecute() {

            //Progress Dialog config
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Excluindo endereço...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // Reads idEndereco and idUsuario as they are when the worker thread runs.
            JSONObject deletarEnderecoJSONJsonObject = funcoesEnderecoJSON.deletarEndereco(idEndereco, idUsuario);

            try {

                // A null reply is treated as a failure: success is set to 0 and a fixed message is
                // shown.
                if (deletarEnderecoJSONJsonObject != null) {

                    success = deletarEnderecoJSONJsonObject.getInt(KEY_SUCCESS);
                    error = deletarEnderecoJSONJsonObject.getInt(KEY_ERROR);
                    message = Utils.decodificarStringJSON(deletarEnderecoJSONJsonObject.getString(KEY_MESSAGE));

                } else {

                    success = 0;
                    message = Utils.decodificarStringJSON("Não foi possível excluir o endereço");

                }

            } catch (JSONException e) {

                // Malformed JSON ends the same way as a null reply: success 0 with the fixed
                // message.
                success = 0;
                message = Utils.decodificarStringJSON("Não foi possível excluir o endereço");
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Dismissed before either outcome so the dialog never stays on screen.
            progressDialog.dismiss();

            // Only the exact value 1 counts as success. Any other value, for example 0 with the
            // server's message, shows that message as a Toast and leaves the row in place.
            if (success == 1){

                // Reads the position now, not at tap time, so it matches the current list indices.
                int position = meusEnderecosViewHolder.getAdapterPosition();

                // The item is removed from the list before notifying, so getItemCount already
                // reflects the removal when RecyclerView animates just this row out.
                listEnderecos.remove(position);

                notifyItemRemoved(position);

            } else {

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            }

        }



    }

}
