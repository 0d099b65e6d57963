package br.com.fendevia.fendevia.functions;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faz as requisições ao webservice da loja e devolve a resposta como JSONObject.
 */
public class JSONParser {

    private static final String LOG = "JSONParser";

    private Context context;

    // construtor
    public JSONParser(Context context) {
        this.context = context;
    }

    /*
     * getJSONFromUrl()
     *
     * POST envia os parâmetros no corpo (application/x-www-form-urlencoded, UTF-8); GET requisita
     * a URL como está (os parâmetros só repetem o que já está no caminho).
     *
     * @return : resposta do webservice como JSONObject, ou null quando não há resposta utilizável
     * (sem conexão, status HTTP de erro, corpo que não é um objeto JSON)
     */
    public JSONObject getJSONFromUrl(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(url).openConnection();

            if ("POST".equals(method)) {
                byte[] corpo = montarCorpo(params).getBytes("UTF-8");
                conexao.setRequestMethod("POST");
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conexao.setFixedLengthStreamingMode(corpo.length);
                OutputStream outputStream = conexao.getOutputStream();
                outputStream.write(corpo);
                outputStream.close();
            } else {
                conexao.setRequestMethod("GET");
            }

            int status = conexao.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e(LOG, "HTTP " + status + " em " + url);
                return null;
            }

            InputStream inputStream = conexao.getInputStream();
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            while ((lidos = inputStream.read(buffer)) != -1) {
                resposta.write(buffer, 0, lidos);
            }
            inputStream.close();

            return new JSONObject(resposta.toString("UTF-8"));
        } catch (IOException e) {
            Log.e(LOG, "Erro de conexão com " + url + ": " + e);
            return null;
        } catch (JSONException e) {
            Log.e(LOG, "Resposta inválida de " + url + ": " + e);
            return null;
        } finally {
            if (conexao != null) {
                conexao.disconnect();
            }
        }
    }

    // Monta o corpo nome=valor&nome=valor, com nome e valor codificados em UTF-8
    private String montarCorpo(List<NameValuePair> params) throws IOException {
        StringBuilder corpo = new StringBuilder();
        for (NameValuePair param : params) {
            if (corpo.length() > 0) {
                corpo.append('&');
            }
            corpo.append(URLEncoder.encode(param.getName(), "UTF-8"));
            if (param.getValue() != null) {
                corpo.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return corpo.toString();
    }
}
