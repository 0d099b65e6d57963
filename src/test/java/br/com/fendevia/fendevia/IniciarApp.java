package br.com.fendevia.fendevia;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import br.com.fendevia.fendevia.gui.PrincipalActionBarActivity;

/**
 * A partida do app (nao e um teste): o Robolectric faz o papel do celular, o stand-in do webservice atende num
 * porto livre desta maquina, a SplashActivity abre a tela principal e o que ela mostra e impresso.
 * mvn -B test -Dtest=IniciarApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class IniciarApp extends TesteApp {

    @Test
    public void iniciar() {
        PrincipalActionBarActivity principal = abrirApp();
        final RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        aguardar(() -> categorias.getAdapter() != null);

        System.out.println("== " + principal.getSupportActionBar().getTitle() + " ==");
        System.out.println("Categorias:");
        for (View linha : linhas(categorias)) {
            System.out.println("  " + textos(linha).trim());
        }
        System.out.println("Menu lateral: " + ((TextView) principal.findViewById(R.id.headerNavigationDrawerTextView)).getText());
        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.println("  " + textos(menu.getAdapter().getView(i, null, menu)).trim());
        }
        System.out.println("  " + ((TextView) principal.findViewById(R.id.footerNavigationDrawerTextView)).getText());
    }
}
