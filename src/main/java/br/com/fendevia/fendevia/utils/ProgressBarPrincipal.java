/*
 * Reloads the product categories for the main screen, but only while the service reports that
 * attendance is open. atualizar starts a background task that shows a progress bar on the menu
 * item, requests the open/closed status and the categories, and parses the categories into a
 * private list when both replies succeed. On the UI thread, a closed or unverifiable attendance
 * empties the RecyclerView and explains why in a dialog. Any other error shows a toast and keeps
 * the current categories, while success refills the caller's list and binds a new adapter. The
 * refresh icon is restored in all three outcomes.
 */
package br.com.fendevia.fendevia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.CategoriasAdapter;
import br.com.fendevia.fendevia.functions.FuncoesCategoriaJSON;
import br.com.fendevia.fendevia.functions.FuncoesUsuarioJSON;
import br.com.fendevia.fendevia.model.Categoria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressBarPrincipal {

    private RecyclerView categoriasRecyclerView;
    /**
     * Replaced by the constructor's argument; only a fully successful run clears and refills it.
     */
    private List<Categoria> listCategoria = new ArrayList<Categoria>();
    private CategoriasAdapter categoriasAdapter;
    private MenuItem menuItem;
    private Activity activity;
    private Bundle parametro;

    //Parametros de retorno
    private String KEY_SUCCESS = "success";
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";
    private String KEY_CATEGORIAS = "categorias";
    private String KEY_ID = "id";
    private String KEY_NAME = "nome";
    private String KEY_MENSAGEM_ATENDIMENTO = "mensagem_atendimento";

    public ProgressBarPrincipal(Activity activity, MenuItem menu, List<Categoria> listaCategorias,
                                CategoriasAdapter categoriasAdapter, RecyclerView categoriasRecyclerView, Bundle parametro) {
        this.parametro = parametro;
        this.activity = activity;
        this.menuItem = menu;
        this.listCategoria = listaCategorias;
        this.categoriasAdapter = categoriasAdapter;
        this.categoriasRecyclerView = categoriasRecyclerView;
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can run only once.
     */
    public void atualizar() {
        CarregarCategorias carregarCategorias = new CarregarCategorias();
        carregarCategorias.execute();
    }

    private class CarregarCategorias extends AsyncTask<Void, Void, Void> {

        private Categoria categoria = null;
        private JSONObject categoriaJSONObject;
        private JSONObject atendimentoAbertoFechadoJsonObject;
        private JSONArray categoriasJSONArray = null;
        /**
         * Flags kept on the task, so each atualizar starts them at 0; the Atendimento pair tracks
         * the open/closed check and the others track the category load.
         */
        private int success = 0;
        private int error = 0;
        private int successAtendimento = 0;
        private int errorAtendimento = 0;
        private String message;
        private String messageAtendimento;
        // Preenchida fora da thread da tela; a lista do adapter a recebe só no onPostExecute.
        private List<Categoria> categoriasCarregadas = new ArrayList<Categoria>();

        @Override
        protected void onPreExecute() {
            MenuItemCompat.setActionView(menuItem, R.layout.progress_bar_menu);
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesCategoriaJSON funcoesCategoriasJSON = new FuncoesCategoriaJSON(activity);
            FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(activity);
            // Both requests are made before either reply is checked, so the category call happens
            // even when attendance turns out to be closed.
            atendimentoAbertoFechadoJsonObject = funcoesUsuarioJSON.atendimentoAbertoFechado();
            JSONObject jsonObjectCategoria = funcoesCategoriasJSON.getCategorias();
            try {
                if (atendimentoAbertoFechadoJsonObject != null) {
                    //Obtendo o valor do successAtendimento
                    successAtendimento = atendimentoAbertoFechadoJsonObject.getInt(KEY_SUCCESS);
                    //Obtendo o valor do errorAtendimento
                    errorAtendimento = atendimentoAbertoFechadoJsonObject.getInt(KEY_ERROR);
                    // Categories are read only when the attendance reply has success 1; otherwise
                    // the server's mensagem_atendimento is kept in messageAtendimento.
                    if (successAtendimento == 1) {
                        if (jsonObjectCategoria != null) {
                            //Caso possua dados de retorno
                            //Obtendo valores dos parametros retornados success e error
                            success = jsonObjectCategoria.getInt(KEY_SUCCESS);
                            //Obtendo o valor de error
                            error = jsonObjectCategoria.getInt(KEY_ERROR);
                            // A success of 1 parses every category, and an error of 1 also picks
                            // up the server message; the two checks run independently.
                            if (success == 1) {
                                //Caso o retorno success seja igual a 1, a lista de categorias é recarregada
                                categoriasJSONArray = jsonObjectCategoria.getJSONArray(KEY_CATEGORIAS);
                                for (int i = 0; i < categoriasJSONArray.length(); i++) {
                                    categoriaJSONObject = categoriasJSONArray.getJSONObject(i);
                                    // The id arrives as text and is parsed to an int, so "7"
                                    // becomes 7; the name is decoded before it is stored.
                                    categoria = new Categoria(Integer.parseInt(categoriaJSONObject.getString(KEY_ID)),
                                            Utils.decodificarStringJSON(categoriaJSONObject.getString(KEY_NAME)));
                                    categoriasCarregadas.add(categoria);
                                }
                            }
                            if (error == 1) {
                                //Mostrando o erro com a mensagem de retorno
                                message = Utils.decodificarStringJSON(jsonObjectCategoria.getString(KEY_MESSAGE));
                            }
                        } else {
                            // There was no category reply at all.
                            error = 1;
                            message = "Não foi possível carregar as categorias";
                        }
                    } else {
                        // When attendance is not open, error is raised here, while the dialog in
                        // onPostExecute depends on errorAtendimento as read from the reply.
                        error = 1;
                        messageAtendimento = Utils.decodificarStringJSON(atendimentoAbertoFechadoJsonObject.getString(KEY_MENSAGEM_ATENDIMENTO));
                    }
                } else {
                    // With no attendance reply, both flags are raised, so onPostExecute takes the
                    // dialog path with this message.
                    error = 1;
                    errorAtendimento = 1;
                    messageAtendimento = "Não foi possível verificar o atendimento";
                }
            } catch (JSONException e) {
                // A JSON failure at any point raises error; unless errorAtendimento is already 1,
                // onPostExecute then shows the toast and discards the partly filled
                // categoriasCarregadas.
                error = 1;
                message = "Não foi possível carregar as categorias";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An errorAtendimento of 1 takes precedence over every other flag: the view gets an
            // adapter over a new empty list, listCategoria itself is left untouched, and a dialog
            // titled Atendimento shows the reason.
            if (errorAtendimento == 1) {
                categoriasAdapter = new CategoriasAdapter(activity, new ArrayList<Categoria>(), parametro);
                categoriasRecyclerView.setAdapter(categoriasAdapter);

                //Caso o aplicativo esteja fechado, será exibida a mensagem informando o motivo através de um AlertDialog
                AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
                alerta.setTitle("Atendimento");
                alerta.setMessage(messageAtendimento);
                alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alerta.show();
            } else {
                // Any category error keeps the current list and adapter and only shows the toast.
                if (error == 1) {
                    //Toast com o erro ocorrido e a mensagem de retorno
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing and then adding reuses the caller's list object, so other holders
                    // of that list see the new categories.
                    listCategoria.clear();
                    listCategoria.addAll(categoriasCarregadas);
                    categoriasAdapter = new CategoriasAdapter(activity, listCategoria, parametro);
                    categoriasRecyclerView.setAdapter(categoriasAdapter);
                }
            }
            // Restores the refresh icon last, after whichever branch ran.
            MenuItemCompat.setActionView(menuItem, null);
            menuItem.setIcon(R.drawable.ic_action_refresh);
        }
    }
}
