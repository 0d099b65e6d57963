/*
 * Checks the main screen with Robolectric: the category list built from the store data, the
 * navigation drawer for visitors and for logged-in clients, the closed-service dialog and the
 * toolbar refresh, and closing the app with two back presses. Each test opens the screen with
 * abrirApp and waits with aguardar before it asserts on anything loaded in the background. The
 * store's JSON in loja.dados is shared with the rest of the run, so every change to it happens
 * inside a block synchronized on that object. Dialog buttons are pressed through clicar, which
 * runs the main looper so that work posted by the click is done before the next assertion.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.model.ItemPedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalTest extends TesteApp {

    /**
     * Application context used to read string and array resources and to query the cart and user
     * controllers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void lojaAbertaListaCategoriasEMenuLateralDeVisitante() {
        PrincipalActionBarActivity principal = abrirApp();
        // categorias waits for the adapter, so this compares the four categories in the order the
        // store data gives them.
        assertEquals("[Lanches, Pizzas, Salgados, Bebidas]", categorias(principal).toString());

        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        String[] titulos = app.getResources().getStringArray(R.array.nav_drawer_items);
        // Expected icons are listed in drawer order, and the loop below checks row i against both
        // titulos[i] and icones[i], so reordering the drawer array breaks both checks together.
        int[] icones = {R.drawable.ic_acompanhar_pedido, R.drawable.ic_address, R.drawable.ic_order, R.drawable.ic_action_settings};
        assertEquals(4, menu.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // A null convertView means the adapter has no recycled row to reuse and must build the
            // row for position i.
            View item = menu.getAdapter().getView(i, null, menu);
            assertEquals(titulos[i], ((TextView) item.findViewById(R.id.titleNavDrawerTextView)).getText().toString());
            ImageView icone = item.findViewById(R.id.iconNavDrawerImageView);
            // getCreatedFromResId reports which drawable resource the icon was loaded from, so the
            // check works without comparing bitmaps.
            assertEquals(icones[i], shadowOf(icone.getDrawable()).getCreatedFromResId());
        }
        // With no user logged in, the header shows the default nome_usuario text and the footer
        // offers login or sign-up.
        assertEquals(app.getString(R.string.nome_usuario), texto(principal, R.id.headerNavigationDrawerTextView));
        assertEquals(app.getString(R.string.login_cadastrar), texto(principal, R.id.footerNavigationDrawerTextView));

        // Visitante tocando "Meus pedidos": oferece entrar ou cadastrar-se
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // getLatestAlertDialog returns the last alert shown, here the one opened by the drawer
        // click above.
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fazer login", alerta.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cadastre-se", alerta.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The positive button is "Fazer login", so seguir must find the login screen as the next
        // activity started from the main screen.
        clicar(alerta.getButton(AlertDialog.BUTTON_POSITIVE));
        seguir(principal, LoginActionBarActivity.class);
    }

    @Test
    public void clienteLogadoAbreTelasEDesconectaLimpandoCarrinho() {
        // The login and the cart rows are stored before abrirApp, so they already exist when the
        // screen is created.
        logarCliente();
        ControleItemPedido carrinho = new ControleItemPedido();
        // Two separate cart rows are inserted so that the logout confirmation later reports "2
        // itens".
        carrinho.inserirItemPedido(app, new ItemPedido(4, "Pão de queijo", 6.5, 6.5, 1, "", 3));
        carrinho.inserirItemPedido(app, new ItemPedido(5, "Coxinha", 7.0, 7.0, 1, "", 3));

        PrincipalActionBarActivity principal = abrirApp();
        categorias(principal);
        assertEquals("MARIA SILVA", texto(principal, R.id.headerNavigationDrawerTextView));
        assertEquals(app.getString(R.string.desconectar), texto(principal, R.id.footerNavigationDrawerTextView));
        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        // For a logged client this drawer entry opens its screen directly, with no login dialog as
        // in the visitor case.
        menu.performItemClick(null, 1, 1); // Meus endereços
        seguir(principal, MeusEnderecosActionBarActivity.class);

        // The screen is opened again because the previous instance navigated away to the addresses
        // screen.
        principal = abrirApp();
        categorias(principal);
        // For a logged client the footer reads "Desconectar", and clicking it asks for
        // confirmation instead of opening the login screen.
        principal.findViewById(R.id.footerNavigationDrawerTextView).performClick();
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Existem 2 itens no carrinho. \nTem certeza que deseja desconectar?", shadowOf(alerta).getMessage().toString());
        // Confirming empties the cart and logs the user out, and the footer text changes on the
        // same screen without reopening it.
        clicar(alerta.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, carrinho.quantidadeItensCarrinho(app));
        // existeUsuarioLogado returns 0 once no user is stored.
        assertEquals(0, new ControleUsuario().existeUsuarioLogado(app));
        assertEquals(app.getString(R.string.login_cadastrar), texto(principal, R.id.footerNavigationDrawerTextView));
    }

    @Test
    public void atendimentoFechadoEAtualizarPeloMenu() throws Exception {
        // The store is marked closed before the screen opens, so the first load already sees it
        // closed.
        synchronized (loja.dados) {
            loja.dados.put("aberto", false);
        }
        PrincipalActionBarActivity principal = abrirApp();
        RecyclerView lista = principal.findViewById(R.id.categoriasRecyclerView);
        // The adapter is set even when the store is closed, so waiting for it also means the
        // closed-service dialog has been shown.
        aguardar(() -> lista.getAdapter() != null);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atendimento", shadowOf(alerta).getTitle().toString());
        assertEquals(loja.dados.getString("mensagem_atendimento"), shadowOf(alerta).getMessage().toString());
        // No rows while closed: the categories are not listed.
        assertEquals(0, linhas(lista).size());

        // Loja aberta e uma categoria nova: o atualizar gira enquanto recarrega a lista
        synchronized (loja.dados) {
            loja.dados.put("aberto", true);
            loja.dados.getJSONArray("categorias").put(new JSONObject().put("id", 5).put("nome", "Sobremesas"));
        }
        // The menu items are reached through the Toolbar with id action_bar.
        Toolbar barra = principal.findViewById(R.id.action_bar);
        MenuItem atualizar = barra.getMenu().findItem(R.id.atualizar);
        // Triggering the refresh item puts an action view (the spinner) on it for as long as the
        // reload runs.
        barra.getMenu().performIdentifierAction(R.id.atualizar, 0);
        // The action view is already set when performIdentifierAction returns, before the
        // background load ends.
        assertNotNull(atualizar.getActionView());
        // The action view is removed when the reload ends, so waiting for null means the new list
        // is in place.
        aguardar(() -> atualizar.getActionView() == null);
        assertEquals("[Lanches, Pizzas, Salgados, Bebidas, Sobremesas]", categorias(principal).toString());
        // A lista mostrada muda so no onPostExecute, mesmo com a resposta ja lida
        synchronized (loja.dados) {
            loja.dados.getJSONArray("categorias").put(new JSONObject().put("id", 6).put("nome", "Combos"));
        }
        barra.getMenu().performIdentifierAction(R.id.atualizar, 0);
        // After a one-second sleep the adapter still counts 5 categories, not the 6 now in the
        // data, because it is not yet replaced.
        Thread.sleep(1000);
        assertEquals(5, lista.getAdapter().getItemCount());
        // Waiting for the refresh to end keeps this load from overlapping the next step.
        aguardar(() -> atualizar.getActionView() == null);

        // Sem resposta do webservice o atualizar avisa que não verificou o atendimento
        loja.parar();
        // With the server stopped, the refresh request gets no response.
        barra.getMenu().performIdentifierAction(R.id.atualizar, 0);
        aguardar(() -> atualizar.getActionView() == null);
        alerta = ShadowAlertDialog.getLatestAlertDialog();
        // On failure the refresh ends with this message.
        assertEquals("Não foi possível verificar o atendimento", shadowOf(alerta).getMessage().toString());
        // The failed refresh also clears the category list.
        assertEquals(0, linhas(lista).size());

        // The cart menu item still opens the cart screen after the failure.
        shadowOf(principal).clickMenuItem(R.id.carrinho);
        seguir(principal, CarrinhoActionBarActivity.class);
    }

    @Test
    public void voltarDuasVezesFechaOApp() {
        PrincipalActionBarActivity principal = abrirApp();
        // Loading the categories first means both back presses reach a fully loaded screen.
        categorias(principal);
        principal.onBackPressed();
        // The first back press only shows this toast and keeps the activity running.
        assertEquals("Pressione novamente para fechar o aplicativo.", ShadowToast.getTextOfLatestToast());
        assertFalse(principal.isFinishing());
        principal.onBackPressed();
        // A second press right after the first one finishes the activity.
        assertTrue(principal.isFinishing());
    }

    /**
     * Waits for the category adapter, then collects the text of each row in display order.
     */
    private static List<String> categorias(PrincipalActionBarActivity principal) {
        RecyclerView lista = principal.findViewById(R.id.categoriasRecyclerView);
        aguardar(() -> lista.getAdapter() != null);
        List<String> nomes = new ArrayList<String>();
        for (View linha : linhas(lista)) {
            // trim drops leading and trailing whitespace from the joined row text, so the names
            // compare as bare strings.
            nomes.add(textos(linha).trim());
        }
        return nomes;
    }

    /**
     * Idling the main looper after the click runs the handlers the click posted, such as
     * dismissing the dialog and acting on the choice, before the caller asserts.
     */
    private static void clicar(View botao) {
        botao.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the found view to TextView, so an id that belongs to another kind of view throws
     * ClassCastException.
     */
    private static String texto(PrincipalActionBarActivity principal, int id) {
        return ((TextView) principal.findViewById(id)).getText().toString();
    }
}
