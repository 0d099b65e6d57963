/*
 * Covers the order-tracking, finished-orders and order-detail screens with client 1 logged in.
 * Each test opens a screen from the side menu through abrirDoMenu. Tests change order status in
 * loja.dados through mudarStatus, then refresh by swipe or by menu item. A refresh must install a
 * new adapter rather than change the old one, and the tests detect this by adapter identity. Rows
 * are compared as strings built by resumo, textosDasLinhas and dados. Money values are built with
 * the JVM default locale so they match what the screens format.
 */
package br.com.fendevia.fendevia.gui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.model.AcompanharPedido;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Acompanhar pedido, meus pedidos e o detalhe do pedido, com a cliente 1 do stand-in logada.
 */
public class PedidosTest extends TesteApp {

    /**
     * The text a row shows for the seeded address, reused wherever an order is delivered there.
     */
    private static final String FLORES = "RUA DAS FLORES, 120\nCentro\nAPTO 12\n(19)99876-5432";

    @Test
    public void acompanharPedidoMostraOsAbertosEAtualiza() throws Exception {
        // Menu position 0 opens tracking, which lists only open orders with the highest id first.
        AcompanharPedidoActionBarActivity tela = abrirDoMenu(0, AcompanharPedidoActionBarActivity.class);
        RecyclerView lista = tela.findViewById(R.id.acompanharPedidoRecyclerView);
        aguardar(() -> lista.getAdapter() != null);
        assertEquals(asList("5 SAIU ic_saiu_para_entrega " + FLORES, "4 ACEITO ic_preparando Retirar na loja",
                "3 AGUARDANDO ic_timer " + FLORES), resumo(lista));

        // Puxar para atualizar
        mudarStatus(4, "ENTREGUE");
        // Order 4 becomes ENTREGUE and so leaves the open list, while order 3 moves to SAIU.
        mudarStatus(3, "SAIU");
        SwipeRefreshLayout swipe = tela.findViewById(R.id.acompanharPedidoSwipeRefreshLayout);
        RecyclerView.Adapter antes = lista.getAdapter();
        puxarParaAtualizar(swipe);
        Thread.sleep(1000); // a resposta chega, mas a lista da tela so muda no onPostExecute
        // After the reply has had time to arrive, the old adapter still holds three items. The
        // data goes into a new adapter instead of mutating the old one.
        assertEquals(3, antes.getItemCount());
        // The identity comparison detects the moment the screen installs the new adapter.
        aguardar(() -> lista.getAdapter() != antes);
        // The refresh indicator must be cleared once the list is replaced.
        assertFalse(swipe.isRefreshing());
        assertEquals(asList("5 SAIU ic_saiu_para_entrega " + FLORES, "3 SAIU ic_saiu_para_entrega " + FLORES),
                resumo(lista));

        // Item de menu atualizar
        mudarStatus(5, "CANCELADO");
        // Order 5 is cancelled and leaves the list, and order 4 returns to AGUARDANDO, so it
        // reappears with the timer icon.
        mudarStatus(4, "AGUARDANDO");
        RecyclerView.Adapter antesMenu = lista.getAdapter();
        shadowOf(Looper.getMainLooper()).idle(); // a tela volta ao seu tamanho antes de a lista mudar
        // The menu's refresh item is clicked instead of a swipe, to cover the second refresh path.
        shadowOf(tela).clickMenuItem(R.id.atualizar_acompanhar_pedido_menu);
        Thread.sleep(1000);
        // Read by reflection, the screen's private list still starts with order 5 a second later.
        // So that field is not replaced before the displayed list is.
        assertEquals(5, ReflectionHelpers.<List<AcompanharPedido>>getField(tela, "listAcompanharPedido").get(0).getId());
        aguardar(() -> lista.getAdapter() != antesMenu);
        assertEquals(asList("4 AGUARDANDO ic_timer Retirar na loja", "3 SAIU ic_saiu_para_entrega " + FLORES),
                resumo(lista));

        // Back from tracking returns to the main screen.
        tela.onBackPressed();
        seguir(tela, PrincipalActionBarActivity.class);
    }

