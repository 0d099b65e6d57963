/*
 * Sends order-related requests through one JSONParser and returns each JSONObject untouched.
 * cadastrarPedido posts the order fields. cadastrarItemPedido posts one line that names its order
 * through id_pedido. cadastrarComposicaoProdutoItemPedido posts a component carrying both
 * id_item_pedido and id_pedido, so those ids must be known before the later calls.
 * acompanharPedido, historicoPedido and detalhePedido fetch by GET with a client or order id
 * appended to the URL, while pedidoCompleto posts the order id instead. Every value is passed as a
 * string exactly as the caller gives it.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FuncoesPedidoJSON {

    /**
     * A single parser per instance, built in the constructor and used by every method.
     */
    private JSONParser jsonParser;

    /**
     * The POST bases take no id in the path; only the three bases ending in a slash have an id
     * appended.
     */
    private String cadastrarPedidoURL = "http://delivery-api.example/loja/webservice/v1/cadastrar_pedido";
    private String cadastrarItemPedidoURL = "http://delivery-api.example/loja/webservice/v1/cadastrar_item_pedido";
    private String acompanharPedidoURL = "http://delivery-api.example/loja/webservice/v1/acompanhar_pedido/";
    private String historicoURL = "http://delivery-api.example/loja/webservice/v1/historico/";
    private  String detalhePedidoURL = "http://delivery-api.example/loja/webservice/v1/detalhe_pedido/";
    private  String cadastrarComposicaoProdutoItemPedidoURL = "http://delivery-api.example/loja/webservice/v1/cadastrar_composicao_produto";
    private  String pedidoCompletoURL = "http://delivery-api.example/loja/webservice/v1/pedido_completo";

    // construtor
    public FuncoesPedidoJSON(Context context) {
        jsonParser = new JSONParser(context);
    }

    /**
     * Adds nineteen parameters in a fixed order. Every value, including amounts like subtotal,
     * troco_para and taxa_entrega, is already a String, so the number format, such as the decimal
     * separator, is whatever the caller built.
     */
    public JSONObject cadastrarPedido(String subtotal, String desconto, String total, String status,
                                      String idCliente, String idEntregador, String idEndereco, String local, String entrega, String trocoPara,
                                      String dinheiro, String cartao, String bandeira, String taxaEntrega, String formaPagamento,
                                      String idUsuario, String formaEntrega, String tituloFormaEntrega, String valorEmbalagem) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("subtotal", subtotal));
        params.add(new BasicNameValuePair("desconto", desconto));
        params.add(new BasicNameValuePair("total", total));
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("id_cliente", idCliente));
        params.add(new BasicNameValuePair("id_entregador", idEntregador));
        params.add(new BasicNameValuePair("id_endereco", idEndereco));
        params.add(new BasicNameValuePair("local", local));
        params.add(new BasicNameValuePair("entrega", entrega));
        params.add(new BasicNameValuePair("troco_para", trocoPara));
        params.add(new BasicNameValuePair("dinheiro", dinheiro));
        params.add(new BasicNameValuePair("cartao", cartao));
        params.add(new BasicNameValuePair("bandeira", bandeira));
        params.add(new BasicNameValuePair("taxa_entrega", taxaEntrega));
        params.add(new BasicNameValuePair("forma_pagamento", formaPagamento));
        params.add(new BasicNameValuePair("id_usuario", idUsuario));
        params.add(new BasicNameValuePair("forma_entrega", formaEntrega));
        params.add(new BasicNameValuePair("titulo_forma_entrega", tituloFormaEntrega));
        params.add(new BasicNameValuePair("valor_embalagem", valorEmbalagem));

        JSONObject json = jsonParser.getJSONFromUrl(cadastrarPedidoURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Posts one order line with seven keys; id_pedido ties it to an order, alongside id_cliente
     * and id_entregador.
     */
    public JSONObject cadastrarItemPedido(
            String quantidade, String subtotal, String observacao, String idPedido,
            String idCliente, String idEntregador, String preco) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("quantidade", quantidade));
        params.add(new BasicNameValuePair("subtotal", subtotal));
        params.add(new BasicNameValuePair("observacao", observacao));
        params.add(new BasicNameValuePair("id_pedido", idPedido));
        params.add(new BasicNameValuePair("id_cliente", idCliente));
        params.add(new BasicNameValuePair("id_entregador", idEntregador));
        // The argument is named preco but the key sent is preco_total.
        params.add(new BasicNameValuePair("preco_total", preco));

        JSONObject json = jsonParser.getJSONFromUrl(cadastrarItemPedidoURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Posts ten string parameters for one component of an item. Unlike cadastrarItemPedido, the
     * price key here is plain preco, and identificador is forwarded without change.
     */
    public JSONObject cadastrarComposicaoProdutoItemPedido(String idProduto, String idCategoria,
                                                           String idImpressora, String idItemPedido, String idPedido,
                                                           String idCliente, String idEntregador, String quantidade, String preco,
                                                           String identificador) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("id_produto", idProduto));
        params.add(new BasicNameValuePair("id_categoria", idCategoria));
        params.add(new BasicNameValuePair("id_impressora", idImpressora));
        params.add(new BasicNameValuePair("id_item_pedido", idItemPedido));
        params.add(new BasicNameValuePair("id_pedido", idPedido));
        params.add(new BasicNameValuePair("id_cliente", idCliente));
        params.add(new BasicNameValuePair("id_entregador", idEntregador));
        params.add(new BasicNameValuePair("quantidade", quantidade));
        params.add(new BasicNameValuePair("preco", preco));
        params.add(new BasicNameValuePair("identificador", identificador));

        JSONObject json = jsonParser.getJSONFromUrl(cadastrarComposicaoProdutoItemPedidoURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * For idCliente "9" this is a GET to the acompanhar_pedido base plus 9, with idCliente also in
     * the parameter list.
     */
    public JSONObject acompanharPedido(String idCliente){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idCliente", idCliente));

        String URL = acompanharPedidoURL + idCliente;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;

    }

    /**
     * Same pattern as acompanharPedido, but against the historico base.
     */
    public JSONObject historicoPedido(String idCliente){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idCliente", idCliente));

        String URL = historicoURL + idCliente;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;

    }

    /**
     * The value in the path is an order id, so for idPedido "120" the URL ends in
     * detalhe_pedido/120.
     */
    public JSONObject detalhePedido(String idPedido){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idPedido", idPedido));

        String URL = detalhePedidoURL + idPedido;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;

    }

    /**
     * Differs from detalhePedido in sending the order id by POST under id_pedido rather than in
     * the URL path.
     */
    public JSONObject pedidoCompleto(String idPedido){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id_pedido", idPedido));

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(pedidoCompletoURL, "POST", params);

        // return JSON Object
        return json;

    }
}
