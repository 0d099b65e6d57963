/*
 * Shows the logged-in user's order history in a list. onCreate sets up the list and
 * pull-to-refresh, then starts CarregarPedidos. On a background thread, CarregarPedidos fetches
 * the orders for the ID_USUARIO extra, builds each order's delivery text and fills listMeuPedido.
 * Its onPostExecute closes the dialog, shows any message and binds a new MeusPedidosAdapter. A
 * pull hands the same list, adapter, view and extras to SwipeRefreshMeusPedido. On back, the
 * extras Bundle goes to PrincipalActionBarActivity so the user data is kept.
 */
package br.com.fendevia.fendevia.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.MeusPedidosAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.functions.FuncoesPedidoJSON;
import br.com.fendevia.fendevia.model.MeusPedidos;
import br.com.fendevia.fendevia.model.StatusPedido;
import br.com.fendevia.fendevia.utils.SwipeRefreshMeusPedido;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeusPedidosActionBarActivity extends AppCompatActivity {
    /**
     * Filled by CarregarPedidos and shared with the adapter and SwipeRefreshMeusPedido. It is
     * created once, and CarregarPedidos only appends to it and never clears it.
     */
    private List<MeusPedidos> listMeuPedido = new ArrayList<>();
    private RecyclerView meuPedidoRecyclerView;

    private LinearLayoutManager linearLayoutManager;
    //Layout de carregando para o usuário
    private ProgressDialog progressDialog;
    //Para fazer o refresh nos itens da lista
    private SwipeRefreshLayout meuPedidoSwipeRefreshLayout;

    /**
     * Stays null until the first load's onPostExecute, so the refresh listener passes whatever
     * value the field holds at the moment of the swipe.
     */
    private MeusPedidosAdapter meuPedidoAdapter;

    //ActionBar
    private ActionBar actionBar;

    //Dados do usuário logado
    private Bundle parametro;

    //Variaveis do JSON
    private int success = 0;
    /**
     * Both flags are written by the background task and read in onPostExecute; only error == 1
     * makes message appear as a Toast.
     */
    private int error = 0;
    private String message;
    /**
     * Keys of the web service reply envelope: success and error are read as ints, and message only
     * when success is not 1 and error is 1.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";

    //Pedidos
    private static String KEY_PEDIDOS_ARRAY = "pedidos";
    //Pegar nome do campo referente a ID
    private static String KEY_ID = "id";
    private static String KEY_ENTREGA = "entrega";
    private static String KEY_STATUS = "status";
    private static String KEY_ID_ENDERECO = "idEndereco";
    private static String KEY_TITULO_FORMA_ENTREGA = "titulo_entrega";
    //Endereco
    private static String KEY_ENDERECO_OBJECT = "endereco";
    /**
     * Address fields that are joined into the multi-line delivery text of an order.
     */
    private static String KEY_LOGRADOURO = "logradouro";
    private static String KEY_NUMERO = "numero";
    private static String KEY_BAIRRO = "bairro";
    private static String KEY_COMPLEMENTO = "complemento";
    private static String KEY_TELEFONE = "telefone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meus_pedidos_actionbaractivity);

        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        // Extras from the caller. The task reads ID_USUARIO from them, and the same Bundle is
        // forwarded unchanged to the refresher, the adapter and the main screen.
        this.parametro = this.getIntent().getExtras();

        this.meuPedidoSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.meusPedidoSwipeRefreshLayout);
        this.meuPedidoRecyclerView = (RecyclerView) this.findViewById(R.id.meusPedidoRecyclerView);

        this.meuPedidoSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);

        //Coloca um LayoutManager nos pedidos
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.meuPedidoRecyclerView.setLayoutManager(linearLayoutManager);

        //Ajustando o tamanho do conteudo do RecycleView
        this.meuPedidoRecyclerView.setHasFixedSize(true);

        //Add um animator no RecycleView
        this.meuPedidoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Carregar os pedidos com AsyncTask
        new CarregarPedidos().execute();

        //Lidar com o refresh de item da lista. Ao ser arrastada
        this.meuPedidoSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { //Chamado quando é feito o refresh
                // Built fresh on every pull and given the current list and adapter references, so
                // the refresher works on the same data the screen shows.
                SwipeRefreshMeusPedido swipeRefreshMeusPedido = new SwipeRefreshMeusPedido(MeusPedidosActionBarActivity.this, meuPedidoSwipeRefreshLayout, listMeuPedido, meuPedidoAdapter, meuPedidoRecyclerView, parametro);
                swipeRefreshMeusPedido.atualizar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to PrincipalActionBarActivity with the same extras, then finishes
        // this screen so it leaves the back stack.
        Intent intent = new Intent(MeusPedidosActionBarActivity.this, PrincipalActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow takes the same path as the back button, and execution still falls
            // through to super afterwards.
            case android.R.id.home: //Seta voltar
                this.onBackPressed();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Para carregar os pedidos com AsyncTask
     */
    private class CarregarPedidos extends AsyncTask<Void, Void, Void> {
        //JSON
        private JSONArray pedidosJSONArray = null;
        private JSONObject pedidoJSONObject;
        //Objetos Meus Pedidos
        private MeusPedidos meusPedidos;
        private String entrega;
        /**
         * Starts at the preparing icon; each order overwrites it from its status before the order
         * object is built.
         */
        private int imagem = R.drawable.ic_preparando;

        @Override
        protected void onPreExecute() { //Ação pré execução
            //Mostrando a messagem de progresso para o usuário
            progressDialog = new ProgressDialog(MeusPedidosActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando pedidos...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) { //Ações em background
            FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(MeusPedidosActionBarActivity.this);
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(MeusPedidosActionBarActivity.this);
            //Captura dos Pedidos do Usuário
            JSONObject jsonObjectMeusPedidos = funcoesPedidoJSON.historicoPedido(String.valueOf(parametro.getInt("ID_USUARIO")));
            try {
                // A null reply means the history request returned nothing, and it is reported as a
                // load failure.
                if (jsonObjectMeusPedidos != null) {
                    success = jsonObjectMeusPedidos.getInt(KEY_SUCCESS);
                    error = jsonObjectMeusPedidos.getInt(KEY_ERROR);
                    // Orders are parsed only when success is exactly 1; otherwise only the message
                    // is taken.
                    if (success == 1) {
                        pedidosJSONArray = jsonObjectMeusPedidos.getJSONArray(KEY_PEDIDOS_ARRAY);

                        for (int i = 0; i < pedidosJSONArray.length(); i++) {
                            pedidoJSONObject = pedidosJSONArray.getJSONObject(i);

                            // The status text must match a StatusPedido constant name. ENTREGUE
                            // and CANCELADO get their own icons, and every other status shows the
                            // preparing icon.
                            StatusPedido status = StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS));

                            switch (status){
                                case ENTREGUE:
                                    imagem = R.drawable.ic_entregue;
                                    break;

                                case CANCELADO:
                                    imagem = R.drawable.ic_cancelado;
                                    break;

                                default:
                                    imagem = R.drawable.ic_preparando;
                                    break;
                            }

                            // An idEndereco of 0 marks a pickup order, whose text comes from
                            // titulo_entrega. Any other value is looked up as an address, which
                            // costs one extra request per order.
                            if (pedidoJSONObject.getInt(KEY_ID_ENDERECO) == 0) {
                                //Retirar na loja
                                entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);
                            } else {
                                JSONObject jsonObject = funcoesEnderecoJSON.getEnderecosByID(pedidoJSONObject.getString(KEY_ID_ENDERECO));
                                // An address that does not load leaves the order's titulo_entrega,
                                // not the previous order's address, and its message stays for the
                                // toast even when a later address loads.
                                entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);

                                if(jsonObject != null){
                                    if (jsonObject.getInt(KEY_SUCCESS) == 1) {
                                        JSONObject enderecoJSONObject = jsonObject.getJSONObject(KEY_ENDERECO_OBJECT);
                                        // For example, Rua A, 10, Centro, Casa and 1234 give "Rua
                                        // A, 10", "Centro", "Casa" and "1234" on four lines,
                                        // decoded once as a whole.
                                        entrega = enderecoJSONObject.getString(KEY_LOGRADOURO) + ", " + enderecoJSONObject.getString(KEY_NUMERO) + "\n" + enderecoJSONObject.getString(KEY_BAIRRO) + "\n" + enderecoJSONObject.getString(KEY_COMPLEMENTO) + "\n" + enderecoJSONObject.getString(KEY_TELEFONE);
                                        entrega = Utils.decodificarStringJSON(entrega);
                                    }else{
                                        error = 1;
                                        message = "Não foi possível carregar o endereço";
                                    }
                                }else{
                                    error = 1;
                                    message = "Não foi possível carregar o endereço";
                                }
                            }

                            // Status is parsed again from the same field. Orders are appended in
                            // the order the server sent them.
                            meusPedidos = new MeusPedidos(pedidoJSONObject.getInt(KEY_ID), entrega,  StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS)), imagem);
                            listMeuPedido.add(meusPedidos);
                        }
                    } else if (error == 1) {
                        message = Utils.decodificarStringJSON(jsonObjectMeusPedidos.getString(KEY_MESSAGE));
                    }
                } else {
                    error = 1;
                    message = "Não foi possível carregar os pedidos";
                }
            } catch (JSONException e) {
                // Any missing or mistyped key stops the loop. Orders added before the failure stay
                // in the list and are still shown.
                error = 1;
                message = "Não foi possível carregar os pedidos";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, which is why the dialog and adapter are handled here and not
            // in doInBackground.
            progressDialog.dismiss();

            if (error == 1) {
                Toast.makeText(MeusPedidosActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            //Coloca no adapter os valores pegos no WEB SERVICE
            meuPedidoAdapter = new MeusPedidosAdapter(MeusPedidosActionBarActivity.this, listMeuPedido, parametro);
            // A new adapter is bound even after an error and shows whatever orders were parsed,
            // possibly none.
            meuPedidoRecyclerView.setAdapter(meuPedidoAdapter);
        }
    }
}
