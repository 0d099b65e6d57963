/*
 * Lets the user choose how a cart order will be received, then passes the order data it has
 * gathered on to the payment screen. On creation it reads the intent extras into one shared Bundle
 * and starts a background load of delivery methods from the server. Each loaded method becomes a
 * radio button whose view id is its index in the loaded list. Picking a method that needs no
 * address writes its data and a zero fee into the Bundle and shows the continue button. Picking
 * one that needs an address shows an address list instead, loading the user's addresses once and
 * handing the same Bundle to the list adapter. Back navigation returns to the cart with that
 * Bundle.
 */
package br.com.fendevia.fendevia.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.MeusEnderecosCarrinhoAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.model.Bairro;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.model.FormasDeEntrega;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormaDeEntregaActionBarActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private TextView tituloEscolherEnderecoTextView;

    private RecyclerView meusEnderecosCarrinhoRecyclerView;

    /**
     * Cache of the user's addresses. An empty list is what starts a server load when an
     * address-based method is picked, so if the server returns no addresses, every later pick of
     * such a method reloads.
     */
    private List<Enderecos> listEnderecos = new ArrayList<>();
    /**
     * Read from the ID_USUARIO extra and sent as text to the address query.
     */
    private int idUsuario = 0;

    private MeusEnderecosCarrinhoAdapter meusEnderecosCarrinhoAdapter;

    /**
     * Used only by CarregarEnderecos. CarregarFormasDeEntrega declares its own dialog with the
     * same name, which hides this field inside that task.
     */
    private ProgressDialog progressDialog;

    private RadioGroup formaEntregaRadioGroup;

    /**
     * The incoming extras Bundle, changed in place by the listener and passed unchanged in
     * identity to the adapter, the payment screen and the cart screen. onCreate reads from it
     * directly, so the activity expects to be started with extras.
     */
    private Bundle parametro;

    /**
     * Stays 0 until a radio button is checked. Both listener branches set it to 1, and the
     * continue button refuses to proceed while it is 0.
     */
    private int formaDeEntregaEscolhida = 0;

    /**
     * Filled in server order. Each entry's index is also the view id of its radio button, which is
     * how the checked-change listener maps a checked id back to a method.
     */
    private List<FormasDeEntrega> formasDeEntregaList = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;

    private LinearLayout escolherFormaPagamentoLinearLayout;

    private Button escolherFormaDePagamentoButton;

    // Json{
    private String KEY_SUCCESS = "success";
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";
    /**
     * Field names read from each object in the address response.
     */
    private String KEY_ENDERECOS_ARRAY =  "enderecos";
    private String KEY_ID = "id";
    private String KEY_LOGRADOURO = "logradouro";
    private String KEY_NUMERO = "numero";
    private String KEY_ID_BAIRRO = "id_bairro";
    private String KEY_BAIRRO = "bairro";
    private String KEY_TAXA_ENTREGA = "taxa_entrega";
    private String KEY_BAIRRO_ATIVO = "bairro_ativo";
    private String KEY_COMPLEMENTO = "complemento";
    private String KEY_CEP = "cep";
    private String KEY_PONTO_DE_REFERENCIA = "ponto_de_referencia";
    private String KEY_TELEFONE = "telefone";

    /**
     * Field names read from each delivery-method object.
     */
    private String KEY_FORMAS_DE_ENTREGA_ARRAY = "formas_de_entrega";
    private String KEY_TITULO_FORMA_DE_ENTREGA = "titulo";
    private String KEY_FORMA_DE_ENTREGA_ENDERECO = "endereco";
    private String KEY_TITULO_COMANDA_FORMA_DE_ENTREGA = "titulo_comanda";
    private String KEY_COBRA_EMBALAGEM_FORMA_DE_ENTREGA = "cobra_embalagem";
    private String KEY_TEMPO_MIN = "tempo_min";
    // }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forma_de_entrega_actionbaractivity);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        parametro = getIntent().getExtras();
        idUsuario = parametro.getInt("ID_USUARIO");

        meusEnderecosCarrinhoRecyclerView = (RecyclerView)findViewById(R.id.meusEnderecosCarrinhoRecyclerView);
        formaEntregaRadioGroup = (RadioGroup)findViewById(R.id.formaDeEntregaRadioGroup);
        tituloEscolherEnderecoTextView = (TextView)findViewById(R.id.tituloEscolherEndrecosTextView);
        escolherFormaPagamentoLinearLayout = (LinearLayout)findViewById(R.id.escolherFormaPagamentoLinearLayout);
        escolherFormaDePagamentoButton = (Button)findViewById(R.id.escolherFormaDePagamentoButton);

        // The address title and list stay hidden until a method that needs an address is checked.
        tituloEscolherEnderecoTextView.setVisibility(View.GONE);
        meusEnderecosCarrinhoRecyclerView.setVisibility(View.GONE);

        linearLayoutManager = new LinearLayoutManager(this);
        meusEnderecosCarrinhoRecyclerView.setLayoutManager(linearLayoutManager);
        meusEnderecosCarrinhoRecyclerView.setHasFixedSize(true);
        meusEnderecosCarrinhoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Radio buttons are created only when this task finishes, so the listener below cannot
        // fire before formasDeEntregaList is filled.
        new CarregarFormasDeEntrega().execute();

        formaEntregaRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the index given in criarRadioButton. For example, the third button
                // has id 2 and maps to formasDeEntregaList.get(2).
                FormasDeEntrega formaEntrega = formasDeEntregaList.get(checkedId);
                // An endereco value of 0 marks a method with no delivery address, so the fee is
                // fixed at zero and no address is asked for.
                if(formaEntrega.getEndereco() == 0){
                    parametro.putInt("FORMA_ENTREGA",0);
                    parametro.putDouble("TAXA_ENTREGA", 0.00);

                    parametro.putLong("ID_FORMA_ENTREGA", formaEntrega.getId());
                    parametro.putString("TITULO_TIPO_ENTREGA", formaEntrega.getTitulo());
                    parametro.putString("TITULO_COMANDA_TIPO_ENTREGA", formaEntrega.getTituloComanda());
                    parametro.putInt("EMBALAGEM_FORMA_ENTREGA", formaEntrega.getEmbalagem());

                    // Continue becomes available at once, because there is nothing else to choose.
                    escolherFormaPagamentoLinearLayout.setVisibility(View.VISIBLE);
                    tituloEscolherEnderecoTextView.setVisibility(View.GONE);
                    meusEnderecosCarrinhoRecyclerView.setVisibility(View.GONE);
                    // Drops row views left over from an earlier address-based pick.
                    meusEnderecosCarrinhoRecyclerView.removeAllViews();


                    formaDeEntregaEscolhida = 1;
                } else if(formaEntrega.getEndereco() == 1){
                    // The fee is not written in this branch, so TAXA_ENTREGA keeps whatever value
                    // the Bundle already holds.
                    parametro.putInt("FORMA_ENTREGA",1);


                    parametro.putLong("ID_FORMA_ENTREGA", formaEntrega.getId());
                    parametro.putString("TITULO_TIPO_ENTREGA", formaEntrega.getTitulo());
                    parametro.putString("TITULO_COMANDA_TIPO_ENTREGA", formaEntrega.getTituloComanda());
                    parametro.putInt("EMBALAGEM_FORMA_ENTREGA", formaEntrega.getEmbalagem());

                    // The payment step stays hidden here, and the address list is shown in its
                    // place.
                    escolherFormaPagamentoLinearLayout.setVisibility(View.GONE);
                    tituloEscolherEnderecoTextView.setVisibility(View.VISIBLE);
                    meusEnderecosCarrinhoRecyclerView.setVisibility(View.VISIBLE);
                    meusEnderecosCarrinhoRecyclerView.removeAllViews();

                    formaDeEntregaEscolhida = 1;

                    // Addresses are fetched only while the cache is empty. Otherwise a fresh
                    // adapter is built from the cached list.
                    if(listEnderecos.size() == 0) {
                        new CarregarEnderecos().execute();
                    } else {

                        // The adapter gets the same Bundle object, so it sees the method fields
                        // written just above.
                        meusEnderecosCarrinhoAdapter = new MeusEnderecosCarrinhoAdapter(FormaDeEntregaActionBarActivity.this, listEnderecos, parametro);
                        meusEnderecosCarrinhoRecyclerView.setAdapter(meusEnderecosCarrinhoAdapter);
                    }
                }
            }
        });

        escolherFormaDePagamentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(formaDeEntregaEscolhida == 0){
                    Toast.makeText(FormaDeEntregaActionBarActivity.this, "Escolha uma forma de entrega",Toast.LENGTH_LONG).show();
                } else{
                    Intent intent = new Intent(FormaDeEntregaActionBarActivity.this,FormaPagamentoActionBarActivity.class);
                    // Forwards the whole Bundle, including ID_USUARIO and the chosen method's
                    // fields.
                    intent.putExtras(parametro);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Finishing keeps this screen off the back stack, which is why back navigation
                    // is handled explicitly below.
                    finish();
                }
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
        // Back opens the cart screen directly instead of popping the stack. It carries the Bundle,
        // including any method fields already written.
        Intent intent = new Intent(FormaDeEntregaActionBarActivity.this, CarrinhoActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                // The home arrow reuses the back behaviour. The superclass is still called
                // afterwards and its result is returned.
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the user's addresses off the main thread into listEnderecos, then binds them to the
     * address list on the main thread.
     */
    private class CarregarEnderecos extends AsyncTask<Void, Void, Void>{

        private int success = 0;
        private int error = 0;
        private String message = "";
        private JSONArray enderecosJSONArray = null;

        // JSON{
        private JSONObject enderecoJSONObject;
        // }

        private Enderecos enderecos;
        @Override
        protected void onPreExecute() {
            // Assigns the activity-level dialog. It cannot be cancelled, which blocks input until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(FormaDeEntregaActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando endereços...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(FormaDeEntregaActionBarActivity.this);
            // A null response is treated below as a failure with a local message.
            JSONObject jsonObjectEndereco = funcoesEnderecoJSON.getEnderecos(String.valueOf(idUsuario));
            try {
                if(jsonObjectEndereco != null){
                    success = jsonObjectEndereco.getInt(KEY_SUCCESS);
                    error = jsonObjectEndereco.getInt(KEY_ERROR);
                    if(success == 1){

                        // Clearing before the refill keeps repeated loads from duplicating
                        // entries.
                        if(listEnderecos.size() > 0){
                            listEnderecos.clear();
                        }
                        enderecosJSONArray = jsonObjectEndereco.getJSONArray(KEY_ENDERECOS_ARRAY);

                        for(int i = 0; i < enderecosJSONArray.length(); i++){
                            enderecoJSONObject = enderecosJSONArray.getJSONObject(i);

                            Bairro bairro = new Bairro();

                            bairro.setId(enderecoJSONObject.getInt(KEY_ID_BAIRRO));
                            // The neighbourhood name, complement and reference point go through
                            // Utils.decodificarStringJSON. Street, number, postcode and phone are
                            // stored as received.
                            bairro.setNome(Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_BAIRRO)));
                            // The fee arrives as a string and is parsed, so "5.50" becomes 5.5.
                            bairro.setTaxaEntrega(Double.parseDouble(enderecoJSONObject.getString(KEY_TAXA_ENTREGA)));
                            bairro.setAtivo(enderecoJSONObject.getBoolean(KEY_BAIRRO_ATIVO));

                            enderecos = new Enderecos(enderecoJSONObject.getInt(KEY_ID)
                                    ,enderecoJSONObject.getString(KEY_LOGRADOURO)
                                    ,enderecoJSONObject.getString(KEY_NUMERO)
                                    ,bairro
                                    ,enderecoJSONObject.getString(KEY_CEP)
                                    ,Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_COMPLEMENTO))
                                    ,enderecoJSONObject.getString(KEY_TELEFONE)
                                    ,Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_PONTO_DE_REFERENCIA)));

                            listEnderecos.add(enderecos);

                        }
                    } else if(error == 1){
                       // The server message is used only when success is not 1 and error is 1.
                       message = Utils.decodificarStringJSON(jsonObjectEndereco.getString(KEY_MESSAGE));
                    }
                } else{
                    error = 1;
                    message = Utils.decodificarStringJSON("Não foi possível carregar os endereços");
                }
            } catch (JSONException e){
                error = 1;
                message = Utils.decodificarStringJSON("Não foi possível carregar os endereços");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if(error == 1){
                Toast.makeText(FormaDeEntregaActionBarActivity.this,message,Toast.LENGTH_SHORT).show();
            }
            // The adapter is rebuilt even after an error, so the list shows whatever was loaded,
            // possibly nothing.
            meusEnderecosCarrinhoAdapter = new MeusEnderecosCarrinhoAdapter(FormaDeEntregaActionBarActivity.this, listEnderecos, parametro);
            meusEnderecosCarrinhoRecyclerView.setAdapter(meusEnderecosCarrinhoAdapter);

            progressDialog.dismiss();
        }
    }
    /**
     * Fetches the delivery methods off the main thread, then builds one radio button per method on
     * the main thread.
     */
    private class CarregarFormasDeEntrega extends AsyncTask<Void, Void, Void>{

        private int success = 0;
        private int error = 0;
        private String message = "";
        private JSONArray formasDeEntregaJSONArray;

        // JSON{
        private JSONObject formaDeEntregaJSONObject;
        // }

        private FormasDeEntrega formasDeEntrega;
        /**
         * Shadows the activity's progressDialog, so this task shows and dismisses its own dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(FormaDeEntregaActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando formas de entrega...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(FormaDeEntregaActionBarActivity.this);
            JSONObject formasJsonObject = funcoesEnderecoJSON.getFormasDeEntrega();
            try {
                if(formasJsonObject != null){
                    success = formasJsonObject.getInt(KEY_SUCCESS);
                    error = formasJsonObject.getInt(KEY_ERROR);
                    if(success == 1){

                        // Clearing first keeps indices aligned with radio button ids if the list
                        // is ever reloaded.
                        if(formasDeEntregaList.size() > 0){
                            formasDeEntregaList.clear();
                        }
                        formasDeEntregaJSONArray = formasJsonObject.getJSONArray(KEY_FORMAS_DE_ENTREGA_ARRAY);

                        for(int i = 0; i < formasDeEntregaJSONArray.length(); i++){
                            formaDeEntregaJSONObject = formasDeEntregaJSONArray.getJSONObject(i);

                            formasDeEntrega = new FormasDeEntrega(formaDeEntregaJSONObject.getLong(KEY_ID)
                                    ,Utils.decodificarStringJSON(formaDeEntregaJSONObject.getString(KEY_TITULO_FORMA_DE_ENTREGA))
                                    ,Utils.decodificarStringJSON(formaDeEntregaJSONObject.getString(KEY_TITULO_COMANDA_FORMA_DE_ENTREGA))
                                    ,formaDeEntregaJSONObject.getInt(KEY_FORMA_DE_ENTREGA_ENDERECO)
                                    ,formaDeEntregaJSONObject.getInt(KEY_COBRA_EMBALAGEM_FORMA_DE_ENTREGA));

                            // The minimum time is set after construction and appears in the button
                            // label.
                            formasDeEntrega.setTempoMin(formaDeEntregaJSONObject.getInt(KEY_TEMPO_MIN));


                            formasDeEntregaList.add(formasDeEntrega);

                        }
                    }
                    // This check does not depend on success, so a message can be read even when
                    // success is 1. onPostExecute shows it only when success is not 1.
                    if(error == 1){
                        message = Utils.decodificarStringJSON(formasJsonObject.getString(KEY_MESSAGE));
                    }
                } else{
                    error = 1;
                    message = Utils.decodificarStringJSON("Não foi possível carregar as formas de entrega.");
                }
            } catch (JSONException e){
                error = 1;
                message = Utils.decodificarStringJSON("Não foi possível carregar os endereços.");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Buttons are created only on success, in list order, with each index passed as the
            // position.
            if(success == 1){
                if(formasDeEntregaList.size() > 0){
                    for(int i = 0; i < formasDeEntregaList.size(); i ++){
                        FormasDeEntrega forma = formasDeEntregaList.get(i);
                        criarRadioButton(forma,i);
                    }
                }
            } else if(error == 1){
                // If both flags are 0, no buttons and no message appear, and only the dialog is
                // dismissed.
                Toast.makeText(FormaDeEntregaActionBarActivity.this,message,Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    }
    /**
     * Builds one radio button for a method and adds it to the group. The button's view id is the
     * method's list position, and the listener relies on that id.
     */
    private void criarRadioButton(FormasDeEntrega forma, int position){
        // Criar um radio button

        final RadioButton radioButton = new RadioButton(FormaDeEntregaActionBarActivity.this);
        radioButton.setId(position);
        // The label is the title followed by the minimum time. For example, title "Retirada" with
        // tempoMin 20 gives "Retirada(20 min)".
        radioButton.setText(forma.getTitulo() + "(" + String.valueOf(forma.getTempoMin()) + " min)");
        // The dimension resource is already in pixels, so it is applied with the pixel unit to
        // avoid scaling it twice.
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fonte20));
        radioButton.setTextColor(getResources().getColor(R.color.cor_preta));

        radioButton.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.radio_button_personalizado));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) getResources().getDimension(R.dimen.margin5);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.margin10);
        // Buttons are appended in call order, so their order on screen matches
        // formasDeEntregaList.
        formaEntregaRadioGroup.addView(radioButton, params);
    }
}
