/*
 * Drives the product detail screen, reached from the main screen through the category and product
 * lists. It checks the composition dialogs (extras, cooking point and pizza flavours), the
 * observation dialog, the quantity buttons, and the values shown and stored in the cart. Every
 * test starts with abrirProduto, which waits until the expected number of composition rows exists;
 * composicao, abrir and sabor then reach rows and dialogs by index. confirmar clears earlier
 * toasts before pressing confirm, so it waits only for the new message. limitarAdicionais changes
 * the free-extra limits in the shared store JSON while holding its lock, and each test that uses
 * it calls it before abrirProduto.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ProdutoDetalheTest extends TesteApp {

    /**
     * Context passed to the cart controller when reading stored items and compositions.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Grouped pattern with two decimals, using the default locale's symbols, for the unit and
     * total values; 44.0 is formatted the same way the screen formats it.
     */
    private final NumberFormat valor = new DecimalFormat("#,##0.00");
    /**
     * Default-locale currency format for composition values, so the assertions follow whatever
     * locale the run uses.
     */
    private final NumberFormat moeda = NumberFormat.getCurrencyInstance();

    @Test
    public void lancheComAdicionaisEObservacaoVaiParaOCarrinho() {
        // First category, first product, with two composition rows: extras, then cooking point.
        ProdutoDetalheActionBarActivity detalhe = abrirProduto(0, 0, 2);
        assertEquals("Pão, hambúrguer de 150g, queijo e molho da casa", texto(detalhe, R.id.descricaoProdutoDetalheTextView));
        // The unit price is shown as "R$ " followed by the two-decimal pattern.
        assertEquals("R$ " + valor.format(18.0), texto(detalhe, R.id.valorProdutoDetalheTextView));
        ImageView imagem = detalhe.findViewById(R.id.imagemProdutoDetalheImageView);
        // The image is checked only after the progress bar is gone; it is then not the ic_produto
        // placeholder, so a loaded image replaced it.
        aguardar(() -> detalhe.findViewById(R.id.loadingProdutoDetalheProgressBar).getVisibility() == View.GONE);
        assertNotEquals(R.drawable.ic_produto, shadowOf(imagem.getDrawable()).getCreatedFromResId());

        // The plus button raises the quantity to 2, so the total becomes 2 × 18.00 = 36.00.
        detalhe.findViewById(R.id.adicionarQuantidadeProdutoDetalheButton).performClick();
        assertEquals("2", texto(detalhe, R.id.quantidadeRowComposicaoTextView));
        assertEquals(valor.format(36.0), texto(detalhe, R.id.valorTotalDetalheTextView));

        // Adicionais: um bacon (+4,00)
        View adicionais = composicao(detalhe, 0);
        // abrir clicks the composition row and returns the dialog that click showed.
        Dialog dialogo = abrir(adicionais);
        // Row 0 of the extras dialog is Bacon; one plus press and then apply leaves a single bacon
        // chosen.
        linhas(dialogo.findViewById(R.id.composicaoProdutoRecyclerView)).get(0).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick();
        dialogo.findViewById(R.id.aplicarComposicaoProdutoButton).performClick();
        assertEquals("[Bacon]", texto(adicionais, R.id.composicaoCheckBox));
        assertEquals(moeda.format(4.0), texto(adicionais, R.id.valorComposicaoTextView));
        // 44.00 = 2 × (18.00 + 4.00): the price of the extras is charged per unit of the product.
        assertEquals(valor.format(44.0), texto(detalhe, R.id.valorTotalDetalheTextView));

        // Confirming before a cooking point is chosen is refused with this toast, so the point is
        // required.
        confirmar(detalhe, "Ponto da carne não foi escolhido.");
        View ponto = composicao(detalhe, 1);
        dialogo = abrir(ponto);
        // Row 1 of the cooking-point dialog is "Ao ponto", with a value of 0.00.
        linhas(dialogo.findViewById(R.id.composicaoProdutoRecyclerView)).get(1).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick();
        dialogo.findViewById(R.id.aplicarComposicaoProdutoButton).performClick();
        assertEquals("[Ao ponto]", texto(ponto, R.id.composicaoCheckBox));

        detalhe.findViewById(R.id.observacaoProdutoDetalheButton).performClick();
        AlertDialog observacao = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) observacao.findViewById(R.id.observacaoLivreEditText)).setText(" sem cebola ");
        // The positive button saves the typed observation; idling the main looper lets the
        // dialog's handlers finish before the next click.
        observacao.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm succeeds now, and seguir checks that the screen goes back to the product
        // list.
        confirmar(detalhe, "Produto adicionado ao carrinho");
        seguir(detalhe, ProdutosActionBarActivity.class);
        List<ItemPedido> itens = new ControleItemPedido().getListItensPedido(app);
        // A single cart row holds quantity 2, unit value 22.0 (18.0 + 4.0) and subtotal 44.0, with
        // the observation stored trimmed and upper-cased (" sem cebola " becomes "SEM CEBOLA") and
        // both compositions with their values.
        assertEquals(1, itens.size());
        ItemPedido item = itens.get(0);
        assertEquals("X-Burger 2 x 22.0 = 44.0 SEM CEBOLA [Bacon // 4.0, Ao ponto // 0.0]", item.getNome() + " " + item.getQuantidade()
                + " x " + item.getValorUnit() + " = " + item.getSubtotal() + " " + item.getObservacoes() + " " + item.getComposicaoProduto());
        // Stored composition ids in order: bacon 101, then ao ponto 112.
        assertEquals("[101, 112]", composicoesGuardadas().toString());
    }

    /** Adicionais com o primeiro grátis (limite 1) e preços diferentes: sem o grátis, o outro passa a ser o grátis. */
    @Test
    public void tirarOAdicionalGratisZeraOOutro() throws JSONException {
        // One free extra in total and at most one free unit per extra. Trace: Ovo 0.00 (free) plus
        // Cheddar 3.00 makes 3.00; removing Ovo makes Cheddar the free one, so the extras total
        // 0.00.
        limitarAdicionais(1, 1);
        ProdutoDetalheActionBarActivity detalhe = abrirProduto(0, 0, 2);
        View adicionais = composicao(detalhe, 0);
        Dialog dialogo = abrir(adicionais);
        List<View> itens = linhas(dialogo.findViewById(R.id.composicaoProdutoRecyclerView));
        itens.get(2).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick(); // Ovo (2,00): grátis
        itens.get(1).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick(); // Cheddar: 3,00
        itens.get(2).findViewById(R.id.menosRowQuantidadeComposicaoButton).performClick();
        dialogo.findViewById(R.id.aplicarComposicaoProdutoButton).performClick();
        assertEquals("[Cheddar]", texto(adicionais, R.id.composicaoCheckBox));
        // The extras show 0.00, so the total stays at the base 18.00 for quantity 1.
        assertEquals(moeda.format(0.0), texto(adicionais, R.id.valorComposicaoTextView));
        assertEquals(valor.format(18.0), texto(detalhe, R.id.valorTotalDetalheTextView));

        View ponto = composicao(detalhe, 1);
        dialogo = abrir(ponto);
        linhas(dialogo.findViewById(R.id.composicaoProdutoRecyclerView)).get(1).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick();
        dialogo.findViewById(R.id.aplicarComposicaoProdutoButton).performClick();
        confirmar(detalhe, "Produto adicionado ao carrinho");
        // The stored subtotal matches the 18.0 shown on screen.
        assertEquals(18.0, new ControleItemPedido().getListItensPedido(app).get(0).getSubtotal(), 0.001);
        ComposicaoProduto cheddar = new ControleItemPedido().getListComposicaoProdutoItemPedido(app).get(0);
        // Cheddar is stored with id 102 and value 0.0, because it was the free one when the item
        // was added.
        assertEquals("102 0.0", cheddar.getId() + " " + cheddar.getValor());
    }

    /** Três adicionais grátis, só um de cada: tirar o cheddar grátis não tira o preço do segundo bacon. */
    @Test
    public void tirarUmGratisMantemOAcimaDoLimiteDoItem() throws JSONException {
        // Up to three free extras but one free unit per extra. Trace: bacon 0.00, a second bacon
        // 4.00, cheddar 0.00; removing cheddar leaves the second bacon at 4.00, because the
        // per-item limit still charges it, so the total is 18.00 + 4.00 = 22.00.
        limitarAdicionais(3, 1);
        ProdutoDetalheActionBarActivity detalhe = abrirProduto(0, 0, 2);
        View adicionais = composicao(detalhe, 0);
        Dialog dialogo = abrir(adicionais);
        List<View> itens = linhas(dialogo.findViewById(R.id.composicaoProdutoRecyclerView));
        itens.get(0).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick(); // Bacon: grátis
        itens.get(0).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick(); // o segundo: 4,00
        itens.get(1).findViewById(R.id.maisRowQuantidadeComposicaoButton).performClick(); // Cheddar: grátis
        itens.get(1).findViewById(R.id.menosRowQuantidadeComposicaoButton).performClick();
        dialogo.findViewById(R.id.aplicarComposicaoProdutoButton).performClick();
        assertEquals(moeda.format(4.0), texto(adicionais, R.id.valorComposicaoTextView));
        assertEquals(valor.format(22.0), texto(detalhe, R.id.valorTotalDetalheTextView));
    }

    /**
     * Sets both limits on every product whose categorias_id is 10 and leaves other products
     * unchanged; if none match, nothing changes. The lock is the same one the other tests take
     * before changing loja.dados.
     */
    private void limitarAdicionais(int qtdMaxima, int limiteProduto) throws JSONException {
        synchronized (loja.dados) {
            JSONArray produtos = loja.dados.getJSONArray("produtos");
            for (int i = 0; i < produtos.length(); i++) {
                if (produtos.getJSONObject(i).getInt("categorias_id") == 10) {
                    produtos.getJSONObject(i).put("qtd_maxima", qtdMaxima).put("limite_produto", limiteProduto);
                }
            }
        }
    }

    @Test
    public void pizzaAteDoisSabores() {
        // Second category, first product: a pizza with a single composition row, for flavours.
        ProdutoDetalheActionBarActivity detalhe = abrirProduto(1, 0, 1);
        View sabores = composicao(detalhe, 0);
        Dialog dialogo = abrir(sabores);
        // The title shows the maximum number of flavours, 2.
        assertEquals("Selecione até 2 sabores", ((TextView) dialogo.findViewById(R.id.tituloSaborPizzaTextView)).getText().toString());
        // Quatro queijos suspenso: o aviso, e nem a caixa nem a descrição o marcam
        sabor(dialogo, 3).performClick();
        // The flavour at index 3 is suspended; clicking it shows a plain dialog, whose text is
        // read from android.R.id.message in its window.
        assertEquals("Este produto no momento não está disponível.", texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertFalse(sabor(dialogo, 3).isChecked());
        // Clicking the description of the suspended row also leaves the box unchecked.
        linhas(dialogo.findViewById(R.id.saborPizzaRecyclerView)).get(3).findViewById(R.id.descricaoRowSaborPizzaTextView).performClick();
        assertFalse(sabor(dialogo, 3).isChecked());
        sabor(dialogo, 0).performClick(); // Mussarela 8,00
        dialogo.findViewById(R.id.aplicarSaborPizzaButton).performClick();
        // Um sabor só vale pela pizza inteira (limite 2 x 8,00)
        assertEquals("[Mussarela]", texto(sabores, R.id.composicaoCheckBox));
        // A single flavour counts for the whole pizza: 2 × 8.00 = 16.00.
        assertEquals(moeda.format(16.0), texto(sabores, R.id.valorComposicaoTextView));
        assertEquals(valor.format(36.0), texto(detalhe, R.id.valorTotalDetalheTextView));

        dialogo = abrir(sabores);
        // Checking Calabresa reaches the limit of 2, so the next flavour is refused with a toast
        // and Portuguesa stays out.
        sabor(dialogo, 1).performClick(); // Calabresa 10,00
        sabor(dialogo, 2).performClick(); // Portuguesa: passa do limite
        assertEquals("Já foi selecionado um sabor", ShadowToast.getTextOfLatestToast());
        dialogo.findViewById(R.id.aplicarSaborPizzaButton).performClick();
        assertEquals("[Mussarela, Calabresa]", texto(sabores, R.id.composicaoCheckBox));
        // Two flavours: 8.00 + 10.00 = 18.00, so the total rises from 36.00 to 38.00.
        assertEquals(moeda.format(18.0), texto(sabores, R.id.valorComposicaoTextView));
        assertEquals(valor.format(38.0), texto(detalhe, R.id.valorTotalDetalheTextView));

        confirmar(detalhe, "Produto adicionado ao carrinho");
        assertEquals(38.0, new ControleItemPedido().getListItensPedido(app).get(0).getSubtotal(), 0.001);
        // Mussarela and Calabresa are stored with ids 121 and 122.
        assertEquals("[121, 122]", composicoesGuardadas().toString());
    }

    @Test
    public void produtoSimplesSemImagemNemObservacao() {
        ProdutoDetalheActionBarActivity detalhe = abrirProduto(3, 1, 0); // Suco de laranja, sem imagem
        // A product with no compositions hides the whole composition container.
        assertEquals(View.GONE, detalhe.findViewById(R.id.conteinerComposicoesProdutoDetalheLinearLayout).getVisibility());
        aguardar(() -> detalhe.findViewById(R.id.loadingProdutoDetalheProgressBar).getVisibility() == View.GONE);
        ImageView imagem = detalhe.findViewById(R.id.imagemProdutoDetalheImageView);
        // With no image, the drawable stays the ic_produto placeholder once loading ends.
        assertEquals(R.drawable.ic_produto, shadowOf(imagem.getDrawable()).getCreatedFromResId());

        // Subtracting at quantity 1 keeps it at 1, so the total stays at the unit price 8.00.
        detalhe.findViewById(R.id.subtrairQuantidadeProdutoDetalheButton).performClick();
        assertEquals("1", texto(detalhe, R.id.quantidadeRowComposicaoTextView));
        assertEquals(valor.format(8.0), texto(detalhe, R.id.valorTotalDetalheTextView));

        detalhe.findViewById(R.id.observacaoProdutoDetalheButton).performClick();
        // When the product does not allow an observation, the button shows this message instead of
        // an input dialog.
        assertEquals("Este produto não permite observação.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Principal -> categoria -> produto; espera as linhas de composição que o produto tiver. */
    private static ProdutoDetalheActionBarActivity abrirProduto(int categoria, int produto, int composicoes) {
        PrincipalActionBarActivity principal = abrirApp();
        RecyclerView categorias = principal.findViewById(R.id.categoriasRecyclerView);
        // The category adapter must exist before its rows are read by position.
        aguardar(() -> categorias.getAdapter() != null);
        linhas(categorias).get(categoria).performClick();
        // seguir returns the activity the main screen started, which should be the product list.
        ProdutosActionBarActivity produtos = seguir(principal, ProdutosActionBarActivity.class);
        RecyclerView lista = produtos.findViewById(R.id.produtosRecyclerView);
        aguardar(() -> lista.getAdapter() != null);
        linhas(lista).get(produto).performClick();
        ProdutoDetalheActionBarActivity detalhe = seguir(produtos, ProdutoDetalheActionBarActivity.class);
        LinearLayout conteiner = detalhe.findViewById(R.id.conteinerComposicoesProdutoDetalheLinearLayout);
        // Waits until exactly `composicoes` rows are in the container; when that is 0 the wait
        // passes as soon as the container is empty.
        aguardar(() -> conteiner.getChildCount() == composicoes);
        return detalhe;
    }

    private static View composicao(ProdutoDetalheActionBarActivity detalhe, int i) {
        // getChildAt returns null when i is past the last row.
        return ((LinearLayout) detalhe.findViewById(R.id.conteinerComposicoesProdutoDetalheLinearLayout)).getChildAt(i);
    }

    private static Dialog abrir(View linha) {
        linha.performClick();
        // getLatestDialog is the last dialog shown, and the assertion fails if the click opened
        // none.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertNotNull(dialogo);
        return dialogo;
    }

    private static CheckBox sabor(Dialog dialogo, int i) {
        // Checkbox of the i-th row in the flavour list of the given dialog.
        return linhas(dialogo.findViewById(R.id.saborPizzaRecyclerView)).get(i).findViewById(R.id.itemRowSaborPizzaCheckBox);
    }

    private static void confirmar(ProdutoDetalheActionBarActivity detalhe, String aviso) {
        // Clearing toasts keeps an earlier message, such as the cooking-point warning, from
        // meeting the wait below.
        ShadowToast.reset();
        detalhe.findViewById(R.id.confirmarProdutoDetalheButton).performClick();
        // Waits until the latest toast is exactly the expected text.
        aguardar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<Long> composicoesGuardadas() {
        List<Long> ids = new ArrayList<Long>();
        // Ids are collected in the order the controller returns the stored compositions.
        for (ComposicaoProduto c : new ControleItemPedido().getListComposicaoProdutoItemPedido(app)) {
            ids.add(c.getId());
        }
        return ids;
    }

    /**
     * Reads text under any root view, such as a composition row or a dialog window.
     */
    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static String texto(ProdutoDetalheActionBarActivity detalhe, int id) {
        // Goes through the window's decor view, so ids from the whole screen can be read.
        return texto(detalhe.getWindow().getDecorView(), id);
    }
}
