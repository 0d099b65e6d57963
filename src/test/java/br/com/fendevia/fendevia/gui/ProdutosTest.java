/*
 * Checks the product list of a category: rows with price, the suspended product that shows a
 * warning instead of opening, searching by name, and closing the loading dialog when the screen is
 * rebuilt mid-load. abrirCategoria opens the main screen, taps a category and waits for the
 * product adapter; lista and nomes then read the rows as "name price" strings. The rotation test
 * holds the lock on the shared store data while the screen is set up and recreated.
 */
package br.com.fendevia.fendevia.gui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProdutosTest extends TesteApp {

    @Test
    public void categoriaListaProdutosComPrecoESuspensoNaoAbre() {
        ProdutosActionBarActivity produtos = abrirCategoria(0);
        // The action bar title is the name of the category that was tapped.
        assertEquals("Lanches", produtos.getSupportActionBar().getTitle().toString());
        NumberFormat moeda = NumberFormat.getCurrencyInstance();
        // Each row reads "name price", with the price in the default currency format: X-Burger
        // 18.00 and X-Salada 16.00.
        assertEquals("[X-Burger " + moeda.format(18.0) + ", X-Salada " + moeda.format(16.0) + "]", nomes(produtos).toString());

        // X-Salada suspenso: fundo de indisponível e um aviso no lugar da tela do produto
        View salada = linhas(lista(produtos)).get(1);
        // A suspended row's background should be a ColorDrawable in cor_secundaria; any other
        // drawable type makes the cast below fail.
        int corSuspenso = RuntimeEnvironment.getApplication().getResources().getColor(R.color.cor_secundaria);
        assertEquals(corSuspenso, ((ColorDrawable) salada.getBackground()).getColor());
        salada.performClick();
        // The dialog is the support AlertDialog, so the cast uses that class.
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        assertEquals("Este produto no momento está em falta.", ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        // No activity is started, so the detail screen stays closed for the suspended product.
        assertNull(shadowOf(produtos).getNextStartedActivity());

        linhas(lista(produtos)).get(0).performClick();
        // The product that is not suspended opens its detail screen, titled with the product name.
        ProdutoDetalheActionBarActivity detalhe = seguir(produtos, ProdutoDetalheActionBarActivity.class);
        assertEquals("X-Burger", detalhe.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pesquisaPorNomeSemAcentoNemCaixa() {
        // The category at position 2 lists two products before any search.
        ProdutosActionBarActivity produtos = abrirCategoria(2);
        assertEquals(2, nomes(produtos).size());
        Toolbar barra = produtos.findViewById(R.id.action_bar);
        // The search field is the action view of the toolbar menu item.
        SearchView pesquisa = (SearchView) barra.getMenu().findItem(R.id.searchViewProduto).getActionView();

        // Submitting "pao" matches "Pão de queijo": the search ignores accents and case.
        pesquisa.setQuery("pao", true);
        aguardar(() -> nomes(produtos).size() == 1);
        assertTrue(nomes(produtos).get(0).startsWith("Pão de queijo"));
        pesquisa.setQuery("COXINHA", true);
        aguardar(() -> nomes(produtos).get(0).startsWith("Coxinha"));

        // Nada encontrado: avisa e mantém a lista mostrada
        pesquisa.setQuery("pizza", true);
        // A query with no match shows this toast and does not clear the list.
        aguardar(() -> "Não foi possível encontrar o produto.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, nomes(produtos).size());
        assertTrue(nomes(produtos).get(0).startsWith("Coxinha"));

        // An empty query without submit brings back both products at once, with no wait.
        pesquisa.setQuery("", false);
        assertEquals(2, nomes(produtos).size());
    }

    @Test
    public void girarDuranteACargaFechaOAviso() {
        PrincipalActionBarActivity principal = abrirApp();
        RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        aguardar(() -> categorias.getAdapter() != null);
        linhas(categorias).get(0).performClick();
        ActivityController<ProdutosActionBarActivity> tela;
        Dialog carregando;
        // Setup and recreate both run while this lock is held, so the loading dialog of the first
        // instance is still showing when the activity is rebuilt.
        synchronized (loja.dados) { // a carga fica pendente enquanto a tela gira
            // The product screen is built from the intent the main screen started, so it gets the
            // tapped category.
            tela = Robolectric.buildActivity(ProdutosActionBarActivity.class, shadowOf(principal).getNextStartedActivity()).setup();
            carregando = ShadowDialog.getLatestDialog();
            assertTrue(carregando.isShowing());
            tela.recreate();
        }
        // After the rebuild the old loading dialog is no longer showing.
        assertFalse(carregando.isShowing());
        // Once the lock is released, the new instance finishes loading and lists both products of
        // the category.
        aguardar(() -> lista(tela.get()).getAdapter() != null && nomes(tela.get()).size() == 2);
    }

    private static ProdutosActionBarActivity abrirCategoria(int posicao) {
        PrincipalActionBarActivity principal = abrirApp();
        RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        aguardar(() -> categorias.getAdapter() != null);
        linhas(categorias).get(posicao).performClick();
        ProdutosActionBarActivity produtos = seguir(principal, ProdutosActionBarActivity.class);
        // Waits for the product adapter, so the returned screen's rows can be read.
        aguardar(() -> lista(produtos).getAdapter() != null);
        return produtos;
    }

    private static RecyclerView lista(ProdutosActionBarActivity produtos) {
        return produtos.findViewById(R.id.produtosRecyclerView);
    }

    /**
     * Joins each row's name and price with a space, in display order.
     */
    private static List<String> nomes(ProdutosActionBarActivity produtos) {
        List<String> nomes = new ArrayList<String>();
        for (View linha : linhas(lista(produtos))) {
            nomes.add(((TextView) linha.findViewById(R.id.produtosRowTextView)).getText() + " "
                    + ((TextView) linha.findViewById(R.id.valorRowTextView)).getText());
        }
        return nomes;
    }
}