    @Test
    public void meusPedidosMostraOsFinalizadosEAtualiza() throws Exception {
        // Menu position 2 opens the finished orders, delivered or cancelled.
        MeusPedidosActionBarActivity tela = abrirDoMenu(2, MeusPedidosActionBarActivity.class);
        RecyclerView lista = tela.findViewById(R.id.meusPedidoRecyclerView);
        aguardar(() -> lista.getAdapter() != null);
        // The second address has no complement or phone, leaving empty lines at the end.
        String brasil = "AVENIDA BRASIL, 500\nJardim América\n\n";
        assertEquals(asList("2 CANCELADO ic_cancelado " + FLORES, "1 ENTREGUE ic_entregue " + brasil), resumo(lista));

        // Once delivered, order 5 joins the finished list at the top.
        mudarStatus(5, "ENTREGUE");
        SwipeRefreshLayout swipe = tela.findViewById(R.id.meusPedidoSwipeRefreshLayout);
        RecyclerView.Adapter antes = lista.getAdapter();
        puxarParaAtualizar(swipe);
        Thread.sleep(1000);
        // The old adapter keeps its two items, as on the tracking screen.
        assertEquals(2, antes.getItemCount());
        aguardar(() -> lista.getAdapter() != antes);
        assertFalse(swipe.isRefreshing());
        assertEquals(asList("5 ENTREGUE ic_entregue " + FLORES, "2 CANCELADO ic_cancelado " + FLORES,
                "1 ENTREGUE ic_entregue " + brasil), resumo(lista));

        // O detalhe do pedido 1 volta para meus pedidos
        linhas(lista).get(2).performClick();
        DetalhePedidoActionBarActivity detalhe = seguir(tela, DetalhePedidoActionBarActivity.class);
        RecyclerView itens = detalhe.findViewById(R.id.itensDetalhePedidoRecyclerView);
        aguardar(() -> itens.getAdapter() != null);
        // The detail title is built from the order id.
        assertEquals("PEDIDO Nº 1", detalhe.getSupportActionBar().getTitle());
        detalhe.findViewById(R.id.voltarDetalhePedidoButton).performClick();
        // The detail's back button returns to whichever list opened it.
        seguir(detalhe, MeusPedidosActionBarActivity.class);
    }

    @Test
    public void detalheDoPedidoMostraItensEntregaPagamentoEValores() {
        AcompanharPedidoActionBarActivity tela = abrirDoMenu(0, AcompanharPedidoActionBarActivity.class);
        RecyclerView lista = tela.findViewById(R.id.acompanharPedidoRecyclerView);
        aguardar(() -> lista.getAdapter() != null);

        // Pedido 3: entrega no endereco, cartao, pizza de dois sabores com embalagem
        linhas(lista).get(2).performClick();
        DetalhePedidoActionBarActivity detalhe = seguir(tela, DetalhePedidoActionBarActivity.class);
        RecyclerView itens = detalhe.findViewById(R.id.itensDetalhePedidoRecyclerView);
        aguardar(() -> itens.getAdapter() != null);
        assertEquals("PEDIDO Nº 3", detalhe.getSupportActionBar().getTitle());
        // Flavors follow the quantity line, each with a leading space; here 1 x 38.
        assertEquals(asList("Pizza grande\n1 x " + n(38) + "\n Mussarela\n Calabresa\n\n"), textosDasLinhas(itens));
        // Totals trace as subtotal 38 plus packaging 2 plus delivery 5, giving 45.
        assertEquals(FLORES + "\nCartão\nBandeira: MASTER\n" + valores(38, 2, 5, 45), dados(detalhe));

        // O botao voltar leva de volta ao acompanhamento; pedido 4: retirada, dinheiro
        detalhe.findViewById(R.id.voltarDetalhePedidoButton).performClick();
        tela = seguir(detalhe, AcompanharPedidoActionBarActivity.class);
        RecyclerView lista2 = tela.findViewById(R.id.acompanharPedidoRecyclerView);
        aguardar(() -> lista2.getAdapter() != null);
        linhas(lista2).get(1).performClick();
        detalhe = seguir(tela, DetalhePedidoActionBarActivity.class);
        RecyclerView itens2 = detalhe.findViewById(R.id.itensDetalhePedidoRecyclerView);
        aguardar(() -> itens2.getAdapter() != null);
        // 3 x 7 gives the subtotal 21. With no flavors, the flavor line holds only a space.
        assertEquals(asList("Coxinha\n3 x " + n(7) + "\n \n\n"), textosDasLinhas(itens2));
        // Pick-up charges no packaging or delivery, so the total equals the subtotal of 21, and
        // change is 0.
        assertEquals("Retirar na loja\nDinheiro\nTroco para: " + r(0) + "\n" + valores(21, 0, 0, 21), dados(detalhe));

    }

