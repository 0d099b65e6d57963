/*
 * Presents a login form that checks the user against the remote server through FuncoesUsuarioJSON.
 * On success it stores the user locally through ControleUsuario, starts push registration when
 * Google Play Services is available, and opens the screen named by the TELA extra. A dialog-driven
 * forgot-password flow sends an e-mail address to the server through a second background task.
 * Both tasks write their outcome into the shared success, error and message fields in
 * doInBackground and read them back in onPostExecute, which AsyncTask runs afterwards on the UI
 * thread. The incoming extras bundle parametro is carried forward, with user data added, to every
 * screen this activity opens.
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
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.functions.FuncoesUsuarioJSON;
import br.com.fendevia.fendevia.gcm.RegistrationIntentService;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.utils.Utils;
import br.com.fendevia.fendevia.utils.Validator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActionBarActivity extends AppCompatActivity {

    /**
     * Extras of the launching intent; read for the TELA key to choose where to go and passed on to
     * every activity started from here, so keys added to it travel forward.
     */
    private Bundle parametro;

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private ProgressDialog progressDialog;

    /**
     * E-mail typed in the forgot-password dialog, stored before EsqueceuSenha starts so its
     * background step can read it.
     */
    private String emailEsqueceuSenha;

    private ActionBar actionBar;

    private EditText loginEditText;
    private EditText senhaEditText;

    private Button esqueceuSenhaButton;
    private Button cadastrarUsuarioButton;
    private Button entrarButton;

    private ProgressDialog esqueceuSenhaProgressDialog;

    // status da operação
    private int success;

    // indica se ocorreu erro
    private int error;

    // mensagem retornada pela operação
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_actionbaractivity);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Captured once here; onBackPressed, the register button and LoginUsuario all read or
        // extend this same bundle.
        parametro = getIntent().getExtras();

        // Views are looked up before eventos attaches listeners to them; reversing the two calls
        // would leave the button fields null.
        mapearCampos();
        eventos();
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

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (esqueceuSenhaProgressDialog != null && esqueceuSenhaProgressDialog.isShowing()) {
            esqueceuSenhaProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        Intent intent = null;

        // Only the CARRINHO origin returns to the cart; every other TELA value, including
        // ACOMPANHAR_PEDIDO, MEUS_ENDERECOS or a missing key, goes back to the main screen. Every
        // branch reads parametro, so this activity is expected to be opened with extras.
        if ("ACOMPANHAR_PEDIDO".equals(parametro.getString("TELA"))) {

            intent = new Intent(LoginActionBarActivity.this, PrincipalActionBarActivity.class);

        } else if ("MEUS_ENDERECOS".equals(parametro.getString("TELA"))) {

            intent = new Intent(LoginActionBarActivity.this, PrincipalActionBarActivity.class);

        } else if ("CARRINHO".equals(parametro.getString("TELA"))) {

            intent = new Intent(LoginActionBarActivity.this, CarrinhoActionBarActivity.class);

        } else {
            intent = new Intent(LoginActionBarActivity.this, PrincipalActionBarActivity.class);
        }

        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish takes the login screen off the back stack, so going back from the next screen
        // does not return here.
        finish();
    }

    /**
     * Mapeia os componentes
     */
    private void mapearCampos() {

        loginEditText = (EditText) findViewById(R.id.loginLoginEditText);
        senhaEditText = (EditText) findViewById(R.id.senhaLoginEditText);

        esqueceuSenhaButton = (Button) findViewById(R.id.esqueceuSenhaLoginButton);
        cadastrarUsuarioButton = (Button) findViewById(R.id.cadastrarUsuarioLoginButton);
        entrarButton = (Button) findViewById(R.id.entrarLoginButton);
    }

    /**
     * Eventos dos butoes.
     */
    private void eventos() {

        // Opens an alert dialog with an e-mail field; pressing Enviar checks it and starts
        // EsqueceuSenha, while Cancelar only closes the dialog.
        esqueceuSenhaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActionBarActivity.this);

                alertDialog.setTitle("Esqueceu senha");
                alertDialog.setMessage("Entre com o e-mail cadastrado");

                final EditText input = new EditText(LoginActionBarActivity.this);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                input.setLayoutParams(lp);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                alertDialog.setView(input);

                alertDialog.setPositiveButton("Enviar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Validator.validateEmail receives the field itself along with the
                                // error text; only a true result lets the address be stored and
                                // the request sent.
                                boolean email = Validator.validateEmail(input, "Informe o e-mail");

                                if (email) {
                                    emailEsqueceuSenha = input.getText().toString();
                                    // The address is copied into the activity field before
                                    // execute, because the task's background step reads
                                    // emailEsqueceuSenha rather than the dialog view.
                                    new EsqueceuSenha().execute();
                                } else {
                                    Toast.makeText(LoginActionBarActivity.this, "Informe o e-mail", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                alertDialog.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.show();
            }
        });

        cadastrarUsuarioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActionBarActivity.this, CadastroUsuarioActionBarActivity.class);
                // Registration receives the same extras, so the TELA origin survives the detour.
                intent.putExtras(parametro);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        entrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both validators are called up front so each runs on its own field even when the
                // other fails; validarCampos then combines the two results.
                boolean login = Validator.validateNotNull(loginEditText, "Informe o e-mail");
                boolean senha = Validator.validateNotNull(senhaEditText, "Informe a senha");

                boolean valido = validarCampos(login, senha);

                if (valido) {
                    // A new task instance is created on every press, because an AsyncTask can be
                    // executed only once.
                    new LoginUsuario().execute();
                } else {
                    Toast.makeText(LoginActionBarActivity.this, "Informe corretamente os dados.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     *
     * Função resposável por realizar o login.
     *
     */
    private class LoginUsuario extends AsyncTask<Void, Void, Void> {

        // JSONObject resultante da operação
        private JSONObject jsonObject;

        // JSONObject do usuário resultante da operação
        private JSONObject jsonObjectUsuario;

        // intent para o redirecionamento da tela
        private Intent intent;

        // funções relacionadas ao Usuário e o servidor remoto
        private FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(LoginActionBarActivity.this);

        // controle do usuário na base de dados
        private ControleUsuario controleUsuario = new ControleUsuario();

        // login do usuário
        private String login = loginEditText.getText().toString();

        // senha do usuário
        private String senha = senhaEditText.getText().toString();

        /**
         * The login and senha fields are initializers, so they are read from the text fields when
         * the task is constructed on the UI thread, before doInBackground runs off it.
         */
        @Override
        protected void onPreExecute() {

            // The dialog is kept in the activity field so onPostExecute can dismiss it; it cannot
            // be cancelled, which holds the user on this screen until the request finishes.
            progressDialog = new ProgressDialog(LoginActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Validando usuário...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }



        @Override
        protected Void doInBackground(Void... params) {

            // faz uma chamada nas funções do usuário para logar passando por parâmetro
            // o login e senha do usuário
            jsonObject = funcoesUsuarioJSON.loginUsuario(login, senha);

            try {

                // A null reply means no usable response; it becomes success 0 with a fixed message
                // instead of an exception.
                if (jsonObject != null) {

                    // getInt throws JSONException when a key is missing, which lands in the catch
                    // below with success 0.
                    success = jsonObject.getInt(KEY_SUCCESS);
                    error = jsonObject.getInt(KEY_ERROR);

                    // Example: success 1 with error 0 stores id and name in parametro and takes
                    // the server message; success 0 with error 1 skips this block and only the
                    // branch below sets message; both 0 leave message as an earlier run left it.
                    if (success == 1) {
                        // obtém o json do usuário
                        jsonObjectUsuario = jsonObject.getJSONObject(KEY_USUARIO);

                        // coloca o id do usuário no bundle
                        parametro.putInt("id_usuario", Integer.parseInt(jsonObjectUsuario.getString(KEY_ID)));

                        // coloca o nome do usuário no bundle
                        parametro.putString("nome_usuario", Utils.decodificarStringJSON(jsonObjectUsuario.getString(KEY_NOME)));

                        message = Utils.decodificarStringJSON(jsonObject.getString(KEY_MESSAGE));
                    }

                    if (error == 1) {
                        message = Utils.decodificarStringJSON(jsonObject.getString(KEY_MESSAGE));
                    }

                } else {
                    success = 0;
                    message = Utils.decodificarStringJSON("Erro ao tentar realizar o login");
                }

            } catch (JSONException e) {
                // A malformed reply is reported through the same fields onPostExecute reads, so
                // the user sees the generic login error.
                success = 0;
                message = Utils.decodificarStringJSON("Erro ao tentar realizar o login");
            }

            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {

            // jsonObjectUsuario is assigned only when doInBackground saw success 1, so this is the
            // only branch that reads it.
            if (success == 1) {

                // Parsing, local storage and navigation share one catch, so a failure at any of
                // these steps shows a toast and leaves the user on the login screen.
                try {

                    // cria um novo objeto usuário
                    Usuario usuario = new Usuario(Integer.parseInt(jsonObjectUsuario.getString(KEY_ID)), Utils.decodificarStringJSON(jsonObjectUsuario.getString(KEY_NOME)), 1);

                    // grava o usuário para uso futuro
                    controleUsuario.cadastrarUsuario(LoginActionBarActivity.this, usuario);

                    // verifica de onde a pessoa está vindo mudando a activity
                    if ("ACOMPANHAR_PEDIDO".equals(parametro.getString("TELA"))) {

                        intent = new Intent(LoginActionBarActivity.this, AcompanharPedidoActionBarActivity.class);

                    } else if ("MEUS_ENDERECOS".equals(parametro.getString("TELA"))) {

                        intent = new Intent(LoginActionBarActivity.this, MeusEnderecosActionBarActivity.class);

                    } else if ("MEUS_PEDIDOS".equals(parametro.getString("TELA"))) {

                        intent = new Intent(LoginActionBarActivity.this, MeusPedidosActionBarActivity.class);

                    } else if ("CARRINHO".equals(parametro.getString("TELA"))) {

                        intent = new Intent(LoginActionBarActivity.this, CarrinhoActionBarActivity.class);

                    }  else {
                        // Unknown or absent TELA values land here; for example TELA MEUS_ENDERECOS
                        // instead opens MeusEnderecosActionBarActivity above, which reads
                        // ID_USUARIO from these extras.
                        intent = new Intent(LoginActionBarActivity.this, PrincipalActionBarActivity.class);
                    }

                    // verifica se existe usuário logado
                    int usuarioLogado = controleUsuario.existeUsuarioLogado(LoginActionBarActivity.this);

                    // The stored user is read back instead of reusing the one just built, and its
                    // id and name go into the upper-case ID_USUARIO and NOME_USUARIO keys; a count
                    // of 0 puts 0 and an empty name there instead.
                    if (usuarioLogado > 0) { // verifica se existe

                        // obtém o usuário logado
                        usuario = controleUsuario.getUsuarioLogado(LoginActionBarActivity.this);

                        // coloca o id do usuário no bundle
                        parametro.putInt("ID_USUARIO", usuario.getId());

                        // coloca o nome do usuário para se apresentar para ele
                        parametro.putString("NOME_USUARIO", usuario.getNome());

                        // registro se o a api funcionar corretamente na máquina do cliente
                        if (checkPlayServices()) {

                            // Push registration starts only once a user is found locally and the
                            // Play Services check passes.
                            Intent intentGCM = new Intent(LoginActionBarActivity.this, RegistrationIntentService.class);
                            startService(intentGCM);
                        }

                    } else { // seta um valor padrão para o usuário
                        parametro.putInt("ID_USUARIO", 0);
                        parametro.putString("NOME_USUARIO", "");
                    }

                    // Extras are attached after all the puts above so the next screen sees the
                    // user id and name.
                    intent.putExtras(parametro);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();

                } catch (Exception e) {
                    Toast.makeText(LoginActionBarActivity.this, "Erro ao cadastrar o usuário na base de dados", Toast.LENGTH_SHORT).show();
                }


            } else {
                // On failure the message set in doInBackground is shown and the form stays open
                // for another try.
                Toast.makeText(LoginActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            // Reached on success, failure and the caught exception alike, so the dialog is closed
            // on every path.
            progressDialog.dismiss();
        }
    }

    // verifica se o Google Play Services está disponível no dispositivo
    private boolean checkPlayServices() {

        // Any result other than SUCCESS returns false; a recoverable one also shows the Play
        // Services error dialog so the user can act on it, others are only logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("HASHTAG", "Este dispositivo não é suportado");
            }
            return false;
        }

        return true;
    }

    /**
     *
     * Valida os campos do login e senha.
     *
     */
    private boolean validarCampos(boolean login, boolean senha) {

        // True only when both flags are true; for example login true and senha false gives false.
        boolean valido = true;

        if (!login) {
            valido = false;
        } else if (!senha) {
            valido = false;
        }

        return valido;
    }

    /**
     *
     * Função responsável por enviar a nova senha para o e-mail do usuário.
     *
     */
    private class EsqueceuSenha extends AsyncTask<Void, Void, Void> {

        private JSONObject jsonObject;

        // funções relacionadas ao Usuário e o servidor remoto
        private FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(LoginActionBarActivity.this);

        /**
         * This task has its own progress dialog field, separate from the one LoginUsuario uses.
         */
        @Override
        protected void onPreExecute() {

            esqueceuSenhaProgressDialog = new ProgressDialog(LoginActionBarActivity.this);
            esqueceuSenhaProgressDialog.setTitle("Aguarde um momento");
            esqueceuSenhaProgressDialog.setMessage("Verificando e-mail...");
            esqueceuSenhaProgressDialog.setIndeterminate(false);
            esqueceuSenhaProgressDialog.setCancelable(false);
            esqueceuSenhaProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // emailEsqueceuSenha was set by the dialog's Enviar handler just before execute.
            jsonObject = funcoesUsuarioJSON.esqueceuSenha(emailEsqueceuSenha);

            try {

                // A null reply is turned into a JSONException so it shares the catch's error text
                // with a malformed reply.
                if (jsonObject == null) {
                    throw new JSONException("Sem resposta");
                }

                // The server message is kept as received here, without the decodificarStringJSON
                // step the login task applies.
                success = jsonObject.getInt(KEY_SUCCESS);
                error = jsonObject.getInt(KEY_ERROR);
                message = jsonObject.getString(KEY_MESSAGE);

            } catch (JSONException e) {
                // Only error and message are set on failure; success keeps whatever value it
                // already had, and onPostExecute does not read it.
                error = 1;
                message = "Um erro ocorreu ao tentar enviar a nova senha ou seu cadastro está desativado. Por favor tente mais tarde novamente.";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The message is shown whether the request succeeded or failed, with the long toast
            // duration for the longer text.
            esqueceuSenhaProgressDialog.dismiss();

            // mensagem do resultado
            Toast.makeText(LoginActionBarActivity.this, message, Toast.LENGTH_LONG).show();

        }
    }

    // chaves do json retornadas ao final da requisição do login
    private String KEY_SUCCESS = "success";
    /**
     * Instance fields set when the activity is created, read by both inner tasks when parsing
     * replies.
     */
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";
    private String KEY_USUARIO = "usuario";
    private String KEY_ID = "id";
    private String KEY_NOME = "nome";
}
