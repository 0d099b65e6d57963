/*
 * Shows each cart item at checkout with its name, its quantity times unit price and, for composed
 * items only, a composition block. Rows map one to one to the given list, and the composition text
 * comes from the item's own string rather than from other list entries.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.model.ItemPedido;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class FinalizarCarrinhoAdapter  extends RecyclerView.Adapter<FinalizarCarrinhoViewHolder> {

    private Context context;
    private List<ItemPedido> listItemPedido;
    private NumberFormat numberFormat = new DecimalFormat("#,##0.00");

    public FinalizarCarrinhoAdapter(Context context, List<ItemPedido> listItemPedido) {
        this.context = context;
        this.listItemPedido = listItemPedido;
    }

    @Override
    public FinalizarCarrinhoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_item_carrinho_finalizar_layout, parent, false);
        FinalizarCarrinhoViewHolder finalizarCarrinhoViewHolder = new FinalizarCarrinhoViewHolder(context,view);

        return finalizarCarrinhoViewHolder;
    }

    /**
     * Puts the identifier on its own first line when it is not empty, then one line per
     * comma-separated part; e.g. identifier c1 and [a, b] give "c1\n a\n b\n".
     */
    private String tratarComposicao(String composicao, String identificador){
        String[] s = composicao.split(",");
        StringBuilder stringBuilder = new StringBuilder();
        if (!"".equals(identificador)) {
            stringBuilder.append(identificador).append("\n");
        }
        if(s != null && s.length > 0){
            for(String c : s){
                stringBuilder.append(c).append("\n");
            }
        }
        return stringBuilder.toString().replace("[", " ").replace("]", "");
    }

    @Override
    public void onBindViewHolder(FinalizarCarrinhoViewHolder holder, int position) {

        final ItemPedido itemPedido = listItemPedido.get(position);

        holder.produtoRowItemCarrinhoTextView.setText(itemPedido.getNome());

        // The quantity is followed by the unit price, formatted with grouping and two decimals.
        holder.quantidadeValorRowItemCarrinhoTextView.setText(
                String.valueOf(itemPedido.getQuantidade()) + " x "
                        + numberFormat.format(itemPedido.getValorUnit())
        );

        // Both branches set visibility because holders are recycled; without the VISIBLE call, a
        // row that once showed a plain item would keep its composition view hidden.
        if (itemPedido.getComposto() == 0) {
            holder.composicaoProdutoRowItemCarrinhoTextView.setVisibility(View.GONE);
        } else {
            holder.composicaoProdutoRowItemCarrinhoTextView.setVisibility(View.VISIBLE);
            holder.composicaoProdutoRowItemCarrinhoTextView.setText(
                    tratarComposicao(itemPedido.getComposicaoProduto(), itemPedido.getConsumidor())
            );
        }
    }

    @Override
    public int getItemCount() {
        return listItemPedido.size();
    }

}
