/*
 * Asks the versao_app endpoint by GET with no parameters. It returns the JSONObject from a
 * JSONParser built from the Context passed to the constructor.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FuncoesVersaoJSON {

    private JSONParser jsonParser;

    private Context context;

    private String versaoURL = "http://delivery-api.example/loja/webservice/v1/versao_app";

    // construtor
    public FuncoesVersaoJSON(Context context){
        jsonParser = new JSONParser(context);
    }

    public JSONObject versaoAPP(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The parameter list is empty, so only the URL identifies this request.
        JSONObject json = jsonParser.getJSONFromUrl(versaoURL, "GET", params);

        // return JSON Object
        return json;
    }
}
