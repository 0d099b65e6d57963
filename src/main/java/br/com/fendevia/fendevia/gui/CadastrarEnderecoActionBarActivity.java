/*
 * Collects a new delivery address for the user whose id arrives in the launching intent's extras,
 * and sends it to the server through FuncoesEnderecoJSON. On creation a background task loads the
 * neighborhood list into the spinner, whose first entry is a placeholder with id 0; picking an
 * item copies its id into idBairro. The user either picks the neighborhood by hand or looks up the
 * CEP, which fills the street and selects the neighborhood from the response. Saving checks
 * street, number, neighborhood and the optional phone, then runs the registration task, which
 * always ends by going back to the address list. The three AsyncTasks share the success field:
 * each writes it in doInBackground before its own onPostExecute reads it.
 */
package br.com.fendevia.fendevia.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.model.Bairro;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.utils.Mask;
import br.com.fendevia.fendevia.utils.Utils;
import br.com.fendevia.fendevia.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadastrarEnderecoActionBarActivity extends AppCompatActivity {

    private EditText logradouroEditText;
    private EditText numeroEditText;
    private Spinner bairroSpinner;
    private EditText complementoEditText;
    private EditText telefoneEditText;
    private EditText cepEditText;
    private EditText pontoReferenciaEditText;
    private Button salvarButton;
    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogCadastro;
    private RadioGroup cadastrarEnderecoRadioGroup;
    private ImageButton buscarEnderecoImageButton;
    private ArrayAdapter<String> arrayAdapterSpinner;
    private List<Bairro> listBairros;
    /**
     * Spinner labels, in the same order as listBairros; carregarSpinner removes names before
     * adding them again, so a repeated load does not duplicate entries.
     */
    private List<String> popularSpinner = new ArrayList<String>();
    private String messageCadastro;
    private Bundle parametro;
    /**
     * Stays 0 when the extras carry no ID_USUARIO, and while it is 0 the save button does nothing.
     */
    private int idUsuario = 0;
    /**
     * Set by the spinner listener; 0 is the placeholder entry, which the save path reads as no
     * neighborhood chosen.
     */
    private int idBairro = 0;
    private String messageBairro;
    /**
     * Written by whichever task ran last; 1 means the server reported success.
     */
    private int success = 0;
    private int error = 0;
    private ProgressDialog progressDialogBuscarEnderecoCep;
    private String messageBuscarEnderecoCep;
    private final static String KEY_SUCCESS = "success";
    private final static String KEY_ERROR = "error";
    private final static String KEY_MESSAGE = "message";
    private final static String KEY_BAIRROS_ARRAY = "bairros";
    private final static String KEY_ID_BAIRRO = "id";
    private final static String KEY_NOME_BAIRRO = "nome";
    private final static String KEY_LOGRADOURO = "logradouro";
    private final static String KEY_BAIRRO = "bairro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastrar_endereco_actionbaractivity);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        parametro = getIntent().getExtras();
        // The same bundle is passed back to MeusEnderecosActionBarActivity in onBackPressed, so
        // the user id survives the round trip.
        idUsuario = parametro.getInt("ID_USUARIO");

        logradouroEditText = (EditText) findViewById(R.id.logradouroCadastrarEnderecoEditText);
        numeroEditText = (EditText) findViewById(R.id.numeroCadastrarEndercoEditText);
        bairroSpinner = (Spinner) findViewById(R.id.bairroCadastrarEnderecoSpinner);
        complementoEditText = (EditText) findViewById(R.id.complementoCadastrarEnderecoEditText);
        telefoneEditText = (EditText) findViewById(R.id.telefoneCadastrarEnderecoEditText);
        cepEditText = (EditText) findViewById(R.id.cepCadastrarEnderecoEditText);
        pontoReferenciaEditText = (EditText) findViewById(R.id.pontoReferenciaCadastrarEnderecoEditText);
        cadastrarEnderecoRadioGroup = (RadioGroup) findViewById(R.id.cadastrarEnderecoRadioGroup);
        buscarEnderecoImageButton = (ImageButton) findViewById(R.id.buscarCadastrarEnderecoImageButton);
        salvarButton = (Button) findViewById(R.id.salvarCadastrarEnderecoButton);

        // The eleven placeholders match the longest phone length that montarTelefone formats.
        telefoneEditText.addTextChangedListener(Mask.insert("###########", telefoneEditText));
        cepEditText.addTextChangedListener(Mask.insert("#####-###", cepEditText));

        //carregando os bairros
        new CarregarBairros().execute();

        cadastrarEnderecoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With a known CEP the street field is locked and the spinner made unclickable, so
                // both are filled only by the lookup button; either branch clears the CEP and
                // street and resets the spinner to the placeholder, so values from the other mode
                // don't linger.
                if (checkedId == R.id.seiCepRadioButton) {
                    buscarEnderecoImageButton.setVisibility(View.VISIBLE);
                    cepEditText.setText("");
                    logradouroEditText.setText("");
                    logradouroEditText.setEnabled(false);
                    bairroSpinner.setClickable(false);
                    bairroSpinner.setSelection(0);
                } else if (checkedId == R.id.naoSeiCepRadioButton) {
                    buscarEnderecoImageButton.setVisibility(View.INVISIBLE);
                    cepEditText.setText("");
                    logradouroEditText.setText("");
                    logradouroEditText.setEnabled(true);
                    bairroSpinner.setClickable(true);
                    bairroSpinner.setSelection(0);
                }
            }
        });



        salvarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //validando os campos
                if (idUsuario != 0) {
                    // Both validators run before anything is decided, so each field is checked
                    // even when an earlier one fails.
                    boolean logradouro = Validator.validateNotNull(logradouroEditText, "Informe o logradouro");
                    boolean numero = Validator.validateNotNull(numeroEditText, "Informe o número");
                    // Position 0 of the spinner is the placeholder with id 0, so any real choice
                    // gives a nonzero id.
                    boolean bairro = idBairro != 0;

                    //validando o telefone se digitado
                    if (!"".equals(telefoneEditText.getText().toString())) {
                        // An empty phone is allowed; a typed one with fewer than 10 digits makes
                        // montarTelefone return "0" and blocks the save.
                        if ("0".equals(montarTelefone(telefoneEditText.getText().toString()))) {
                            telefoneEditText.setError("Telefone inválido");
                            telefoneEditText.setFocusable(true);
                            telefoneEditText.requestFocus();
                        } else {
                            cadastrar(logradouro, numero, bairro);
                        }
                    } else {
                        cadastrar(logradouro, numero, bairro);
                    }
                }
            }
        });

        bairroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with listBairros because carregarSpinner builds the labels
                // from that list in the same order, placeholder first.
                Bairro bairro = listBairros.get(position);
                idBairro = bairro.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buscarEnderecoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BuscarEnderecoCep().execute();
            }
        });

    }

    /**
     * Street and number are checked first; the neighborhood toast appears only once both are
     * filled, and the network call starts only when all three pass.
     */
    private void cadastrar(boolean logradouro, boolean numero, boolean bairro) {
        boolean valido = validarCampos(logradouro, numero);
        if (valido) {
            if (!bairro) {
                Toast.makeText(this, "Selecione um bairro.", Toast.LENGTH_LONG).show();
            } else {
                new CadastrarEndereco().execute();
            }
        }
    }

    /**
     * Valid only when both street and number passed; the order of the checks does not change the
     * result.
     */
    private boolean validarCampos(boolean logradouro, boolean numero) {
        boolean valido = true;
        if (!logradouro) {
            valido = false;
        } else if (!numero) {
            valido = false;
        }
        return valido;
    }

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (progressDialogBuscarEnderecoCep != null && progressDialogBuscarEnderecoCep.isShowing()) {
            progressDialogBuscarEnderecoCep.dismiss();
        }
        if (progressDialogCadastro != null && progressDialogCadastro.isShowing()) {
            progressDialogCadastro.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Always goes to the address list, not to the previous screen, and finishes this one,
        // carrying the original extras.
        Intent intent = new Intent(this, MeusEnderecosActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow takes the same path as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Formats 10 digits as (DD)XXXX-XXXX and 11 as (DD)XXXXX-XXXX, e.g. "11987654321" gives
     * "(11)98765-4321" and "1132345678" gives "(11)3234-5678"; fewer than 10 gives "0", which
     * callers treat as invalid, and more than 11 gives "".
     */
    private String montarTelefone(String telefone) {
        String ddd;
        String part1;
        String part2;
        int qtdDigitos = telefone.length();
        String tel = "";

        if (qtdDigitos < 10) {
            tel = "0";
        } else if (qtdDigitos == 10) {
            ddd = telefone.substring(0, 2);
            part1 = telefone.substring(2, 6);
            part2 = telefone.substring(6, 10);
            tel = "(" + ddd + ")" + part1 + "-" + part2;
        } else if (qtdDigitos == 11) {
            ddd = telefone.substring(0, 2);
            part1 = telefone.substring(2, 7);
            part2 = telefone.substring(7, 11);
            tel = "(" + ddd + ")" + part1 + "-" + part2;
        }

        return tel;
    }

    private void carregarSpinner() {
        // Does nothing if the load failed before listBairros was created.
        if (listBairros != null) {
            for (Bairro bairro : listBairros) {
                // Removing the current names first keeps a second call from adding the same labels
                // twice.
                popularSpinner.remove(bairro.getNome());
            }

            for (Bairro bairro : listBairros) {
                popularSpinner.add(bairro.getNome());
            }

            arrayAdapterSpinner = new ArrayAdapter<String>(
                    this,
                    R.layout.item_spinner_cadastrar_endereco,
                    popularSpinner);

            arrayAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bairroSpinner.setAdapter(arrayAdapterSpinner);
        }
    }

    /**
     * Compares labels ignoring case and returns the first match; no match returns 0, which is the
     * placeholder position, so callers read 0 as not found.
     */
    private static int getSpinnerIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the position of the address whose id equals the parsed string, or 0 when none
     * matches; a non-numeric string makes Long.parseLong throw.
     */
    private static int getListEnderecoIndex(List<Enderecos> enderecos, String myString) {
        int index = 0;
        for (int i = 0; i < enderecos.size(); i++) {
            if (enderecos.get(i).getId() == Long.parseLong(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private class BuscarEnderecoCep extends AsyncTask<Void, Void, Void> {

        FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(CadastrarEnderecoActionBarActivity.this);
        /**
         * The CEP is read when the task is constructed on the UI thread, that is, at the moment of
         * the click.
         */
        String cep = cepEditText.getText().toString().trim();
        String logradouro;
        String bairro;

        @Override
        protected void onPreExecute() {
            progressDialogBuscarEnderecoCep = new ProgressDialog(CadastrarEnderecoActionBarActivity.this);
            progressDialogBuscarEnderecoCep.setTitle("Aguarde um momento");
            progressDialogBuscarEnderecoCep.setMessage("Buscando endereço...");
            progressDialogBuscarEnderecoCep.setIndeterminate(false);
            progressDialogBuscarEnderecoCep.setCancelable(false);
            progressDialogBuscarEnderecoCep.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null response and a missing key both end with success 0 and the same message shown
            // to the user.
            JSONObject enderecoJsonObject = funcoesEnderecoJSON.buscarEnderecoCep(cep);

            try {
                if (enderecoJsonObject != null) {
                    success = enderecoJsonObject.getInt(KEY_SUCCESS);
                    logradouro = Utils.decodificarStringJSON(enderecoJsonObject.getString(KEY_LOGRADOURO));
                    // Uppercased to match the spinner labels, although getSpinnerIndex ignores
                    // case anyway.
                    bairro = Utils.decodificarStringJSON(enderecoJsonObject.getString(KEY_BAIRRO)).toUpperCase();
                    messageBuscarEnderecoCep = Utils.decodificarStringJSON(enderecoJsonObject.getString(KEY_MESSAGE));
                } else {
                    success = 0;
                    messageBuscarEnderecoCep = "Ops! Não encontramos seu CEP ou o serviço dos correios está fora do ar. Por favor digite seu endereço ou tente mais tarde.";
                }
            } catch (JSONException e) {
                success = 0;
                messageBuscarEnderecoCep = "Ops! Não encontramos seu CEP ou o serviço dos correios está fora do ar. Por favor digite seu endereço ou tente mais tarde.";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialogBuscarEnderecoCep.dismiss();

            if (success == 1) {
                // Index 0 means the returned neighborhood is not in the loaded list, so the street
                // is left empty and a notice is shown instead.
                if (getSpinnerIndex(bairroSpinner, bairro) != 0) {
                    logradouroEditText.setText(logradouro);
                    bairroSpinner.setSelection(getSpinnerIndex(bairroSpinner, bairro));
                    numeroEditText.requestFocus();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CadastrarEnderecoActionBarActivity.this);
                    alertBuilder.setTitle(getResources().getString(R.string.informacao));
                    alertBuilder.setMessage(getResources().getString(R.string.bairro_nao_atendido));
                    alertBuilder.setNeutralButton(getResources().getString(R.string.botao_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.show();
                }
            } else {
                Toast.makeText(CadastrarEnderecoActionBarActivity.this, messageBuscarEnderecoCep, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class CadastrarEndereco extends AsyncTask<Void, Void, Void> {

        FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(CadastrarEnderecoActionBarActivity.this);
        /**
         * Field values are captured when the task is constructed on the UI thread; street,
         * complement and reference point are uppercased before sending.
         */
        String logradouro = logradouroEditText.getText().toString().toUpperCase().trim();
        String numero = numeroEditText.getText().toString().trim();
        String complemento = complementoEditText.getText().toString().toUpperCase().trim();
        /**
         * A phone left empty or too short becomes "0" here and is turned into an empty string
         * before sending.
         */
        String telefone = montarTelefone(telefoneEditText.getText().toString().trim());
        String cep = cepEditText.getText().toString().trim();
        String pontoReferencia = pontoReferenciaEditText.getText().toString().toUpperCase().trim();

        @Override
        protected void onPreExecute() {
            progressDialogCadastro = new ProgressDialog(CadastrarEnderecoActionBarActivity.this);
            progressDialogCadastro.setTitle("Aguarde um momento");
            progressDialogCadastro.setMessage("Cadastrando endereço...");
            progressDialogCadastro.setIndeterminate(false);
            progressDialogCadastro.setCancelable(false);
            progressDialogCadastro.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //fazendo a chamada ao webservice
            if ("0".equals(telefone)) {
                telefone = "";
            }

            // Only the free-text fields go through codificarStringJSON; number, CEP and phone are
            // sent as typed or formatted.
            JSONObject cadastrarEnderecoJsonObject = funcoesEnderecoJSON.cadastrarEndereco(Utils.codificarStringJSON(logradouro), numero, Utils.codificarStringJSON(complemento), cep, Utils.codificarStringJSON(pontoReferencia), idUsuario, telefone, idBairro);
            try {
                if (cadastrarEnderecoJsonObject != null) {
                    success = cadastrarEnderecoJsonObject.getInt(KEY_SUCCESS);
                    messageCadastro = Utils.decodificarStringJSON(cadastrarEnderecoJsonObject.getString(KEY_MESSAGE));
                } else {
                    success = 0;
                    messageCadastro = "Erro ao cadastrar o endereço";
                }
            } catch (JSONException e) {
                success = 0;
                messageCadastro = "Erro ao cadastrar o endereço";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialogCadastro.dismiss();

            // Only a failure shows a toast; the server message is not shown on success.
            if (success == 0) {
                Toast.makeText(CadastrarEnderecoActionBarActivity.this, messageCadastro, Toast.LENGTH_SHORT).show();
            }

            // Runs whether or not the registration succeeded, so the user always lands back on the
            // address list.
            onBackPressed();
        }
    }


    private class CarregarBairros extends AsyncTask<Void, Void, Void> {

        private JSONArray bairrosJSONArray = null;
        private Bairro bairro;
        JSONObject bairroJsonObject;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CadastrarEnderecoActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando bairros...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(CadastrarEnderecoActionBarActivity.this);
            bairroJsonObject = funcoesEnderecoJSON.getBairros();

            try {
                if (bairroJsonObject != null) {
                    success = bairroJsonObject.getInt(KEY_SUCCESS);
                    error = bairroJsonObject.getInt(KEY_ERROR);

                    if (success == 1) {
                        // A new list is built on each successful load, with the id 0 placeholder
                        // first so that spinner position 0 always means no choice.
                        listBairros = new ArrayList<Bairro>();
                        bairro = new Bairro(0, "Selecione um bairro.");
                        listBairros.add(bairro);
                        bairrosJSONArray = bairroJsonObject.getJSONArray(KEY_BAIRROS_ARRAY);

                        for (int i = 0; i < bairrosJSONArray.length(); i++) {
                            bairroJsonObject = bairrosJSONArray.getJSONObject(i);
                            // The id arrives as a string in the JSON and is parsed to int; the
                            // name is decoded before it becomes a spinner label.
                            bairro = new Bairro(Integer.parseInt(bairroJsonObject.getString(KEY_ID_BAIRRO)), Utils.decodificarStringJSON(bairroJsonObject.getString(KEY_NOME_BAIRRO)));
                            listBairros.add(bairro);
                        }
                    }

                    if (error == 1) {
                        messageBairro = bairroJsonObject.getString(KEY_MESSAGE);
                    }
                } else {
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
            progressDialog.dismiss();

            // The spinner is filled only on success; otherwise it stays empty and the message is
            // shown instead.
            if (success == 1) {
                carregarSpinner();
            } else {
                Toast.makeText(CadastrarEnderecoActionBarActivity.this, messageBairro, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
