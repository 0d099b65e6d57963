/*
 * Main screen activity. It builds a navigation drawer with four entries and a footer that logs in
 * or logs out, loads categories into a RecyclerView on a background task, and opens the other
 * screens. The Bundle parametro, taken from the launching intent, is the shared state.
 * verificarUsuarioLogado writes ID_USUARIO and NOME_USUARIO into it, displayView reads ID_USUARIO
 * to choose between opening a screen and asking for login, and every outgoing intent carries it.
 * In onCreate, the views must be found and getParametros must run before verificarUsuarioLogado,
 * because that method fills parametro and sets text on the drawer views.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.CategoriasAdapter;
import br.com.fendevia.fendevia.adapter.NavDrawerListAdapter;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.functions.FuncoesCategoriaJSON;
import br.com.fendevia.fendevia.functions.FuncoesUsuarioJSON;
import br.com.fendevia.fendevia.model.Categoria;
import br.com.fendevia.fendevia.model.NavDrawerItens;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.utils.ProgressBarPrincipal;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrincipalActionBarActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private RelativeLayout drawerRelativeLayout;
    private ListView listNavigationDrawer;
    private ActionBar actionBar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private CharSequence title;
    private CharSequence titleNavigationDrawer;

    private TextView headerNavigationDrawerTextView;
    private TextView logarCadastrarDesconectarTextView;

    /**
     * Time in milliseconds of the last back press that showed the warning. Starting at 0 puts the
     * first press outside the 4-second window, so the first press only warns.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept so that a confirming second back press can cancel the warning toast before the activity
     * closes.
     */
    private Toast toast;

    private RecyclerView categoriasRecyclerView;
    private CategoriasAdapter categoriasAdapter;

    /**
     * A field rather than a local so that both CarregarCategorias (created in onPreExecute,
     * dismissed in onPostExecute) and onDestroy can reach the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Both controllers are stateless here and are called with this activity as the context for
     * each query or change.
     */
    private ControleUsuario controleUsuario = new ControleUsuario();
    private ControleItemPedido controleItemPedido = new ControleItemPedido();

    /**
     * Also receives the logged-in user's id and name from verificarUsuarioLogado, and the TELA and
     * GCM keys before navigation. Every screen opened from here gets this same Bundle as extras.
     */
    public Bundle parametro;   // Bundle com parâmetros das telas

    /**
     * Cached result of verificarUsuarioLogado: greater than 0 means logged in. The drawer footer
     * click reads it to choose between logging out and opening the login screen. It is refreshed
     * after a logout.
     */
    private int existeUsuarioLogado = 0;

    // CategoriaAdapter
    private List<Categoria> listCategoria = new ArrayList<Categoria>();

    // Key JSON
    private String KEY_SUCCESS = "success";
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";
    private String KEY_CATEGORIAS = "categorias";
    private String KEY_ID = "id";
    private String KEY_NAME = "nome";
    /**
     * Read only when the service-status reply does not report success 1, to show the server's own
     * explanation.
     */
    private String KEY_MENSAGEM_ATENDIMENTO = "mensagem_atendimento";

    // Nav Drawer Menu
    private ArrayList<NavDrawerItens> navDrawerItensArrayList;
    /**
     * Filled from the nav_drawer_items resource in onCreate. Indices 0 to 3 are read there, so the
     * resource needs at least four entries.
     */
    public static String[] navMenuTitle;
    public NavDrawerListAdapter navDrawerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal_actionbaractivity);

        // Configurações ActionBar
        actionBar = getSupportActionBar();
        // Together with the drawer toggle, this makes the home icon open and close the drawer
        // through onOptionsItemSelected.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Seta as views do Navigation Drawer Menu
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerRelativeLayout = (RelativeLayout) findViewById(R.id.drawerRelativeLayout);
        listNavigationDrawer = (ListView) findViewById(R.id.listNavigationDrawerListView);
        headerNavigationDrawerTextView = (TextView) findViewById(R.id.headerNavigationDrawerTextView);
        logarCadastrarDesconectarTextView = (TextView) findViewById(R.id.footerNavigationDrawerTextView);

        // Seta as views do RecyclerView de Categorias
        categoriasRecyclerView = (RecyclerView) findViewById(R.id.categoriasRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        categoriasRecyclerView.setLayoutManager(linearLayoutManager);
        // Allows the RecyclerView to skip re-measuring itself when the adapter contents change.
        categoriasRecyclerView.setHasFixedSize(true);
        categoriasRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Pega os parâmetros do intent
        this.getParametros();

        // Configura o Navigation Drawer Menu
        existeUsuarioLogado = this.verificarUsuarioLogado();
        // Both titles start as the activity title. The drawer callbacks switch the action bar
        // between them, and setTitle below replaces only title.
        title = titleNavigationDrawer = getTitle();
        navMenuTitle = getResources().getStringArray(R.array.nav_drawer_items);  // Carrega os itens do Navigation Drawer Menu
        navDrawerItensArrayList = new ArrayList<NavDrawerItens>();
        // Adiciona os itens no Navigation Drawer Menu
        navDrawerItensArrayList.add(new NavDrawerItens(navMenuTitle[0], R.drawable.ic_acompanhar_pedido, "", false)); // Acompanhar pedido
        navDrawerItensArrayList.add(new NavDrawerItens(navMenuTitle[1], R.drawable.ic_address, "", false)); // Meus endereços
        navDrawerItensArrayList.add(new NavDrawerItens(navMenuTitle[2], R.drawable.ic_order, "", false)); // Meus pedidos
        navDrawerItensArrayList.add(new NavDrawerItens(navMenuTitle[3], R.drawable.ic_action_settings, "", false)); // Ajuda
        // The order of the four items fixes the positions 0 to 3 that displayView switches on.
        navDrawerListAdapter = new NavDrawerListAdapter(this, navDrawerItensArrayList);
        listNavigationDrawer.setAdapter(navDrawerListAdapter);  // Cria o Adapter dos itens do Menu
        listNavigationDrawer.setOnItemClickListener(new NavigationDrawerMenuClickListener());  // OnItemClick Listener
        // Opens and closes the drawer from the action bar icon and swaps the title. Both callbacks
        // invalidate the options menu so that onPrepareOptionsMenu runs again.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                actionBar.setTitle(title);
                // Chama o callback em onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                actionBar.setTitle(titleNavigationDrawer);
                // Chama o callback em onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }
        };
        // Registers the toggle so that its open and close callbacks fire. setDrawerListener keeps
        // a single listener, replacing any earlier one.
        drawerLayout.setDrawerListener(actionBarDrawerToggle); // Adiciona o DrawerListener

        //
        // Cabeçalho do Navigation Drawer (clique sem ação)
        //
        headerNavigationDrawerTextView.setOnClickListener(new View.OnClickListener() {
            // Setting a listener makes the header clickable, so taps on it are consumed here and
            // do nothing.
            public void onClick(View v) {
            }
        });

        //
        // Entrar ou Desconectar
        //
        logarCadastrarDesconectarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greater than 0 means logged in: confirm and log out. Otherwise open the login
                // screen.
                if (existeUsuarioLogado > 0) { // Usuário logado
                    int quantidade = controleItemPedido.quantidadeItensCarrinho(PrincipalActionBarActivity.this);
                    String mensagem = "";
                    // The text depends on the number of cart items: 0 gives the plain question, 1
                    // the singular form, and for example 3 gives "Existem 3 itens no carrinho".
                    if (quantidade == 0) { //0
                        mensagem = "Tem certeza que deseja desconectar?";
                    } else if (quantidade == 1) { //1
                        mensagem = "Existe " + quantidade + " item no carrinho. \nTem certeza que deseja desconectar?";
                    } else { //Mais de 1
                        mensagem = "Existem " + quantidade + " itens no carrinho. \nTem certeza que deseja desconectar?";
                    }
                    // Alerta de confirmação
                    AlertDialog.Builder alerta = new AlertDialog.Builder(PrincipalActionBarActivity.this);
                    alerta.setIcon(R.drawable.interrogacao);
                    alerta.setTitle("Desconectar");
                    alerta.setMessage(mensagem);
                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cart is cleared before the user is removed.
                            // verificarUsuarioLogado then reads the store again, which resets
                            // ID_USUARIO and NOME_USUARIO in parametro and puts back the
                            // logged-out header and footer texts.
                            controleItemPedido.limparCarrinho(PrincipalActionBarActivity.this); // Limpa o carrinho
                            controleUsuario.excluirUsuarioLogado(PrincipalActionBarActivity.this); // Limpa o usuário do banco
                            existeUsuarioLogado = verificarUsuarioLogado(); // Força o valor de usuário logado para 0 (não logado)
                            // Anchored on the categories list, which is on screen once the dialog
                            // closes.
                            Snackbar.make(categoriasRecyclerView, "Você agora está desconectado. Até logo!", Snackbar.LENGTH_LONG).show();
                        }
                    });
                    alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                } else { // Usuário não logado e está tentando logar
                    // The login screen gets the current Bundle. Finishing this activity removes it
                    // from the back stack, so a new instance must be started to come back here.
                    Intent intent = new Intent(PrincipalActionBarActivity.this, LoginActionBarActivity.class);
                    intent.putExtras(parametro);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
                // Runs in both branches. In the logout branch the drawer closes while the
                // confirmation dialog is still showing, since show() does not wait for an answer.
                drawerLayout.closeDrawer(drawerRelativeLayout);
            }
        });

        // Started on every onCreate, so each new instance of this screen fetches the categories
        // again.
        new CarregarCategorias().execute();
    }

    /**
     * Fetches the service status, then the category list, off the UI thread. Results stay in
     * fields that onPostExecute reads on the UI thread. errorAtendimento set to 1 leads to an
     * alert with messageAtendimento, error set to 1 leads to a toast with message, and otherwise
     * the adapter is built over listCategoria.
     */
    private class CarregarCategorias extends AsyncTask<Void, Void, Void> {

        private Categoria categoria = null;
        private JSONArray categoriasJSONArray = null;
        private JSONObject categoriaJSONObject;
        private JSONObject atendimentoAbertoFechadoJsonObject;
        /**
         * All flags start at 0 and are set to 1 by the server's reply or by the failure branches
         * below.
         */
        private int success = 0, error = 0, successAtendimento = 0, errorAtendimento = 0;
        private String message, messageAtendimento;

        @Override
        protected void onPreExecute() {
            // Aguarde enquanto carrega as categorias
            progressDialog = new ProgressDialog(PrincipalActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando categorias...");
            progressDialog.setIndeterminate(false);
            // Not cancelable: the dialog stays until onPostExecute or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both requests run in sequence before any parsing, so the category reply is fetched
            // even when the service turns out to be closed.
            FuncoesCategoriaJSON funcoesCategoriasJSON = new FuncoesCategoriaJSON(PrincipalActionBarActivity.this);
            FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(PrincipalActionBarActivity.this);

            // Pega o status do atendimento (aberto ou fechado)
            atendimentoAbertoFechadoJsonObject = funcoesUsuarioJSON.atendimentoAbertoFechado();

            // Pega o objeto JSON contendo a lista de categorias
            JSONObject jsonObjectCategoria = funcoesCategoriasJSON.getCategorias();

            try {
                if (atendimentoAbertoFechadoJsonObject != null) { // JSON retornado, entao verifica
                    // getInt throws JSONException when the key is missing or not numeric. The
                    // catch at the end handles that.
                    successAtendimento = atendimentoAbertoFechadoJsonObject.getInt(KEY_SUCCESS);
                    errorAtendimento = atendimentoAbertoFechadoJsonObject.getInt(KEY_ERROR);

                    if (successAtendimento == 1) { // Atendimento aberto, começa a listar a lista de categorias
                        if (jsonObjectCategoria != null) { // JSON retornado, entao verifica
                            success = jsonObjectCategoria.getInt(KEY_SUCCESS);
                            error = jsonObjectCategoria.getInt(KEY_ERROR);

                            // success and error are tested separately, so a reply can fill the
                            // list and also carry a message.
                            if (success == 1) {
                                // A lista retornada
                                categoriasJSONArray = jsonObjectCategoria.getJSONArray(KEY_CATEGORIAS);
                                // Percorre a lista de categorias
                                for (int i = 0; i < categoriasJSONArray.length(); i++) {
                                    // Each parsed category is appended to the activity's own
                                    // listCategoria. The same list is later given to
                                    // CategoriasAdapter and ProgressBarPrincipal.
                                    categoriaJSONObject = categoriasJSONArray.getJSONObject(i);

                                    // Cria o objeto categoria
                                    categoria = new Categoria(Integer.parseInt(categoriaJSONObject.getString(KEY_ID)),
                                            Utils.decodificarStringJSON(categoriaJSONObject.getString(KEY_NAME)));

                                    // Guarda na lista de categorias
                                    listCategoria.add(categoria);
                                }
                            }

                            // The server's message is decoded with Utils.decodificarStringJSON
                            // before being shown in the toast.
                            if (error == 1) {
                                message = Utils.decodificarStringJSON(jsonObjectCategoria.getString(KEY_MESSAGE));
                            }
                        } else {
                            // A null category reply is handled as a failure with a fixed message.
                            error = 1;
                            message = "Não foi possível carregar as categorias";
                        }
                    } else { // Atendimento fechado, manda uma mensagem e cancela tudo
                        // For a closed service, only error is forced to 1. Whether the alert with
                        // this message appears depends on the error flag the server put in
                        // errorAtendimento, which is read above.
                        error = 1;
                        messageAtendimento = Utils.decodificarStringJSON(atendimentoAbertoFechadoJsonObject.getString(KEY_MENSAGEM_ATENDIMENTO));
                    }
                } else {
                    // With no status reply, both flags are set, so onPostExecute shows the alert
                    // with this fixed text.
                    error = 1;
                    errorAtendimento = 1;
                    messageAtendimento = "Não foi possível verificar o atendimento";
                }
            } catch (JSONException e) {
                // Any JSONException from either reply ends here. Categories already appended stay
                // in listCategoria, but with error at 1 no adapter is set from them.
                error = 1;
                message = "Não foi possível carregar as categorias";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A service failure takes priority. An empty adapter is installed, so the list shows
            // nothing behind the alert.
            if (errorAtendimento == 1) { // Manda uma mensagem pro usuário
                categoriasAdapter = new CategoriasAdapter(PrincipalActionBarActivity.this, new ArrayList<Categoria>(), parametro);
                categoriasRecyclerView.setAdapter(categoriasAdapter);

                AlertDialog.Builder alerta = new AlertDialog.Builder(PrincipalActionBarActivity.this);
                alerta.setTitle("Atendimento");
                alerta.setMessage(messageAtendimento);
                alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alerta.show();
            } else {
                // On a category failure only the toast is shown, and no adapter is attached in
                // this branch.
                if (error == 1) { // Erro, despara uma mensagem na tela
                    Toast.makeText(PrincipalActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
                } else { // Tudo ocorreu bem, mostra as categorias
                    categoriasAdapter = new CategoriasAdapter(PrincipalActionBarActivity.this, listCategoria, parametro);
                    categoriasRecyclerView.setAdapter(categoriasAdapter);
                }
            }
            // Reached in every branch, closing the dialog opened in onPreExecute.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /*
     * onBackPressed()
     *
     * Fecha o aplicativo somente se o botão for pressionado duas vezes em até 4 segundos
     */
    @Override
    public void onBackPressed() {
        // Evento do botão Fisico back do celular
        if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
            // Example: a press at 10000 ms warns and stores 10000. A press at 12000 finds 10000 <
            // 8000 false and closes the screen. A press at 15000 instead finds 10000 < 11000 true,
            // warns again and restarts the window.
            toast = Toast.makeText(this, "Pressione novamente para fechar o aplicativo.", Toast.LENGTH_LONG);
            toast.show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                // Cancelling the pending toast keeps the warning from staying on screen after the
                // activity closes.
                toast.cancel();
            }
            super.onBackPressed();
        }
    }

    /*
    * Configura a ação do clique em cada item do drawer menu
    *
    * @param position : position da ação do clique
    */
    private void displayView(int position) {
        // Cases 0 to 2 need ID_USUARIO in parametro to be nonzero, as written by
        // verificarUsuarioLogado. Otherwise an alert offers login, sign-up or cancel. The login
        // and sign-up buttons put the chosen entry into TELA before handing the Bundle to the next
        // screen. Case 3 always opens help.
        switch (position) {
            case 0:
                // Acompanhar Pedido
                if (parametro.getInt("ID_USUARIO") != 0) { // Usuario logado, chama a tela de Acompanhar Pedido
                    Intent intentAcompanharPedido = new Intent(PrincipalActionBarActivity.this, AcompanharPedidoActionBarActivity.class);
                    // Only this entry sets GCM to 0, in the Bundle passed to the follow-up screen.
                    parametro.putInt("GCM", 0); // Seta que não está vindo do GCM
                    intentAcompanharPedido.putExtras(parametro);
                    startActivity(intentAcompanharPedido);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else { // Usuario nao logado, chama alerta para entrar ou cadastrar
                    // Alerta
                    AlertDialog.Builder alerta = new AlertDialog.Builder(PrincipalActionBarActivity.this);
                    alerta.setTitle("Faça o login");
                    alerta.setMessage("Por favor entre no sistema para acompanhar seus pedidos. Caso não tenha cadastro, faça-o agora!");
                    alerta.setPositiveButton("Fazer login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrincipalActionBarActivity.this, LoginActionBarActivity.class);
                            parametro.putString("TELA", "ACOMPANHAR_PEDIDO");
                            intent.putExtras(parametro);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                    alerta.setNeutralButton("Cadastre-se", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrincipalActionBarActivity.this, CadastroUsuarioActionBarActivity.class);
                            parametro.putString("TELA", "ACOMPANHAR_PEDIDO");
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }
                break;
            case 1:
                // Meus endereços
                if (parametro.getInt("ID_USUARIO") != 0) { // Usuario logado, chama a tela meus endereços
                    Intent intentMeusEnderecos = new Intent(PrincipalActionBarActivity.this, MeusEnderecosActionBarActivity.class);
                    intentMeusEnderecos.putExtras(parametro);
                    startActivity(intentMeusEnderecos);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else { // Usuario nao logado, chama alerta para entrar ou cadastrar
                    // Alerta
                    AlertDialog.Builder alerta = new AlertDialog.Builder(PrincipalActionBarActivity.this);
                    alerta.setTitle("Faça o login");
                    alerta.setMessage("Por favor entre no sistema para visualizar seus endereços. Caso não tenha cadastro, faça-o agora!");
                    alerta.setPositiveButton("Fazer login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrincipalActionBarActivity.this, LoginActionBarActivity.class);
                            parametro.putString("TELA", "MEUS_ENDERECOS");
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNeutralButton("Cadastre-se", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrincipalActionBarActivity.this, CadastroUsuarioActionBarActivity.class);
                            parametro.putString("TELA", "MEUS_ENDERECOS");
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }
                break;
            case 2:
                // Meus Pedidos
                if (parametro.getInt("ID_USUARIO") != 0) { // Usuario logado, chama a tela meus pedidos
                    Intent intentMeusPedidos = new Intent(PrincipalActionBarActivity.this, MeusPedidosActionBarActivity.class);
                    intentMeusPedidos.putExtras(parametro);
                    startActivity(intentMeusPedidos);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else { // Usuario nao logado, chama alerta para entrar ou cadastrar
                    // Alerta
                    AlertDialog.Builder alerta = new AlertDialog.Builder(PrincipalActionBarActivity.this);
                    alerta.setTitle("Faça o login");
                    alerta.setMessage("Por favor entre no sistema para visualizar seus pedidos. Caso não tenha cadastro, faça-o agora!");
                    alerta.setPositiveButton("Fazer login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrincipalActionBarActivity.this, LoginActionBarActivity.class);
                            parametro.putString("TELA", "MEUS_PEDIDOS");
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNeutralButton("Cadastre-se", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrincipalActionBarActivity.this, CadastroUsuarioActionBarActivity.class);
                            parametro.putString("TELA", "MEUS_PEDIDOS");
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }
                break;
            case 3:
                // Ajuda / Sobre
                Intent intent = new Intent(PrincipalActionBarActivity.this, AjudaAppCompatActivity.class);
                intent.putExtras(parametro);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            // Any other position starts nothing, but still falls through to the selection and
            // drawer-closing steps.
            default:
                break;
        }
        // update selected item, then close the drawer
        listNavigationDrawer.setItemChecked(position, true);
        // Runs after every case, including those that already called finish. In the alert branches
        // the drawer closes while the alert stays open.
        listNavigationDrawer.setSelection(position);
        drawerLayout.closeDrawer(drawerRelativeLayout);
    }

    /*
     * Listener dos itens do menu
     */
    private class NavigationDrawerMenuClickListener implements ListView.OnItemClickListener {
        /**
         * Only the position is forwarded. It matches the index in navDrawerItensArrayList.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Evento de clique nos itens da lista do nav menu
            displayView(position);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after any restored state has been applied, so syncState below can match the drawer
        // indicator to whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sincroniza o state do Nav Drawer Menu
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwarded so that the drawer toggle updates itself after configuration changes that this
        // activity handles.
        super.onConfigurationChanged(newConfig);
        // Sincroniza qualquer ação de mudança de configuracao
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /*
     * Cria os eventos do menu no ActionBarMenu
     *
     * @param menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle o Nav Drawer Menu
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The toggle has already consumed home-icon taps. The cart entry opens the cart with
        // custom animations and finishes this screen. The refresh entry hands the current list,
        // adapter, RecyclerView and Bundle to ProgressBarPrincipal.
        switch (item.getItemId()) {
            case R.id.carrinho:
                // Chama a tela Carrinho de Compras
                Intent intent = new Intent(PrincipalActionBarActivity.this, CarrinhoActionBarActivity.class);
                intent.putExtras(parametro);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
                return true;
            case R.id.atualizar:
                ProgressBarPrincipal progressBarPrincipal = new ProgressBarPrincipal(this, item, listCategoria, categoriasAdapter, categoriasRecyclerView, parametro);
                progressBarPrincipal.atualizar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing of its own. The drawer callbacks invalidate the menu, and this default
        // behaviour rebuilds it.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The stored title is what onDrawerClosed puts back. actionBar must already be set by
        // onCreate before this is called.
        this.title = title;
        actionBar.setTitle(this.title);
    }

    /*
     * getParametros()
     *
     * @return : Pega os parâmetros das telas anteriores
     */
    public void getParametros() {
        // Intent.getExtras returns null when the launching intent carries no extras. Everything
        // that writes into parametro relies on the caller having passed some.
        this.parametro = this.getIntent().getExtras();
    }

    /*
     * verificarUsuarioLogado()
     *
     * @return : maior que 0 logado, 0 não logado
     */
    private int verificarUsuarioLogado() {
        // Greater than 0 means a stored user exists. That user's id and name are then loaded.
        int usuarioLogado = controleUsuario.existeUsuarioLogado(PrincipalActionBarActivity.this);
        if (usuarioLogado > 0) { // Usuário logado
            Usuario usuario = controleUsuario.getUsuarioLogado(PrincipalActionBarActivity.this);
            // Written into parametro so that later intents carry the user. The header text is read
            // back from the Bundle after being put there.
            parametro.putInt("ID_USUARIO", usuario.getId());
            parametro.putString("NOME_USUARIO", usuario.getNome());
            headerNavigationDrawerTextView.setText(parametro.getString("NOME_USUARIO")); // Nome de usuário
            logarCadastrarDesconectarTextView.setText(getResources().getString(R.string.desconectar)); // Desconectar
        } else { // Usuário não logado
            parametro.putInt("ID_USUARIO", 0);
            parametro.putString("NOME_USUARIO", "");
            headerNavigationDrawerTextView.setText(getResources().getString(R.string.nome_usuario)); // Nome de usuário
            logarCadastrarDesconectarTextView.setText(getResources().getString(R.string.login_cadastrar)); // Entar ou Cadastrar-se
        }
        // Returns the controller's raw value, so callers test it with > 0 rather than == 1.
        return usuarioLogado;
    }
}
