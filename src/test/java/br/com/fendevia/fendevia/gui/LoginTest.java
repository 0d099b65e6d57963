/*
 * Exercises the login screen: empty fields, a wrong password, a successful login, the redirect
 * from side-menu items and the forgotten-password dialog. A successful login stores the user
 * through ControleUsuario and starts the next screen with ID_USUARIO and NOME_USUARIO extras. The
 * helpers entrar and pedirSenha fill the fields and press the buttons. clicar also runs pending
 * main-looper tasks, which the dialog buttons need before the next step can see their effects.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.model.Usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login: validação, senha errada, entrada com destino por TELA e "esqueceu a senha". */
public class LoginTest extends TesteApp {

    /**
     * ControleUsuario is given this application context to read and clear the stored logged-in
     * user.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void entrar(LoginActionBarActivity login, String email, String senha) {
        ((EditText) login.findViewById(R.id.loginLoginEditText)).setText(email);
        ((EditText) login.findViewById(R.id.senhaLoginEditText)).setText(senha);
        login.findViewById(R.id.entrarLoginButton).performClick();
    }

    private static String erro(LoginActionBarActivity login, int id) {
        CharSequence erro = ((EditText) login.findViewById(id)).getError();
        // Returns null when the field carries no error, so a missing error can be compared
        // directly.
        return erro == null ? null : erro.toString();
    }

    private static void clicar(android.view.View botao) {
        botao.performClick();
        // Idling the main looper runs the work the click posted, such as closing the dialog or
        // starting an activity, before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entrarPeloMenuLateral() {
        PrincipalActionBarActivity principal = abrirApp();
        principal.findViewById(R.id.footerNavigationDrawerTextView).performClick();
        LoginActionBarActivity login = seguir(principal, LoginActionBarActivity.class);

        entrar(login, "", "");
        assertEquals("Informe o e-mail", erro(login, R.id.loginLoginEditText));
        assertEquals("Informe a senha", erro(login, R.id.senhaLoginEditText));
        // Beside the two field errors, empty input also raises a general toast.
        assertEquals("Informe corretamente os dados.", ShadowToast.getTextOfLatestToast());

        entrar(login, "maria@exemplo.com.br", "654321");
        aguardar(() -> "E-mail ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password starts no activity, and existeUsuarioLogado returns 0, so no user was
        // stored.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(0, new ControleUsuario().existeUsuarioLogado(app));

        entrar(login, "maria@exemplo.com.br", "123456");
        // peek leaves the intent queued, so seguir below can still open the started screen.
        aguardar(() -> shadowOf(login).peekNextStartedActivity() != null);
        Usuario usuario = new ControleUsuario().getUsuarioLogado(app);
        assertEquals(1, usuario.getId());
        assertEquals("MARIA SILVA", usuario.getNome());
        Intent intent = shadowOf(login).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ID_USUARIO", 0));
        assertEquals("MARIA SILVA", intent.getStringExtra("NOME_USUARIO"));
        principal = seguir(login, PrincipalActionBarActivity.class);
        assertEquals("MARIA SILVA", ((TextView) principal.findViewById(R.id.headerNavigationDrawerTextView)).getText().toString());
    }

    /** Do menu lateral, visitante: "Fazer login" leva ao login e, entrando, à tela pedida. */
    @Test
    public void entrarLevaATelaDeOrigem() {
        // Menu positions 0, 1 and 2 pair, by index, with the destinations listed next.
        int[] itens = {0, 1, 2};
        Class<?>[] destinos = {AcompanharPedidoActionBarActivity.class, MeusEnderecosActionBarActivity.class,
                MeusPedidosActionBarActivity.class};
        for (int i = 0; i < itens.length; i++) {
            PrincipalActionBarActivity principal = abrirApp();
            ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
            menu.performItemClick(null, itens[i], itens[i]);
            // For a visitor, each of these menu items shows a dialog whose positive button leads
            // to the login screen.
            clicar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            LoginActionBarActivity login = seguir(principal, LoginActionBarActivity.class);
            entrar(login, "maria@exemplo.com.br", "123456");
            aguardar(() -> shadowOf(login).peekNextStartedActivity() != null);
            // get removes the intent from the queue, unlike the peek above.
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(destinos[i].getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getIntExtra("ID_USUARIO", 0));
            assertEquals("MARIA SILVA", intent.getStringExtra("NOME_USUARIO"));
            // Clearing the stored user makes the next iteration start as a visitor again, which
            // the dialog step needs.
            new ControleUsuario().excluirUsuarioLogado(app);
        }
    }

    @Test
    public void esqueceuASenha() throws Exception {
        PrincipalActionBarActivity principal = abrirApp();
        principal.findViewById(R.id.footerNavigationDrawerTextView).performClick();
        LoginActionBarActivity login = seguir(principal, LoginActionBarActivity.class);

        // An address without a complete domain is refused at once with a toast.
        pedirSenha(login, "maria@exemplo");
        assertEquals("Informe o e-mail", ShadowToast.getTextOfLatestToast());

        pedirSenha(login, "maria@exemplo.com.br");
        aguardar(() -> "Enviamos uma nova senha para o seu e-mail".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (loja.dados) {
            // The first client's stored password no longer equals the seed value, so the reset
            // reached the data.
            assertNotEquals("123456", loja.dados.getJSONArray("clientes").getJSONObject(0).getString("senha"));
        }

        pedirSenha(login, "ninguem@exemplo.com.br");
        aguardar(() -> "E-mail não cadastrado".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pedirSenha(LoginActionBarActivity login, String email) {
        // Clearing old toasts keeps an earlier message from satisfying the checks that follow.
        ShadowToast.reset();
        login.findViewById(R.id.esqueceuSenhaLoginButton).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(email);
        clicar(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
