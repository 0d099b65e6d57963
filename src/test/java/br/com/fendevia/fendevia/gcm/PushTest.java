/*
 * Checks the app's push-message handling under Robolectric in two flows. The first logs in through
 * the screens, takes the service intent the login started, runs it by hand, and compares the
 * registration_id stored for client 1 in loja.dados with the token InstanceID returns. The second
 * stores a logged-in user 3 and feeds two bundles built by mensagem to a created listener service.
 * Only the message addressed to client 3 may become a notification, and its content intent must
 * open order tracking for that user, whose home button then leads to SplashActivity.
 */
package br.com.fendevia.fendevia.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.gui.AcompanharPedidoActionBarActivity;
import br.com.fendevia.fendevia.gui.LoginActionBarActivity;
import br.com.fendevia.fendevia.gui.PrincipalActionBarActivity;
import br.com.fendevia.fendevia.gui.SplashActivity;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.persistencia.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends TesteApp {

    /** Depois do login pela tela, o servico de registro envia o token do aparelho ao webservice para o cliente. */
    @Test
    public void loginRegistraTokenNoWebservice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrincipalActionBarActivity principal = abrirApp();
        final RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        // The drawer footer is clicked only after the category list has an adapter, so the main
        // screen has finished loading first.
        aguardar(() -> categorias.getAdapter() != null);
        principal.findViewById(R.id.footerNavigationDrawerTextView).performClick();
        final LoginActionBarActivity login = seguir(principal, LoginActionBarActivity.class);
        ((EditText) login.findViewById(R.id.loginLoginEditText)).setText("maria@exemplo.com.br");
        ((EditText) login.findViewById(R.id.senhaLoginEditText)).setText("123456");
        login.findViewById(R.id.entrarLoginButton).performClick();
        // The login screen finishing marks the end of the login; only then is the started service
        // looked for.
        aguardar(login::isFinishing);

        Intent servico = shadowOf(app).getNextStartedService();
        assertNotNull("RegistrationIntentService nao foi iniciado", servico);
        assertEquals(RegistrationIntentService.class.getName(), servico.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the captured intent is built
        // into the service and handleIntent is called directly to perform the registration.
        Robolectric.buildIntentService(RegistrationIntentService.class, servico).create().handleIntent();

        // optString yields an empty string while the field is missing, so this waits until the
        // token upload has reached loja.dados.
        aguardar(() -> !"".equals(tokenDoCliente(1)));
        // The same token request is repeated to get the expected value for comparison with what
        // the client record holds.
        assertEquals(InstanceID.getInstance(app).getToken(GcmKey.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null),
                tokenDoCliente(1));
    }

    /**
     * Position id - 1 of clientes must hold client id, which the assertEquals checks; a missing
     * registration_id gives an empty string, and JSON errors become assertion failures.
     */
    private String tokenDoCliente(int id) {
        // The read holds the loja.dados monitor because other code reads and writes the same
        // object under that lock.
        synchronized (loja.dados) {
            try {
                JSONObject cliente = loja.dados.getJSONArray("clientes").getJSONObject(id - 1);
                assertEquals(id, cliente.getInt("id"));
                return cliente.optString("registration_id", "");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Uma mensagem para o cliente logado vira notificacao que abre o acompanhamento; para outro cliente, nada. */
    @Test
    public void mensagemViraNotificacaoDoAcompanhamento() {
        Application app = RuntimeEnvironment.getApplication();
        // The database instance is opened before the user is stored, since no splash screen runs
        // in this test.
        DatabaseHelper.getInstance(app);
        new ControleUsuario().cadastrarUsuario(app, new Usuario(3, "JOAO SOUZA", 1));
        MyGcmListenerService servico = Robolectric.buildService(MyGcmListenerService.class).create().get();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Client 7 is not the logged-in user 3, so no notification may be posted.
        servico.onMessageReceived("loja", mensagem("7"));
        assertEquals(0, shadowOf(notificationManager).size());

        servico.onMessageReceived("loja", mensagem("3"));
        List<Notification> notificacoes = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notificacoes.size());
        // The text joins the order id and message from mensagem: "Pedido: " + "42" + " - " + "Saiu
        // para entrega".
        assertEquals("Pedido: 42 - Saiu para entrega",
                notificacoes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PendingIntent pendingIntent = notificacoes.get(0).contentIntent;
        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        // The pending intent can carry several intents; the last one is the one that opens the
        // target screen.
        Intent abrir = intents[intents.length - 1];
        assertEquals(AcompanharPedidoActionBarActivity.class.getName(), abrir.getComponent().getClassName());
        assertEquals(3, abrir.getExtras().getInt("ID_USUARIO"));
        assertEquals(1, abrir.getExtras().getInt("GCM"));

        AcompanharPedidoActionBarActivity acompanhar =
                Robolectric.buildActivity(AcompanharPedidoActionBarActivity.class, abrir).setup().get();
        // Home on a screen opened from a notification must lead to the splash screen rather than
        // back to an earlier screen.
        shadowOf(acompanhar).clickMenuItem(android.R.id.home);
        seguir(acompanhar, SplashActivity.class);
    }

    /**
     * Builds the data a push message carries: target client id, order 42 and the status text.
     */
    private static Bundle mensagem(String idCliente) {
        Bundle dados = new Bundle();
        dados.putString("idCliente", idCliente);
        dados.putString("idPedido", "42");
        dados.putString("message", "Saiu para entrega");
        return dados;
    }
}
