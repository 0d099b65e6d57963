/*
 * Drives the customer sign-up screen in three flows. Sign-up reached from login stores the
 * customer in loja.dados, logs them in and offers to add an address. A loop breaks one field at a
 * time and checks that only that field shows its error and nothing is sent. Sign-up reached from
 * the cart refuses a repeated e-mail and, for a new one, returns to the cart on Cancel. All
 * helpers share the CAMPOS order, so every value array passed to cadastrar must follow it.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.persistencia.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Cadastro de cliente: validação dos campos, e-mail repetido e conta nova já logada. */
public class CadastroUsuarioTest extends TesteApp {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The order here fixes the order of the values given to cadastrar and of the parallel arrays
     * in cadaCampoInvalidoImpedeOEnvio.
     */
    private static final int[] CAMPOS = {R.id.nomeUsuarioCadastroEditText, R.id.telefoneUsuarioCadastroEditText,
            R.id.emailUsuarioCadastroEditText, R.id.senhaUsuarioCadastroEditText, R.id.cpfUsuarioCadastroEditText};

    /** A tela de cadastro aberta com TELA, sobre o banco que a SplashActivity abre. */
    private CadastroUsuarioActionBarActivity abrirCadastro(String origem) {
        // The screen is built directly, without the app's start, so the database is opened here
        // first.
        DatabaseHelper.getInstance(app);
        Bundle extras = new Bundle();
        extras.putString("TELA", origem);
        // setup runs the lifecycle through to resumed, so the screen is ready for clicks when
        // returned.
        return Robolectric.buildActivity(CadastroUsuarioActionBarActivity.class,
                new Intent(app, CadastroUsuarioActionBarActivity.class).putExtras(extras)).setup().get();
    }

    private static EditText campo(CadastroUsuarioActionBarActivity tela, int id) {
        return tela.findViewById(id);
    }

    /** Preenche os campos na ordem de CAMPOS, marca os termos e toca em Cadastrar. */
    private static void cadastrar(CadastroUsuarioActionBarActivity tela, boolean termos, String... valores) {
        for (int i = 0; i < CAMPOS.length; i++) {
            campo(tela, CAMPOS[i]).setText(valores[i]);
            // Errors left from an earlier round are cleared so the checks only see errors raised
            // by this click.
            campo(tela, CAMPOS[i]).setError(null);
        }
        ((CheckBox) tela.findViewById(R.id.aceitarTermosUsuarioCadastroCheckBox)).setChecked(termos);
        // After the reset, getTextOfLatestToast reports only a toast shown by this click.
        ShadowToast.reset();
        tela.findViewById(R.id.cadastrarUsuarioButton).performClick();
    }

