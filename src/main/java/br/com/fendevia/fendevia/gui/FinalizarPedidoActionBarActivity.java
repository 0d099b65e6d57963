/*
 * Shows the order review screen, then sends the order to the server. onCreate reads the choices
 * carried in the intent extras, loads the cart, and fills the delivery, payment and total views;
 * carregarValores must run after carregarItensCarrinho because it sums listItemPedido. The button
 * starts a chain of background tasks: VerificarAtendimento checks whether service is open, and on
 * success starts EnviarPedido. EnviarPedido posts the order, then each item and its compositions;
 * if everything went through, it starts PedidoCompleto and clears the cart. The tasks share the
 * activity's fields: the totals and ids they send, the success and error flags they write in the
 * background and read in onPostExecute, and one progressDialog that is opened by the first task
 * and closed by a later step.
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
import br.com.fendevia.fendevia.adapter.FinalizarCarrinhoAdapter;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.functions.FuncoesPedidoJSON;
import br.com.fendevia.fendevia.functions.FuncoesUsuarioJSON;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.model.ItemPedido;
import br.com.fendevia.fendevia.model.StatusPedido;
import br.com.fendevia.fendevia.utils.Utils;

import java.text.NumberFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalizarPedidoActionBarActivity extends AppCompatActivity {

    /**
     * Variável para controlar os itens no carrinho de compras
     */
    private ControleItemPedido controleItemPedido = new ControleItemPedido();
    /**
     * Objeto usado para mostrar algumas informções na ActionBar
     */
    private ActionBar actionBar;
    /**
     * Objeto usado para formatar o texto em monetário
     */
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
    /**
     * Recebe a lista de produtos do item pedido
     */
    private List<ItemPedido> listItemPedido;
    /**
     * Recebe a lista de composições dos produtos do item pedido
     */
    private List<ComposicaoProduto> listComposicaoProduto;
    /**
     * Objeto para mostrar os itens do carrinho
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Recebe os parâmetros passados para esta Activity
     */
    private Bundle parametro;
    /**
     * Caixa de diálogo exibida durante o envio do pedido
     */
    private ProgressDialog progressDialog;
    /**
     * Usado para validar o fim do envio do pedido e dos itens do pedido
     */
    private int successPedido = 0;
    /**
     * Set from the order response's "error" key, and to 1 when the order could not be sent or read;
     * a value of 1 makes onPostExecute show messagePedido in a toast when the order was not created.
     */
    private int errorPedido = 0;
    /**
     * Set to 1 before the items are sent and to 0 by any item that fails, so a later item that goes
     * through does not hide an earlier failure; onPostExecute requires it to equal exactly 1 before
     * it treats the order as complete.
     */
    private int successItemPedido = 0;
    private int errorItemPedido = 0;
    /**
     * Mensagem usada para alertar o resultado do envio do pedido
     */
    private String messagePedido, messageItemPedido;
    /**
     * Variáveis para passar valores para o pedido
     */
    private double subtotal;
    /**
     * Stays 0 in this class and is sent unchanged as the order's desconto.
     */
    private double desconto = 0;
    private double total;
    /**
     * Fixed at 1 here and sent with the order, with every item and with every composition record.
     */
    private int idEntregador = 1;
    /**
     * Stays 0 for store pickup; carregarFormaDeEntrega replaces it with the address id only when
     * entrega is 1.
     */
    private int idEndereco = 0;
    private String local = "ANDROID";
    /**
     * Replaced in onCreate by TROCO_PARA; Bundle.getDouble returns 0.0 when that key is absent.
     */
    private double trocoPara = 0;
    /**
     * Only one of dinheiro and cartao receives the total, chosen by formaDePagamento; the other
     * stays 0, and both stay 0 for any other payment value.
     */
    private double dinheiro = 0;
    private double cartao = 0;
    /**
     * Filled only for home delivery, from the address's neighbourhood, and shown as 0 otherwise.
     */
    private double taxaEntrega = 0;
    private String formaDePagamento;
    private String tituloFormaEntrega;
    private String tituloComandaFormaEntrega;
    /**
     * Sent as a second id_usuario argument, separate from idCliente, which comes from the extras.
     */
    private int idUsuario = 1;
    /**
     * Accumulated by carregarValores as packaging price times quantity for each item.
     */
    private double embalagem = 0;
    /**
     * Id da forma de entrega do pedido
     */
    private long idFormaEntrega;
    /**
     * Bandeira do cartão do cliente
     */
    private String bandeira;
    /**
     * Endereço do cliente atual
     */
    private Enderecos endereco;
    /**
     * Forma de entrega do pedido e o id do cliente atual
     */
    private int entrega, idCliente;
    /**
     * Elementos visuais da activity
     */
    private TextView formaPagamentoDinheiroCartaoFinalizarPedidoTextView,
            trocoParaBandeiraFinalizarPedidoTextView, subtotalFinalizarPedidoTextView,
            embalagemFinalizarPedidoTextView, taxaDeEntregaFinalizarPedidoTextView,
            totalFinalizarPedidoTextView, logradouroFinalizarPedidoTextView,
            bairroFinalizarPedidoTextView, complementoFinalizarPedidoTextView,
            buscarNaLojaFinalizarPedidoTextView, telefoneFinalizarPedidoTextView;
    private Button finalizarPedidoButton;
    private RecyclerView itensCarrinhFinalizarPedidoRecyclerView;
    private RelativeLayout enderecoRelativeLayout;
    /**
     * Recebe as chaves usadas no JSONObject do resultado
     */
    private String KEY_SUCCESS = "success";
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";
    /**
     * The order id read here is passed to every later item and composition call, so all of those
     * records attach to this order.
     */
    private String KEY_ID_PEDIDO = "id_pedido";
    private String KEY_ID_ITEM_PEDIDO = "id_item_pedido";
    private String KEY_MENSAGEM_ATENDIMENTO = "mensagem_atendimento";
    /**
     * Adapter para carregar o RecyclerView do carrinho
     */
    private FinalizarCarrinhoAdapter finalizarCarrinhoAdapter;

    /**
     * Método responsável por montar a tela e obter os parâmetros recebidos
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every extra read below is required. FORMA_ENTREGA 1 must arrive together with ENDERECO,
        // because the address is dereferenced later without a null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finalizar_pedido_actionbaractivity);
        actionBar = getSupportActionBar();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which routes it to
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Intents recebidas da Activity anterior
        parametro = getIntent().getExtras();
        // getExtras() must be non-null here; for missing keys, getInt and getLong return 0 and
        // getString returns null.
        idCliente = parametro.getInt("ID_USUARIO");
        entrega = parametro.getInt("FORMA_ENTREGA");
        idFormaEntrega = parametro.getLong("ID_FORMA_ENTREGA");
        bandeira = parametro.getString("BANDEIRA");
        formaDePagamento = parametro.getString("FORMA_PAGAMENTO");
        trocoPara = parametro.getDouble("TROCO_PARA");

        // O pedido será entregue
        if (parametro.getParcelable("ENDERECO") != null) {
            // For pickup, endereco stays null. Only the entrega == 1 branches in
            // carregarFormaDeEntrega and carregarValores read it.
            endereco = parametro.getParcelable("ENDERECO");
        }

        // Both titles are sent with the order as well: the first is shown to the customer, the
        // second is sent as the kitchen ticket title.
        tituloFormaEntrega = parametro.getString("TITULO_TIPO_ENTREGA"); // Mostrar como título da forma de entrega do pedido
        tituloComandaFormaEntrega = parametro.getString("TITULO_COMANDA_TIPO_ENTREGA"); // Mostrar como título de comanda para a cozinha

        // Elementos relacionados ao item do pedido
        itensCarrinhFinalizarPedidoRecyclerView = (RecyclerView) findViewById(R.id.itensCarrinhoFinalizarPedidoRecyclerView);
        buscarNaLojaFinalizarPedidoTextView = (TextView) findViewById(R.id.retirarLocalFinalizarPedidoTextView);
        enderecoRelativeLayout = (RelativeLayout) findViewById(R.id.enderecoRelativeLayout);
        logradouroFinalizarPedidoTextView = (TextView) findViewById(R.id.logradouroFinalizarPedidoTextView);
        bairroFinalizarPedidoTextView = (TextView) findViewById(R.id.bairroFinalizarPedidoTextView);
        complementoFinalizarPedidoTextView = (TextView) findViewById(R.id.complementoFinalizarPedidoTextView);
        telefoneFinalizarPedidoTextView = (TextView) findViewById(R.id.telefoneFinalizarPedidoTextView);
        formaPagamentoDinheiroCartaoFinalizarPedidoTextView = (TextView) findViewById(R.id.formaPagamentoDinheiroCartaoFinalizarPedidoTextView);
        trocoParaBandeiraFinalizarPedidoTextView = (TextView) findViewById(R.id.trocoParaBandeiraFinalizarPedidoTextView);
        subtotalFinalizarPedidoTextView = (TextView) findViewById(R.id.subtotalFinalizarPedidoTextView);
        embalagemFinalizarPedidoTextView = (TextView) findViewById(R.id.embalagemFinalizarPedidoTextView);
        taxaDeEntregaFinalizarPedidoTextView = (TextView) findViewById(R.id.taxaDeEntregaFinalizarPedidoTextView);
        totalFinalizarPedidoTextView = (TextView) findViewById(R.id.totalFinalizarPedidoTextView);
        finalizarPedidoButton = (Button) findViewById(R.id.finalizarPedidoButton);

        // Configurando o objeto para mostrar os itens no carrinho
        linearLayoutManager = new LinearLayoutManager(this);
        itensCarrinhFinalizarPedidoRecyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change;
        // the list is only set once here anyway.
        itensCarrinhFinalizarPedidoRecyclerView.setHasFixedSize(true);
        itensCarrinhFinalizarPedidoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Carregando alguns dados no pedido
        carregarItensCarrinho(); // Carregar os itens do carrinho
        carregarFormaDeEntrega(); // Caso a entrega seja de endereço, coloca o endereço na tela
        carregarFormaPagamento(); // Informação sobre o troco, cartão ou dinheiro
        carregarValores(); // Mostrar embalagem, taxa de entrega e o valor total do pedido

        // Evento do botão de enviar o pedido
        finalizarPedidoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a fresh check. The non-cancelable progress dialog opened in
                // onPreExecute covers the screen until one of the later steps dismisses it.
                new VerificarAtendimento().execute();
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

    /**
     * Método usado para executar ações quando o botão Voltar do Layout for pressionado
     */
    @Override
    public void onBackPressed() {
        // Goes back to the payment step by starting it again with the same extras, so the earlier
        // choices are kept. finish() removes this screen so it is not left on the back stack.
        Intent intent = new Intent(this, FormaPagamentoActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Método para ter acesso ao ID do item que foi clicado (Como o botão Voltar da ActionBar)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Treats the up arrow exactly like the hardware Back button, including the
                // re-launch of the payment screen.
                onBackPressed();
                break;

            default:
                break;

        }
        // The superclass is still called for every item, including home, after onBackPressed has
        // already finished this activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the cart twice: the items go to the adapter and are later sent, and the compositions
     * are kept so EnviarPedido can match them to items by id.
     */
    private void carregarItensCarrinho() {
        // Encontrando todos os itens adicionados no carrinho de compras
        listItemPedido = controleItemPedido.getListItensPedido(this);
        // Encontrando todos os itens de composição dos produtos no carrinho
        listComposicaoProduto = controleItemPedido.getListComposicaoProdutoItemPedido(this);
        // Atribuindo os itens encontrados ao RecyclerView
        finalizarCarrinhoAdapter = new FinalizarCarrinhoAdapter(this, listItemPedido);
        itensCarrinhFinalizarPedidoRecyclerView.setAdapter(finalizarCarrinhoAdapter);
    }

    /**
     * Chooses the layout by the FORMA_ENTREGA extra. 0 hides the address block and shows the
     * pickup title; 1 shows the address; any other value leaves the views as inflated.
     */
    private void carregarFormaDeEntrega() {

        // Forma de entrega
        // 0 -> Buscar na loja
        if (entrega == 0) {
            buscarNaLojaFinalizarPedidoTextView.setVisibility(View.VISIBLE);
            buscarNaLojaFinalizarPedidoTextView.setText(tituloFormaEntrega);
            enderecoRelativeLayout.setVisibility(View.GONE);
            // 1 -> Entregar em casa
        } else if (entrega == 1) {
            // Copies the address id into the field that cadastrarPedido sends as id_endereco.
            idEndereco = endereco.getId();
            buscarNaLojaFinalizarPedidoTextView.setText(tituloFormaEntrega);
            enderecoRelativeLayout.setVisibility(View.VISIBLE);
            // The street name goes through Utils.decodificarStringJSON before display, and the
            // house number is appended after a comma.
            logradouroFinalizarPedidoTextView.setText(Utils.decodificarStringJSON(endereco.getLogradouro()) + ", " + endereco.getNumero());
            bairroFinalizarPedidoTextView.setText(endereco.getBairro().getNome());
            complementoFinalizarPedidoTextView.setText(endereco.getComplemento());
            telefoneFinalizarPedidoTextView.setText(endereco.getTelefone());

        }

    }

    /**
     * Fills the payment line by FORMA_PAGAMENTO: "DINHEIRO" shows the change amount, "CARTAO"
     * shows the card brand, and any other value leaves both views untouched.
     */
    private void carregarFormaPagamento() {

        // Verfificar a forma de pagamento
        // Se for em dinheiro, mostrar o valor do troco
        if ("DINHEIRO".equals(formaDePagamento)) {
            formaPagamentoDinheiroCartaoFinalizarPedidoTextView.setText("Dinheiro");
            // trocoPara is formatted with the currency instance for the device's default locale.
            trocoParaBandeiraFinalizarPedidoTextView.setText("Troco para: " + numberFormat.format(trocoPara));
            // Caso seja em cartão, mostrar o nome da bandeira do cartão
        } else if ("CARTAO".equals(formaDePagamento)) {
            formaPagamentoDinheiroCartaoFinalizarPedidoTextView.setText("Cartão");
            trocoParaBandeiraFinalizarPedidoTextView.setText("Bandeira: " + bandeira);
        }
    }

    /**
     * Must run once per activity, because subtotal and embalagem accumulate into fields. Example:
     * item subtotals 20 and 15 give a subtotal of 35; packaging of 1 on quantities 2 and 1 adds 3;
     * a delivery fee of 5 gives a total of 43.
     */
    private void carregarValores() {

        // Carregar valores
        for (ItemPedido item : listItemPedido) {
            subtotal = subtotal + item.getSubtotal(); // Valores sem a taxa de entrega
        }

        // Verificar a embalagem do produto
        if (parametro.getInt("EMBALAGEM_FORMA_ENTREGA") == 1) {
            // Re-reads the cart from ControleItemPedido and replaces listItemPedido, which is the
            // list EnviarPedido later iterates.
            listItemPedido = controleItemPedido.getListItensPedido(this);
            for (ItemPedido i : listItemPedido) {
                embalagem += i.getEmbalagem() * i.getQuantidade();
            }
        }

        // Caso o pedido seja entregue em casa, soma a taxa de entrega ao valor total
        if (entrega == 1) {
            // The delivery fee comes from the address's neighbourhood and is added only for home
            // delivery; pickup totals are subtotal plus packaging.
            taxaEntrega = endereco.getBairro().getTaxaEntrega();
            total = subtotal + taxaEntrega + embalagem;
        } else {
            total = subtotal + embalagem;
        }

        // Verificar a forma de pagamento
        // Se for em dinheiro, o valor total é pago em dinheiro
        if ("DINHEIRO".equals(formaDePagamento)) {
            // The whole total is assigned to one payment method, so the order never splits between
            // cash and card.
            dinheiro = total;
            // Caso seja em cartão, o valor total é pago no cartão
        } else if ("CARTAO".equals(formaDePagamento)) {
            cartao = total;
        }

        // Every amount shown here is the same value later sent to the server.
        subtotalFinalizarPedidoTextView.setText("Subtotal: " + numberFormat.format(subtotal));
        embalagemFinalizarPedidoTextView.setText("Embalagem: " + numberFormat.format(embalagem));
        taxaDeEntregaFinalizarPedidoTextView.setText("Taxa de entrega: " + numberFormat.format(taxaEntrega));
        totalFinalizarPedidoTextView.setText("Total: " + numberFormat.format(total));
    }

    /**
     * Sent as preco_total for each item. Example: unit value 12.5 with quantity 2 gives 25.0.
     */
    private double calculaPrecoTotal(ItemPedido itemPedido) {
        return itemPedido.getValorUnit() * itemPedido.getQuantidade();
    }

    /**
     * Verifica se o atendimento está aberto antes de enviar o pedido
     */
    private class VerificarAtendimento extends AsyncTask<Void, Void, Void> {

        /**
         * Defaults to 0, which means open. Only a server error of 1, a null response or a parse
         * failure sets it to 1.
         */
        private int errorAtendimento = 0;
        private String messageAtendimento;
        /**
         * Written in doInBackground and read only there, so it never crosses to the UI thread.
         */
        private JSONObject atendimentoAbertoFechadoJsonObject;

        /**
         * Método com AsyncTask
         */
        @Override
        protected void onPreExecute() {
            // Caixa de dialogo para informar que o pedido está sendo enviado ao servidor
            progressDialog = new ProgressDialog(FinalizarPedidoActionBarActivity.this);
            // This dialog stays open across both tasks. It is closed by the OK button on the
            // closed-service alert, by EnviarPedido.onPostExecute or with the screen in onDestroy.
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Enviando pedido...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Método com AsyncTask (Realiza as operações em um ambiente de
         * execução paralela)
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so the network call does not block the UI.
            FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(FinalizarPedidoActionBarActivity.this);
            atendimentoAbertoFechadoJsonObject = funcoesUsuarioJSON.atendimentoAbertoFechado();
            try {
                if (atendimentoAbertoFechadoJsonObject != null) {
                    // An error value of 1 means service is closed, and the server's reason is then
                    // read from mensagem_atendimento; any other value lets the order go out.
                    errorAtendimento = atendimentoAbertoFechadoJsonObject.getInt(KEY_ERROR);
                    if (errorAtendimento == 1) {
                        messageAtendimento = Utils.decodificarStringJSON(atendimentoAbertoFechadoJsonObject.getString(KEY_MENSAGEM_ATENDIMENTO));
                    }
                } else {
                    // A null response is treated as closed, so no order is sent when availability
                    // cannot be confirmed.
                    errorAtendimento = 1;
                    messageAtendimento = "Não foi possível verificar o atendimento";
                }
            } catch (JSONException e) {
                // A missing "error" or message key also blocks the order, with the same generic
                // text.
                errorAtendimento = 1;
                messageAtendimento = "Não foi possível verificar o atendimento";
            }
            return null;
        }

        /**
         * Método com AsyncTask (Efetua operações após o método
         * doInBackground()
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Se o atendimento não estiver disponível, avisa o cliente
            if (errorAtendimento == 1) {
                // The progress dialog is dismissed only when the user presses OK, so the screen
                // stays blocked until the alert is acknowledged.
                AlertDialog.Builder alerta = new AlertDialog.Builder(FinalizarPedidoActionBarActivity.this);
                alerta.setTitle("Atendimento");
                alerta.setMessage(messageAtendimento);
                alerta.setPositiveButton(getResources().getString(R.string.botao_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Só fechar a caixa de diálogo
                        progressDialog.dismiss();
                    }
                });
                alerta.show();
            } else {
                // Starts the next task in the chain; the progress dialog is left open for it.
                new EnviarPedido().execute(); // Realiza o pedido
            }
        }
    }

    /**
     * Envia o pedido e seus itens ao servidor
     */
    private class EnviarPedido extends AsyncTask<Void, Void, Void> {

        /**
         * The server-side id of the item being sent; each composition record uses it to attach to
         * that item.
         */
        private long idItemPedido;
        private int idPedido;
        /**
         * Created when the task is constructed, which happens on the UI thread in
         * VerificarAtendimento.onPostExecute.
         */
        private FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(FinalizarPedidoActionBarActivity.this);

        /**
         * Método com AsyncTask (Realiza as operações em um ambiente de
         * execução paralela)
         */
        @Override
        protected Void doInBackground(Void... params) {

            // Enviar dados do pedido:
            // subtotal,
            // desconto,
            // total,
            // status,
            // id_usuario,
            // id_entregador,
            // id_endereco,
            // local,
            // id_formaEntrega,
            // troco_para,
            // dinheiro,
            // cartao,
            // bandeira,
            // taxa_entrega,
            // formaDePagamento,
            // id_usuario,
            // tituloComandaFormaEntrega,
            // tituloFormaEntrega,
            // embalagem
            JSONObject jsonObjectPedido = funcoesPedidoJSON.cadastrarPedido(String.valueOf(subtotal), // subtotal
                    String.valueOf(desconto), // desconto
                    String.valueOf(total), // total
                    StatusPedido.AGUARDANDO.toString(), // status
                    String.valueOf(idCliente), // id_usuario
                    String.valueOf(idEntregador), // id_entregador
                    String.valueOf(idEndereco), // id_endereco
                    local, // local
                    String.valueOf(idFormaEntrega), // id_formaEntrega
                    String.valueOf(trocoPara), // troco_para
                    String.valueOf(dinheiro), // dinheiro
                    String.valueOf(cartao), // cartao
                    bandeira, // bandeira
                    String.valueOf(taxaEntrega), // taxa_entrega
                    formaDePagamento, // formaDePagamento
                    String.valueOf(idUsuario), // id_usuario
                    tituloComandaFormaEntrega, // tituloComandaFormaEntrega
                    tituloFormaEntrega, // tituloFormaEntrega
                    String.valueOf(embalagem)); // embalagem

            // The order is registered first, and every item call below uses the id it returns. A
            // missing key in any response throws JSONException, which skips the remaining items
            // and jumps to the catch block below.
            try {
                if (jsonObjectPedido != null) {
                    // Any nonzero success value means the order was created. Only then are items
                    // sent; otherwise the order is left without items.
                    successPedido = jsonObjectPedido.getInt(KEY_SUCCESS);
                    errorPedido = jsonObjectPedido.getInt(KEY_ERROR);
                    idPedido = jsonObjectPedido.getInt(KEY_ID_PEDIDO);
                    messagePedido = jsonObjectPedido.getString(KEY_MESSAGE);
                    // Se o pedido for cadastrado, então cadastre os itens nele ainda pendente
                    if (successPedido != 0) {
                        successItemPedido = 1;
                        // Cadastra cada item do pedido do cliente atual
                        // precoTotal = precoUnit * quantidade
                        for (ItemPedido item : listItemPedido) {

                            // For each cart item: register the item and get its server id, then
                            // send a composition record for the base product, then one record per
                            // ComposicaoProduto belonging to this cart item.
                            JSONObject jsonObjectItemPedido = funcoesPedidoJSON.cadastrarItemPedido(
                                    String.valueOf(item.getQuantidade()), // quantidade
                                    String.valueOf(item.getValorUnit()), // valor_unitario_item_pedido
                                    item.getObservacoes(), // observacoes_item
                                    String.valueOf(idPedido), // id_pedido
                                    String.valueOf(idCliente), // id_usuario
                                    String.valueOf(idEntregador), //  id_entregador
                                    String.valueOf(calculaPrecoTotal(item))); // preco_total

                            if (jsonObjectItemPedido != null) {
                                // The id is read before success, so a response without
                                // id_item_pedido throws even when success is present.
                                idItemPedido = jsonObjectItemPedido.getLong(KEY_ID_ITEM_PEDIDO);
                                // Only a failed item writes the flag and the message, so they keep
                                // the first failure whatever the later items return.
                                if (jsonObjectItemPedido.getInt(KEY_SUCCESS) != 1) {
                                    successItemPedido = 0;
                                    messageItemPedido = jsonObjectItemPedido.getString(KEY_MESSAGE);
                                }
                                errorItemPedido = jsonObjectItemPedido.getInt(KEY_ERROR);

                                // Enviando os dados da composição do item no banco de dados da web
                                //  Envia primeiro o produto base, e depois as composições
                                // id_produto,
                                // id_categoria,
                                // id_impressora,
                                // id_item_pedido,
                                // id_pedido,
                                // id_usuario,
                                // id_entregador,
                                // quantidade,
                                // valor,
                                // consumidor
                                funcoesPedidoJSON.cadastrarComposicaoProdutoItemPedido(
                                        String.valueOf(item.getIdProduto()), // id_produto
                                        String.valueOf(item.getIdCategoria()), // id_categoria
                                        String.valueOf(item.getImpressoraId()), // id_impressora
                                        String.valueOf(idItemPedido), // id_iten_pedido
                                        String.valueOf(idPedido), // id_pedido
                                        String.valueOf(idCliente), // id_usuario
                                        String.valueOf(idEntregador), // id_entregador
                                        String.valueOf(item.getQuantidade()), // quantidade
                                        String.valueOf(item.getValorUnit()), // valor
                                        item.getConsumidor()); // consumidor

                                // Cadastrar o item pedido, caso ele possua elementos em ComposicaoProduto
                                if (!"".equals(item.getComposicaoProduto())) {
                                    // Scans every composition in the cart for each item, so the
                                    // cost grows with items times compositions.
                                    for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
                                        // Matches on the local cart item id (item.getId()), while
                                        // the call itself sends the server-side idItemPedido.
                                        if (item.getId() == composicaoProduto.getIdItemPedido()) {
                                            // The (int) cast sends the composition quantity as a
                                            // whole number, and consumidor is sent empty for
                                            // compositions.
                                            funcoesPedidoJSON.cadastrarComposicaoProdutoItemPedido(
                                                    String.valueOf(composicaoProduto.getId()), // id_produto
                                                    String.valueOf(composicaoProduto.getIdCategoria()), // id_categoria
                                                    String.valueOf(composicaoProduto.getIdImpressora()), // id_impressora
                                                    String.valueOf(idItemPedido), // id_iten_pedido
                                                    String.valueOf(idPedido), // id_pedido
                                                    String.valueOf(idCliente), // id_usuario
                                                    String.valueOf(idEntregador), // id_entregador
                                                    String.valueOf((int) composicaoProduto.getQuantidade()), // quantidade
                                                    String.valueOf(composicaoProduto.getValor()), // valor
                                                    ""); // consumidor, que ficará vazio, porque é apenas uma composição
                                        }
                                    }
                                }
                            } else {
                                // A null item response marks failure, which later items do not
                                // undo, but the loop still goes on with the remaining items.
                                successItemPedido = 0;
                                messageItemPedido = Utils.decodificarStringJSON("Não foi possível enviar o item do pedido");
                            }
                        }
                    }
                } else {
                    // No order response at all: both flags are set to failure, and the item loop
                    // never runs.
                    successPedido = 0;
                    errorPedido = 1;
                    successItemPedido = 0;
                    messagePedido = Utils.decodificarStringJSON("Não foi possível enviar o pedido");
                }
            } catch (JSONException e) {
                // A parse failure at any point, including inside the item loop, reports the whole
                // order as not sent.
                successPedido = 0;
                errorPedido = 1;
                successItemPedido = 0;
                messagePedido = Utils.decodificarStringJSON("Não foi possível enviar o pedido");
            }
            return null;
        }

        /**
         * Método com AsyncTask (Efetua operações após o método
         * doInBackground()
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the dialog opened by VerificarAtendimento, whichever way the upload ended.
            progressDialog.dismiss();

            // Se o pedido foi enviado
            if (successPedido != 0) {
                // Se o envio dos itens do pedido foi confirmado
                if (successItemPedido == 1) {
                    // Avisar que o pedido foi completamente enviado
                    new PedidoCompleto(idPedido).execute();

                    // Limpar o carrinho
                    controleItemPedido.limparCarrinho(FinalizarPedidoActionBarActivity.this);

                    // On full success, PedidoCompleto has been started and the cart cleared before
                    // this alert appears, so dismissing it does not affect the server state.
                    AlertDialog.Builder alerta = new AlertDialog.Builder(FinalizarPedidoActionBarActivity.this);
                    alerta.setTitle("Pedido Nº " + idPedido);
                    alerta.setMessage(messagePedido);
                    alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes to the main screen with the same extras and finishes this one,
                            // so Back cannot return to an already sent order.
                            Intent intent = new Intent(FinalizarPedidoActionBarActivity.this, PrincipalActionBarActivity.class);
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.show();
                } else {
                    // The order exists on the server, but an item failed; the cart is kept and the
                    // user stays on this screen.
                    Toast.makeText(FinalizarPedidoActionBarActivity.this, messageItemPedido, Toast.LENGTH_SHORT).show();
                }
            } else {
                // With no order created, a toast shows the server's message or the send failure.
                if (errorPedido == 1) {
                    Toast.makeText(FinalizarPedidoActionBarActivity.this, messagePedido, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Avisar que o pedido foi completamente enviado
     */
    private class PedidoCompleto extends AsyncTask<Void, Void, Void> {

        /**
         * Copied in through the constructor because the enclosing EnviarPedido's idPedido is not
         * visible here.
         */
        private int idPedido;
        private FuncoesPedidoJSON funcoesPedidoJSON = new FuncoesPedidoJSON(FinalizarPedidoActionBarActivity.this);

        public PedidoCompleto(int idPedido) {
            this.idPedido = idPedido;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fire-and-forget: the response is ignored and there is no onPostExecute, so the user
            // never sees whether this call succeeded.
            funcoesPedidoJSON.pedidoCompleto(String.valueOf(idPedido));
            return null;
        }
    }

}
