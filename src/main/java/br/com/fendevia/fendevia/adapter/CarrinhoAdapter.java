/*
 * Shows the cart's ItemPedido rows and lets the user edit each one in a dialog. Tapping a row's
 * edit icon opens an AlertDialog with plus and minus quantity buttons and a note field; its
 * buttons cancel, delete the item or save quantity and note through ControleItemPedido. After a
 * delete the row is removed in place and the subtotal and visibility of the cart views are
 * updated. After a save the list is reloaded and a new adapter replaces this one. The dialog's
 * widgets live in fields shared by the helper methods, so they always refer to the most recently
 * opened dialog. The context must be an Activity.
 */
package br.com.fendevia.fendevia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.model.ItemPedido;

import java.text.NumberFormat;
import java.util.List;

public class CarrinhoAdapter extends RecyclerView.Adapter<CarrinhoViewHolder> {

    private Context context;

    private List<ItemPedido> listItemPedido;
    /**
     * Set by each edit click; the delete handler reads its current position to know which row to
     * remove.
     */
    private CarrinhoViewHolder carrinhoViewHolder;

    /**
     * The views below belong to the hosting screen; this adapter shows or hides them as the cart
     * fills or empties, and writes the subtotal.
     */
    private RecyclerView itensCarrinhoRecyclerView;

    private TextView subtotalCarrinho;
    private Button enviarPedidoCarrinhoButton;
    private LinearLayout subtotalCarrinhoLinarLayout;

    /**
     * Currency format of the device's default locale, used for unit prices, composition prices and
     * the subtotal.
     */
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
    private ControleItemPedido controleItemPedido = new ControleItemPedido();

    // aqui vai diminuir e aumentar a quantidade de itens por produto e escrever uma observacao caso queria
    private Button adicionarEditarQuantidadeObservacaoButton;
    /**
     * Reassigned each time a dialog opens; adicionarQuantidadeItem and diminuirQuantidadeItem read
     * and write the quantity in it.
     */
    private TextView quantidadeEditarQuantidadeObservacaoTextView;
    private Button diminuirEditarQuantidadeObservacaoButton;
    private EditText observacaoEditarQuantidadeObservacaoEditText;

    private LayoutInflater layoutInflater;

    public CarrinhoAdapter(Context context, List<ItemPedido> listItemPedido, RecyclerView itensCarrinhoRecyclerView, TextView subtotalCarrinho, Button enviarPedidoCarrinhoButton, LinearLayout subtotalCarrinhoLinarLayout) {
        this.context = context;
        this.listItemPedido = listItemPedido;

        this.subtotalCarrinho = subtotalCarrinho;
        this.itensCarrinhoRecyclerView = itensCarrinhoRecyclerView;
        this.enviarPedidoCarrinhoButton = enviarPedidoCarrinhoButton;
        this.subtotalCarrinhoLinarLayout = subtotalCarrinhoLinarLayout;
    }