    private static AlertDialog aguardarOferta() {
        // The offer is recognised by its title, so an older dialog with another title does not end
        // the wait.
        aguardar(() -> "Cadastrar endereço".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Asserting that clientes has exactly id entries also proves no other client was created;
     * cliente(1) alone asserts that nothing was added.
     */
    private JSONObject cliente(int id) throws Exception {
        synchronized (loja.dados) {
            JSONArray clientes = loja.dados.getJSONArray("clientes");
            assertEquals(id, clientes.length());
            return clientes.getJSONObject(id - 1);
        }
    }

    private static void clicar(View botao) {
        botao.performClick();
        // Idling the main looper runs the work posted by the dialog button before the test looks
        // for the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cadastroPeloLoginJaEntraEOfereceEndereco() throws Exception {
        PrincipalActionBarActivity principal = abrirApp();
        principal.findViewById(R.id.footerNavigationDrawerTextView).performClick();
        LoginActionBarActivity login = seguir(principal, LoginActionBarActivity.class);
        login.findViewById(R.id.cadastrarUsuarioLoginButton).performClick();
        CadastroUsuarioActionBarActivity tela = seguir(login, CadastroUsuarioActionBarActivity.class);

        // The name is typed in lower case and phone and CPF as bare digits; the asserts below show
        // the name stored upper-cased and both numbers formatted.
        cadastrar(tela, true, "joana souza", "19987654321", "joana@exemplo.com.br", "segredo", "52998224725");
        // The CPF mask has already formatted the field: 52998224725 shows as 529.982.247-25.
        assertEquals("529.982.247-25", campo(tela, R.id.cpfUsuarioCadastroEditText).getText().toString());
        AlertDialog alerta = aguardarOferta();
        // The new client is the second entry, after the existing client 1.
        JSONObject joana = cliente(2);
        assertEquals("JOANA SOUZA", joana.getString("nome"));
        assertEquals("(19)98765-4321", joana.getString("telefone"));
        assertEquals("529.982.247-25", joana.getString("cpf"));
        assertEquals("segredo", joana.getString("senha"));
        Usuario usuario = new ControleUsuario().getUsuarioLogado(app);
        assertEquals(2, usuario.getId());
        assertEquals("JOANA SOUZA", usuario.getNome());

        // The positive button of the offer opens the address screen for the new user.
        clicar(alerta.getButton(AlertDialog.BUTTON_POSITIVE));
        CadastrarEnderecoActionBarActivity endereco = seguir(tela, CadastrarEnderecoActionBarActivity.class);
        assertEquals(2, endereco.getIntent().getIntExtra("ID_USUARIO", 0));
        assertEquals("JOANA SOUZA", endereco.getIntent().getStringExtra("NOME_USUARIO"));
    }

    @Test
    public void cadaCampoInvalidoImpedeOEnvio() throws Exception {
        CadastroUsuarioActionBarActivity tela = abrirCadastro("");
        String[] validos = {"Joana", "1933334444", "joana@exemplo.com.br", "segredo", "52998224725"};
        // Each value breaks one rule: empty name, 9-digit phone, e-mail without domain, empty
        // password, and a CPF whose last check digit differs from the valid one.
        String[] invalidos = {"", "193333444", "joana@", "", "52998224724"};
        String[] erros = {"Informe o nome", "Telefone inválido", "Informe um e-mail válido", "Informe uma senha", "CPF inválido"};
        for (int i = 0; i < CAMPOS.length; i++) {
            // A fresh copy of the valid values with only field i replaced, so exactly one field is
            // wrong per round.
            String[] valores = validos.clone();
            valores[i] = invalidos[i];
            cadastrar(tela, true, valores);
            for (int j = 0; j < CAMPOS.length; j++) {
                CharSequence erro = campo(tela, CAMPOS[j]).getError();
                // Only field i may carry an error and it must equal erros[i]; every other field
                // must have none, and the field's value labels a failure.
                assertEquals(valores[j], i == j ? erros[i] : null, erro == null ? null : erro.toString());
            }
            assertEquals("Preencha corretamente o cadastro", ShadowToast.getTextOfLatestToast());
            // A rejected submission must not reach the address offer dialog.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // As máscaras guardam só dígitos: 11 no telefone, CPF formatado
        campo(tela, R.id.telefoneUsuarioCadastroEditText).setText("(19) 98765-43210");
        // Extra characters are dropped and the digits cut at eleven: "(19) 98765-43210" keeps
        // 19987654321.
        assertEquals("19987654321", campo(tela, R.id.telefoneUsuarioCadastroEditText).getText().toString());
        campo(tela, R.id.cpfUsuarioCadastroEditText).setText("5299822472599");
        // Thirteen digits are cut to eleven and formatted as a CPF.
        assertEquals("529.982.247-25", campo(tela, R.id.cpfUsuarioCadastroEditText).getText().toString());

        cadastrar(tela, false, validos);
        assertEquals("Termos e condições de uso não foram aceitos", ShadowToast.getTextOfLatestToast());
        aguardar(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // cliente(1) asserts clientes still has a single entry, so the unchecked terms stopped the
        // sign-up.
        cliente(1);
    }

    @Test
    public void emailRepetidoRecusadoENovoVoltaAoCarrinho() throws Exception {
        CadastroUsuarioActionBarActivity tela = abrirCadastro("CARRINHO");

        cadastrar(tela, true, "Joana", "1933334444", "maria@exemplo.com.br", "segredo", "52998224725");
        aguardar(() -> "Este e-mail já está cadastrado".equals(ShadowToast.getTextOfLatestToast()));
        cliente(1);
        // Zero means the refused attempt logged nobody in.
        assertEquals(0, new ControleUsuario().existeUsuarioLogado(app));

        cadastrar(tela, true, "Joana", "1933334444", "joana@exemplo.com.br", "segredo", "52998224725");
        AlertDialog alerta = aguardarOferta();
        // A 10-digit landline, 1933334444, is stored as (19)3333-4444.
        assertEquals("(19)3333-4444", cliente(2).getString("telefone"));
        clicar(alerta.getButton(AlertDialog.BUTTON_NEGATIVE)); // Cancelar
        // Because the screen was opened with TELA set to CARRINHO, declining the offer returns to
        // the cart with the new user's id 2.
        CarrinhoActionBarActivity carrinho = seguir(tela, CarrinhoActionBarActivity.class);
        assertEquals(2, carrinho.getIntent().getIntExtra("ID_USUARIO", 0));
    }
}
