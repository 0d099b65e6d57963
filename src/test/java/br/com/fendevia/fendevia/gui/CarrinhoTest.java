/*
 * Covers the cart screen: adding a product from the catalogue as a visitor and logging in to send
 * it, editing quantity and note, deleting items with their compositions, row reuse in a scrolled
 * list, the visitor sign-up route, emptying the cart and clearing it from the menu. Most tests
 * fill the stored cart directly with encherCarrinho, open it through the main screen's menu with
 * abrirCarrinho, then check both the rows shown and what ControleItemPedido reads back. Money is
 * formatted with the default locale, so expected strings are built with the same formatters.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;
import br.com.fendevia.fendevia.persistencia.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Carrinho: lista, edição de quantidade e observação, exclusão, limpeza e envio do pedido. */
public class CarrinhoTest extends TesteApp {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared controller used to seed the stored cart and to check what the screen saved.
     */
    private final ControleItemPedido carrinho = new ControleItemPedido();

    private static String moeda(double valor) {
        // Default-locale currency format, matching the text the rows display.
        return NumberFormat.getCurrencyInstance().format(valor);
    }

    private static void conferirSubtotal(CarrinhoActionBarActivity tela, double valor) {
        String texto = ((TextView) tela.findViewById(R.id.subtotalCarrinhoTextView)).getText().toString();
        // Only the end of the subtotal text is compared, with two decimals and grouping, so the
        // label and currency prefix do not matter.
        assertTrue(texto, texto.endsWith(new DecimalFormat("#,##0.00").format(valor)));
    }

    private static void clicar(View botao) {
        botao.performClick();
        // Idling the main looper runs the work posted by the click before the test inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> itens(CarrinhoActionBarActivity tela) {
        return linhas(tela.findViewById(R.id.itensCarrinhoRecyclerView));
    }

    /** Os itens como ProdutoDetalheActionBarActivity.InserirProduto os grava. */
    private void encherCarrinho(boolean comXBurger) {
        // The items are written straight to the database, so it is opened first.
        DatabaseHelper.getInstance(app);
        // One pão de queijo at 6.50 with 0.50 packaging; each call adds another such row.
        ItemPedido pao = new ItemPedido(4, "Pão de queijo", 6.5, 6.5, 1, "", 3);
        pao.setComposicaoProduto("");
        pao.setImpressoraId(1);
        pao.setConsumidor("");
        pao.setEmbalagem(0.5);
        carrinho.inserirItemPedido(app, pao);
        if (comXBurger) {
            ItemPedido burger = new ItemPedido(1, "X-Burger", 22.0, 22.0, 1, "", 1);
            // The burger's extras are stored twice: as text on the item and as ComposicaoProduto
            // records linked below.
            burger.setComposicaoProduto("[Bacon // 4.0, Ao ponto // 0.0]");
            burger.setComposto(1);
            burger.setImpressoraId(1);
            burger.setConsumidor("");
            // The returned id links the compositions inserted below to this item.
            long id = carrinho.inserirItemPedido(app, burger);
            ComposicaoProduto bacon = new ComposicaoProduto(101, "Bacon", 0, 10);
            ComposicaoProduto aoPonto = new ComposicaoProduto(112, "Ao ponto", 0, 11);
            bacon.setQuantidade(1);
            aoPonto.setQuantidade(1);
            carrinho.inserirComposicaoProdutoItemPedido(app, id, Arrays.asList(bacon, aoPonto));
        }
    }

    private static CarrinhoActionBarActivity abrirCarrinho() {
        PrincipalActionBarActivity principal = abrirApp();
        // Each call goes through the main screen's cart menu item, so a new cart screen reads the
        // stored items as they are now.
        shadowOf(principal).clickMenuItem(R.id.carrinho);
        return seguir(principal, CarrinhoActionBarActivity.class);
    }

