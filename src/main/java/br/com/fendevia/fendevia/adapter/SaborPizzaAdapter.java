/*
 * Lists pizza flavour options as check boxes and limits how many may be chosen. Rows come from the
 * filtered list, while getQuantidadeGeral sums chosen quantities over the full list. Checking a
 * box marks matching entries selected with quantity 1 only while that sum is below the item's
 * limit, and unchecking resets the item to zero. Selection lives on the ComposicaoProduto objects
 * rather than in the views, so each bind restores the check box from the model.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.model.ComposicaoProduto;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class SaborPizzaAdapter extends RecyclerView.Adapter<SaborPizzaViewHolder> {

    //INSTANCIA DO CONTEXTO
    private Context context;
    /**
     * Full set of options, used only to sum quantities for the limit check.
     */
    private List<ComposicaoProduto> listComposicaoProduto;
    /**
     * Options actually displayed; RecyclerView positions index this list.
     */
    private List<ComposicaoProduto> listComposicaoProdutoFiltrada;

    //LAYOUT
    private NumberFormat numberFormat = new DecimalFormat("#,##0.00");
    private LayoutInflater layoutInflater; //INFLADOR LAYOUT POR CODIGO

    public SaborPizzaAdapter(Context context,  List<ComposicaoProduto> listComposicaoProdutoFiltrada, List<ComposicaoProduto> listComposicaoProduto) {
        this.context = context; //CONTEXTO DA CLASSE
        this.listComposicaoProdutoFiltrada = listComposicaoProdutoFiltrada;
        this.listComposicaoProduto = listComposicaoProduto;

        //INSTANCIANDO O LAYOUT
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //LAYOUT POR CODIGO
    }

    //CRIA A VIEW
    @Override
    public SaborPizzaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //CRIANDO O LAYOUT INFLATER POR CODIGO
        View view = layoutInflater.inflate(R.layout.row_sabor_pizza_layout, parent, false);

        //PASSANDO O LAYOUT INFLADO PARA O VIEWHOLDER
        SaborPizzaViewHolder saborPizzaViewHolder = new SaborPizzaViewHolder(view);

        //RETORNANDO A VIEW
        return saborPizzaViewHolder;
    }

    //CONSTROI A LISTA
    @Override
    public void onBindViewHolder(final SaborPizzaViewHolder saborPizzaViewHolder, int position) {

        // Final so the listeners built below can reach this row's item. Each bind creates new
        // listeners, replacing those left from the item the holder showed before.
        final ComposicaoProduto composicaoProduto = listComposicaoProdutoFiltrada.get(position);

        //SETANDO VALORES AO CONTROLES
        saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setText(composicaoProduto.getComposicao()); //ITEM CHECKBOX
        // Two decimals with grouping, so 2.5 shows as 2.50, using the default locale's separators.
        saborPizzaViewHolder.valorRowSaborPizzaTextView.setText(numberFormat.format(composicaoProduto.getValorExtra())); //VALOR CHECKBOX

        // getDescricao must not return null. An empty description hides the view entirely so it
        // takes no space in the row.
        if(composicaoProduto.getDescricao().isEmpty())
            saborPizzaViewHolder.descricaoRowSaborPizzaTextView.setVisibility(View.GONE);
        else
        {
            saborPizzaViewHolder.descricaoRowSaborPizzaTextView.setVisibility(View.VISIBLE);
            saborPizzaViewHolder.descricaoRowSaborPizzaTextView.setText(composicaoProduto.getDescricao()); //DESCRICAO
        }

        //DESCRICAO DO PRODUTO
        saborPizzaViewHolder.descricaoRowSaborPizzaTextView.setText(composicaoProduto.getDescricao());

        //VERIFICA AS CORES PRINCIPAL E SECUNDARIA DO LAYOUT
        if(composicaoProduto.getSuspenso() == 1)
        {
            // Suspended options get the secondary background and white text, others grey with
            // black text. Setting every colour in both branches keeps recycled rows from showing
            // the previous item's colours.
            saborPizzaViewHolder.containerRowSaborPizzaLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.cor_secundaria));
            saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setTextColor(context.getResources().getColor(R.color.cor_branca));
            saborPizzaViewHolder.valorRowSaborPizzaTextView.setTextColor(context.getResources().getColor(R.color.cor_branca));
        }
        else
        {
            saborPizzaViewHolder.containerRowSaborPizzaLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.cor_cinza));
            saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setTextColor(context.getResources().getColor(R.color.cor_preta));
            saborPizzaViewHolder.valorRowSaborPizzaTextView.setTextColor(context.getResources().getColor(R.color.cor_preta));
        }

        //VERIFICA PRODUTO CASO ESTA NO ESTOQUE SUSPENSO MENSAGEM!
        saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler only shows the unavailable dialog; the check itself is undone by
                // the check change listener below.
                if(composicaoProduto.getSuspenso() == 1)
                {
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
                }
            }
        });

        //REMOVE O LISTENER ANTES DE RESTAURAR O ESTADO DO CHECKBOX
        saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setOnCheckedChangeListener(null);

        //VALIDANDO CHECKBOX
        saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setChecked(composicaoProduto.isSaborPizzaSelecionado());
        // The listener was cleared before restoring the check state, so restoring it does not fire
        // the previous item's listener on a recycled holder and change that item's selection.
        saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

                if (isChecked) { //SE ESTIVER SELECIONADO
                    // Unchecking from inside the listener calls it again with isChecked false,
                    // which resets this item's quantity to 0 and clears its selected flag.
                    if (composicaoProduto.getSuspenso() == 1) { //SABOR SUSPENSO NAO PODE SER SELECIONADO
                        checkBox.setChecked(false);
                    } else if (getQuantidadeGeral() < (composicaoProduto.getLimiteIndividualProduto())) { //VALIDANDO O LIMITE DE SABORES
                        // Reached only while the sum is below the limit. With a limit of 1 and
                        // nothing chosen the sum is 0, so the item is selected. Once one flavour
                        // has quantity 1 the sum is 1, not below 1, and the next check goes to the
                        // else branch. Every filtered entry with the same id is marked.
                        for (ComposicaoProduto cp : listComposicaoProdutoFiltrada) {
                            if (cp.getId() == composicaoProduto.getId()) {
                                cp.setSaborPizzaSelecionado(true);
                                cp.setQuantidade(1);
                            }
                            Log.i("DELIVERY", "Nome " + cp.getComposicao());
                            Log.i("DELIVERY", "Selecionado " + cp.isSaborPizzaSelecionado());
                            Log.i("DELIVERY", "-------------------------------------------------");
                        }
                    } else {
                        // Reverting re-enters the listener with false, so this item ends with
                        // quantity 0 and unselected before the toast shows.
                        checkBox.setChecked(false);
                        Toast.makeText(context, "Já foi selecionado um sabor", Toast.LENGTH_SHORT).show();
                        Log.i("DELIVERY", "Nome " + composicaoProduto.getComposicao());
                        Log.i("DELIVERY", "Selecionado " + composicaoProduto.isSaborPizzaSelecionado());
                        Log.i("DELIVERY", "-------------------------------------------------");
                    }
                } else {
                    //SETA 0 A QUANTIDADE E DEIXA O VALOR FALSE CASO SEJA ESCOLHIDO FALSE NO CHECKBOX
                    composicaoProduto.setQuantidade(0);
                    // Runs for a user uncheck and for both reverts above; only this object is
                    // cleared, not other entries sharing its id.
                    composicaoProduto.setSaborPizzaSelecionado(false);
                    Log.i("DELIVERY", "Nome " + composicaoProduto.getComposicao());
                    Log.i("DELIVERY", "Selecionado " + composicaoProduto.isSaborPizzaSelecionado());
                    Log.i("DELIVERY", "-------------------------------------------------");
                }
            }
        });

        //CLIQUE NA DESCRICAO ALTERNA O CHECKBOX
        saborPizzaViewHolder.descricaoRowSaborPizzaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked fires the check change listener, so a tap on the description goes
                // through the same suspension and limit rules as a tap on the box.
                if (saborPizzaViewHolder.itemRowSaborPizzaCheckBox.isChecked()) {
                    saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setChecked(false);
                } else {
                    saborPizzaViewHolder.itemRowSaborPizzaCheckBox.setChecked(true);
                }
            }
        });

    }

    //QUANTIDADE DE ITENS
    @Override
    public int getItemCount() {
        // Counts the filtered list, matching the positions onBindViewHolder reads.
        return listComposicaoProdutoFiltrada.size();
    }

    //SOMA AS QUANTIDADES DE TODOS OS SABORES
    private double getQuantidadeGeral() {
        // Sums over the full list, not the filtered one, for comparison against the limit; an
        // empty list gives 0.
        double quantAux = 0;
        for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
            quantAux += composicaoProduto.getQuantidade();
        }
        return quantAux;
    }

}
