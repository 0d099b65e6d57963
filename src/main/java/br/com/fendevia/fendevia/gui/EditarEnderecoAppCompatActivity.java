/*
 * Android screen that loads one saved delivery address and the list of neighbourhoods from the
 * backend through FuncoesEnderecoJSON, fills an edit form with them and sends the edited address
 * back. onCreate shows a progress dialog and starts CarregarBairros, which fills listBairros and
 * the spinner, and then BuscarEnderecoCliente, which fetches the address and fills the fields on
 * the UI thread. It selects the neighbourhood by matching its name against the spinner items. The
 * save button checks the required fields, the phone length and the chosen neighbourhood id, then
 * starts EditarEndereco. Every path ends by returning to MeusEnderecosActionBarActivity with the
 * same extras, and so does a failed address load. The success and error fields are shared by
 * BuscarEnderecoCliente and EditarEndereco; CarregarBairros keeps its own success flag.
 */
package br.com.fendevia.fendevia.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.model.Bairro;
import br.com.fendevia.fendevia.utils.Mask;
import br.com.fendevia.fendevia.utils.Utils;
import br.com.fendevia.fendevia.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditarEnderecoAppCompatActivity extends AppCompatActivity {

    /**
     * Keys read from the backend's JSON replies; the groups below match the bairros list reply and
     * the single-address reply.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";

    private static String KEY_BAIRROS_ARRAY = "bairros";
    private static String KEY_ID_BAIRRO = "id";
    private static String KEY_NOME_BAIRRO = "nome";

    private static String KEY_ENDERECO_OBJECT = "endereco";
    private static String KEY_LOGRADOURO = "logradouro";
    private static String KEY_NUMERO = "numero";
    private static String KEY_BAIRRO = "bairro";
    private static String KEY_COMPLEMENTO = "complemento";
    private static String KEY_CEP = "cep";
    private static String KEY_TELEFONE = "telefone";
    private static String KEY_PONTO_REFERENCIA = "ponto_de_referencia";

    private ActionBar actionBar;
    private int idUsuario = 0;
    /**
     * Id of the neighbourhood picked in the spinner; 0 means the placeholder entry, and saving is
     * refused while it stays 0.
     */
    private int idBairro = 0;
    private int idEndereco = 0;
    /**
     * Shared by BuscarEnderecoCliente and EditarEndereco, which never run at the same time: saving
     * waits for the address load's dialog to close.
     */
    private int success = 0;
    private int error = 0;
    private String messageEdit, messageBairro, messageBuscarEndereco;
    private EditText logradouroEditText, numeroEditText, complementoEditText, telefoneEditText, cepEditText, pontoReferenciaEditText;
    private Spinner bairroSpinner;
    private Button salvarButton;
    private ProgressDialog progressDialog, progressDialogEditar;
    private List<Bairro> listBairros;
    private ArrayAdapter<String> arrayAdapterSpinner;
    private List<String> popularSpinner = new ArrayList<>();
    private Bundle parametro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_endereco_appcompatactivity);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The same extras are passed back in onBackPressed, so the list screen gets ID_USUARIO
        // again.
        parametro = getIntent().getExtras();
        idUsuario = parametro.getInt("ID_USUARIO");
        idEndereco = parametro.getInt("ID_ENDERECO");

        logradouroEditText = (EditText)findViewById(R.id.logradouroEditarEnderecoEditText);
        numeroEditText = (EditText)findViewById(R.id.numeroEditarEndercoEditText);
        bairroSpinner = (Spinner)findViewById(R.id.bairroEditarEnderecoSpinner);
        complementoEditText = (EditText)findViewById(R.id.complementoEditarEnderecoEditText);
        telefoneEditText = (EditText)findViewById(R.id.telefoneEditarEnderecoEditText);
        cepEditText = (EditText)findViewById(R.id.cepEditarEnderecoEditText);
        pontoReferenciaEditText = (EditText)findViewById(R.id.pontoReferenciaEditarEnderecoEditText);
        salvarButton = (Button)findViewById(R.id.salvarEditarEnderecoButton);

        // The phone mask allows up to 11 digits, which matches the 10 and 11 digit layouts handled
        // by montarTelefone.
        telefoneEditText.addTextChangedListener(Mask.insert("###########", telefoneEditText));
        cepEditText.addTextChangedListener(Mask.insert("#####-###", cepEditText));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Aguarde um momento");
        progressDialog.setMessage("Carregando bairros...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // With the default serial AsyncTask executor, the bairros request finishes and its
        // onPostExecute is queued before the address request starts. This way the spinner normally
        // already holds names when the address runnable looks up the saved neighbourhood.
        new CarregarBairros().execute();
        new BuscarEnderecoCliente().execute();

        salvarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone is allowed. A non-empty one must give a valid montarTelefone
                // result: under 10 characters yields "0" and is rejected here. For example,
                // "119876543" (9 digits) shows "Telefone inválido".
                if(idUsuario != 0) {
                    boolean logradouro = Validator.validateNotNull(logradouroEditText, "Informe o logradouro");
                    boolean numero = Validator.validateNotNull(numeroEditText, "Informe o número");
                    boolean bairro = true;
                    // The spinner listener sets idBairro, so 0 here means the placeholder is still
                    // selected or nothing was loaded.
                    if(idBairro == 0){
                        bairro = false;
                    }

                    if(!"".equals(telefoneEditText.getText().toString())) {
                        if ("0".equals(montarTelefone(telefoneEditText.getText().toString()))) {
                            telefoneEditText.setError("Telefone inválido");
                            telefoneEditText.setFocusable(true);
                            telefoneEditText.requestFocus();
                        } else {
                            editar(logradouro, numero, bairro);
                        }
                    }else{
                        editar(logradouro, numero, bairro);
                    }
                }
            }
        });

        bairroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with listBairros because both were built in the same
                // order, starting with the placeholder at index 0.
                Bairro bairro = listBairros.get(position);
                idBairro = bairro.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Field errors take precedence: the neighbourhood toast only shows once logradouro and numero
     * both passed.
     */
    private void editar(boolean logradouro, boolean numero, boolean bairro){
        boolean valido = validarCampos(logradouro, numero);
        if(valido) {
            if(!bairro){
                Toast.makeText(this, "Selecione um bairro.", Toast.LENGTH_LONG).show();
            }else{
                new EditarEndereco().execute();
            }
        }
    }

    /**
     * True only when both required fields passed Validator.validateNotNull.
     */
    private boolean validarCampos(boolean logradouro, boolean numero){
        boolean valido = true;

        if(!logradouro) {
            valido = false;
        }else if(!numero){
            valido = false;
        }

        return valido;
    }

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialogEditar != null && progressDialogEditar.isShowing()) {
            progressDialogEditar.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MeusEnderecosActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow is routed through the same return path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void carregarSpinner(){
        // Does nothing until a successful bairros load has set listBairros.
        if(listBairros != null) {
            // Each name is first removed and then added back, so calling this again does not leave
            // duplicate names in popularSpinner.
            for (Bairro bairro : listBairros) {
                popularSpinner.remove(bairro.getNome());
            }

            for (Bairro bairro : listBairros) {
                popularSpinner.add(bairro.getNome());
            }

            arrayAdapterSpinner = new ArrayAdapter<String>(this, R.layout.item_spinner_cadastrar_endereco, popularSpinner);
            arrayAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bairroSpinner.setAdapter(arrayAdapterSpinner);
        }
    }

    /**
     * Returns the position of the first item whose text equals myString, or 0 (the placeholder)
     * when no item matches or the spinner is still empty.
     */
    private static int getSpinnerIndex(Spinner spinner, String myString){
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equals(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Formats by length alone: 10 characters become "(DD)XXXX-XXXX" and 11 become
     * "(DD)XXXXX-XXXX". For example, "11987654321" becomes "(11)98765-4321". Fewer than 10 gives
     * "0" and more than 11 gives an empty string.
     */
    private String montarTelefone(String telefone){
        String tel = "";
        int qtdDigitos = telefone.length();

        if(qtdDigitos < 10){
            tel = "0";

        }else if(qtdDigitos == 10){
            String ddd = telefone.substring(0, 2);
            String part1 = telefone.substring(2, 6);
            String part2 = telefone.substring(6, 10);
            tel = "("+ddd+")"+part1+"-"+part2;

        }else if(qtdDigitos == 11) {
            String ddd = telefone.substring(0, 2);
            String part1 = telefone.substring(2, 7);
            String part2 = telefone.substring(7, 11);
            tel = "("+ddd+")"+part1+"-"+part2;
        }

        return tel;
    }

    /**
     * Fetches the address named by idEndereco and writes its values into the form. Its
     * onPostExecute closes the dialog opened in onCreate and, when the address could not be
     * loaded, shows why and returns to the list.
     */
    private class BuscarEnderecoCliente extends AsyncTask<Void, Void, Void> {
        FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(EditarEnderecoAppCompatActivity.this);
        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jsonObject = funcoesEnderecoJSON.getEnderecosByID(String.valueOf(idEndereco));
                // No reply (network failure) is treated like a malformed one.
                if (jsonObject == null) {
                    success = 0;
                    messageBuscarEndereco = Utils.decodificarStringJSON("Não foi possível carregar o endereço");
                    return null;
                }
                success = jsonObject.getInt(KEY_SUCCESS);
                error = jsonObject.getInt(KEY_ERROR);

                if (success == 1) {
                    final JSONObject enderecoJSONObject = jsonObject.getJSONObject(KEY_ENDERECO_OBJECT);

                    // Views may only be touched on the UI thread, so the JSON values are copied
                    // into the form through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                logradouroEditText.setText(enderecoJSONObject.getString(KEY_LOGRADOURO));
                                // The saved neighbourhood comes back as a name, not an id.
                                // Selecting its spinner position fires the item listener, which
                                // then sets idBairro.
                                bairroSpinner.setSelection(getSpinnerIndex(bairroSpinner, Utils.decodificarStringJSON(enderecoJSONObject.getString(KEY_BAIRRO))));
                                numeroEditText.setText(enderecoJSONObject.getString(KEY_NUMERO));
                                complementoEditText.setText(enderecoJSONObject.getString(KEY_COMPLEMENTO));
                                telefoneEditText.setText(enderecoJSONObject.getString(KEY_TELEFONE));
                                cepEditText.setText(enderecoJSONObject.getString(KEY_CEP));
                                pontoReferenciaEditText.setText(enderecoJSONObject.getString(KEY_PONTO_REFERENCIA));
                            } catch (JSONException e) {
                                success = 0;
                                error = 1;
                                messageBuscarEndereco = Utils.decodificarStringJSON("Não foi possível carregar o endereço");
                            }
                        }
                    });
                } else {
                    messageBuscarEndereco = Utils.decodificarStringJSON(jsonObject.getString(KEY_MESSAGE));
                }
            } catch (JSONException e) {
                success = 0;
                error = 1;
                messageBuscarEndereco = Utils.decodificarStringJSON("Não foi possível carregar o endereço");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();

            // Without the address the form stays empty and saving it would overwrite the stored
            // one, so a failed load shows its message and returns to the list.
            if(success == 0){
                Toast.makeText(EditarEnderecoAppCompatActivity.this, messageBuscarEndereco, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }

    /**
     * The form is read when the task is constructed in editar, on the UI thread, so the background
     * work uses a snapshot of what was typed. Free-text fields are sent in upper case; numero and
     * cep are only trimmed.
     */
    private class EditarEndereco extends AsyncTask<Void, Void, Void>{
        private FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(EditarEnderecoAppCompatActivity.this);
        private String logradouro = logradouroEditText.getText().toString().toUpperCase().trim();
        private String numero = numeroEditText.getText().toString().trim();
        private String complemento = complementoEditText.getText().toString().toUpperCase().trim();
        private String telefone = montarTelefone(telefoneEditText.getText().toString().trim());
        private String cep = cepEditText.getText().toString().trim();
        private String pontoReferencia = pontoReferenciaEditText.getText().toString().toUpperCase().trim();

        @Override
        protected void onPreExecute() {
            progressDialogEditar = new ProgressDialog(EditarEnderecoAppCompatActivity.this);
            progressDialogEditar.setTitle("Aguarde um momento");
            progressDialogEditar.setMessage("Editando endereço...");
            progressDialogEditar.setIndeterminate(false);
            progressDialogEditar.setCancelable(false);
            progressDialogEditar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // "0" is montarTelefone's marker for a short number; the request gets an empty phone
            // instead.
            if("0".equals(telefone)){
                telefone = "";
            }

            // The free-text fields pass through Utils.codificarStringJSON before sending, and the
            // reply message is decoded with Utils.decodificarStringJSON.
            JSONObject editarEnderecoJsonObject = funcoesEnderecoJSON.editarEndereco(String.valueOf(idEndereco), Utils.codificarStringJSON(logradouro), numero, Utils.codificarStringJSON(complemento), cep, Utils.codificarStringJSON(pontoReferencia), idUsuario, telefone, idBairro);
            try {
                // A null reply is treated like a failed edit, with a generic message.
                if (editarEnderecoJsonObject != null){
                    success = editarEnderecoJsonObject.getInt(KEY_SUCCESS);
                    messageEdit = Utils.decodificarStringJSON(editarEnderecoJsonObject.getString(KEY_MESSAGE));

                }else{
                    success = 0;
                    messageEdit = Utils.decodificarStringJSON("Erro ao editar o endereço");
                }
            } catch (JSONException e) {
                success = 0;
                messageEdit = Utils.decodificarStringJSON("Erro ao editar o endereço");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialogEditar.dismiss();

            // A toast appears only on failure, and the screen closes either way, so a failed edit
            // also returns to the list.
            if(success == 0){
                Toast.makeText(EditarEnderecoAppCompatActivity.this, messageEdit, Toast.LENGTH_SHORT).show();
            }

            onBackPressed();
        }
    }

    /**
     * Builds listBairros with a placeholder Bairro of id 0 at index 0, followed by the backend's
     * neighbourhoods in reply order. onPostExecute then shows them in the spinner.
     */
    private class CarregarBairros extends AsyncTask<Void, Void, Void>{
        // Its own flag: BuscarEnderecoCliente writes the activity's success before this
        // onPostExecute runs on the UI thread.
        private int success = 0;
        private JSONObject bairroJsonObject;
        private JSONArray bairrosJSONArray = null;
        private Bairro bairro;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(EditarEnderecoAppCompatActivity.this);
            bairroJsonObject = funcoesEnderecoJSON.getBairros();

            try {
                if (bairroJsonObject != null) {
                    success = bairroJsonObject.getInt(KEY_SUCCESS);
                    error = bairroJsonObject.getInt(KEY_ERROR);

                    if(success == 1){
                        // The list is replaced only on success, so a failed load leaves
                        // listBairros null and carregarSpinner skips it.
                        listBairros = new ArrayList<> ();
                        bairro = new Bairro(0, "Selecione um bairro.");
                        listBairros.add(bairro);

                        bairrosJSONArray = bairroJsonObject.getJSONArray(KEY_BAIRROS_ARRAY);

                        for (int i = 0; i < bairrosJSONArray.length(); i++) {
                            bairroJsonObject = bairrosJSONArray.getJSONObject(i);
                            // The id arrives as a string and is parsed to int, while the name is
                            // decoded for display and for the later name match in getSpinnerIndex.
                            bairro = new Bairro(Integer.parseInt(bairroJsonObject.getString(KEY_ID_BAIRRO)), Utils.decodificarStringJSON(bairroJsonObject.getString(KEY_NOME_BAIRRO)));
                            listBairros.add(bairro);
                        }
                    }
                    if(error == 1){
                        messageBairro = bairroJsonObject.getString(KEY_MESSAGE);
                    }

                }else{
                    success = 0;
                    messageBairro = "Erro ao carregar os bairros";
                }
            } catch (JSONException e) {
                success = 0;
                messageBairro = "Erro ao carregar os bairros";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the spinner stays empty, so idBairro remains 0 and saving keeps showing
            // "Selecione um bairro.".
            if(success == 1){
                carregarSpinner();
            }else{
                Toast.makeText(EditarEnderecoAppCompatActivity.this, messageBairro, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
