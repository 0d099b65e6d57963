/*
 * Lists the logged-in user's saved addresses and offers a button to add a new one. onCreate takes
 * ID_USUARIO from the incoming extras, sets up the RecyclerView and starts CarregarEnderecos. That
 * task fetches the addresses from the server through FuncoesEnderecoJSON off the UI thread, turns
 * each JSON entry into an Enderecos and appends it to listEnderecos. onPostExecute then hands that
 * list and the extras to MeusEnderecosAdapter. Back and Up return to the main screen and the add
 * button opens address registration; both pass the same extras on and close this screen.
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
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.MeusEnderecosAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.model.Bairro;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeusEnderecosActionBarActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private RecyclerView meusEnderecosRecyclerView;
    private Button adicionarEnderecoButton;
    private LinearLayoutManager linearLayoutManager;

    private MeusEnderecosAdapter meusEnderecosAdapter;

    // lista que irá abastecer o recyclerView
    private List<Enderecos> listEnderecos = new ArrayList<>();

    private Bundle parametro;

    private ProgressDialog progressDialog;

    /**
     * Stays 0 when the extras lack ID_USUARIO, because Bundle.getInt then returns 0, so the
     * request is made for id 0.
     */
    private int idUsuario = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meus_enderecos_actionbaractivity);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        parametro = getIntent().getExtras();

        // ID_USUARIO is the upper-case key LoginActionBarActivity fills after a login, with 0 when
        // no user is stored.
        idUsuario = parametro.getInt("ID_USUARIO");

        meusEnderecosRecyclerView = (RecyclerView) findViewById(R.id.meusEnderecosRecyclerView);
        adicionarEnderecoButton = (Button) findViewById(R.id.adicionarEnderecoButton);

        linearLayoutManager = new LinearLayoutManager(this);

        meusEnderecosRecyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip some
        // layout passes.
        meusEnderecosRecyclerView.setHasFixedSize(true);
        meusEnderecosRecyclerView.setItemAnimator(new DefaultItemAnimator());

        eventos();

        // Started last so the layout manager and listeners are in place before onPostExecute
        // attaches the adapter.
        new CarregarEnderecos().execute();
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

        // Always returns to the main screen, whatever the TELA extra holds, carrying the extras
        // forward.
        Intent intent = new Intent(MeusEnderecosActionBarActivity.this, PrincipalActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    private void eventos() {

        adicionarEnderecoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address registration receives the same extras, so the user id travels with it,
                // and this list is finished.
                Intent intent = new Intent(MeusEnderecosActionBarActivity.this, CadastrarEnderecoActionBarActivity.class);
                intent.putExtras(parametro);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
    }

    /**
     *
     * Função responsável por carregar os endereços cadastrados para o usuário
     *
     */
    private class CarregarEnderecos extends AsyncTask<Void, Void, Void> {

        // JSONObject de cada endereço
        private JSONObject enderecoJSONObject;

        // array de endereços
        private JSONArray enderecosJSONArray = null;

        // dados do endereço do usuário vindo do servidor remoto
        private Enderecos enderecos;

        // executou com sucesso ou erro
        private int sucesso = 0;
        /**
         * sucesso and error are read separately: the list is filled only when sucesso is 1, and
         * the toast appears only when error is 1.
         */
        private int error = 0;
        private String msg = "";

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so the list screen stays blocked until the load ends
            // and onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MeusEnderecosActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando endereços...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // instancia a classe para chamar a função do endereço de forma direta
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(MeusEnderecosActionBarActivity.this);

            // executa a função e obtém o retorno em formato JSONObject
            JSONObject jsonObjectEndereco = funcoesEnderecoJSON.getEnderecos(String.valueOf(idUsuario));

            try {

                // A null reply is handled like a parse failure: error 1 with a fixed message, and
                // the list stays empty.
                if (jsonObjectEndereco != null) {

                    // status da operaçao
                    sucesso = jsonObjectEndereco.getInt(KEY_SUCCESS);
                    error = jsonObjectEndereco.getInt(KEY_ERROR);

                    // If sucesso is not 1 and error is not 1 either, nothing is added and no
                    // message is shown, which leaves an empty list.
                    if (sucesso == 1) {
                        // obtém o array de endereços do usuário
                        enderecosJSONArray = jsonObjectEndereco.getJSONArray(KEY_ENDERECOS_ARRAY);

                        // Entries are appended to the activity's list from the background thread,
                        // and the adapter only receives it in onPostExecute. A missing key throws
                        // and stops the loop, but the entries already added remain and are shown
                        // together with the error toast.
                        for (int i = 0; i < enderecosJSONArray.length(); i++) {

                            enderecoJSONObject = enderecosJSONArray.getJSONObject(i);

                            // Only the neighbourhood name is set on the Bairro; bairro and
                            // ponto_de_referencia are decoded, while the other string fields are
                            // passed on as received.
                            Bairro bairro = new Bairro();
                            bairro.setNome(Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_BAIRRO)));

                            String telefone = "";

                            // org.json returns the text null for a JSON null, so that case becomes
                            // an empty phone; for example telefone null gives an empty string,
                            // while 12345 is kept.
                            if ("null".equals(enderecoJSONObject.getString(KEY_TELEFONE))) {
                                telefone = "";
                            } else {
                                telefone = enderecoJSONObject.getString(KEY_TELEFONE);
                            }

                            // pega os dados do endereço do usuário ao decodificar os dados.
                            enderecos = new Enderecos(enderecoJSONObject.getInt(KEY_ID),
                                    enderecoJSONObject.getString(KEY_LOGRADOURO),
                                    enderecoJSONObject.getString(KEY_NUMERO),
                                    bairro,
                                    enderecoJSONObject.getString(KEY_CEP),
                                    enderecoJSONObject.getString(KEY_COMPLEMENTO),
                                    telefone,
                                    Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_PONTO_DE_REFERENCIA)));

                            // adiciona os endereços na lista para exibir no recyclerview
                            listEnderecos.add(enderecos);

                        }
                    } else if (error == 1) {
                        msg = Utils.decodificarStringJSON(jsonObjectEndereco.getString(KEY_MESSAGE));
                    }

                } else {
                    error = 1;
                    msg = "Não foi possível carregar os endereços";
                }

            } catch (JSONException e) {
                error = 1;
                msg = "Não foi possível carregar os endereços";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The adapter is built even after an error, so a failed load shows a toast over an
            // empty or partial list.
            if (error == 1) {
                Toast.makeText(MeusEnderecosActionBarActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            // carregar a lista de endereços no recyclerview
            meusEnderecosAdapter = new MeusEnderecosAdapter(MeusEnderecosActionBarActivity.this, listEnderecos, parametro);
            meusEnderecosRecyclerView.setAdapter(meusEnderecosAdapter);

            // Dismissed only after the adapter is attached, so the list is ready when the dialog
            // closes.
            progressDialog.dismiss();
        }
    }

    // chaves do json retornadas ao final da requisição dos endereços
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_ENDERECOS_ARRAY = "enderecos";
    private static final String KEY_ID = "id";
    private static final String KEY_LOGRADOURO = "logradouro";
    private static final String KEY_NUMERO = "numero";
    private static final String KEY_BAIRRO = "bairro";
    private static final String KEY_CEP = "cep";
    private static final String KEY_COMPLEMENTO = "complemento";
    private static final String KEY_TELEFONE = "telefone";
    private static final String KEY_PONTO_DE_REFERENCIA = "ponto_de_referencia";
}
