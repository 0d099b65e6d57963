/*
 * Wraps two read calls to the categorias endpoints. Each method builds an empty parameter list and
 * picks a URL. It then hands both to the shared JSONParser with GET and returns its JSONObject
 * unchanged.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FuncoesCategoriaJSON {

    private JSONParser jsonParser;
    private String categoriasURL = "http://delivery-api.example/loja/webservice/v1/categorias";
    /**
     * Ends in a slash because the product id is appended directly to it.
     */
    private String categoriasComposicaoURL = "http://delivery-api.example/loja/webservice/v1/categorias_composicao/";

    public FuncoesCategoriaJSON(Context context) {
        jsonParser = new JSONParser(context);
    }

    public JSONObject getCategorias() {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(categoriasURL, "GET", params);
        // return JSON Object
        return json;
    }

    public JSONObject getCategoriasComposicao(String idProduto) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // For idProduto "12" the request goes to the base plus 12, and the parameter list stays
        // empty.
        String URL = categoriasComposicaoURL + idProduto;
        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;
    }
}
