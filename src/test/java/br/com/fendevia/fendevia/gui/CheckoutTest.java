/*
 * Walks an order from the cart through delivery choice, payment choice, review and sending,
 * against the store data in loja.dados. ateFormaDeEntrega logs client 1 in, seeds the cart and
 * opens the delivery screen once both delivery options are present; enderecos selects delivery and
 * returns the address rows; entregaNoCentro picks the first address and moves on to payment.
 * conferirValores then checks the four totals on each screen. revisaoEEnvio also changes
 * loja.dados to simulate a closed store and a failing save, putting each change back before the
 * next send.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.TesteApp;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fechamento do pedido: forma de entrega, forma de pagamento, revisão e envio. A cliente 1 está logada e o
 * carrinho tem 2 Pães de queijo (6,50; embalagem 0,50) e um X-Burger com Bacon e Ao ponto (22,00): subtotal
 * 35,00, embalagem 1,00; entrega no Centro custa 5,00.
 */
public class CheckoutTest extends TesteApp {

    private static String moeda(double valor) {
        return NumberFormat.getCurrencyInstance().format(valor);
    }

    /** O carrinho como a tela do produto o grava (InserirProduto), e a tela de entrega aberta desde o início. */
    private FormaDeEntregaActionBarActivity ateFormaDeEntrega() {
        logarCliente();
        ControleItemPedido carrinho = new ControleItemPedido();
        // Two units at 6.50 give the 13.00 item subtotal; with the 22.00 burger the cart subtotal
        // is 35.00.
        ItemPedido pao = new ItemPedido(4, "Pão de queijo", 6.5, 13.0, 2, "", 3);
        pao.setComposicaoProduto("");
        pao.setImpressoraId(1);
        pao.setConsumidor("");
        pao.setEmbalagem(0.5);
        carrinho.inserirItemPedido(RuntimeEnvironment.getApplication(), pao);
        ItemPedido burger = new ItemPedido(1, "X-Burger", 22.0, 22.0, 1, "", 1);
        burger.setComposicaoProduto("[Bacon // 4.0, Ao ponto // 0.0]");
        burger.setComposto(1);
        burger.setImpressoraId(1);
        burger.setConsumidor("");
        long id = carrinho.inserirItemPedido(RuntimeEnvironment.getApplication(), burger);
        ComposicaoProduto bacon = new ComposicaoProduto(101, "Bacon", 4.0, 10);
        ComposicaoProduto aoPonto = new ComposicaoProduto(112, "Ao ponto", 0, 11);
        // Both compositions get quantity 1 and printer 1 before being linked to the burger.
        for (ComposicaoProduto c : Arrays.asList(bacon, aoPonto)) {
            c.setQuantidade(1);
            c.setIdImpressora(1);
        }
        carrinho.inserirComposicaoProdutoItemPedido(RuntimeEnvironment.getApplication(), id, Arrays.asList(bacon, aoPonto));

        PrincipalActionBarActivity principal = abrirApp();
        shadowOf(principal).clickMenuItem(R.id.carrinho);
        CarrinhoActionBarActivity tela = seguir(principal, CarrinhoActionBarActivity.class);
        tela.findViewById(R.id.enviarPedidoCarrinhoButton).performClick();
        FormaDeEntregaActionBarActivity entrega = seguir(tela, FormaDeEntregaActionBarActivity.class);
        RadioGroup formas = entrega.findViewById(R.id.formaDeEntregaRadioGroup);
        // Both delivery options have to be in the radio group before the screen is used.
        aguardar(() -> formas.getChildCount() == 2);
        return entrega;
    }

    private List<View> enderecos(FormaDeEntregaActionBarActivity entrega) {
        ((RadioGroup) entrega.findViewById(R.id.formaDeEntregaRadioGroup)).getChildAt(1).performClick();
        RecyclerView lista = entrega.findViewById(R.id.meusEnderecosCarrinhoRecyclerView);
        aguardar(() -> lista.getAdapter() != null);
        return linhas(lista);
    }

