/*
 * Shows a dialog, pinned to the top of the screen, where the user sets quantities of add-on items
 * from one composition category of a product, then applies that choice back to the product detail
 * screen. The constructor inflates the layout, filters the category's items into listFiltrada and
 * hands that same list to ComposicaoProdutoAdapter together with two summary TextViews. The apply
 * button reads quantities from that shared list, writes the chosen names into the caller's
 * CheckBox and their price into the caller's TextView, then passes the category to
 * ProdutoDetalheActionBarActivity and closes. The Context given must be that activity, because
 * onClick casts it.
 */
package br.com.fendevia.fendevia.extra;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.ComposicaoProdutoAdapter;
import br.com.fendevia.fendevia.gui.ProdutoDetalheActionBarActivity;
import br.com.fendevia.fendevia.model.CategoriaComposicao;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.Produto;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Classe responsável por gerar a interface do seletor de adicionais
 */

public class ComposicaoTransparentProgressDialog extends Dialog {

    /**
     * Currency formatter for the default locale, used for the price label written on apply.
     */
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

    private CategoriaComposicao categoriaComposicao;
    private LayoutInflater layoutInflater;
    private RecyclerView composicaoRecyclerView;
    private ComposicaoProdutoAdapter adicionalOpcionalAdapter;
    /**
     * The adapter receives this same list object, and onClick reads getQuantidade from it, so both
     * work on the same ComposicaoProduto instances.
     */
    private List<ComposicaoProduto> listFiltrada = new ArrayList<>();
    private TextView quantidadeItensSelecionadosTextView, valorComposicaoSelecionadaTextView,
            tituloComposicaoTextView, valorComposicaoTextView, valorTotalTextView;
    private Produto produto;
    private CheckBox composicaoCheckBox;
    private Button aplicarComposicaoButton;

    public ComposicaoTransparentProgressDialog(final Context context, final CategoriaComposicao categoriaComposicao, final CheckBox composicaoCheckBox, TextView valorComposicaoTextView, Produto produto, TextView valorTotalProdutoTextView) {

        super(context, R.style.TransparentProgressDialog);

        // Pins the dialog window to the top of the screen instead of the default centred position.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.TOP;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        setCancelable(true);
        setOnCancelListener(null);

        this.categoriaComposicao = categoriaComposicao;
        this.composicaoCheckBox = composicaoCheckBox;
        this.valorComposicaoTextView = valorComposicaoTextView;
        this.produto = produto;
        this.valorTotalTextView = valorTotalProdutoTextView;


        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Define uma margem de visualização do dialog na tela através do método alturaTelaDialog
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                alturaTelaDialog(context, 26)
        );

        // Inflated without a parent, so its size comes from the params passed to addContentView at
        // the end of the constructor.
        View view = layoutInflater.inflate(R.layout.layout_composicao_produto, null);
        tituloComposicaoTextView = findViewById(R.id.tituloComposicaoTextView);
        composicaoRecyclerView = (RecyclerView) view.findViewById(R.id.composicaoProdutoRecyclerView);
        quantidadeItensSelecionadosTextView = (TextView) view.findViewById(R.id.quantidadeComposicaoSelecionadaTextView);
        valorComposicaoSelecionadaTextView = (TextView) view.findViewById(R.id.valorComposicaoSelecionadaTextView);
        aplicarComposicaoButton = (Button) view.findViewById(R.id.aplicarComposicaoProdutoButton);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        composicaoRecyclerView.setLayoutManager(linearLayoutManager);

        composicaoRecyclerView.setHasFixedSize(true);
        composicaoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must run after the RecyclerView and both summary TextViews are looked up, since the
        // adapter is built with them.
        carregarRecyclerView(context, this.categoriaComposicao);

        aplicarComposicaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinkedHashSet keeps selection order and rejects repeated names, so each name is
                // priced once and quantity does not multiply the price; e.g. A (qty 2, 3.00), B
                // (qty 0, 1.50), A again (qty 1, 3.00) gives [A] and 3.00.
                Set<String> stringSet = new LinkedHashSet<>();
                double valorComposicaoAux = 0;

                for (ComposicaoProduto composicaoProduto : listFiltrada) {
                    // Items with a quantity below 1 count as unselected and are skipped.
                    if (composicaoProduto.getQuantidade() < 1) {
                    } else {
                        if (stringSet.add(composicaoProduto.getComposicao())) {
                            valorComposicaoAux += composicaoProduto.getValor();
                        }
                    }
                }

                if (!stringSet.isEmpty()) {
                    composicaoCheckBox.setChecked(true);
                    // Set.toString yields a bracketed, comma-separated label such as "[Bacon,
                    // Cheddar]".
                    composicaoCheckBox.setText(stringSet.toString());

                } else {
                    // With nothing selected, the box is unchecked and its label goes back to the
                    // category name.
                    composicaoCheckBox.setChecked(false);
                    String composicao = categoriaComposicao.getNome();
                    composicaoCheckBox.setText(composicao);
                }

                // A zero or negative sum is shown as a formatted 0.0.
                if (valorComposicaoAux > 0) {
                    valorComposicaoTextView.setText(numberFormat.format(valorComposicaoAux));
                } else {
                    valorComposicaoTextView.setText(numberFormat.format(0.0));
                }

                ((ProdutoDetalheActionBarActivity) context).setCategoriaComposicao(categoriaComposicao);
                ((ProdutoDetalheActionBarActivity) context).atualizarValorGeral();
                // Closes only after the activity has received the category and recalculated its
                // total.
                dismiss();
            }
        });

        addContentView(view, params);
    }


    /**
     * Keeps only items whose idCategoria equals the category id, then builds a new adapter over
     * the refilled list.
     */
    private void carregarRecyclerView(Context context, CategoriaComposicao categoriaComposicao) {
        listFiltrada.clear();
        for (int i = 0; i < categoriaComposicao.getListComposicaoProduto().size(); i++) {
            ComposicaoProduto composicaoProduto = categoriaComposicao.getListComposicaoProduto().get(i);
            if (categoriaComposicao.getId() == composicaoProduto.getIdCategoria()) {
                listFiltrada.add(composicaoProduto);
            }
        }
        adicionalOpcionalAdapter = new ComposicaoProdutoAdapter(context, listFiltrada, quantidadeItensSelecionadosTextView, valorComposicaoSelecionadaTextView);
        composicaoRecyclerView.setAdapter(adicionalOpcionalAdapter);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Converts dp to pixels with xdpi divided by DENSITY_DEFAULT (160) and subtracts that from the
     * screen height; e.g. 26 dp at xdpi 320 is 52 px, so a 1920 px screen gives 1868.
     */
    private int alturaTelaDialog(Context context, int dp) {
        // Recupera informações da configuração do display
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();

        // Converte o valor em DP para pixels
        int px = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return metrics.heightPixels - px; // Retorna a altura da tela descontada a margem
    }
}
