/*
 * Posts credentials to login, registration fields to cadastrar and a lone email to esqueceu_senha.
 * It also posts a registration_id token with id_cliente to registrar_gcm and sends a bare GET to
 * atendimento_aberto_fechado. Every call goes through the one JSONParser created from the Context
 * and returns its JSONObject untouched.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FuncoesUsuarioJSON {

    /**
     * Built from the Context in the constructor and shared by all five request methods.
     */
    private JSONParser jsonParser;

    private Context context;

    private String loginURL = "http://delivery-api.example/loja/webservice/v1/login";
    private String cadastroURL = "http://delivery-api.example/loja/webservice/v1/cadastrar";
    private String esqueceuSenhaURL = "http://delivery-api.example/loja/webservice/v1/esqueceu_senha";
    private String atendimentoAbertoFechadoURL = "http://delivery-api.example/loja/webservice/v1/atendimento_aberto_fechado";
    private String registrarGCMURL = "http://delivery-api.example/loja/webservice/v1/registrar_gcm";

    // construtor
    public FuncoesUsuarioJSON(Context context) {
        jsonParser = new JSONParser(context);
    }

    /**
     * Posts exactly two keys, email and senha, and leaves reading the response to the caller.
     */
    public JSONObject loginUsuario(String email, String senha) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("senha", senha));

        JSONObject json = jsonParser.getJSONFromUrl(loginURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Sends six keys. The aceitarTermosPolitica argument goes out under termos_politica, and cpf
     * and telefone are sent exactly as the caller formatted them.
     */
    public JSONObject cadastrarUsuario(String nome, String email, String telefone,
                                       String senha, String cpf, String aceitarTermosPolitica){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("nome", nome));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("telefone", telefone));
        params.add(new BasicNameValuePair("senha", senha));
        params.add(new BasicNameValuePair("cpf", cpf));
        params.add(new BasicNameValuePair("termos_politica", aceitarTermosPolitica));

        JSONObject json = jsonParser.getJSONFromUrl(cadastroURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Sends only the email key.
     */
    public JSONObject esqueceuSenha(String email) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));

        JSONObject json = jsonParser.getJSONFromUrl(esqueceuSenhaURL, "POST", params);

        // return JSON Object
        return json;
    }

    /**
     * Takes no parameters, and the result comes from a GET on atendimento_aberto_fechado.
     */
    public JSONObject atendimentoAbertoFechado(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONObject json = jsonParser.getJSONFromUrl(atendimentoAbertoFechadoURL, "GET", params);

        // return JSON Object
        return json;
    }

    /**
     * The token argument is sent under the key registration_id, paired with id_cliente.
     */
    public JSONObject registrarGCM(String token, String idCliente){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("registration_id", token));
        params.add(new BasicNameValuePair("id_cliente", idCliente));

        JSONObject json = jsonParser.getJSONFromUrl(registrarGCMURL, "POST", params);

        // return JSON Object
        return json;
    }
}
