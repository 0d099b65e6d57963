/*
 * Robolectric test that starts the app from SplashActivity with the base class steps. It checks
 * the category list the main screen shows and that the local tables accept a cart item.
 */
package br.com.fendevia.fendevia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.gui.PrincipalActionBarActivity;
import br.com.fendevia.fendevia.model.ItemPedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InicioTest extends TesteApp {

    /** SplashActivity abre a tela principal com as categorias do webservice e cria as tabelas locais. */
    @Test
    public void splashAbreTelaPrincipalComCategoriasETabelas() {
        PrincipalActionBarActivity principal = abrirApp();
        final RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        // The adapter is only set once the categories load, so the looper is run until then, for
        // up to 20 s.
        aguardar(() -> categorias.getAdapter() != null);

        List<String> nomes = new ArrayList<String>();
        for (View linha : linhas(categorias)) {
            nomes.add(textos(linha).trim());
        }
        // Compares the exact order of the four names, so a reordering by the webservice fails the
        // test.
        assertEquals(Arrays.asList("Lanches", "Pizzas", "Salgados", "Bebidas"), nomes);

        Context context = RuntimeEnvironment.getApplication();
        ControleItemPedido controleItemPedido = new ControleItemPedido();
        // A positive result from the insert is taken as proof that the Splash step created the
        // tables. The count of 1 then assumes the cart starts empty in each test.
        assertTrue(controleItemPedido.inserirItemPedido(context,
                new ItemPedido(4, "Pão de queijo", 6.50, 6.50, 1, "", 3)) > 0);
        assertEquals(1, controleItemPedido.quantidadeItensCarrinho(context));
    }
}
