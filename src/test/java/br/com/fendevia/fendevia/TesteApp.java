package br.com.fendevia.fendevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.gui.PrincipalActionBarActivity;
import br.com.fendevia.fendevia.gui.SplashActivity;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.persistencia.DatabaseHelper;
import webservice.LojaWebservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base dos testes: o stand-in do webservice num porto livre desta maquina, o app aberto pela SplashActivity
 * e os passos de espera do looper principal (AsyncTask em modo PAUSED).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {

    protected LojaWebservice loja;

    @Before
    public void iniciarLoja() throws Exception {
        loja = LojaWebservice.iniciar();
    }

    @After
    public void pararLoja() {
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).fechar();
        loja.parar();
    }

    /** Roda o looper principal ate a condicao valer (no maximo 20 s). */
    public static void aguardar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("A tela nao chegou ao estado esperado a tempo");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A cliente 1 do stand-in guardada como logada, como o login faz (ControleUsuario). */
    public static void logarCliente() {
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        new ControleUsuario().cadastrarUsuario(RuntimeEnvironment.getApplication(), new Usuario(1, "MARIA SILVA", 1));
    }

    /** A partida do app: SplashActivity abre o banco e a tela principal. */
    public static PrincipalActionBarActivity abrirApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return seguir(splash, PrincipalActionBarActivity.class);
    }

    /** Cria a tela que a activity iniciou por ultimo, conferindo a classe. */
    public static <T extends Activity> T seguir(Activity de, Class<T> para) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertNotNull("Nenhuma tela foi aberta", intent);
        assertEquals(para.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(para, intent).setup().get();
    }

    /** Faz o RecyclerView dispor suas linhas e as devolve. */
    public static List<View> linhas(RecyclerView lista) {
        shadowOf(Looper.getMainLooper()).idle();
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 5000);
        List<View> linhas = new ArrayList<View>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            linhas.add(lista.getChildAt(i));
        }
        return linhas;
    }

    /** Todos os textos visiveis da arvore de views, unidos por quebras de linha. */
    public static String textos(View view) {
        StringBuilder texto = new StringBuilder();
        juntarTextos(view, texto);
        return texto.toString();
    }

    private static void juntarTextos(View view, StringBuilder texto) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texto.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                juntarTextos(((ViewGroup) view).getChildAt(i), texto);
            }
        }
    }
}
