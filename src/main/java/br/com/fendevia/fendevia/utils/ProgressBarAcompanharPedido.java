/*
 * Refreshes the list of a user's tracked orders. atualizar starts a background task that swaps the
 * menu item for a progress bar, fetches the orders from the order service and, for delivery
 * orders, each order's address. Each order becomes an AcompanharPedido with a status icon and a
 * delivery text, collected in a list private to the task. On the UI thread the task restores the
 * refresh icon, refills the list passed to the constructor when the order call succeeded, shows a
 * toast on any error and binds a fresh adapter to the RecyclerView.
 */
package br.com.fendevia.fendevia.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.AcompanharPedidoAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.functions.FuncoesPedidoJSON;
import br.com.fendevia.fendevia.model.AcompanharPedido;
import br.com.fendevia.fendevia.model.StatusPedido;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressBarAcompanharPedido {

    /**
     * The empty list here is replaced by the constructor's argument, and that caller-owned list is
     * the one onPostExecute clears and refills.
     */
    private List<AcompanharPedido> listAcompanharPedido = new ArrayList<AcompanharPedido>();
    private AcompanharPedidoAdapter acompanharPedidoAdapter;
    private RecyclerView acompanharPedidoRecyclerView;
    private MenuItem menuItem;
    private Activity activity;
    private Bundle parametro;

    //Parametros de retorno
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

    /**
     * Set in doInBackground and read in onPostExecute, where a value of 1 decides whether the list
     * is refilled and whether the toast appears.
     */
    private int success = 0;
    private int error = 0;
    private String message;

    /**
     * Keeps references only; nothing is loaded until atualizar is called.
     */
    public ProgressBarAcompanharPedido(Activity activity, MenuItem menu, List<AcompanharPedido> listaAcompanharPedido, AcompanharPedidoAdapter acompanharPedidoAdapter, RecyclerView acompanharPedidoRecyclerView, Bundle parametro) {
        this.activity = activity;
        this.menuItem = menu;
        this.listAcompanharPedido = listaAcompanharPedido;
        this.acompanharPedidoAdapter = acompanharPedidoAdapter;
        this.acompanharPedidoRecyclerView = acompanharPedidoRecyclerView;
        this.parametro = parametro;
    }

    /**
     * An AsyncTask instance can run only once, so each call builds a new task.
     */
    public void atualizar() {
        CarregarAtualizarAcompanharPedido carregarAtualizarAcompanharPedido = new CarregarAtualizarAcompanharPedido();
        carregarAtualizarAcompanharPedido.execute();
    }

    private class CarregarAtualizarAcompanharPedido extends AsyncTask<Void, Void, Void> {

        private AcompanharPedido acompanharPedido;
        private JSONObject pedidoJSONObject;
        private JSONArray pedidosJSONArray = null;
        private String entrega;
        /**
         * Icon for the order being built; it starts as the timer icon and carries over from the
         * previous order when the status switch below sets nothing.
         */
        private int imagem = R.drawable.ic_timer;
        // Preenchida fora da thread da tela; a lista do adapter a recebe só no onPostExecute.
        private List<AcompanharPedido> pedidosCarregados = new ArrayList<AcompanharPedido>();

        @Override
        protected void onPreExecute() {
            // Shows the progress bar layout in place of the menu item's icon while loading;
            // onPostExecute puts the refresh icon back.
            MenuItemCompat.setActionView(menuItem, R.layout.progress_bar_menu);
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(activity);
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(activity);
            // The user id is read from the bundle key "ID_USUARIO" and sent as text; Bundle.getInt
            // gives 0 when the key is absent, so the request then carries "0".
            JSONObject jsonObjectAcompanhar = funcoesPedidoJSON.acompanharPedido(String.valueOf(parametro.getInt("ID_USUARIO")));

            try {
                if (jsonObjectAcompanhar != null) {
                    //Caso possua dados de retorno
                    //Obtendo valores dos parametros retornados success e error
                    success = jsonObjectAcompanhar.getInt(KEY_SUCCESS);
                    //Obtendo o valor de error
                    error = jsonObjectAcompanhar.getInt(KEY_ERROR);

                    // A success of 1 rebuilds the order list; otherwise only an error of 1 yields
                    // the server message, and with neither flag set the run ends with no toast and
                    // the list as it was.
                    if (success == 1) {
                        pedidosJSONArray = jsonObjectAcompanhar.getJSONArray(KEY_PEDIDOS_ARRAY);
                        for (int i = 0; i < pedidosJSONArray.length(); i++) {
                            pedidoJSONObject = pedidosJSONArray.getJSONObject(i);
                            //Setando as imagens para os status dos pedidos
                            StatusPedido status = StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS));

                            // AGUARDANDO gets the timer icon, ACEITO the preparing icon and SAIU
                            // the out-for-delivery icon; any other status leaves imagem unchanged.
                            // valueOf needs the status text to match a StatusPedido constant name
                            // exactly.
                            switch (status) {
                                case AGUARDANDO:
                                    imagem = R.drawable.ic_timer;
                                    break;
                                case ACEITO:
                                    imagem = R.drawable.ic_preparando;
                                    break;
                                case SAIU:
                                    imagem = R.drawable.ic_saiu_para_entrega;
                                    break;
                                default:
                                    break;
                            }

                            //Caso entrega seja igual a 1, o mesmo virá através dos dados do endereço, caso não, virá através
                            //do título da forma de entrega
                            if (pedidoJSONObject.getInt(KEY_ENTREGA) == 0) {
                                // An entrega of 0 uses the delivery method title taken from the
                                // order itself.
                                entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);
                            } else {
                                // Any other entrega value fetches the address by its id: one extra
                                // request per such order, made on this background thread.
                                JSONObject jsonObject = funcoesEnderecoJSON.getEnderecosByID(pedidoJSONObject.getString(KEY_ID_ENDERECO));
                                //Sem o endereço, fica o título da forma de entrega do próprio pedido
                                entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);
                                // A missing or unsuccessful address reply raises error but leaves
                                // success at 1, so the order is still listed with the title text
                                // and the toast appears afterwards.
                                if (jsonObject == null || jsonObject.getInt(KEY_SUCCESS) != 1) {
                                    error = 1;
                                    message = Utils.decodificarStringJSON("Não foi possível carregar o endereço");
                                } else {
                                    // Joins the address into lines before decoding; for example
                                    // logradouro "Rua A", numero "10", bairro "Centro",
                                    // complemento "Casa" and telefone "5555" give "Rua A,
                                    // 10\nCentro\nCasa\n5555".
                                    JSONObject enderecoJSONObject = jsonObject.getJSONObject(KEY_ENDERECO_OBJECT);
                                    //Setando os parâmetros de endereço
                                    entrega = Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_LOGRADOURO) + ", " +
                                            enderecoJSONObject.getString(KEY_NUMERO) + "\n" +
                                            enderecoJSONObject.getString(KEY_BAIRRO) + "\n" +
                                            enderecoJSONObject.getString(KEY_COMPLEMENTO) + "\n" +
                                            enderecoJSONObject.getString(KEY_TELEFONE));
                                }
                            }
                            // The status is parsed again from the same field, so it matches the
                            // icon chosen above.
                            acompanharPedido = new AcompanharPedido(
                                    pedidoJSONObject.getInt(KEY_ID),
                                    entrega,
                                    StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS)), imagem);
                            // Goes into the task's own list rather than the adapter's, so the list
                            // bound to the screen is touched only on the main thread.
                            pedidosCarregados.add(acompanharPedido);
                        }
                    } else if (error == 1) {
                        //Mostrando o erro com a mensagem de retorno
                        message = Utils.decodificarStringJSON(jsonObjectAcompanhar.getString(KEY_MESSAGE));
                    }
                } else {
                    // There was no reply at all from the order service.
                    error = 1;
                    message = Utils.decodificarStringJSON("Não foi possível carregar os pedidos");
                }
            } catch (JSONException e) {
                // A missing key or wrong type in any reply lands here; if success was already 1,
                // onPostExecute still swaps in the orders parsed so far and also shows this
                // message.
                error = 1;
                message = Utils.decodificarStringJSON("Não foi possível carregar os pedidos");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread and removes the progress view whatever the outcome.
            MenuItemCompat.setActionView(menuItem, null);
            menuItem.setIcon(R.drawable.ic_action_refresh);
            if (success == 1) {
                // removeAll given the list itself empties it, and the caller's list is then
                // refilled in place; this happens only on success, so a failed order call keeps
                // the previous orders.
                listAcompanharPedido.removeAll(listAcompanharPedido);
                listAcompanharPedido.addAll(pedidosCarregados);
            }
            if (error == 1) {
                //Toast com o erro ocorrido e a mensagem de retorno
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            // Each run builds a new adapter over the same list and sets it on the view, which
            // redraws from it; the field then holds the new adapter.
            acompanharPedidoAdapter = new AcompanharPedidoAdapter(activity, listAcompanharPedido, parametro);
            acompanharPedidoRecyclerView.setAdapter(acompanharPedidoAdapter);
            acompanharPedidoAdapter.notifyDataSetChanged();
        }
    }
}
