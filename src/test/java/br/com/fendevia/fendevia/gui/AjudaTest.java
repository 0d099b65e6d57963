/*
 * Opens the help screen from the last side-menu item and checks that the Facebook and Instagram
 * icons each start an ACTION_VIEW intent whose data is the URL in their string resource. Back then
 * has to return to the main screen.
 */
package br.com.fendevia.fendevia.gui;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tela de ajuda, aberta pelo ultimo item do menu lateral.
 */
public class AjudaTest extends TesteApp {

    @Test
    public void ajudaAbreAsRedesSociaisEVoltaAoInicio() {
        PrincipalActionBarActivity principal = abrirApp();
        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        // The help entry is the last row, so its position is count - 1; the same value is passed
        // as position and id.
        int ultimo = menu.getAdapter().getCount() - 1;
        menu.performItemClick(null, ultimo, ultimo);
        AjudaAppCompatActivity ajuda = seguir(principal, AjudaAppCompatActivity.class);

        ajuda.findViewById(R.id.facebookImageView).performClick();
        Intent facebook = shadowOf(ajuda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Uri.parse(ajuda.getString(R.string.facebook_url)), facebook.getData());

        ajuda.findViewById(R.id.instagramImageView).performClick();
        Intent instagram = shadowOf(ajuda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals(Uri.parse(ajuda.getString(R.string.instagram_url)), instagram.getData());

        ajuda.onBackPressed();
        seguir(ajuda, PrincipalActionBarActivity.class);
    }
}