    @Test
    public void produtoVaiAoCarrinhoEVisitanteEntraParaEnviar() {
        PrincipalActionBarActivity principal = abrirApp();
        RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        aguardar(() -> categorias.getAdapter() != null);
        linhas(categorias).get(2).performClick(); // Salgados
        ProdutosActionBarActivity produtos = seguir(principal, ProdutosActionBarActivity.class);
        RecyclerView lista = produtos.findViewById(R.id.produtosRecyclerView);
        aguardar(() -> lista.getAdapter() != null);
        linhas(lista).get(0).performClick(); // Pão de queijo
        ProdutoDetalheActionBarActivity detalhe = seguir(produtos, ProdutoDetalheActionBarActivity.class);
        // One tap on the add button takes the quantity from 1 to 2, giving the "2 x" row and the
        // 13.00 subtotal checked below.
        detalhe.findViewById(R.id.adicionarQuantidadeProdutoDetalheButton).performClick();
        detalhe.findViewById(R.id.confirmarProdutoDetalheButton).performClick();
        // The toast is read only once the product screen has started its next screen.
        aguardar(() -> shadowOf(detalhe).peekNextStartedActivity() != null);
        assertEquals("Produto adicionado ao carrinho", ShadowToast.getTextOfLatestToast());
        produtos = seguir(detalhe, ProdutosActionBarActivity.class);
        shadowOf(produtos).clickMenuItem(R.id.carrinho_tela_produtos);
        CarrinhoActionBarActivity tela = seguir(produtos, CarrinhoActionBarActivity.class);

        List<View> itens = itens(tela);
        assertEquals(1, itens.size());
        assertEquals("Pão de queijo\n2 x " + moeda(6.5) + "\n", textos(itens.get(0)));
        conferirSubtotal(tela, 13);

        // Visitante: entrar ou cadastrar-se; entra e volta ao carrinho
        tela.findViewById(R.id.enviarPedidoCarrinhoButton).performClick();
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        // A visitor sending the cart gets a login prompt instead of the delivery screen.
        assertEquals("Faça o login", shadowOf(alerta).getTitle().toString());
        clicar(alerta.getButton(AlertDialog.BUTTON_POSITIVE));
        LoginActionBarActivity login = seguir(tela, LoginActionBarActivity.class);
        // TELA set to CARRINHO tells the login screen to return to the cart after logging in.
        assertEquals("CARRINHO", login.getIntent().getStringExtra("TELA"));
        ((EditText) login.findViewById(R.id.loginLoginEditText)).setText("maria@exemplo.com.br");
        ((EditText) login.findViewById(R.id.senhaLoginEditText)).setText("123456");
        login.findViewById(R.id.entrarLoginButton).performClick();
        aguardar(() -> shadowOf(login).peekNextStartedActivity() != null);
        tela = seguir(login, CarrinhoActionBarActivity.class);

        tela.findViewById(R.id.enviarPedidoCarrinhoButton).performClick();
        FormaDeEntregaActionBarActivity entrega = seguir(tela, FormaDeEntregaActionBarActivity.class);
        assertEquals(1, entrega.getIntent().getIntExtra("ID_USUARIO", 0));
        // The delivery screen receives client id 1 and the subtotal 2 x 6.50 = 13.00.
        assertEquals(13.0, entrega.getIntent().getDoubleExtra("SUBTOTAL", 0), 0.001);
    }

    @Test
    public void editarEExcluirAtualizamLinhasSubtotalEEnvio() {
        // A logged-in client, so sending goes straight to the delivery screen.
        logarCliente();
        encherCarrinho(true);
        CarrinhoActionBarActivity tela = abrirCarrinho();
        List<View> itens = itens(tela);
        assertEquals(2, itens.size());
        assertEquals(
                "X-Burger\n1 x " + moeda(22) + "\n Bacon - " + moeda(4) + "\n Ao ponto - " + moeda(0) + "\n\n",
                textos(itens.get(1)).replaceAll(" +", " "));
        // 28.50 = 6.50 for the pão de queijo + 22.00 for the X-Burger; neither the 0.50 packaging
        // nor the 4.00 bacon shown in the row is added.
        conferirSubtotal(tela, 28.5);

        // Editar: quantidade nunca abaixo de 1, +2, observação
        clicar(itens.get(0).findViewById(R.id.editarRowItemCarrinhoImageView));
        AlertDialog editar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pão de queijo", shadowOf(editar).getTitle().toString());
        TextView quantidade = editar.findViewById(R.id.quantidadeEditarQuantidadeObservacaoTextView);
        editar.findViewById(R.id.diminuirEditarQuantidadeObservacaoButton).performClick();
        // Decreasing from 1 leaves the quantity at 1.
        assertEquals("1", quantidade.getText().toString());
        editar.findViewById(R.id.adicionarEditarQuantidadeObservacaoButton).performClick();
        editar.findViewById(R.id.adicionarEditarQuantidadeObservacaoButton).performClick();
        assertEquals("3", quantidade.getText().toString());
        ((EditText) editar.findViewById(R.id.observacaoEditarQuantidadeObservacaoEditText)).setText(" sem sal ");
        clicar(editar.getButton(AlertDialog.BUTTON_NEGATIVE)); // OK
        aguardar(() -> textos(itens(tela).get(0)).contains("3 x "));
        // 41.50 = 3 x 6.50 + 22.00.
        conferirSubtotal(tela, 41.5);
        ItemPedido pao = carrinho.getListItensPedido(app).get(0);
        assertEquals(3, pao.getQuantidade());
        assertEquals(19.5, pao.getSubtotal(), 0.001);
        // The note typed as " sem sal " is stored trimmed.
        assertEquals("sem sal", pao.getObservacoes());

        // Excluir o X-Burger e suas composições
        clicar(itens(tela).get(1).findViewById(R.id.editarRowItemCarrinhoImageView));
        // The neutral button of the edit dialog deletes the item.
        clicar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(1, itens(tela).size());
        // 19.50 = 3 x 6.50, the only item left.
        conferirSubtotal(tela, 19.5);
        assertEquals(1, carrinho.quantidadeItensCarrinho(app));
        // With no compositions left, the lookup returns null rather than an empty list.
        assertNull(carrinho.getListComposicaoProdutoItemPedido(app));

        tela.findViewById(R.id.enviarPedidoCarrinhoButton).performClick();
        FormaDeEntregaActionBarActivity entrega = seguir(tela, FormaDeEntregaActionBarActivity.class);
        assertEquals(19.5, entrega.getIntent().getDoubleExtra("SUBTOTAL", 0), 0.001);
    }

