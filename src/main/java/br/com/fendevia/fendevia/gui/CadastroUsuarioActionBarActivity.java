/*
 * Registration screen that checks the form, then creates the account on a background task and,
 * once that succeeds, signs in with the same e-mail and password on a second task.
 * CadastrarUsuario must finish with success equal to 1 before LoginUsuario is started. The two
 * tasks share the activity fields success, error, mensagem and progressDialog: doInBackground
 * writes them and onPostExecute reads them. After login the user is saved locally, a registration
 * service is started when Play services are available, and a dialog lets the user either register
 * an address or leave. The parametro bundle carries the caller's extras through every navigation
 * and gains the user's id and name on login.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.functions.FuncoesUsuarioJSON;
import br.com.fendevia.fendevia.gcm.RegistrationIntentService;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.utils.Mask;
import br.com.fendevia.fendevia.utils.Utils;
import br.com.fendevia.fendevia.utils.Validator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CadastroUsuarioActionBarActivity extends AppCompatActivity {

    /**
     * Keys read from the server's JSON replies; KEY_USUARIO, KEY_ID and KEY_NOME are only used by
     * the login reply.
     */
    private String KEY_USUARIO = "usuario";
    private String KEY_ID = "id";
    private String KEY_NOME = "nome";
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    private static String KEY_MESSAGE = "message";
    /**
     * Result of the last reply, written on the background thread and read in onPostExecute.
     * Neither task resets these fields before writing them.
     */
    private int success;
    private int error;
    private String mensagem;
    private Button cadastrarButton;
    private EditText nomeUsuarioEditView;
    private EditText telefoneEditView;
    private EditText emailEditText;
    private EditText senhaEditText;
    private EditText cpfEditText;
    private CheckBox aceitarTermosCheckBox;
    private ProgressDialog progressDialog;
    /**
     * Extras of the launching intent. onBackPressed and LoginUsuario dereference it without a null
     * check, so this screen expects to be started with extras.
     */
    private Bundle parametro;
    private ActionBar actionBar;

    /* PLAY SERVICES VARIAVEIS */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_usuario_actionbaractivity);
        actionBar = getSupportActionBar();
        // The up arrow is routed through onOptionsItemSelected to onBackPressed, so it follows the
        // same destination rules as the back key.
        actionBar.setDisplayHomeAsUpEnabled(true);

        parametro = getIntent().getExtras();

        /* CAMPOS */
        nomeUsuarioEditView = (EditText) findViewById(R.id.nomeUsuarioCadastroEditText);
        telefoneEditView = (EditText) findViewById(R.id.telefoneUsuarioCadastroEditText);
        emailEditText = (EditText) findViewById(R.id.emailUsuarioCadastroEditText);
        senhaEditText = (EditText) findViewById(R.id.senhaUsuarioCadastroEditText);
        cpfEditText = (EditText) findViewById(R.id.cpfUsuarioCadastroEditText);
        aceitarTermosCheckBox = (CheckBox) findViewById(R.id.aceitarTermosUsuarioCadastroCheckBox);

        /* BUTTON */
        cadastrarButton = (Button) findViewById(R.id.cadastrarUsuarioButton);
        // The phone pattern has no separators, while the CPF pattern does; the CPF text is
        // validated and sent exactly as it appears in the field.
        telefoneEditView.addTextChangedListener(Mask.insert("###########", telefoneEditView));
        cpfEditText.addTextChangedListener(Mask.insert("###.###.###-##", cpfEditText));

        cadastrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five checks run before any branching and are not short-circuited, so each
                // one is evaluated whatever the earlier ones return.
                boolean nome = Validator.validateNotNull(nomeUsuarioEditView, "Informe o nome");
                boolean telefone = Validator.validateNotNull(telefoneEditView, "Informe o telefone");
                boolean email = Validator.validateEmail(emailEditText, "Informe um e-mail válido");
                boolean senha = Validator.validateNotNull(senhaEditText, "Informe uma senha");
                boolean cpf = Validator.validateCPF(cpfEditText.getText().toString(), cpfEditText, "CPF inválido");
                boolean valido;
                // Only the "0" marker from montarTelefone is treated as invalid here. For example,
                // "119" (3 characters) gives "0", so the field gets the error and focus even
                // though it is not empty.
                String validaTelefone = montarTelefone(telefoneEditView.getText().toString());

                if ("0".equals(validaTelefone)) {
                    telefone = false;
                    telefoneEditView.setError("Telefone inválido");
                    telefoneEditView.setFocusable(true);
                    telefoneEditView.requestFocus();
                }

                // The terms box is checked first. When it is unchecked, only the terms toast
                // appears and the field results are not acted on.
                if (aceitarTermosCheckBox.isChecked()) {
                    valido = validarCampos(nome, telefone, email, senha, cpf);
                    if (valido) {
                        // A new task instance is created on each click, because an AsyncTask can
                        // be executed only once.
                        new CadastrarUsuario().execute();
                    } else {
                        Toast.makeText(CadastroUsuarioActionBarActivity.this, "Preencha corretamente o cadastro", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CadastroUsuarioActionBarActivity.this, "Termos e condições de uso não foram aceitos", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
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
        Intent intent;
        // The destination depends on the "TELA" extra: "CARRINHO" returns to the cart, and every
        // other value, including a missing one, opens the main screen. All extras are forwarded,
        // including any user id and name added by LoginUsuario.
        if ("ACOMPANHAR_PEDIDO".equals(parametro.getString("TELA"))) {
            intent = new Intent(CadastroUsuarioActionBarActivity.this, PrincipalActionBarActivity.class);
        } else if ("MEUS_ENDERECOS".equals(parametro.getString("TELA"))) {
            intent = new Intent(CadastroUsuarioActionBarActivity.this, PrincipalActionBarActivity.class);
        } else if ("CARRINHO".equals(parametro.getString("TELA"))) {
            intent = new Intent(CadastroUsuarioActionBarActivity.this, CarrinhoActionBarActivity.class);
        } else {
            intent = new Intent(CadastroUsuarioActionBarActivity.this, PrincipalActionBarActivity.class);
        }
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.finish();
    }

    /**
     * Returns the AND of the five flags; the else-if chain only stops at the first false one.
     */
    private boolean validarCampos(boolean nome, boolean telefone, boolean email, boolean senha, boolean cpf) {
        boolean valido = true;
        if (!nome) {
            valido = false;
        } else if (!telefone) {
            valido = false;
        } else if (!email) {
            valido = false;
        } else if (!senha) {
            valido = false;
        } else if (!cpf) {
            valido = false;
        }

        return valido;
    }

    /**
     * Formats by character count: fewer than 10 gives "0"; exactly 10 gives (DD)XXXX-XXXX; exactly
     * 11 gives (DD)XXXXX-XXXX; more than 11 leaves tel as "". For example, "11987654321" is split
     * at 2 and 7 into "(11)98765-4321". The length counts every character, not just digits.
     */
    private String montarTelefone(String telefone) {
        String ddd;
        String part1;
        String part2;
        String tel = "";
        int qtdDigitos = telefone.length();
        if (qtdDigitos < 10) {
            tel = "0";
        } else {
            if (qtdDigitos == 10) {
                ddd = telefone.substring(0, 2);
                part1 = telefone.substring(2, 6);
                part2 = telefone.substring(6, 10);
                tel = "(" + ddd + ")" + part1 + "-" + part2;
            } else {
                if (qtdDigitos == 11) {
                    ddd = telefone.substring(0, 2);
                    part1 = telefone.substring(2, 7);
                    part2 = telefone.substring(7, 11);
                    tel = "(" + ddd + ")" + part1 + "-" + part2;
                }
            }
        }
        return tel;
    }

    /**
     * Returns true only when the result is SUCCESS. A user-recoverable error shows the Play
     * services dialog and returns false, and any other error is logged and also returns false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean retorno = false;

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("HASHTAG", "Este dispositivo não é suportado");
                retorno = false;
            }
        } else {
            retorno = true;
        }

        return retorno;
    }

    /* ASYNC TASK CLASS */
    private class CadastrarUsuario extends AsyncTask<Void, Void, Void> {
        /**
         * These initializers run when the task is constructed on the UI thread in onClick, so the
         * form values are captured before doInBackground runs and the background code never
         * touches the views. The name is upper-cased and trimmed, and the phone goes through
         * montarTelefone so it is sent in its formatted form.
         */
        private FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(CadastroUsuarioActionBarActivity.this);
        private String nome = nomeUsuarioEditView.getText().toString().toUpperCase().trim();
        private String telefone = montarTelefone(telefoneEditView.getText().toString().trim());
        private String email = emailEditText.getText().toString().trim();
        private String senha = senhaEditText.getText().toString().trim();
        private String cpf = cpfEditText.getText().toString().trim();
        /**
         * The terms flag is sent as the string "1" or "0"; it is switched to "1" in doInBackground
         * from the captured checkbox state.
         */
        private String aceitarTermosPolitica = "0";
        private boolean aceitarTermos = aceitarTermosCheckBox.isChecked();

        @Override
        protected void onPreExecute() {
            // This overwrites the shared progressDialog field; onDestroy dismisses whichever
            // dialog the field refers to at that moment.
            progressDialog = new ProgressDialog(CadastroUsuarioActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Criando sua conta...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (aceitarTermos) {
                aceitarTermosPolitica = "1";
            }
            // Only the name is passed through Utils.codificarStringJSON; the other values are sent
            // as captured.
            JSONObject jsonObjectUsuario = funcoesUsuarioJSON.cadastrarUsuario(Utils.codificarStringJSON(nome), email, telefone, senha, cpf, aceitarTermosPolitica);
            try {
                if (jsonObjectUsuario != null) {
                    if (jsonObjectUsuario.getString(KEY_SUCCESS) != null) {
                        // getInt throws JSONException when a key is missing, which lands in the
                        // catch block with the generic message. When success or error is 1, the
                        // server's own message replaces mensagem.
                        success = jsonObjectUsuario.getInt(KEY_SUCCESS);
                        error = jsonObjectUsuario.getInt(KEY_ERROR);
                        if (success == 1) {
                            mensagem = Utils.decodificarStringJSON(jsonObjectUsuario.getString(KEY_MESSAGE));
                        }
                        if (error == 1) {
                            mensagem = Utils.decodificarStringJSON(jsonObjectUsuario.getString(KEY_MESSAGE));
                        }
                    }
                } else {
                    // A null reply is reported with a fixed message, and success is forced to 0 so
                    // onPostExecute shows a toast instead of logging in.
                    success = 0;
                    mensagem = "Erro ao cadastrar usuário";
                }
            } catch (JSONException jException) {
                success = 0;
                mensagem = "Erro ao cadastrar usuário";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is closed before branching, because on success LoginUsuario opens its own
            // dialog in its onPreExecute.
            progressDialog.dismiss();
            if (success == 1) {
                // Login is chained only after a successful registration. It reads the e-mail and
                // password again from the form, since this task is constructed here on the UI
                // thread.
                new LoginUsuario().execute();
            } else {
                Toast.makeText(CadastroUsuarioActionBarActivity.this, mensagem, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class LoginUsuario extends AsyncTask<Void, Void, Void> {
        private FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(CadastroUsuarioActionBarActivity.this);
        private ControleUsuario controleUsuario = new ControleUsuario();
        private JSONObject jsonObjectUsuario;
        private JSONObject jsonObject;
        private Intent intent;
        private String login = emailEditText.getText().toString().trim();
        private String senha = senhaEditText.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CadastroUsuarioActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Validando usuário...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same reply handling as the registration task, but a successful reply must also hold
            // a KEY_USUARIO object whose id and name are copied into parametro.
            jsonObject = funcoesUsuarioJSON.loginUsuario(login, senha);
            try {
                if (jsonObject != null) {
                    success = jsonObject.getInt(KEY_SUCCESS);
                    error = jsonObject.getInt(KEY_ERROR);
                    if (success == 1) {
                        jsonObjectUsuario = jsonObject.getJSONObject(KEY_USUARIO);
                        // The id arrives as a string and is parsed to an int. These writes to
                        // parametro happen on the background thread, before onPostExecute forwards
                        // the bundle.
                        parametro.putInt("ID_USUARIO", Integer.parseInt(jsonObjectUsuario.getString(KEY_ID)));
                        parametro.putString("NOME_USUARIO", Utils.decodificarStringJSON(jsonObjectUsuario.getString(KEY_NOME)));
                        mensagem = Utils.decodificarStringJSON(jsonObject.getString(KEY_MESSAGE));
                    }
                    if (error == 1) {
                        mensagem = Utils.decodificarStringJSON(jsonObject.getString(KEY_MESSAGE));
                    }
                } else {
                    success = 0;
                    mensagem = "Erro ao tentar realizar o login";
                }
            } catch (JSONException ex) {
                success = 0;
                mensagem = "Erro ao tentar realizar o login";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // jsonObjectUsuario is the object stored in doInBackground; its id and name are read
            // again here to build the locally saved Usuario.
            if (success == 1) {
                try {
                    Usuario usuario = new Usuario(Integer.parseInt(jsonObjectUsuario.getString(KEY_ID)), Utils.decodificarStringJSON(jsonObjectUsuario.getString(KEY_NOME)), 1);
                    controleUsuario.cadastrarUsuario(CadastroUsuarioActionBarActivity.this, usuario);
                    // The registration service is started only when checkPlayServices returns
                    // true; otherwise the flow goes straight on to the address dialog.
                    if (checkPlayServices()) {
                        Intent intentGCM = new Intent(CadastroUsuarioActionBarActivity.this, RegistrationIntentService.class);
                        startService(intentGCM);
                    }

                    /* ALERTA */
                    AlertDialog.Builder alerta = new AlertDialog.Builder(CadastroUsuarioActionBarActivity.this);
                    alerta.setTitle("Cadastrar endereço");
                    alerta.setMessage("Deseja cadastrar seu endereço?");
                    alerta.setPositiveButton("Cadastrar endereço", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent = new Intent(CadastroUsuarioActionBarActivity.this, CadastrarEnderecoActionBarActivity.class);
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            CadastroUsuarioActionBarActivity.this.finish();
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                    alerta.show();

                } catch (JSONException ex) {
                    // Catches only a JSONException thrown while re-reading the user object,
                    // reported with its own message instead of mensagem.
                    Toast.makeText(CadastroUsuarioActionBarActivity.this, "Erro ao cadastrar usuário na base de dados", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CadastroUsuarioActionBarActivity.this, mensagem, Toast.LENGTH_SHORT).show();
            }
            // Reached on every branch, including the catch, so this task's dialog is closed
            // whether or not the address dialog is shown.
            progressDialog.dismiss();
        }
    }
}
