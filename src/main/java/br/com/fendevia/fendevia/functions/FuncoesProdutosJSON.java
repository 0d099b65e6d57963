/*
 * Fetches product data by GET. Each method puts its argument in the parameter list and also builds
 * it into the URL path, then returns the JSONObject from the shared JSONParser. Only
 * getProdutoNome encodes its value before adding it to the URL.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FuncoesProdutosJSON {

    private JSONParser jsonParser;
    /**
     * All four bases end in a slash because a value is appended to each.
     */
    private String produtosCategoriaURL = "http://delivery-api.example/loja/webservice/v1/produtos/";
    private String produtosCategoriaComposicaoURL = "http://delivery-api.example/loja/webservice/v1/produtos_composicao/";
    private String produtosIdURL = "http://delivery-api.example/loja/webservice/v1/produto/";
    private String produtosNomeURL = "http://delivery-api.example/loja/webservice/v1/produtoNome/";

    public FuncoesProdutosJSON(Context context) {
        jsonParser = new JSONParser(context);

    }

    public JSONObject getProdutosCategoria(String idCategoria){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idCategoria", idCategoria));

        String URL = produtosCategoriaURL + idCategoria;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;
    }

    /**
     * Builds two path segments, so for idCategoriaComposicao "3" and idProduto "17" the URL ends
     * in produtos_composicao/3/17. Only the first id goes in the parameter list, under the key
     * idComposicao.
     */
    public JSONObject getProdutosCategoriaComposicao(String idCategoriaComposicao, String idProduto){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idComposicao", idCategoriaComposicao));

        String URL = produtosCategoriaComposicaoURL + idCategoriaComposicao+"/"+ idProduto;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;
    }

    /**
     * Looks up one item by the id in the path, so id "5" gives the produto base plus 5.
     */
    public JSONObject getProdutoId(String id){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));

        String URL = produtosIdURL + id;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;
    }

    public JSONObject getProdutoNome(String nome){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("nome", nome));

        // The name is free text, so Uri.encode percent-escapes it for the path: "pizza grande"
        // becomes pizza%20grande, and a slash inside the name is escaped rather than read as a new
        // segment.
        String URL = produtosNomeURL + Uri.encode(nome);

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;
    }
}
