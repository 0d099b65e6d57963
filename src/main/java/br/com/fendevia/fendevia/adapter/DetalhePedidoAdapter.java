/*
 * Lists the main items of an order, each with its quantity, its unit price and the names of its
 * composition items beneath it. The constructor splits the given list once into main items and
 * composition items by the dependente flag. Positions index only the main list, and each bound row
 * gathers the composition entries whose id equals the main item's id.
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
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DetalhePedidoAdapter extends RecyclerView.Adapter<DetalhePedidoViewHolder> {

    private Context context;
    private List<ItemPedido> listItemPedido;
    private NumberFormat numberFormat = new DecimalFormat("#,##0.00");
    /**
     * Both filtered lists are built once in the constructor, so later changes to the source list
     * do not show up here.
     */
    private List<ItemPedido> listFiltradaItemPrincipal;
    private List<ItemPedido> listFiltradaItemComposto;

    public DetalhePedidoAdapter(Context context, List<ItemPedido> listItemPedido) {
        this.context = context;
        this.listItemPedido = listItemPedido;
        this.listFiltradaItemPrincipal = getItemPrincipal(listItemPedido);
        this.listFiltradaItemComposto = getItemComposto(listItemPedido);
    }

    @Override
    public DetalhePedidoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_item_carrinho_detalhe_pedido_layout, parent, false);
        DetalhePedidoViewHolder detalhePedidoViewHolder = new DetalhePedidoViewHolder(context,view);

        return detalhePedidoViewHolder;
    }

    @Override
    public void onBindViewHolder(DetalhePedidoViewHolder holder, int position) {

        final ItemPedido itemPedido = listFiltradaItemPrincipal.get(position);

        holder.produtoRowItemCarrinhoDetalhePedidoTextView.setText(itemPedido.getNome());
        // The quantity is printed as given, then the unit price with two decimals, e.g. 2 x 12.50
        // under US symbols.
        holder.quantidadeValorRowItemCarrinhoDetalhePedidoTextView.setText(
                String.valueOf(itemPedido.getQuantidade()) + " x " +
                        numberFormat.format(itemPedido.getValorUnit()));
        holder.composicaoProdutoRowItemCarrinhoDetalheTextView.setText(getComposicaoItemProduto(listFiltradaItemComposto, itemPedido.getId()));
    }

    @Override
    public int getItemCount() {
        return listFiltradaItemPrincipal.size();
    }

    private List<ItemPedido> getItemPrincipal(List<ItemPedido> list) {
        List<ItemPedido> listAux = new ArrayList<ItemPedido>();
        for (ItemPedido itemPedido : list) {
            // An entry whose flag is neither 0 nor 1 lands in neither list and is not shown.
            if (itemPedido.getDependente() == 0) {
                listAux.add(itemPedido);
            }
        }
        return listAux;
    }

    private List<ItemPedido> getItemComposto(List<ItemPedido> list) {
        List<ItemPedido> listAux = new ArrayList<ItemPedido>();
        for (ItemPedido itemPedido : list) {
            if (itemPedido.getDependente() == 1) {
                listAux.add(itemPedido);
            }
        }
        return listAux;
    }

    // Turns the "[a, b, c]" text of a collection into one entry per line
    private String tratarComposicao(String composicao){
        // Splitting on commas turns [a, b] into [a and  b, so after the bracket replacements the
        // text is " a\n b\n"; a name that itself contains a comma is broken across two lines.
        String[] s = composicao.split(",");
        StringBuilder stringBuilder = new StringBuilder();
        if(s != null && s.length > 0){
            for(String c : s){
                stringBuilder.append(c).append("\n");
            }
        }
        return stringBuilder.toString().replace("[", " ").replace("]", "");
    }

    private String getComposicaoItemProduto(List<ItemPedido> list, int idItemPedido){

        // LinkedHashSet drops repeated names and keeps first-seen order.
        Set<String> set = new LinkedHashSet<String>();

        for(ItemPedido itemPedido : list){
            if(itemPedido.getId() == idItemPedido){
                set.add(itemPedido.getNome());
            }
        }

        // set.toString gives the bracketed form, e.g. [Queijo, Bacon], which tratarComposicao
        // turns into lines; with no match it gives [] and the result is a single blank line.
        return tratarComposicao(set.toString());
    }
}
