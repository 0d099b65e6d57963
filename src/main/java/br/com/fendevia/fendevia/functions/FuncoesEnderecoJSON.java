/*
 * Groups the calls to the address-related endpoints. Each public method collects its arguments
 * into NameValuePair parameters and chooses a GET or POST URL. It returns the JSONObject from the
 * JSONParser built in the constructor and does no checks of its own. The lookups getEnderecos and
 * getEnderecosByID put the id in the URL path, while getBairros and getFormasDeEntrega send a bare
 * GET. The cadastrar, editar, deletar and cep calls use POST with the values only in the parameter
 * list.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FuncoesEnderecoJSON {

    /**
     * Created once per instance from the Context and reused by every request method.
     */
    private JSONParser jsonParser;

    // constructor
    public FuncoesEnderecoJSON(Context context){
        jsonParser = new JSONParser(context);
    }
    private Context context;

    private  String bairrosURL = "http://delivery-api.example/loja/webservice/v1/bairros";

    /**
     * Ends in a slash so an id can be appended; enderecoURL follows the same rule.
     */
    private  String enderecosURL = "http://delivery-api.example/loja/webservice/v1/enderecos/";
    private  String cadastrarEnderecoURL = "http://delivery-api.example/loja/webservice/v1/cadastrar_endereco";
    private  String editarEnderecoURL = "http://delivery-api.example/loja/webservice/v1/editar_endereco";
    private  String deletarEnderecoURL = "http://delivery-api.example/loja/webservice/v1/deletar_endereco";
    private  String enderecoURL = "http://delivery-api.example/loja/webservice/v1/endereco/";
    private  String enderecoPorCepURL = "http://delivery-api.example/loja/webservice/v1/buscar_endereco_cep";
    private String formasDeEntregaURL = "http://delivery-api.example/loja/webservice/v1/formas_de_entrega";

    public JSONObject getBairros(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(bairrosURL, "GET", params);

        // return JSON Object
        return json;
    }

    public JSONObject getEnderecos(String idUsuario){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id is sent both as a parameter and in the path, so for idUsuario "7" the URL becomes
        // the enderecos base plus 7.
        params.add(new BasicNameValuePair("idUsuario", idUsuario));

        String URL = enderecosURL + idUsuario;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;

    }

    /**
     * Integer ids become strings through String.valueOf, so idCliente 15 is sent as "15". The key
     * names such as ponto_referencia and id_bairro are what the server receives, so renaming one
     * changes the request.
     */
    public JSONObject cadastrarEndereco(String logradouro, String numero, String complemento, String cep, String pontoReferencia, int idCliente, String telefone, int idBairro){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("logradouro", logradouro));
        params.add(new BasicNameValuePair("numero", numero));
        params.add(new BasicNameValuePair("complemento", complemento));
        params.add(new BasicNameValuePair("cep", cep));
        params.add(new BasicNameValuePair("ponto_referencia", pontoReferencia));
        params.add(new BasicNameValuePair("id_cliente", String.valueOf(idCliente)));
        params.add(new BasicNameValuePair("telefone", telefone));
        params.add(new BasicNameValuePair("id_bairro", String.valueOf(idBairro)));

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(cadastrarEnderecoURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Sends the same keys as cadastrarEndereco, with id_endereco added first, but posts to
     * editar_endereco. idEndereco is already a String here, while idCliente and idBairro are ints.
     */
    public JSONObject editarEndereco(String idEndereco, String logradouro, String numero, String complemento, String cep, String pontoReferencia, int idCliente, String telefone, int idBairro){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id_endereco", idEndereco));
        params.add(new BasicNameValuePair("logradouro", logradouro));
        params.add(new BasicNameValuePair("numero", numero));
        params.add(new BasicNameValuePair("complemento", complemento));
        params.add(new BasicNameValuePair("cep", cep));
        params.add(new BasicNameValuePair("ponto_referencia", pontoReferencia));
        params.add(new BasicNameValuePair("id_cliente", String.valueOf(idCliente)));
        params.add(new BasicNameValuePair("telefone", telefone));
        params.add(new BasicNameValuePair("id_bairro", String.valueOf(idBairro)));

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(editarEnderecoURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Both ids are ints converted with String.valueOf, and the request carries only these two
     * keys.
     */
    public JSONObject deletarEndereco(int idEndereco, int idCliente){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id_endereco", String.valueOf(idEndereco)));
        params.add(new BasicNameValuePair("id_cliente", String.valueOf(idCliente)));

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(deletarEnderecoURL, "POST", params);

        // return JSON Object
        return json;
    }

    public JSONObject getEnderecosByID(String idEndereco){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idEndereco", idEndereco));

        // For idEndereco "31" the URL is the endereco base plus 31; this base differs from
        // enderecosURL only by the final s before the slash.
        String URL = enderecoURL + idEndereco;

        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(URL, "GET", params);

        // return JSON Object
        return json;

    }

    /**
     * Unlike the id lookups, the cep travels only as a POST parameter and not in the URL.
     */
    public JSONObject buscarEnderecoCep(String cep){

        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cep", cep));
        JSONObject json = jsonParser.getJSONFromUrl(enderecoPorCepURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Sends an empty parameter list by GET to formas_de_entrega.
     */
    public JSONObject getFormasDeEntrega(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONObject json = jsonParser.getJSONFromUrl(formasDeEntregaURL, "GET", params);

        return  json;
    }
}
