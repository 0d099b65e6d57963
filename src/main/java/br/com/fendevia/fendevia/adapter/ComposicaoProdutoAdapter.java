/*
 * Shows one row per product composition with minus and plus controls, and keeps two screen labels
 * in step with the whole list: the total quantity selected and the summed value. Every click goes
 * through the listeners set in onBindViewHolder. For a suspended entry they show a dialog;
 * otherwise they call the private helpers, which change the model's quantity. Those helpers then
 * recompute both labels from every list entry and rewrite the row's count. The list is shared with
 * the caller and changed in place through the model's own methods.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.exception.DeliveryException;
import br.com.fendevia.fendevia.model.ComposicaoProduto;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class ComposicaoProdutoAdapter extends RecyclerView.Adapter<ComposicaoProdutoViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<ComposicaoProduto> listComposicaoProduto;
    /**
     * These two labels belong to the screen, not to any row; they are written in the constructor
     * and again after every quantity change.
     */
    private TextView quantidadeItemSelecionadoTextView;
    private TextView valorComposicaoSelecionadaTextView;
    /**
     * The pattern gives grouping and exactly two decimals using the default locale's symbols, e.g.
     * 1234.5 becomes 1,234.50 with US symbols.
     */
    private NumberFormat numberFormat = new DecimalFormat("#,##0.00");

    public ComposicaoProdutoAdapter(Context context, List<ComposicaoProduto> listComposicaoProduto,
                                    TextView quantidadeItemSelecionadoTextView,
                                    TextView valorComposicaoSelecionadaTextView) {
        this.context = context;
        this.listComposicaoProduto = listComposicaoProduto;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.quantidadeItemSelecionadoTextView = quantidadeItemSelecionadoTextView;
        this.valorComposicaoSelecionadaTextView = valorComposicaoSelecionadaTextView;
        // Fills both labels at once so they match any quantities the list already holds before the
        // user touches a row; the list and both views must be non-null here.
        atualizarQuantidadeGeral(quantidadeItemSelecionadoTextView, valorComposicaoSelecionadaTextView);
    }

    @Override
    public ComposicaoProdutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        View view = layoutInflater.inflate(R.layout.row_composicao_produto_layout, parent, false);
        return new ComposicaoProdutoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ComposicaoProdutoViewHolder composicaoProdutoViewHolder, int position) {

        final ComposicaoProduto composicaoProduto = listComposicaoProduto.get(position);

        // Both branches set every color because row views are recycled; painting only the
        // suspended case would leave a reused row with the previous entry's colors.
        if(composicaoProduto.getSuspenso() == 1){

            composicaoProdutoViewHolder.menosRowQuantidadeComposicaoButton.setTextColor(
                    context.getResources().getColor(R.color.cor_branca));

            composicaoProdutoViewHolder.containerRowQuantidadeComposicaoLinearLayout.setBackgroundColor(
                    context.getResources().getColor(R.color.cor_secundaria));

            composicaoProdutoViewHolder.composicaoRowTextView.setTextColor(
                    context.getResources().getColor(R.color.cor_branca));

            composicaoProdutoViewHolder.quantidadeRowComposicaoTextView.setTextColor(
                    context.getResources().getColor(R.color.cor_branca));

            composicaoProdutoViewHolder.maisRowQuantidadeComposicaoButton.setTextColor(
                    context.getResources().getColor(R.color.cor_branca));
        }else{

            composicaoProdutoViewHolder.menosRowQuantidadeComposicaoButton.setTextColor(
                    context.getResources().getColor(R.color.cor_preta));

            composicaoProdutoViewHolder.containerRowQuantidadeComposicaoLinearLayout.setBackgroundColor(
                    context.getResources().getColor(R.color.cor_cinza));

            composicaoProdutoViewHolder.composicaoRowTextView.setTextColor(
                    context.getResources().getColor(R.color.cor_preta));

            composicaoProdutoViewHolder.quantidadeRowComposicaoTextView.setTextColor(
                    context.getResources().getColor(R.color.cor_secundaria));

            composicaoProdutoViewHolder.maisRowQuantidadeComposicaoButton.setTextColor(
                    context.getResources().getColor(R.color.cor_preta));
        }

        // The minus button decreases the quantity, while the row body and the plus button both
        // increase it. Each listener captures the model bound at this position, so a click acts on
        // that entry, and a suspended entry only gets the dialog.
        composicaoProdutoViewHolder.menosRowQuantidadeComposicaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(composicaoProduto.getSuspenso() == 1){
                    // The same informational dialog appears in all three listeners; its single
                    // button only dismisses it, and no quantity changes.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Produto não disponível");
                    alertDialogBuilder.setMessage("Este produto no momento não está disponível.");
                    alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }else {
                    diminuirQuantidadeComposicao(composicaoProdutoViewHolder.quantidadeRowComposicaoTextView, composicaoProduto);
                }
            }
        });

        // The label is the composition text followed by a colon, e.g. Bacon:.
        String composicao = composicaoProduto.getComposicao() + ":";
        composicaoProdutoViewHolder.composicaoRowTextView.setText(composicao);
        // The model's quantity is truncated to int for display, so 2.0 shows as 2.
        composicaoProdutoViewHolder.quantidadeRowComposicaoTextView.setText(String.valueOf((int) composicaoProduto.getQuantidade()));
        composicaoProdutoViewHolder.composicaoRowTableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(composicaoProduto.getSuspenso() == 1){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Produto não disponível");
                    alertDialogBuilder.setMessage("Este produto no momento não está disponível.");
                    alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }else{
                    adicionarQuantidadeItem(composicaoProdutoViewHolder.quantidadeRowComposicaoTextView, composicaoProduto);
                }
            }
        });

        composicaoProdutoViewHolder.maisRowQuantidadeComposicaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(composicaoProduto.getSuspenso() == 1){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Produto não disponível");
                    alertDialogBuilder.setMessage("Este produto no momento não está disponível.");
                    alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }else {
                    adicionarQuantidadeItem(composicaoProdutoViewHolder.quantidadeRowComposicaoTextView, composicaoProduto);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is read live from the shared list, so a caller that changes its length has
        // to notify the adapter.
        return listComposicaoProduto.size();
    }

    /**
     * Asks the model to raise its quantity, passing its limit truncated to int, its extra value
     * and the current total of all entries. If the model throws DeliveryException, the message
     * appears as a short toast and neither the labels nor the row count are touched.
     */
    private void adicionarQuantidadeItem(TextView quantidadeTextView, ComposicaoProduto composicaoProduto) {
        try {

            composicaoProduto.aumentarQuantidade((int) composicaoProduto.getLimite(), composicaoProduto.getValorExtra(), getQuantidadeGeral());
            atualizarQuantidadeGeral(quantidadeItemSelecionadoTextView, valorComposicaoSelecionadaTextView);

            quantidadeTextView.setText(String.valueOf((int) composicaoProduto.getQuantidade()));
            // The suspended flag is cleared only after the model call succeeded.
            composicaoProduto.setSuspenso(0);
        } catch (DeliveryException ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void atualizarQuantidadeGeral(TextView quantidadeItemSelecionadoTextView, TextView valorComposicaoSelecionadaTextView) {

        // Both sums walk the whole list on every change, so the cost grows with the number of
        // compositions.
        double quantAux = 0, valorAux = 0;

        for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
            quantAux += composicaoProduto.getQuantidade();
            valorAux += composicaoProduto.getValor();
        }

        // Truncates the total, e.g. 2.9 gives 2.
        int quant = Double.valueOf(quantAux).intValue();

        // The singular label is used only for exactly one, so 0 and 2 both read Selecionados.
        quantidadeItemSelecionadoTextView.setText(quant == 1 ? "Selecionado: " + quant : "Selecionados: " + quant);

        // Zero and negative sums both display as 0.00.
        if (valorAux > 0) {
            valorComposicaoSelecionadaTextView.setText(numberFormat.format(valorAux));
        } else {
            valorComposicaoSelecionadaTextView.setText(numberFormat.format(0.0));
        }
    }

    /**
     * This is the same quantity sum as in atualizarQuantidadeGeral, without writing to any label;
     * it is the total handed to the model before an increase.
     */
    private double getQuantidadeGeral(){
        double quantAux = 0;

        for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
            quantAux += composicaoProduto.getQuantidade();
        }

        return quantAux;
    }

    /**
     * Hands the model its extra value and the whole list, then refreshes both labels and the row
     * count and clears the suspended flag, in the same order as the add path.
     */
    private void diminuirQuantidadeComposicao(TextView quantidadeTextView, ComposicaoProduto composicaoProduto) {
        composicaoProduto.diminuirQuantidade(composicaoProduto.getValorExtra(), listComposicaoProduto);
        atualizarQuantidadeGeral(quantidadeItemSelecionadoTextView, valorComposicaoSelecionadaTextView);
        quantidadeTextView.setText(String.valueOf((int) composicaoProduto.getQuantidade()));
        composicaoProduto.setSuspenso(0);
    }
}