    @Test
    public void enderecoQueNaoCarregaNaoTomaOutroNemSomeComOAviso() throws JSONException {
        synchronized (loja.dados) {
            // Removing the first address leaves the orders pointing at an id the server no longer
            // finds.
            loja.dados.getJSONArray("enderecos").remove(0); // a loja nao acha mais a Rua das Flores
        }
        AcompanharPedidoActionBarActivity acompanhar = abrirDoMenu(0, AcompanharPedidoActionBarActivity.class);
        RecyclerView abertos = acompanhar.findViewById(R.id.acompanharPedidoRecyclerView);
        aguardar(() -> abertos.getAdapter() != null);
        // Rows whose address fails show the word "Entrega" instead of borrowing another address,
        // while the pick-up order 4 is unaffected.
        assertEquals(asList("5 SAIU ic_saiu_para_entrega Entrega", "4 ACEITO ic_preparando Retirar na loja",
                "3 AGUARDANDO ic_timer Entrega"), resumo(abertos));
        assertEquals("Não foi possível carregar o endereço", ShadowToast.getTextOfLatestToast());

        // Meus pedidos: o endereco do pedido 2 falha e o do pedido 1, depois, carrega
        MeusPedidosActionBarActivity tela = abrirDoMenu(2, MeusPedidosActionBarActivity.class);
        RecyclerView lista = tela.findViewById(R.id.meusPedidoRecyclerView);
        // The reset comes after opening, so only a toast raised by this screen's load can satisfy
        // the check below.
        ShadowToast.reset();
        aguardar(() -> lista.getAdapter() != null);
        // Only the first row is checked here; order 1's address still exists and loads.
        assertEquals("2 CANCELADO ic_cancelado Entrega", resumo(lista).get(0));
        assertEquals("Não foi possível carregar o endereço", ShadowToast.getTextOfLatestToast());

        // O detalhe do pedido 2 mostra a forma de entrega e o aviso
        linhas(lista).get(0).performClick();
        DetalhePedidoActionBarActivity detalhe = seguir(tela, DetalhePedidoActionBarActivity.class);
        RecyclerView itens = detalhe.findViewById(R.id.itensDetalhePedidoRecyclerView);
        aguardar(() -> itens.getAdapter() != null);
        // The detail falls back to the delivery label when the address cannot load.
        assertEquals("Entrega", texto(detalhe, R.id.vouBuscarDetalhePedidoTextView));
        assertEquals("Não foi possível carregar a forma de entrega", ShadowToast.getTextOfLatestToast());

        // Sem resposta da loja, o detalhe do pedido 1 avisa
        loja.parar();
        linhas(lista).get(1).performClick();
        DetalhePedidoActionBarActivity semLoja = seguir(tela, DetalhePedidoActionBarActivity.class);
        aguardar(() -> ((RecyclerView) semLoja.findViewById(R.id.itensDetalhePedidoRecyclerView)).getAdapter() != null);
        assertEquals("Não foi possível carregar o pedido", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void girarDuranteACargaFechaOAviso() {
        logarCliente();
        PrincipalActionBarActivity principal = abrirApp();
        ((ListView) principal.findViewById(R.id.listNavigationDrawerListView)).performItemClick(null, 0, 0);
        synchronized (loja.dados) { // a carga fica pendente enquanto a tela gira
            // setup runs the whole start-up, so the loading dialog is already showing. recreate
            // must close it, otherwise the old dialog would stay showing after the rotation.
            ActivityController<AcompanharPedidoActionBarActivity> tela = Robolectric.buildActivity(
                    AcompanharPedidoActionBarActivity.class, shadowOf(principal).getNextStartedActivity()).setup();
            Dialog carregando = ShadowDialog.getLatestDialog();
            assertTrue(carregando.isShowing());
            tela.recreate();
            assertFalse(carregando.isShowing());
        }
    }

    /** Guarda a cliente 1 como o login faz (ControleUsuario), abre o app e o item do menu lateral. */
    private static <T extends Activity> T abrirDoMenu(int item, Class<T> tela) {
        // Logging in first makes the menu open the requested screen instead of the visitor's login
        // dialog.
        logarCliente();
        PrincipalActionBarActivity principal = abrirApp();
        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        // No row view is passed; position and id are both the item index.
        menu.performItemClick(null, item, item);
        return seguir(principal, tela);
    }

    /** O gesto de puxar: o circulo aparece (a tela se redesenha) e o listener da tela e chamado. */
    private static void puxarParaAtualizar(SwipeRefreshLayout swipe) {
        // setRefreshing alone does not call the listener. So the layout is first let redraw, then
        // the screen's listener is taken from the private mListener field and called directly.
        swipe.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private void mudarStatus(int idPedido, String status) throws JSONException {
        synchronized (loja.dados) {
            JSONArray pedidos = loja.dados.getJSONArray("pedidos");
            // Every order with a matching id is updated; an id that is absent changes nothing.
            for (int i = 0; i < pedidos.length(); i++) {
                if (pedidos.getJSONObject(i).getInt("id") == idPedido) {
                    pedidos.getJSONObject(i).put("status", status);
                }
            }
        }
    }

    /** Cada linha como "id status icone destino". */
    private static List<String> resumo(RecyclerView lista) {
        List<String> resumo = new ArrayList<String>();
        for (View linha : linhas(lista)) {
            // The status icon is taken to be the first child of the row layout.
            ImageView icone = (ImageView) ((ViewGroup) linha).getChildAt(0);
            resumo.add(texto(linha, R.id.idPedidoRowMeuPedidoTextView) + " " + texto(linha, R.id.statusRowMeuPedidoTextView)
                    + " " + linha.getResources().getResourceEntryName(shadowOf(icone.getDrawable()).getCreatedFromResId())
                    + " " + texto(linha, R.id.entregaRowMeuPedidoTextView));
        }
        return resumo;
    }

    private static List<String> textosDasLinhas(RecyclerView lista) {
        List<String> textos = new ArrayList<String>();
        for (View linha : linhas(lista)) {
            textos.add(textos(linha));
        }
        return textos;
    }

    /** Entrega, pagamento e valores, como a tela mostra. */
    private static String dados(DetalhePedidoActionBarActivity detalhe) {
        // The parent of the address layout also holds the payment and value sections, so their
        // texts are flattened together in screen order.
        return textos((View) detalhe.findViewById(R.id.enderecoRelativeLayout).getParent());
    }

    private static String valores(double subtotal, double embalagem, double taxa, double total) {
        return "Subtotal: " + r(subtotal) + "\nEmbalagem " + r(embalagem) + "\nTaxa de entrega: " + r(taxa)
                + "\nTotal: " + r(total) + "\n";
    }

    private static String texto(Object tela, int id) {
        // Accepts either an Activity or a View as the container to search.
        View view = tela instanceof Activity ? ((Activity) tela).findViewById(id) : ((View) tela).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String r(double valor) {
        // Uses the JVM default locale's currency format, so expected strings follow the locale the
        // tests run under.
        return NumberFormat.getCurrencyInstance().format(valor);
    }

    private static String n(double valor) {
        // Always gives two decimals with grouping, using the default locale's symbols; 38 becomes
        // 38,00 where the comma is the decimal mark.
        return new DecimalFormat("#,##0.00").format(valor);
    }
}
