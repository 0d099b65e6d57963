/*
 * Shows the logged-in client's orders, each with its status icon and delivery destination, in a
 * RecyclerView. On creation it reads the intent extras and starts CarregarPedidos. That task
 * fetches the orders through FuncoesPedidoJSON on a background thread, resolves each delivery
 * address through FuncoesEnderecoJSON and fills listAcompanharPedido; onPostExecute then builds
 * the adapter. Pull-to-refresh and the refresh menu item pass the same list, adapter, RecyclerView
 * and extras to helper classes that reload it. Back navigation picks its target from the GCM
 * extra, so the screen behaves differently when opened from a notification.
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.AcompanharPedidoAdapter;
import br.com.fendevia.fendevia.functions.FuncoesEnderecoJSON;
import br.com.fendevia.fendevia.functions.FuncoesPedidoJSON;
import br.com.fendevia.fendevia.model.AcompanharPedido;
import br.com.fendevia.fendevia.model.StatusPedido;
import br.com.fendevia.fendevia.utils.ProgressBarAcompanharPedido;
import br.com.fendevia.fendevia.utils.SwipeRefreshAcompanharPedido;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcompanharPedidoActionBarActivity extends AppCompatActivity {

	private RecyclerView acompanharPedidoRecyclerView;
	private AcompanharPedidoAdapter acompanharPedidoAdapter;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * A single list instance shared with the adapter and the refresh helpers. CarregarPedidos
	 * appends to it and never clears it.
	 */
	private List<AcompanharPedido> listAcompanharPedido = new ArrayList<>();
	/**
	 * Intent extras. They must contain ID_USUARIO, are read for GCM on back navigation, and are
	 * forwarded to the adapter, the helpers and the main screen.
	 */
	private Bundle parametro;
	private SwipeRefreshLayout acompanharSwipeRefreshLayout;
	private ProgressDialog progressDialog;
	private ActionBar actionBar;
	// Tag para associar a resposta do servidor
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	private static String KEY_MESSAGE = "message";
	private static String KEY_PEDIDOS_ARRAY = "pedidos";
	private static String KEY_ID = "id";
	private static String KEY_ENTREGA = "entrega";
	private static String KEY_STATUS = "status";
	private static String KEY_ID_ENDERECO = "idEndereco";
	/**
	 * Key for the text shown as the destination when an order has no address (idEndereco 0)
	 * or its address does not load.
	 */
	private static String KEY_TITULO_FORMA_ENTREGA = "titulo_entrega";
	private static String KEY_ENDERECO_OBJECT = "endereco";
	private static String KEY_LOGRADOURO = "logradouro";
	private static String KEY_NUMERO = "numero";
	private static String KEY_BAIRRO = "bairro";
	private static String KEY_COMPLEMENTO = "complemento";
	private static String KEY_TELEFONE = "telefone";
	private String message;
	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order, so
	 * the values are visible when the result is shown.
	 */
	private int success = 0;
	private int error = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acompanhar_pedido_actionbaractivity);

		// ActionBar referenciando a Toolbar
		actionBar = getSupportActionBar();
		// Habilitar a action bar
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Parametros recebidos
		parametro = getIntent().getExtras();

		acompanharSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.acompanharPedidoSwipeRefreshLayout);
		acompanharPedidoRecyclerView = (RecyclerView) findViewById(R.id.acompanharPedidoRecyclerView);

		acompanharSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);

		// Usando um linear layout manager
		linearLayoutManager = new LinearLayoutManager(this);
		acompanharPedidoRecyclerView.setLayoutManager(linearLayoutManager);

		// Ao usar um tamanho fixo para o objeto de visualizacao
		// Para o melhor aproveitamento da memoria
		acompanharPedidoRecyclerView.setHasFixedSize(true);

		// Usando uma animacao padrao para a insercao/remocao dos itens
		acompanharPedidoRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Chamado para carregar os pedido na tela do usuario
		CarregarPedidos carregarPedidos = new CarregarPedidos();
		// Runs once per creation. Until its onPostExecute finishes, the acompanharPedidoAdapter
		// field stays null.
		carregarPedidos.execute();

		acompanharSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Faz a atualizacao da lista
				// Parametro enviados para o swipeRefreshAcompanharPedido:
				// AcompanharPedidoActionBarActivity.this = context
				// acompanharSwipeRefreshLayout = Swipe layout
				// listAcompanharPedido = List dos objetos AcompanharPedido
				// acompanharPedidoAdapter = Adapter
				// acompanharPedidoRecyclerView = Recycler view
				SwipeRefreshAcompanharPedido swipeRefreshAcompanharPedido = new SwipeRefreshAcompanharPedido(
					AcompanharPedidoActionBarActivity.this,
					acompanharSwipeRefreshLayout,
					listAcompanharPedido,
					acompanharPedidoAdapter,
					acompanharPedidoRecyclerView,
					parametro
				);
				// The helper receives the adapter field as it is at swipe time, and that field is
				// set only after the first load completes.
				swipeRefreshAcompanharPedido.atualizar();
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

	// Ao usuario clicar no botao voltar do aparelho
	@Override
	public void onBackPressed() {

		Intent intent = null;

		// GCM 1 marks an entry from the notification, so back restarts the app at SplashActivity.
		// Bundle.getInt returns 0 when the key is absent, which sends the user to the main screen
		// with the same extras.
		if(parametro.getInt("GCM") == 1) {

			intent = new Intent(this, SplashActivity.class);

		}
		else if(parametro.getInt("GCM") == 0){

			intent = new Intent(this, PrincipalActionBarActivity.class);
			intent.putExtras(parametro);

		}

		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Finishing removes this screen, so pressing back on the next screen does not return here.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_acompanhar_pedido_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:

				onBackPressed();

				break;

			case R.id.atualizar_acompanhar_pedido_menu:

				// Faz a atualizacao da lista
				ProgressBarAcompanharPedido progressBarAcompanharPedido = new ProgressBarAcompanharPedido(
						this,
						item,
						listAcompanharPedido,
						acompanharPedidoAdapter,
						acompanharPedidoRecyclerView,
						parametro
				);
				progressBarAcompanharPedido.atualizar();

				break;
		}

		// Both handled cases still fall through to super and return its result.
		return super.onOptionsItemSelected(item);
	}

	// Asynctask para carregar o RecyclerView
	private class CarregarPedidos extends AsyncTask<Void, Void, Void> {

		private JSONArray pedidosJSONArray = null;
		private JSONObject pedidoJSONObject;
		private AcompanharPedido acompanharPedido;
		private String entrega;
		/**
		 * A field rather than a per-order local, so it is not reset between orders. It starts as
		 * ic_preparando and each order's icon comes from the switch below.
		 */
		private int imagem = R.drawable.ic_preparando;

		@Override
		protected void onPreExecute() {
			// Exibe um dialogo ao usuario enquanto as informacoes do JSOn sao carregadas
			// Ficara visivel ao usuario ate a busca seja finilizada apos o carregamento do doInBackground()
			progressDialog = new ProgressDialog(AcompanharPedidoActionBarActivity.this);

			// Titulo do dialog
			progressDialog.setTitle("Aguarde um momento");
			// Mensagem do dialog
			progressDialog.setMessage("Carregando pedidos...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			// Exibe o dialog
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void ... params) {

			// Conecta a API responsavel por fazer o envio dos dados para o servidor
			FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(AcompanharPedidoActionBarActivity.this);
			FuncoesEnderecoJSON funcoesEnderecoJSON = new FuncoesEnderecoJSON(AcompanharPedidoActionBarActivity.this);

			// Acompanhar pedido
			JSONObject jsonObjectAcompanhar = funcoesPedidoJSON.acompanharPedido(
					String.valueOf(parametro.getInt("ID_USUARIO"))
			);
			try {
				// Testa se o objeto JSON e null
				if(jsonObjectAcompanhar != null) {
					// Verifica o retorno da resposta
					success = jsonObjectAcompanhar.getInt(KEY_SUCCESS);
					// Both keys must be present. A missing one throws JSONException, which leads
					// to the generic failure message.
					error = jsonObjectAcompanhar.getInt(KEY_ERROR);
					// Se a consulta dos pedidos foi efetivada
					if(success == 1) {
						pedidosJSONArray = jsonObjectAcompanhar.getJSONArray(KEY_PEDIDOS_ARRAY);
						for(int i=0; i<pedidosJSONArray.length(); i++) {
							pedidoJSONObject = pedidosJSONArray.getJSONObject(i);
							// The status string must match a StatusPedido constant name exactly,
							// e.g. "SAIU" selects ic_saiu_para_entrega.
							StatusPedido status = StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS));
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
							}
							// idEndereco 0 means no delivery address, so the order's
							// titulo_entrega text is shown and no address request is made.
							if(pedidoJSONObject.getInt(KEY_ID_ENDERECO) == 0) {
								entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);
							}
							else {
								// Makes one extra server request for each order that has an
								// address, one after another on this background thread.
								JSONObject jsonObject = funcoesEnderecoJSON.getEnderecosByID(pedidoJSONObject.getString(KEY_ID_ENDERECO));
								// An address that does not load leaves the order's titulo_entrega, not
								// the previous order's address, and its message stays for the toast
								// even when a later address loads.
								entrega = pedidoJSONObject.getString(KEY_TITULO_FORMA_ENTREGA);
								if(jsonObject == null || jsonObject.getInt(KEY_SUCCESS) != 1) {
									error = 1;
									message = "Não foi possível carregar o endereço";
								}
								else {
									JSONObject enderecoJSONObject = jsonObject.getJSONObject(KEY_ENDERECO_OBJECT);
									// Address parts are joined as "logradouro, numero", then
									// bairro, complemento and telefone on separate lines, e.g.
									// "Rua A, 10\nCentro\nBloco B\n5555". The whole string is then
									// passed through Utils.decodificarStringJSON.
									entrega = Utils.decodificarStringJSON(
										enderecoJSONObject.getString(KEY_LOGRADOURO)+", "+enderecoJSONObject.getString(KEY_NUMERO)+"\n"+
											enderecoJSONObject.getString(KEY_BAIRRO)+ "\n"+
											enderecoJSONObject.getString(KEY_COMPLEMENTO)+ "\n"+
											enderecoJSONObject.getString(KEY_TELEFONE)
									);
								}
							}
							// The status is parsed again from the same field to build the model.
							acompanharPedido = new AcompanharPedido(
								pedidoJSONObject.getInt(KEY_ID),
								entrega,
								StatusPedido.valueOf(pedidoJSONObject.getString(KEY_STATUS)),
								imagem
							);
							listAcompanharPedido.add(acompanharPedido);
						}
					}
					else if(error == 1) {
						// The server-supplied message, shown by onPostExecute when the order query
						// reports an error.
						message = Utils.decodificarStringJSON(jsonObjectAcompanhar.getString(KEY_MESSAGE));
					}
				}
				else {
					// A null response counts as a failure and uses a fixed message.
					error = 1;
					message = "Não foi possível carregar os pedidos";
				}
			}
			catch (JSONException e) {
				error = 1;
				message = "Não foi possível carregar os pedidos";
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void param) {

			// Fecha o dialog
			progressDialog.dismiss();

			// The toast appears only on error. The adapter is built either way and shows whatever
			// orders were added.
			if(error == 1) {
				Toast.makeText(AcompanharPedidoActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			// The adapter is created only here, so the list appears only after the first load has
			// completed.
			acompanharPedidoAdapter = new AcompanharPedidoAdapter(
				AcompanharPedidoActionBarActivity.this,
				listAcompanharPedido,
				parametro
			);
			acompanharPedidoRecyclerView.setAdapter(acompanharPedidoAdapter);

		}
	}
}