    @Override
    public CarrinhoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_item_carrinho_layout, parent, false);

        CarrinhoViewHolder carrinhoViewHolder = new CarrinhoViewHolder(view);

        // The tag lets the edit click handler find the holder, and so the row's current position,
        // instead of a position captured at bind time.
        carrinhoViewHolder.editarRowItemCarrinhoImageView.setTag(carrinhoViewHolder);

        return carrinhoViewHolder;
    }

    /**
     * Turns a comma-separated composition into lines of name and currency price, with the
     * identifier as an optional first line. Example: "Queijo//[2.5],Bacon//[3]" with identifier
     * "Ana" gives "Ana", then "Queijo - " and 2.5 as currency, then "Bacon - " and 3 as currency,
     * one per line. Each non-empty entry must hold "//" followed by a number, or the split or the
     * parse throws.
     */
    private String tratarComposicao(String composicao, String identificador) {
        String[] s = composicao.split(",");
        StringBuilder stringBuilder = new StringBuilder();

        // An empty identifier adds no header line.
        if (!"".equals(identificador)) {
            stringBuilder.append(identificador).append("\n");
        }

        if(s != null && s.length > 0) {
            for (String c : s) {
                if (!"".equals(c)) {
                    String [] comp = c.split("//");

                    // The opening bracket becomes a space, which Double.valueOf ignores as leading
                    // whitespace, so "[2.5]" parses as 2.5.
                    String compAux = comp[1].replace("[", " ").replace("]", "");
                    String compFormat = comp[0]+" - "+numberFormat.format(Double.valueOf(compAux));

                    stringBuilder.append(compFormat).append("\n");
                }
            }
        }

        // Any brackets left anywhere in the text, including in names or the identifier, are turned
        // into a space or dropped.
        return stringBuilder.toString().replace("[", " ").replace("]", "");
    }

    @Override
    public void onBindViewHolder(CarrinhoViewHolder holder, int position) {

        final ItemPedido itemPedido = listItemPedido.get(position);

        holder.produtoRowItemCarrinhoTextView.setText(itemPedido.getNome());
        // Shows quantity times unit price, e.g. "2 x " and 3.50 as currency.
        holder.quantidadeValorRowItemCarrinhoTextView.setText(String.valueOf(itemPedido.getQuantidade())+" x "+numberFormat.format(itemPedido.getValorUnit()));

        // Visibility is set in both branches because holders are recycled; without the else a
        // reused row could stay hidden or show an old composition.
        if (itemPedido.getComposto() == 0) {
            holder.composicaoRowItemCarrinhoTextView.setVisibility(View.GONE);
        } else {
            holder.composicaoRowItemCarrinhoTextView.setVisibility(View.VISIBLE);
            holder.composicaoRowItemCarrinhoTextView.setText(tratarComposicao(itemPedido.getComposicaoProduto(), itemPedido.getConsumidor()));
        }

        // A new listener is attached on every bind; it reads the holder from the tag when clicked,
        // so it still finds the right item after earlier rows were deleted.
        holder.editarRowItemCarrinhoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                carrinhoViewHolder = (CarrinhoViewHolder) v.getTag();

                // Looked up again at click time by current position, rather than using the item
                // captured when the row was bound.
                final ItemPedido itemPedido = listItemPedido.get(carrinhoViewHolder.getAdapterPosition());

                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, since the view is handed to the dialog and not added to
                // a layout here.
                View view = layoutInflater.inflate(R.layout.layout_editar_quantidade_observacao, null);

                adicionarEditarQuantidadeObservacaoButton = (Button) view.findViewById(R.id.adicionarEditarQuantidadeObservacaoButton);
                quantidadeEditarQuantidadeObservacaoTextView = (TextView) view.findViewById(R.id.quantidadeEditarQuantidadeObservacaoTextView);
                diminuirEditarQuantidadeObservacaoButton = (Button) view.findViewById(R.id.diminuirEditarQuantidadeObservacaoButton);
                observacaoEditarQuantidadeObservacaoEditText = (EditText) view.findViewById(R.id.observacaoEditarQuantidadeObservacaoEditText);

                // The dialog starts from the stored quantity and note, so closing it with no
                // changes saves the same values.
                quantidadeEditarQuantidadeObservacaoTextView.setText(String.valueOf(itemPedido.getQuantidade()));

                observacaoEditarQuantidadeObservacaoEditText.setText(itemPedido.getObservacoes());

                adicionarEditarQuantidadeObservacaoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        adicionarQuantidadeItem();
                    }
                });

                diminuirEditarQuantidadeObservacaoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        diminuirQuantidadeItem();
                    }
                });

                AlertDialog.Builder alerta = new AlertDialog.Builder(context);

                alerta.setTitle(itemPedido.getNome());
                alerta.setView(view);
                alerta.setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alerta.setNeutralButton("Excluir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        // A result of 0 is treated as failure; any other value as success.
                        int sucesso = controleItemPedido.deletarItem(context, itemPedido.getId());

                        if (sucesso != 0) {

                            // atualizar a lista
                            atualizarExcluirItem(carrinhoViewHolder.getAdapterPosition());
                        } else {
                            Toast.makeText(context, "Não foi possível excluir o item.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alerta.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // atualizar a quantidade

                        int quantidade = Integer.parseInt(quantidadeEditarQuantidadeObservacaoTextView.getText().toString());
                        // Subtotal is recomputed from the new quantity, e.g. 3 x 4.50 = 13.50, and
                        // stored with it.
                        double subtotal = quantidade * itemPedido.getValorUnit();
                        String observacao = observacaoEditarQuantidadeObservacaoEditText.getText().toString().trim();

                        int sucesso = controleItemPedido.atualizarQuantidadeObservacao(context, itemPedido.getId(), quantidade, subtotal, observacao);

                        if (sucesso != 0) {
                            // On success the whole list is reloaded from storage instead of
                            // patching this row.
                            atualizar();
                        } else {
                            Toast.makeText(context, "Não foi possível atualizar a quantidade do item.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alerta.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItemPedido.size();
    }

    /**
     * Caps growth at 50: 49 becomes 50, and 50 stays 50.
     */
    private void adicionarQuantidadeItem() {

        int qtd = Integer.parseInt(quantidadeEditarQuantidadeObservacaoTextView.getText().toString());

        if (qtd < 50) {
            qtd = qtd + 1;
        }

        quantidadeEditarQuantidadeObservacaoTextView.setText(String.valueOf(qtd));
    }

    /**
     * Floors at 1: 2 becomes 1, while 1 would become 0 and so is shown as 1.
     */
    private void diminuirQuantidadeItem() {

        int qtd = Integer.parseInt(quantidadeEditarQuantidadeObservacaoTextView.getText().toString());

        qtd--;

        if (qtd < 1) {

            quantidadeEditarQuantidadeObservacaoTextView.setText("1");
        } else {

            quantidadeEditarQuantidadeObservacaoTextView.setText(String.valueOf(qtd));
        }
    }

    /**
     * Removes the item locally after it was deleted from storage, and notifies the RecyclerView so
     * only that row animates out.
     */
    private void atualizarExcluirItem(int position) {

        listItemPedido.remove(position);
        notifyItemRemoved(position);
        // With items left, the subtotal is summed again from the remaining list; with none, the
        // list, subtotal bar and send button are hidden.
        if (listItemPedido.size() != 0) {
            itensCarrinhoRecyclerView.setVisibility(View.VISIBLE);
            subtotalCarrinhoLinarLayout.setVisibility(View.VISIBLE);
            enviarPedidoCarrinhoButton.setVisibility(View.VISIBLE);

            subtotalCarrinho.setText(numberFormat.format(calcularSubtotal()));
        } else {
            itensCarrinhoRecyclerView.setVisibility(View.GONE);
            subtotalCarrinhoLinarLayout.setVisibility(View.GONE);
            enviarPedidoCarrinhoButton.setVisibility(View.GONE);
        }
    }

    /**
     * The new thread only posts a Runnable back to the UI thread, so the reload from storage and
     * the adapter swap both run on the UI thread.
     */
    private void atualizar() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Also reassigning this adapter's own list lets calcularSubtotal below sum
                        // the fresh data rather than the old list.
                        listItemPedido = controleItemPedido.getListItensPedido(context);

                        // A new adapter replaces this one, so later edits are handled by the new
                        // instance and its own fields.
                        itensCarrinhoRecyclerView.setAdapter(new CarrinhoAdapter(context, listItemPedido, itensCarrinhoRecyclerView, subtotalCarrinho, enviarPedidoCarrinhoButton, subtotalCarrinhoLinarLayout));

                        subtotalCarrinho.setText(numberFormat.format(calcularSubtotal()));
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Adds up each item's stored subtotal instead of quantity times unit price; an empty list
     * gives 0.
     */
    private double calcularSubtotal() {

        double subtotal = 0;

        for (ItemPedido itemPedido : listItemPedido) {
            subtotal += itemPedido.getSubtotal();
        }

        return subtotal;
    }
}
