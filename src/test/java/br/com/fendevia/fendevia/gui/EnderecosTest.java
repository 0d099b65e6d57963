/*
 * Drives the address screens through Robolectric with client 1 stored as logged in. Each test
 * opens the list through abrirEnderecos and acts on the views. It then checks both what the
 * screens show and the JSON records in loja.dados, which every test reads or writes only while
 * holding that object's monitor. Changes to the seed data are placed before or after opening the
 * list on purpose. The list shows whatever the data held when it was loaded, so a change made
 * after opening affects only later server replies.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Endereços da cliente semeada (id 1, logada): cadastro com busca de CEP, lista, edição e exclusão.
 */
public class EnderecosTest extends TesteApp {

    @Test
    public void cadastrarComBuscaDeCep() throws Exception {
        // The list is already loaded here with the seeded addresses, and the add button leads to
        // the register screen.
        MeusEnderecosActionBarActivity lista = abrirEnderecos();
        lista.findViewById(R.id.adicionarEnderecoButton).performClick();
        CadastrarEnderecoActionBarActivity tela = seguir(lista, CadastrarEnderecoActionBarActivity.class);
        Spinner bairros = tela.findViewById(R.id.bairroCadastrarEnderecoSpinner);
        // The neighborhood spinner gets its adapter asynchronously, so counting items before it is
        // set would see nothing.
        aguardar(() -> bairros.getAdapter() != null);
        // The count includes the prompt at position 0, so three selectable neighborhoods remain.
        assertEquals(4, bairros.getCount()); // o bairro não atendido fica fora
        assertEquals("Selecione um bairro.", bairros.getItemAtPosition(0));
        assertEquals("Jardim América", bairros.getItemAtPosition(2));

        // campos em falta barram o cadastro
        View salvar = tela.findViewById(R.id.salvarCadastrarEnderecoButton);
        EditText logradouro = tela.findViewById(R.id.logradouroCadastrarEnderecoEditText);
        EditText numero = tela.findViewById(R.id.numeroCadastrarEndercoEditText);
        EditText telefone = tela.findViewById(R.id.telefoneCadastrarEnderecoEditText);
        // Both field errors appear after a single click, so validation marks every empty field
        // rather than stopping at the first.
        salvar.performClick();
        assertEquals("Informe o logradouro", logradouro.getError().toString());
        assertEquals("Informe o número", numero.getError().toString());
        logradouro.setText("Rua Sete");
        numero.setText("7");
        // With street and number filled but the spinner still on the prompt, the save is refused
        // with a toast instead of a field error.
        salvar.performClick();
        assertEquals("Selecione um bairro.", ShadowToast.getTextOfLatestToast());
        // A four-digit phone is rejected by the phone check even though the other fields now pass.
        telefone.setText("1999");
        salvar.performClick();
        assertEquals("Telefone inválido", telefone.getError().toString());
        // None of the refused saves may start another activity.
        assertNull(shadowOf(tela).getNextStartedActivity());

        // "sei o CEP": botão de busca; CEP de bairro não atendido avisa
        View buscar = tela.findViewById(R.id.buscarCadastrarEnderecoImageButton);
        assertEquals(View.INVISIBLE, buscar.getVisibility());
        tela.findViewById(R.id.seiCepRadioButton).performClick();
        assertEquals(View.VISIBLE, buscar.getVisibility());
        EditText cep = tela.findViewById(R.id.cepCadastrarEnderecoEditText);
        // This CEP belongs to a neighborhood the shop does not serve, so a dialog is expected and
        // the street must stay empty.
        cep.setText("13090900");
        buscar.performClick();
        // The instanceof check waits for the appcompat alert itself, ignoring any other kind of
        // dialog that may be the latest one meanwhile.
        aguardar(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog aviso = ShadowDialog.getLatestDialog();
        // textos flattens every text in the dialog window, so the title and message can be
        // searched together.
        String texto = textos(aviso.getWindow().getDecorView());
        assertTrue(texto, texto.contains(tela.getString(R.string.informacao)));
        assertTrue(texto, texto.contains(tela.getString(R.string.bairro_nao_atendido)));
        assertEquals("", logradouro.getText().toString());
        // The dialog is dismissed so the next lookup runs with no dialog open.
        aviso.dismiss();

        // CEP da tabela preenche a rua e escolhe o bairro
        cep.setText("13010100");
        // The street fill and the spinner selection are both asynchronous, so each is awaited
        // separately before the form is completed.
        buscar.performClick();
        aguardar(() -> logradouro.getText().length() > 0);
        assertEquals("Rua das Flores", logradouro.getText().toString());
        aguardar(() -> bairros.getSelectedItemPosition() == 1);
        numero.setText("45");
        ((EditText) tela.findViewById(R.id.complementoCadastrarEnderecoEditText)).setText("casa 2");
        telefone.setText("19912345678");
        // With every field valid, the save finishes the register screen and returns to the list.
        salvar.performClick();
        aguardar(tela::isFinishing);
        seguir(tela, MeusEnderecosActionBarActivity.class);
        // The new record is the third entry, index 2, with the next id, 3, and it belongs to
        // client 1. Its text is stored in upper case. The CEP "13010100" is stored as "13010-100"
        // and the phone "19912345678" as "(19)91234-5678". Spinner position 1 becomes id_bairro 1.
        synchronized (loja.dados) {
            JSONObject novo = loja.dados.getJSONArray("enderecos").optJSONObject(2);
            assertEquals(3, novo.optInt("id"));
            assertEquals(1, novo.optInt("id_cliente"));
            assertEquals("RUA DAS FLORES|45|CASA 2|13010-100|(19)91234-5678|1", novo.optString("logradouro") + "|"
                    + novo.optString("numero") + "|" + novo.optString("complemento") + "|" + novo.optString("cep")
                    + "|" + novo.optString("telefone") + "|" + novo.optInt("id_bairro"));
        }
    }

    @Test
    public void listarEnderecosDaCliente() throws Exception {
        // Seed address index 1 is stored as deleted, so the flag is cleared before opening the
        // list to get two rows.
        synchronized (loja.dados) {
            loja.dados.getJSONArray("enderecos").getJSONObject(1).put("excluido", false);
        }
        List<View> linhas = linhas(abrirEnderecos().findViewById(R.id.meusEnderecosRecyclerView));
        assertEquals(2, linhas.size());
        // Rows follow the order of the stored array, and the first row carries complement and
        // phone lines.
        assertEquals("RUA DAS FLORES, 120\nCentro\nAPTO 12\n(19)99876-5432\n", textos(linhas.get(0)));
        // sem complemento a linha o esconde
        assertEquals("AVENIDA BRASIL, 500\nJardim América\n\n", textos(linhas.get(1)));
    }

    @Test
    public void editarEndereco() throws Exception {
        MeusEnderecosActionBarActivity lista = abrirEnderecos();
        // The edit icon of the first row opens the edit screen for the address at array index 0.
        linhas(lista.findViewById(R.id.meusEnderecosRecyclerView)).get(0)
                .findViewById(R.id.editarRowMeusEnderecosImageView).performClick();
        EditarEnderecoAppCompatActivity tela = seguir(lista, EditarEnderecoAppCompatActivity.class);
        EditText numero = tela.findViewById(R.id.numeroEditarEndercoEditText);
        Spinner bairros = tela.findViewById(R.id.bairroEditarEnderecoSpinner);
        // Both fields are filled by an asynchronous load, so waiting on both keeps the asserts
        // below from reading an empty form.
        aguardar(() -> numero.getText().length() > 0 && bairros.getSelectedItemPosition() == 1);
        assertEquals("RUA DAS FLORES", texto(tela, R.id.logradouroEditarEnderecoEditText));
        assertEquals("120", numero.getText().toString());
        assertEquals("APTO 12", texto(tela, R.id.complementoEditarEnderecoEditText));
        // The edit form shows the phone as raw digits, while the list shows it formatted.
        assertEquals("19998765432", texto(tela, R.id.telefoneEditarEnderecoEditText));
        assertEquals("13010-100", texto(tela, R.id.cepEditarEnderecoEditText));
        assertEquals("AO LADO DA PADARIA", texto(tela, R.id.pontoReferenciaEditarEnderecoEditText));

        numero.setText("200");
        // Spinner position 3 maps to id_bairro 3, shown as "Vila Nova" in the list below.
        bairros.setSelection(3);
        aguardar(() -> bairros.getSelectedItemPosition() == 3);
        tela.findViewById(R.id.salvarEditarEnderecoButton).performClick();
        aguardar(tela::isFinishing);
        // After saving, a fresh list screen opens and must load again before its rows are read.
        lista = seguir(tela, MeusEnderecosActionBarActivity.class);
        RecyclerView enderecos = lista.findViewById(R.id.meusEnderecosRecyclerView);
        aguardar(() -> enderecos.getAdapter() != null);
        assertEquals("RUA DAS FLORES, 200\nVila Nova\nAPTO 12\n(19)99876-5432\n", textos(linhas(enderecos).get(0)));
        synchronized (loja.dados) {
            JSONObject endereco = loja.dados.getJSONArray("enderecos").getJSONObject(0);
            assertEquals("200", endereco.getString("numero"));
            assertEquals(3, endereco.getInt("id_bairro"));
        }
    }

    @Test
    public void editarSemRespostaDoWebservice() throws Exception {
        MeusEnderecosActionBarActivity lista = abrirEnderecos();
        // The server stops only after the list has loaded, so only the edit screen's load fails.
        loja.parar();
        linhas(lista.findViewById(R.id.meusEnderecosRecyclerView)).get(0)
                .findViewById(R.id.editarRowMeusEnderecosImageView).performClick();
        EditarEnderecoAppCompatActivity tela = seguir(lista, EditarEnderecoAppCompatActivity.class);
        // o endereço não carrega: aviso e volta à lista, sem formulário vazio para salvar
        aguardar(tela::isFinishing);
        assertEquals("Não foi possível carregar o endereço", ShadowToast.getTextOfLatestToast());
        // On a failed load the edit screen starts the list activity again, besides finishing
        // itself.
        assertEquals(MeusEnderecosActionBarActivity.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void excluirEndereco() throws Exception {
        // The flag is cleared before opening so both rows appear. It is set again afterwards, so
        // the server refuses the deletion of a row that is still on screen.
        synchronized (loja.dados) {
            loja.dados.getJSONArray("enderecos").getJSONObject(1).put("excluido", false);
        }
        RecyclerView enderecos = abrirEnderecos().findViewById(R.id.meusEnderecosRecyclerView);
        // o servidor recusa (endereço já excluído noutro aparelho): aviso e a linha fica
        synchronized (loja.dados) {
            loja.dados.getJSONArray("enderecos").getJSONObject(1).put("excluido", true);
        }
        // Deleting the second row is refused, so the toast appears and both rows remain.
        excluir(linhas(enderecos).get(1));
        aguardar(() -> "Endereço não encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, linhas(enderecos).size());

        excluir(linhas(enderecos).get(0));
        // A successful deletion drops the adapter to one item. The stored record stays at index 0
        // with excluido set, rather than being removed from the array.
        aguardar(() -> enderecos.getAdapter().getItemCount() == 1);
        assertTrue(textos(linhas(enderecos).get(0)).startsWith("AVENIDA BRASIL"));
        synchronized (loja.dados) {
            assertTrue(loja.dados.getJSONArray("enderecos").getJSONObject(0).getBoolean("excluido"));
        }
    }

    /** Cliente 1 guardada como logada, app aberto e "Meus endereços" escolhido no menu lateral. */
    private static MeusEnderecosActionBarActivity abrirEnderecos() {
        // Logging in first makes the side menu open the screen directly instead of asking for a
        // login.
        logarCliente();
        PrincipalActionBarActivity principal = abrirApp();
        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        // Menu position 1 is the addresses item; a real row view is built with getView and passed
        // as the clicked view.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        MeusEnderecosActionBarActivity lista = seguir(principal, MeusEnderecosActionBarActivity.class);
        RecyclerView enderecos = lista.findViewById(R.id.meusEnderecosRecyclerView);
        // Returning only after the adapter is set lets callers read rows right away.
        aguardar(() -> enderecos.getAdapter() != null);
        return lista;
    }

    private static void excluir(View linha) {
        // The confirmation dialog must be the latest alert shown, so this must run right after the
        // delete icon is clicked.
        linha.findViewById(R.id.deletarRowMeusEnderecosImageView).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String texto(EditarEnderecoAppCompatActivity tela, int id) {
        // The cast to TextView also covers the EditText fields of the edit form.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