    private FormaPagamentoActionBarActivity entregaNoCentro() {
        FormaDeEntregaActionBarActivity entrega = ateFormaDeEntrega();
        // The first address is in Centro, which is served, so tapping it leads to payment.
        enderecos(entrega).get(0).performClick();
        return seguir(entrega, FormaPagamentoActionBarActivity.class);
    }

    private static void confirmar(FormaPagamentoActionBarActivity pagamento) {
        pagamento.findViewById(R.id.finalizarFormaPagamentoButton).performClick();
    }

    private static void conferirValores(android.app.Activity tela, double taxa, double total) {
        // All text in the window is gathered, so the four labels are found wherever they are laid
        // out.
        String texto = textos(tela.getWindow().getDecorView());
        for (String valor : new String[]{"Subtotal: " + moeda(35), "Embalagem: " + moeda(1),
                "Taxa de entrega: " + moeda(taxa), "Total: " + moeda(total)}) {
            assertTrue(valor + " em\n" + texto, texto.contains(valor));
        }
    }

    @Test
    public void formaDeEntrega() throws Exception {
        synchronized (loja.dados) {
            // A second address for client 1 in bairro 4, which must show as Distrito Industrial
            // and be refused as not served.
            loja.dados.getJSONArray("enderecos").put(new JSONObject().put("id", 3).put("id_cliente", 1)
                    .put("logradouro", "RODOVIA DAS INDUSTRIAS").put("numero", "900").put("complemento", "")
                    .put("cep", "13090-900").put("ponto_de_referencia", "").put("telefone", "")
                    .put("id_bairro", 4).put("excluido", false));
        }
        FormaDeEntregaActionBarActivity entrega = ateFormaDeEntrega();
        assertEquals("Retirar na loja(20 min)\nEntrega(50 min)\n",
                textos(entrega.findViewById(R.id.formaDeEntregaRadioGroup)));

        entrega.findViewById(R.id.escolherFormaDePagamentoButton).performClick();
        // Without a delivery choice the payment button only shows a toast.
        assertEquals("Escolha uma forma de entrega", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entrega).peekNextStartedActivity());

        List<View> linhas = enderecos(entrega);
        assertEquals(2, linhas.size());
        assertEquals("RUA DAS FLORES, 120\nCentro\nAPTO 12\n(19)99876-5432\n", textos(linhas.get(0)));
        assertEquals("RODOVIA DAS INDUSTRIAS, 900\nDistrito Industrial\n", textos(linhas.get(1)));
        // The payment section stays hidden while delivery is chosen; tapping an address is what
        // moves on.
        assertFalse(entrega.findViewById(R.id.escolherFormaPagamentoLinearLayout).isShown());

        linhas.get(1).performClick();
        Dialog aviso = ShadowDialog.getLatestDialog();
        // An address in an unserved neighbourhood shows the bairro_nao_atendido dialog and does
        // not advance.
        assertTrue(textos(aviso.getWindow().getDecorView()).contains(entrega.getString(R.string.bairro_nao_atendido)));
        assertNull(shadowOf(entrega).peekNextStartedActivity());
        aviso.dismiss();

