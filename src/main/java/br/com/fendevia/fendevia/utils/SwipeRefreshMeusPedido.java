/*
 * Refreshes the user's order history when the swipe gesture fires. atualizar runs a background
 * task that calls historicoPedido, resolves each order's delivery text (a pickup phrase or an
 * address requested per order) and picks an icon from its status. The orders are gathered in a
 * task-local list and moved into the caller's list on the UI thread. A new adapter is then set on
 * the RecyclerView and the refresh spinner is stopped. The outer fields success, error and message
 * pass the outcome from the background step to the UI step, and the Bundle must hold an int under
 * "ID_USUARIO".
 */
package br.com.fendevia.fendevia.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.MeusPedidosAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.functions.FuncoesPedidoJSON;
import br.com.fendevia.fendevia.model.MeusPedidos;
import br.com.fendevia.fendevia.model.StatusPedido;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeRefreshMeusPedido {
    /**
     * Key names for the history response and for the address response fetched for each delivered
     * order.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";
    private static String KEY_PEDIDOS_ARRAY = "pedidos";
    private static String KEY_ID = "id";
    private static String KEY_ENTREGA = "entrega";
    private static String KEY_STATUS = "status";
    private static String KEY_ID_ENDERECO = "idEndereco";
    private static String KEY_TITULO_FORMA_ENTREGA = "titulo_entrega";
    private static String KEY_ENDERECO_OBJECT = "endereco";
    private static String KEY_LOGRADOURO = "logradouro";
    private static String KEY_NUMERO = "numero";
    private static String KEY_BAIRRO = "bairro";
    private static String KEY_COMPLEMENTO = "complemento";
    private static String KEY_TELEFONE = "telefone";
    private SwipeRefreshLayout swipeRefreshLayout;
    private Activity activity;
    private MeusPedidosAdapter meusPedidoAdapter;
    private RecyclerView meusPedidoRecyclerView;
    /**
     * Overwritten in the constructor by the caller's list, which onPostExecute clears and refills
     * in place.
     */
    private List<MeusPedidos> listMeusPedidos = new ArrayList<>();
    private String message;
    /**
     * Set in doInBackground, read in onPostExecute: success == 1 swaps in the new orders, and
     * error == 1 shows message as a toast.
     */
    private int success = 0;
    private int error = 0;
    private Bundle parametro;

    public SwipeRefreshMeusPedido(Activity activity, SwipeRefreshLayout swipeRefreshLayout,
                                  List<MeusPedidos> listMeusPedidos, MeusPedidosAdapter meusPedidosAdapter,
                                  RecyclerView meusPedidosRecyclerView, Bundle parametro) {
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.listMeusPedidos = listMeusPedidos;
        this.meusPedidoAdapter = meusPedidosAdapter;
        this.meusPedidoRecyclerView = meusPedidosRecyclerView;
        this.parametro = parametro;
    }

    /**
     * Starts a new task per call; onPostExecute ends the refresh animation in every case.
     */
    public void atualizar() {
        new CarregarAtualizarPedido().execute();
    }


    private class CarregarAtualizarPedido extends AsyncTask<Void, Void, Void> {

        private JSONArray pedidosJSONArray = null;
        private JSONObject pedidoJSONObject;
        private String entrega;
        /**
         * Lives across iterations: only CANCELADO and ENTREGUE change it, so any other status
         * keeps the previous order's icon, or ic_timer for the first.
         */
        private int imagem = R.drawable.ic_timer;
        private MeusPedidos meusPedidos;
        // Preenchida fora da thread da tela; a lista do adapter a recebe só no onPostExecute.
        private List<MeusPedidos> pedidosCarregados = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(activity);
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(activity);
            // With no "ID_USUARIO" in the Bundle, getInt yields 0 and the request is made for "0".
            JSONObject jsonObjectMeusPedidos = funcoesPedidoJSON.historicoPedido(
                    String.valueOf(parametro.getInt("ID_USUARIO")));
            try {
                if (jsonObjectMeusPedidos!=null) {
                    // Absent keys raise JSONException, handled by the catch that sets the generic
                    // "couldn't load the orders" message.
                    success = jsonObjectMeusPedidos.getInt(KEY_SUCCESS);
                    error = jsonObjectMeusPedidos.getInt(KEY_ERROR);
                    if (success == 1) {
                        pedidosJSONArray = jsonObjectMeusPedidos.getJSONArray(KEY_PEDIDOS_ARRAY);
                        for (int i = 0; i < pedidosJSONArray.length(); i++) {
                            pedidoJSONObject = pedidosJSONArray.getJSONObject(i);
                            // Throws unless the string matches a StatusPedido constant name
                            // exactly.
                            StatusPedido status = StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS));
                            switch (status) {
                                case CANCELADO:
                                    imagem = R.drawable.ic_cancelado;
                                    break;
                                case ENTREGUE:
                                    imagem = R.drawable.ic_entregue;
                                    break;
                            }
                            // 0 marks a pickup order, for which no address request is sent.
                            if (pedidoJSONObject.getInt(KEY_ENTREGA) == 0) {
                                entrega = "Vou buscar.";
                            } else {
                                JSONObject jsonObject = funcoesEnderecoJSON.getEnderecosByID(pedidoJSONObject.getString(KEY_ID_ENDERECO));
                                // Fallback text: if the address request returns null or fails, the
                                // order keeps this title and a toast reports the address error.
                                entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);
                                if (jsonObject != null) {
                                    if (jsonObject.getInt(KEY_SUCCESS) == 1) {
                                        JSONObject enderecoJSONObject = jsonObject.getJSONObject(KEY_ENDERECO_OBJECT);
                                        // Joins the fields as "logradouro, numero" followed by
                                        // bairro, complemento and telefone on separate lines.
                                        entrega = Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_LOGRADOURO) + ", " +
                                                enderecoJSONObject.getString(KEY_NUMERO) + "\n" +
                                                enderecoJSONObject.getString(KEY_BAIRRO) + "\n" +
                                                enderecoJSONObject.getString(KEY_COMPLEMENTO) + "\n" +
                                                enderecoJSONObject.getString(KEY_TELEFONE));
                                    } else {
                                        error = 1;
                                        message = Utils.decodificarStringJSON("Não foi possível carregar o endereço");
                                    }
                                } else {
                                    error = 1;
                                    message = Utils.decodificarStringJSON("Não foi possível carregar o endereço");
                                }

                            }
                            // Added even after an address failure, so the remaining orders still
                            // appear.
                            meusPedidos = new MeusPedidos(pedidoJSONObject.getInt(KEY_ID), entrega,
                                    StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS)), imagem);
                            pedidosCarregados.add(meusPedidos);
                        }
                    } else if (error == 1) {
                        // Only when success is not 1; if error is not 1 either, nothing is shown
                        // and the old list stays.
                        message = Utils.decodificarStringJSON(jsonObjectMeusPedidos.getString(KEY_MESSAGE));
                    }
                } else {
                    // A null response is handled like a parse error.
                    error = 1;
                    message = Utils.decodificarStringJSON("Não foi possível carregar os pedidos");
                }
            } catch (JSONException e) {
                error = 1;
                message = Utils.decodificarStringJSON("Não foi possível carregar os pedidos");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (success == 1) {
                // A list removing itself becomes empty, making room for the freshly loaded orders.
                listMeusPedidos.removeAll(listMeusPedidos);
                listMeusPedidos.addAll(pedidosCarregados);
            }
            if (error == 1) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            // Builds a new adapter over the same list each refresh; the caller's adapter reference
            // is left untouched.
            meusPedidoAdapter = new MeusPedidosAdapter(activity, listMeusPedidos, parametro);
            meusPedidoRecyclerView.setAdapter(meusPedidoAdapter);
            meusPedidoAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
