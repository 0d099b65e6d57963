/*
 * Shows the full details of a single order, loaded by the order id passed in the launching intent.
 * onCreate reads the id and the TELA screen tag from the extras, binds the views and starts
 * CarregarPedido. That task fetches the order JSON and then the delivery address in the
 * background. It stores the results in the activity's fields and item list, which onPostExecute
 * then pushes into the RecyclerView and the text views. Going back, whether by the button, the
 * action-bar up arrow or the system back key, reopens whichever screen the TELA extra names and
 * then finishes this activity.
 */
package br.com.fendevia.fendevia.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.DetalhePedidoAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.functions.FuncoesPedidoJSON;
import br.com.fendevia.fendevia.model.Bairro;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.model.ItemPedido;
import br.com.fendevia.fendevia.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalhePedidoActionBarActivity extends AppCompatActivity {
    /**
     * Extras of the launching intent, kept so onBackPressed can read the TELA tag and forward the
     * same bundle to the screen it returns to.
     */
    private Bundle parametro;
    private RecyclerView itensCarrinhDetalhePedidoRecyclerView;
    private TextView buscarNaLojaDetalhePedidoTextView;
    private RelativeLayout enderecoRelativeLayout;
    private TextView logradouroDetalhePedidoTextView;
    private TextView bairroDetalhePedidoTextView;
    private TextView complementoDetalhePedidoTextView;
    private TextView telefoneDetalhePedidoTextView;
    private TextView formaPagamentoDinheiroCartaoDetalhePedidoTextView;
    private TextView trocoParaBandeiraDetalhePedidoTextView;
    private TextView subtotalDetalhePedidoTextView;
    private TextView valorEmbalagemDetalhePedidoTextView;
    private TextView taxaDeEntregaDetalhePedidoTextView;
    private TextView totalDetalhePedidoTextView;
    private Button voltarDetalhePedidoButton;

    private LinearLayoutManager linearLayoutManager;
    private DetalhePedidoAdapter detalhePedidoAdapter;
    private ActionBar actionBar;
    private ProgressDialog progressDialog;

    /**
     * Filled in the background by CarregarPedido and handed to the adapter afterwards; it is never
     * cleared, so items would accumulate if the task ran more than once.
     */
    private List<ItemPedido> listItemPedido = new ArrayList<ItemPedido>();
    /**
     * Formats amounts as currency in the device's default locale; in a pt-BR locale 25.5 comes out
     * roughly as R$ 25,50.
     */
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

    /**
     * Keys read from the response envelope; every service response is checked for success == 1
     * before its payload is read.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";

    /**
     * Field names of the pedido object and of each entry in its itens array; equal strings such as
     * "subtotal" do not clash because each is read from a different JSON object.
     */
    private static String KEY_PEDIDO = "pedido";
    private static String KEY_ID_PEDIDO = "id";
    private static String KEY_SUBTOTAL_PEDIDO = "subtotal";
    private static String KEY_VALOR_EMBALAGEM_PEDIDO = "valor_embalagem";
    private static String KEY_DESCONTO_PEDIDO = "desconto";
    private static String KEY_TOTAL_PEDIDO = "total";
    private static String KEY_STATUS_PEDIDO = "status";
    private static String KEY_CLIENTES_ID_PEDIDO = "clientes_id";
    private static String KEY_ENTREGADORES_ID_PEDIDO = "entregadores_id";
    private static String KEY_NUMERO_PEDIDO = "numero";
    private static String KEY_ID_ENDERECO_PEDIDO = "idEndereco";
    private static String KEY_LOCAL_PEDIDO = "local";
    private static String KEY_ENTREGA_PEDIDO = "entrega";
    private static String KEY_TROCO_PARA_PEDIDO = "troco_para";
    private static String KEY_DINHEIRO_PEDIDO = "dinheiro";
    private static String KEY_CARTAO_PEDIDO = "cartao";
    private static String KEY_BANDEIRA_PEDIDO = "bandeira";
    private static String KEY_TAXA_ENTREGA_PEDIDO = "taxa_entrega";
    private static String KEY_FORMA_PAGAMENTO_PEDIDO = "forma_pagamento";
    private static String KEY_USUARIOS_ID_PEDIDO = "usuarios_id";
    private static String KEY_NOME_ENTREGA_PEDIDO = "nome_entrega";

    private static String KEY_ITEM_PEDIDO_ARRAY = "itens";
    private static String KEY_ID_ITEM_PEDIDO = "item_pedido_id";
    private static String KEY_QUANTIDADE_ITEM_PEDIDO = "quantidade";
    private static String KEY_SUBTOTAL_ITEM_PEDIDO = "subtotal";
    private static String KEY_OBSERVACOES_ITEM_PEDIDO = "observacoes";
    private static String KEY_PRODUTOS_ID_ITEM_PEDIDO = "produtos_id";
    private static String KEY_PRODUTOS_CATEGORIAS_ID_ITEM_PEDIDO = "produtos_categorais_id";
    private static String KEY_PEDIDOS_ID_ITEM_PEDIDO = "pedidos_id";
    private static String KEY_PEDIDOS_CLIENTES_ID_ITEM_PEDIDO = "pedidos_clientes_id";
    private static String KEY_PEDIDOS_ENTREGADORES_ID_ITEM_PEDIDO = "pedidos_entregadores_id";
    private static String KEY_PRECO_UNITARIO_ITEM_PEDIDO = "preco_unitario";
    private static String KEY_PRODUTO_ITEM_PEDIDO = "produto";
    private static String KEY_COMPOSTO = "composto";
    private static String KEY_DEPENDENTE = "dependente";

    /**
     * Field names of the endereco object returned by the address lookup; "id" and "numero" repeat
     * order keys but are read from that separate object.
     */
    private static final String KEY_ID_ENDERECO = "id";
    private static final String KEY_LOGRADOURO_ENDERECO = "logradouro";
    private static final String KEY_NUMERO_ENDERECO = "numero";
    private static final String KEY_BAIRRO_ENDERECO = "bairro";
    private static final String KEY_CEP_ENDERECO = "cep";
    private static final String KEY_COMPLEMENTO_ENDERECO = "complemento";
    private static final String KEY_TELEFONE_ENDERECO = "telefone";
    private static final String KEY_PONTO_DE_REFERENCIA_ENDERECO = "ponto_de_referencia";
    private static final String KEY_ENDERECO = "endereco";


    /**
     * Status flags written by the background task: success mirrors the order response, while error
     * and message are set on failure paths.
     */
    private int success = 0;
    private int error = 0;
    private String message;

    /**
     * Atributos do objeto Pedido
     */
    private String nomeEntrega;
    private int entrega;
    private int idPedido;
    private String formaDePagamento;
    private String local;
    private Enderecos endereco;
    private int idCliente;
    private String bandeira;
    private double valorEmbalagem;
    private double desconto = 0;
    private double total;
    private double subtotal;
    private int idEntregador = 1;
    /**
     * Stays 0 unless the order response supplies another value; 0 is what makes
     * carregarFormaDeEntrega show the pickup text instead of an address, so a failed load also
     * lands in the pickup branch.
     */
    private int idEndereco = 0;
    private double trocoPara = 0;
    private double dinheiro = 0;
    private double cartao = 0;
    private double taxaEntrega = 0;
    private int idUsuario = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhe_pedido_actionbaractivity);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // getInt returns 0 when ID_PEDIDO is absent, so the title would read PEDIDO Nº 0 and the
        // request would ask for order 0.
        parametro = getIntent().getExtras();
        idPedido = parametro.getInt("ID_PEDIDO");
        actionBar.setTitle("PEDIDO Nº " + idPedido);

        itensCarrinhDetalhePedidoRecyclerView = (RecyclerView) findViewById(R.id.itensDetalhePedidoRecyclerView);
        buscarNaLojaDetalhePedidoTextView = (TextView) findViewById(R.id.vouBuscarDetalhePedidoTextView);
        enderecoRelativeLayout = (RelativeLayout) findViewById(R.id.enderecoRelativeLayout);
        logradouroDetalhePedidoTextView = (TextView) findViewById(R.id.logradouroDetalhePedidoTextView);
        bairroDetalhePedidoTextView = (TextView) findViewById(R.id.bairroDetalhePedidoTextView);
        complementoDetalhePedidoTextView = (TextView) findViewById(R.id.complementoDetalhePedidoTextView);
        telefoneDetalhePedidoTextView = (TextView) findViewById(R.id.telefoneDetalhePedidoTextView);
        formaPagamentoDinheiroCartaoDetalhePedidoTextView = (TextView) findViewById(R.id.formaPagamentoDinheiroCartaoDetalhePedidoTextView);
        trocoParaBandeiraDetalhePedidoTextView = (TextView) findViewById(R.id.trocoParaBandeiraDetalhePedidoTextView);
        subtotalDetalhePedidoTextView = (TextView) findViewById(R.id.subtotalDetalhePedidoTextView);
        valorEmbalagemDetalhePedidoTextView = (TextView) findViewById(R.id.valorEmbalagemDetalhePedidoTextView);
        taxaDeEntregaDetalhePedidoTextView = (TextView) findViewById(R.id.taxaDeEntregaDetalhePedidoTextView);
        totalDetalhePedidoTextView = (TextView) findViewById(R.id.totalDetalhePedidoTextView);
        voltarDetalhePedidoButton = (Button) findViewById(R.id.voltarDetalhePedidoButton);

        linearLayoutManager = new LinearLayoutManager(this);
        itensCarrinhDetalhePedidoRecyclerView.setLayoutManager(linearLayoutManager);
        // Declares that item changes do not alter the RecyclerView's own size, so the layout can
        // skip re-measuring the view itself.
        itensCarrinhDetalhePedidoRecyclerView.setHasFixedSize(true);
        itensCarrinhDetalhePedidoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        voltarDetalhePedidoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Started only after every view is bound, because onPostExecute writes straight into these
        // views.
        new CarregarPedido().execute();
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
        Intent intent = null;

        // Chooses the screen to return to from the TELA extra, comparing with the literal first so
        // a missing tag simply fails both tests.
        if ("ACOMPANHAR_PEDIDO".equals(parametro.getString("TELA"))) {
            intent = new Intent(this, AcompanharPedidoActionBarActivity.class);
        } else if ("MEUS_PEDIDOS".equals(parametro.getString("TELA"))) {
            intent = new Intent(this, MeusPedidosActionBarActivity.class);
        }

        // Blanks TELA before forwarding the extras, so the screen that is reopened gets the same
        // bundle, including ID_PEDIDO, but without the routing tag.
        parametro.putString("TELA", "");
        intent.putExtras(parametro);

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing after startActivity drops this screen from the back stack, so pressing back on
        // the reopened screen does not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the action-bar up arrow through the same navigation as the back key and
                // the Voltar button.
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the order in two sequential requests: the order itself, then its address by
     * idEndereco. doInBackground only assigns fields, and onPostExecute, which runs on the UI
     * thread after doInBackground returns, reads them to update the views.
     */
    private class CarregarPedido extends AsyncTask<Void, Void, Void> {
        private JSONObject pedidoJSONObject;
        private JSONArray itemPedidoJSONArray;

        private FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(DetalhePedidoActionBarActivity.this);
        private FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(DetalhePedidoActionBarActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DetalhePedidoActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando o pedido...");
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = funcoesPedidoJSON.detalhePedido(String.valueOf(idPedido));

            try {
                if (jsonObject != null) {
                    // Any success value other than 1 skips all parsing and shows the server's
                    // message; the fields keep their defaults and the item list stays empty.
                    success = jsonObject.getInt(KEY_SUCCESS);

                    if (success == 1) {
                        pedidoJSONObject = jsonObject.getJSONObject(KEY_PEDIDO);
                        entrega = pedidoJSONObject.getInt(KEY_ENTREGA_PEDIDO);
                        nomeEntrega = pedidoJSONObject.getString(KEY_NOME_ENTREGA_PEDIDO);
                        formaDePagamento = pedidoJSONObject.getString(KEY_FORMA_PAGAMENTO_PEDIDO);
                        idEndereco = pedidoJSONObject.getInt(KEY_ID_ENDERECO_PEDIDO);
                        trocoPara = pedidoJSONObject.getDouble(KEY_TROCO_PARA_PEDIDO);
                        bandeira = pedidoJSONObject.getString(KEY_BANDEIRA_PEDIDO);
                        dinheiro = pedidoJSONObject.getDouble(KEY_DINHEIRO_PEDIDO);
                        cartao = pedidoJSONObject.getDouble(KEY_CARTAO_PEDIDO);

                        subtotal = pedidoJSONObject.getDouble(KEY_SUBTOTAL_PEDIDO);
                        valorEmbalagem = pedidoJSONObject.getDouble(KEY_VALOR_EMBALAGEM_PEDIDO);
                        taxaEntrega = pedidoJSONObject.getDouble(KEY_TAXA_ENTREGA_PEDIDO);
                        total = pedidoJSONObject.getDouble(KEY_TOTAL_PEDIDO);

                        // Looked up even when idEndereco is 0 (pickup). A lookup that returns an
                        // object whose success is not 1 leaves endereco null, so the delivery
                        // title is shown, and for an order with an address it also sets error.
                        JSONObject jsonObjectEndereco = funcoesEnderecoJSON.getEnderecosByID(String.valueOf(idEndereco));

                        if(jsonObjectEndereco != null){
                            if(jsonObjectEndereco.getInt(KEY_SUCCESS) == 1){
                                JSONObject enderecoJsonObject = jsonObjectEndereco.getJSONObject(KEY_ENDERECO);

                                Bairro bairro = new Bairro();
                                bairro.setNome(Utils.decodificarStringJSON(enderecoJsonObject.getString(KEY_BAIRRO_ENDERECO)));

                                String telefone;

                                // org.json returns the text "null" from getString for a JSON null,
                                // so that case is turned into an empty phone number rather than
                                // being shown literally.
                                if("null".equals(enderecoJsonObject.getString(KEY_TELEFONE_ENDERECO))){
                                    telefone = "";
                                }else{
                                    telefone = enderecoJsonObject.getString(KEY_TELEFONE_ENDERECO);
                                }

                                endereco = new Enderecos(
                                        enderecoJsonObject.getInt(KEY_ID_ENDERECO),
                                        enderecoJsonObject.getString(KEY_LOGRADOURO_ENDERECO),
                                        enderecoJsonObject.getString(KEY_NUMERO_ENDERECO),
                                        bairro,
                                        enderecoJsonObject.getString(KEY_CEP_ENDERECO),
                                        enderecoJsonObject.getString(KEY_COMPLEMENTO_ENDERECO),
                                        telefone,
                                        enderecoJsonObject.getString(KEY_PONTO_DE_REFERENCIA_ENDERECO)
                                );
                            }else if(idEndereco != 0){
                                error = 1;
                                message = "Não foi possível carregar a forma de entrega";
                            }
                        }else{
                            // This branch is reached only when the address request returns no
                            // object at all; the items below are still parsed.
                            error = 1;
                            message = Utils.decodificarStringJSON("Não foi possível carregar a forma de entrega");
                        }

                        /**
                         * CARREGA TODOS OS ITENS PEDIDO
                         */
                        itemPedidoJSONArray = jsonObject.getJSONArray(KEY_ITEM_PEDIDO_ARRAY);

                        // Each item keeps only id, product name, quantity, unit price and the
                        // composto and dependente flags; the item subtotal and the foreign-key
                        // fields in the JSON are not read.
                        for(int i = 0; i < itemPedidoJSONArray.length(); i++){
                            JSONObject jsonObjectItem = itemPedidoJSONArray.getJSONObject(i);

                            ItemPedido itemPedido = new ItemPedido();
                            itemPedido.setId(jsonObjectItem.getInt(KEY_ID_ITEM_PEDIDO));
                            itemPedido.setNome(Utils.decodificarStringJSON(jsonObjectItem.getString(KEY_PRODUTO_ITEM_PEDIDO)));
                            itemPedido.setQuantidade(jsonObjectItem.getInt(KEY_QUANTIDADE_ITEM_PEDIDO));
                            itemPedido.setValorUnit(jsonObjectItem.getDouble(KEY_PRECO_UNITARIO_ITEM_PEDIDO));
                            itemPedido.setComposto(jsonObjectItem.getInt(KEY_COMPOSTO));
                            itemPedido.setDependente(jsonObjectItem.getInt(KEY_DEPENDENTE));

                            listItemPedido.add(itemPedido);
                        }
                    }else{
                        error = 1;
                        message = Utils.decodificarStringJSON(jsonObject.getString(KEY_MESSAGE));
                    }
                }else{
                    error = 1;
                    message = Utils.decodificarStringJSON("Não foi possível carregar o pedido");
                }

            }catch (JSONException e){
                error = 1;
                message = Utils.decodificarStringJSON("Não foi possível carregar o pedido");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (error == 1) {
                Toast.makeText(DetalhePedidoActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // Runs on every outcome, success or failure, so after a failed load the views are
            // filled from whatever defaults and partial values the fields hold.
            carregarItensCarrinho(listItemPedido);
            carregarFormaDeEntrega(idEndereco, endereco);
            carregarFormaPagamento(formaDePagamento, trocoPara, bandeira);
            carregarValores(subtotal, taxaEntrega, total);
        }
    }

    /**
     * Attaches a new adapter built on the given list; with an empty list the RecyclerView simply
     * shows no rows.
     */
    private void carregarItensCarrinho(List<ItemPedido> listItemPedido){
        detalhePedidoAdapter = new DetalhePedidoAdapter(this, listItemPedido);
        itensCarrinhDetalhePedidoRecyclerView.setAdapter(detalhePedidoAdapter);
    }

    /**
     * An idEndereco of 0 means pickup: it shows nomeEntrega and hides the address block, as it does
     * when the address did not load (endereco null). Any other value shows the address. For example,
     * idEndereco 0 with nomeEntrega "Balcão" shows only "Balcão", while idEndereco 12 shows street
     * and number, bairro, complemento and phone.
     */
    private void carregarFormaDeEntrega(int idEndereco, Enderecos endereco){
        if(idEndereco == 0 || endereco == null){
            buscarNaLojaDetalhePedidoTextView.setVisibility(View.VISIBLE);
            buscarNaLojaDetalhePedidoTextView.setText(nomeEntrega);
            enderecoRelativeLayout.setVisibility(View.GONE);
        }else{
            buscarNaLojaDetalhePedidoTextView.setVisibility(View.GONE);
            enderecoRelativeLayout.setVisibility(View.VISIBLE);
            // Only the street name goes through decodificarStringJSON here; the bairro name was
            // already decoded when it was parsed, and the number, complemento and phone are shown
            // as stored.
            logradouroDetalhePedidoTextView.setText(Utils.decodificarStringJSON(endereco.getLogradouro()) + ", " + endereco.getNumero());
            bairroDetalhePedidoTextView.setText(endereco.getBairro().getNome());
            complementoDetalhePedidoTextView.setText(endereco.getComplemento());
            telefoneDetalhePedidoTextView.setText(endereco.getTelefone());
        }
    }

    /**
     * Only the exact values DINHEIRO and CARTAO are handled. Any other payment form, including
     * null after a failed load, leaves both text views with their layout defaults. For DINHEIRO
     * with trocoPara 50.0 the second line shows the change amount, and for CARTAO with bandeira
     * "Visa" it shows "Bandeira: Visa".
     */
    private void carregarFormaPagamento(String formaDePagamento, Double trocoPara, String bandeira){
        if("DINHEIRO".equals(formaDePagamento)){
            formaPagamentoDinheiroCartaoDetalhePedidoTextView.setText("Dinheiro");
            trocoParaBandeiraDetalhePedidoTextView.setText("Troco para: " + numberFormat.format(trocoPara));
        }else if("CARTAO".equals(formaDePagamento)){
            formaPagamentoDinheiroCartaoDetalhePedidoTextView.setText("Cartão");
            trocoParaBandeiraDetalhePedidoTextView.setText("Bandeira: " + bandeira);
        }
    }

    /**
     * The embalagem value is taken from the valorEmbalagem field rather than from a parameter. The
     * total is shown as received and is not recomputed from subtotal, packaging and delivery fee.
     */
    private void carregarValores(Double subtotal, Double taxaEntrega, Double total){
        subtotalDetalhePedidoTextView.setText("Subtotal: " + numberFormat.format(subtotal));
        valorEmbalagemDetalhePedidoTextView.setText("Embalagem " + numberFormat.format(valorEmbalagem));
        taxaDeEntregaDetalhePedidoTextView.setText("Taxa de entrega: " + numberFormat.format(taxaEntrega));
        totalDetalhePedidoTextView.setText("Total: " + numberFormat.format(total));
    }
}