        linhas.get(0).performClick();
        // Centro: 35 subtotal + 1 packaging + 5 fee = 41.
        conferirValores(seguir(entrega, FormaPagamentoActionBarActivity.class), 5, 41);
    }

    @Test
    public void formaDePagamentoRetirandoNaLoja() {
        FormaDeEntregaActionBarActivity entrega = ateFormaDeEntrega();
        ((RadioGroup) entrega.findViewById(R.id.formaDeEntregaRadioGroup)).getChildAt(0).performClick();
        entrega.findViewById(R.id.escolherFormaDePagamentoButton).performClick();
        FormaPagamentoActionBarActivity pagamento = seguir(entrega, FormaPagamentoActionBarActivity.class);
        conferirValores(pagamento, 0, 36);

        // Troco para 35,50: cobre o subtotal, não o total de 36,00
        pagamento.findViewById(R.id.formaPagamentoDinheiroRadioButton).performClick();
        EditText troco = pagamento.findViewById(R.id.trocoParaEditText);
        // The masked input reads digits as cents: 3550 shows as 35,50.
        troco.setText("3550");
        assertEquals("35,50", troco.getText().toString());
        confirmar(pagamento);
        assertEquals("Valor menor que o total", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pagamento).peekNextStartedActivity());

        pagamento.findViewById(R.id.formaPagamentoCartaoRadioButton).performClick();
        // Switching to card clears the change field.
        assertEquals("", troco.getText().toString());
        confirmar(pagamento);
        assertEquals("Escolha a bandeira do cartão", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pagamento).peekNextStartedActivity());

        ((Spinner) pagamento.findViewById(R.id.cartaoSpinner)).setSelection(1);
        aguardar(() -> true);
        // With the spinner at position 0 the screen asked for a brand; position 1 appears on the
        // review as VISA.
        confirmar(pagamento);
        FinalizarPedidoActionBarActivity revisao = seguir(pagamento, FinalizarPedidoActionBarActivity.class);
        conferirValores(revisao, 0, 36);
        // The address layout contributes no text when picking up at the store.
        assertEquals("Retirar na loja\nCartão\nBandeira: VISA\n",
                textos(revisao.findViewById(R.id.retirarLocalFinalizarPedidoTextView))
                        + textos(revisao.findViewById(R.id.enderecoRelativeLayout))
                        + textos(revisao.findViewById(R.id.formaPagamentoDinheiroCartaoFinalizarPedidoTextView))
                        + textos(revisao.findViewById(R.id.trocoParaBandeiraFinalizarPedidoTextView)));
    }

    @Test
    public void revisaoEEnvio() throws Exception {
        FormaPagamentoActionBarActivity pagamento = entregaNoCentro();
        pagamento.findViewById(R.id.formaPagamentoDinheiroRadioButton).performClick();
        ((EditText) pagamento.findViewById(R.id.trocoParaEditText)).setText("5000");
        confirmar(pagamento);
        FinalizarPedidoActionBarActivity revisao = seguir(pagamento, FinalizarPedidoActionBarActivity.class);

        conferirValores(revisao, 5, 41);
        List<View> itens = linhas(revisao.findViewById(R.id.itensCarrinhoFinalizarPedidoRecyclerView));
        assertEquals(2, itens.size());
        assertTrue(textos(itens.get(0)).startsWith("Pão de queijo\n2 x 6"));
        // Review rows show the composition text stored with the burger and the price with a point
        // as decimal separator.
        assertTrue(textos(itens.get(1)).matches("(?s)X-Burger\n1 x 22.00\n.*Bacon // 4.0\n.*Ao ponto // 0.0\n.*"));
        assertEquals("RUA DAS FLORES, 120\nCentro\nAPTO 12\n(19)99876-5432\nDinheiro\nTroco para: " + moeda(50) + "\n",
                textos(revisao.findViewById(R.id.enderecoRelativeLayout))
                        + textos(revisao.findViewById(R.id.formaPagamentoDinheiroCartaoFinalizarPedidoTextView))
                        + textos(revisao.findViewById(R.id.trocoParaBandeiraFinalizarPedidoTextView)));

        // Loja fechada: só a mensagem, nada é enviado
        synchronized (loja.dados) {
            // With the store closed, sending only shows the Atendimento dialog with the store's
            // message.
            loja.dados.put("aberto", false);
        }
        revisao.findViewById(R.id.finalizarPedidoButton).performClick();
        aguardar(() -> "Atendimento".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog fechado = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(loja.dados.getString("mensagem_atendimento"), shadowOf(fechado).getMessage().toString());
        fechado.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        synchronized (loja.dados) {
            // Still five orders: nothing was saved while the store was closed.
            assertEquals(5, loja.dados.getJSONArray("pedidos").length());
            loja.dados.put("aberto", true);
        }

        // Erro no servidor ao gravar o pedido: a falha é avisada e o carrinho fica
        Object gravados;
        synchronized (loja.dados) {
            // Removing the orders array makes saving fail on the server side; the removed value is
            // put back afterwards.
            gravados = loja.dados.remove("pedidos");
        }
        revisao.findViewById(R.id.finalizarPedidoButton).performClick();
        aguardar(() -> "Não foi possível enviar o pedido".equals(ShadowToast.getTextOfLatestToast()));
        // The stored cart keeps both items after the failure.
        assertEquals(2, new ControleItemPedido().getListItensPedido(revisao).size());
        synchronized (loja.dados) {
            loja.dados.put("pedidos", gravados);
        }

        revisao.findViewById(R.id.finalizarPedidoButton).performClick();
        // The new order is number 6, after the five already in loja.dados.
        aguardar(() -> "Pedido Nº 6".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // A successful send empties the stored cart.
        assertNull(new ControleItemPedido().getListItensPedido(revisao));
        synchronized (loja.dados) {
            // Index 5 holds the sixth order.
            JSONObject pedido = loja.dados.getJSONArray("pedidos").getJSONObject(5);
            assertEquals(6, pedido.getInt("id"));
            assertEquals("AGUARDANDO", pedido.getString("status"));
            assertEquals(1, pedido.getInt("id_endereco"));
            assertEquals(41.0, pedido.getDouble("total"), 0.001);
            assertEquals(1.0, pedido.getDouble("valor_embalagem"), 0.001);
            assertEquals(50.0, pedido.getDouble("troco_para"), 0.001);
            StringBuilder linhas = new StringBuilder();
            JSONArray composicoes = loja.dados.getJSONArray("composicoes_item_pedido");
            for (int i = 0; i < composicoes.length(); i++) {
                JSONObject c = composicoes.getJSONObject(i);
                if (c.getInt("id_pedido") == 6) {
                    linhas.append(c.getInt("id_item_pedido")).append(':').append(c.getInt("id_produto"))
                            .append('x').append(c.getInt("quantidade")).append(' ');
                }
            }
            // Items get ids 7 and 8: item 7 is product 4 twice; item 8 is product 1 once, with
            // compositions 101 and 112 once each.
            assertEquals("7:4x2 8:1x1 8:101x1 8:112x1 ", linhas.toString());
        }
        // The completo flag is set after the order itself is saved, so it is waited for
        // separately.
        aguardar(() -> {
            synchronized (loja.dados) {
                return loja.dados.optJSONArray("pedidos").optJSONObject(5).optBoolean("completo");
            }
        });

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        aguardar(() -> shadowOf(revisao).peekNextStartedActivity() != null);
        PrincipalActionBarActivity principal = seguir(revisao, PrincipalActionBarActivity.class);
        ListView menu = principal.findViewById(R.id.listNavigationDrawerListView);
        // The first drawer row opens order tracking; a real row view is passed as the clicked
        // view.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        AcompanharPedidoActionBarActivity acompanhar = seguir(principal, AcompanharPedidoActionBarActivity.class);
        RecyclerView pedidos = acompanhar.findViewById(R.id.acompanharPedidoRecyclerView);
        // Client 1's list must hold four orders including the new one, which comes first.
        aguardar(() -> pedidos.getAdapter() != null && pedidos.getAdapter().getItemCount() == 4);
        String linha = textos(linhas(pedidos).get(0));
        assertTrue(linha, linha.startsWith("Pedido Nº \n6\nRUA DAS FLORES, 120") && linha.contains("AGUARDANDO"));
    }
}