    /** Carrinho longo rolado: a linha de um item simples, reaproveitada para o lanche, mostra a composição. */
    @Test
    public void linhaReaproveitadaMostraComposicao() {
        // Six pão de queijo rows, plus the X-Burger added on the last round, so the burger is last
        // in the list.
        for (int i = 0; i < 6; i++) {
            encherCarrinho(i == 5);
        }
        RecyclerView lista = abrirCarrinho().findViewById(R.id.itensCarrinhoRecyclerView);
        // A 150-pixel-high list shows only a few rows, so scrolling makes views of earlier rows
        // get reused for later ones.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 150);
        // Scrolls 1000 pixels down in total, in steps of 50.
        for (int i = 0; i < 20; i++) {
            lista.scrollBy(0, 50);
        }
        // The bottom child on screen must be the X-Burger with its composition, not text left over
        // from the reused simple row.
        String ultima = textos(lista.getChildAt(lista.getChildCount() - 1));
        assertTrue(ultima, ultima.startsWith("X-Burger") && ultima.contains("Bacon"));
    }

    @Test
    public void visitanteCadastraSeEUltimoItemExcluidoEsvaziaATela() {
        // Visitor cart with a single item and no login.
        encherCarrinho(false);
        CarrinhoActionBarActivity tela = abrirCarrinho();
        tela.findViewById(R.id.enviarPedidoCarrinhoButton).performClick();
        clicar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL)); // Cadastre-se
        CadastroUsuarioActionBarActivity cadastro = seguir(tela, CadastroUsuarioActionBarActivity.class);
        // The sign-up screen is told to return to the cart.
        assertEquals("CARRINHO", cadastro.getIntent().getStringExtra("TELA"));

        // A new cart screen is opened to delete the only item.
        tela = abrirCarrinho();
        clicar(itens(tela).get(0).findViewById(R.id.editarRowItemCarrinhoImageView));
        clicar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL)); // Excluir
        // Deleting the last item hides the list, the subtotal and the send button.
        assertVazio(tela);
        assertEquals(0, carrinho.quantidadeItensCarrinho(app));

        // Carrinho vazio: nada a mostrar, e limpar não pergunta
        tela = abrirCarrinho();
        assertVazio(tela);
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(tela).clickMenuItem(R.id.limparCarrinho);
        // The same latest dialog before and after the click means clearing an empty cart asked
        // nothing.
        assertTrue(anterior == ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void assertVazio(CarrinhoActionBarActivity tela) {
        for (int id : new int[]{R.id.itensCarrinhoRecyclerView, R.id.subtotalCarrinhoLinearLayout, R.id.enviarPedidoCarrinhoButton}) {
            assertEquals(View.GONE, tela.findViewById(id).getVisibility());
        }
    }

    @Test
    public void limparCarrinhoPerguntaEVoltaAoInicio() {
        encherCarrinho(true);
        CarrinhoActionBarActivity tela = abrirCarrinho();
        shadowOf(tela).clickMenuItem(R.id.limparCarrinho);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tem certeza que deseja limpar o carrinho?", shadowOf(alerta).getMessage().toString());
        clicar(alerta.getButton(AlertDialog.BUTTON_NEGATIVE)); // Não
        // Answering Não keeps both items and starts no screen.
        assertEquals(2, carrinho.quantidadeItensCarrinho(app));
        assertNull(shadowOf(tela).peekNextStartedActivity());

        shadowOf(tela).clickMenuItem(R.id.limparCarrinho);
        clicar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)); // Sim
        // Sim empties both the stored items and their compositions.
        assertEquals(0, carrinho.quantidadeItensCarrinho(app));
        assertNull(carrinho.getListComposicaoProdutoItemPedido(app));
        seguir(tela, PrincipalActionBarActivity.class);
        // After clearing, the main screen is started and the cart screen finishes.
        assertTrue(tela.isFinishing());
    }
}
