/*
 * Robolectric tests that check three things: the app's JSONParser talking to a throwaway HTTP
 * server on loopback, the text masks applied to EditText fields while typing, and Parcelable round
 * trips of Enderecos (with its Bairro) and Produto. Each test builds its own objects, and no state
 * is shared between them. The helpers responder, campo and digitar supply the server replies, the
 * fields and the key-by-key typing that the tests need.
 */
package br.com.fendevia.fendevia.utils;

import android.os.Parcel;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import br.com.fendevia.fendevia.functions.JSONParser;
import br.com.fendevia.fendevia.model.Bairro;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.model.Produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    /** GET e POST (parametros em UTF-8 no corpo) chegam ao servidor e a resposta vem como JSON; sem resposta util, null. */
    @Test
    public void jsonParserGetPostENull() throws Exception {
        // Port 0 lets the system choose a free port, and the actual port is read back into base
        // after start.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // A context path matches by prefix, so "/eco/produto/3" and "/eco/login" both reach this
        // echo handler. String.valueOf turns a missing Content-Type header into the text "null"
        // instead of failing.
        servidor.createContext("/eco/", troca -> {
            JSONObject eco = new JSONObject();
            try {
                eco.put("metodo", troca.getRequestMethod()).put("caminho", troca.getRequestURI().getPath())
                        .put("tipo", String.valueOf(troca.getRequestHeaders().getFirst("Content-Type")));
                String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // A GET sends no body, so its echo carries only metodo, caminho and tipo. Pieces
                // without '=' are skipped.
                for (String par : corpo.split("&")) {
                    if (par.contains("=")) {
                        String[] nv = par.split("=", 2);
                        eco.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
                    }
                }
            } catch (Exception e) {
                // The handler may throw only IOException, so any other checked exception is
                // wrapped here.
                throw new RuntimeException(e);
            }
            responder(troca, eco.toString());
        });
        // This route answers 200 with an HTML body, so the assertion below shows that a body that
        // is not JSON yields null.
        servidor.createContext("/texto", troca -> responder(troca, "<html>fora do ar</html>"));
        servidor.start();
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        JSONParser jsonParser = new JSONParser(RuntimeEnvironment.getApplication());
        // The value "Pão de queijo & café" holds an '&' and non-ASCII letters. The echoed nome
        // matches only if the parser URL-encodes the POST body in UTF-8. An unencoded '&' would
        // cut the value into two pairs.
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("nome", "Pão de queijo & café"), new BasicNameValuePair("id_cliente", "3"));
        try {
            JSONObject get = jsonParser.getJSONFromUrl(base + "/eco/produto/3", "GET", params);
            assertEquals("GET", get.getString("metodo"));
            assertEquals("/eco/produto/3", get.getString("caminho"));

            JSONObject post = jsonParser.getJSONFromUrl(base + "/eco/login", "POST", params);
            assertEquals("POST", post.getString("metodo"));
            assertTrue(post.getString("tipo").startsWith("application/x-www-form-urlencoded"));
            assertEquals("Pão de queijo & café", post.getString("nome"));
            assertEquals("3", post.getString("id_cliente"));

            assertNull(jsonParser.getJSONFromUrl(base + "/texto", "GET", params));
            // No context matches "/inexistente", so HttpServer answers 404 itself and the parser
            // must again return null.
            assertNull(jsonParser.getJSONFromUrl(base + "/inexistente", "POST", params));
        } finally {
            servidor.stop(0);
        }

        // Binding and then closing a socket finds a port with no listener, so the request below is
        // refused and covers the failed-connection path.
        ServerSocket livre = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        int porta = livre.getLocalPort();
        livre.close();
        assertNull(jsonParser.getJSONFromUrl("http://127.0.0.1:" + porta + "/eco/x", "GET", params));
    }

    /**
     * The exact body length goes in the headers, and close() ends the exchange. Without close the
     * client would keep waiting for the response.
     */
    private static void responder(com.sun.net.httpserver.HttpExchange troca, String texto) throws java.io.IOException {
        byte[] corpo = texto.getBytes(StandardCharsets.UTF_8);
        troca.sendResponseHeaders(200, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }

    /** Mascaras de CPF, CEP e telefone enquanto se digita, unmask como o Validator usa, e o troco em dinheiro. */
    @Test
    public void mascarasAoDigitar() {
        EditText cpf = campo();
        cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));
        // Twelve digits are typed into an 11-digit mask, so the last digit is dropped:
        // 529982247251 becomes "529.982.247-25".
        digitar(cpf, "529982247251");
        assertEquals("529.982.247-25", cpf.getText().toString());
        // unmask removes the dots and hyphen, leaving only the 11 digits.
        assertEquals("52998224725", Mask.unmask(cpf.getText().toString()));
        assertTrue(Validator.validateCPF(cpf.getText().toString(), cpf, "CPF inválido"));

        EditText cep = campo();
        cep.addTextChangedListener(Mask.insert("#####-###", cep));
        digitar(cep, "130101");
        // Six digits fill the five-digit block, then the hyphen, then one more digit.
        assertEquals("13010-1", cep.getText().toString());
        // Deleting index 6 removes the lone "1". The expected "13010" shows the dangling hyphen is
        // dropped as well.
        cep.getText().delete(6, 7);
        assertEquals("13010", cep.getText().toString());
        digitar(cep, "100");
        assertEquals("13010-100", cep.getText().toString());

        EditText telefone = campo();
        // Eleven '#' with no separators just caps the length: the twelfth typed digit is
        // discarded.
        telefone.addTextChangedListener(Mask.insert("###########", telefone));
        digitar(telefone, "199999988887");
        assertEquals("19999998888", telefone.getText().toString());

        EditText troco = campo();
        troco.addTextChangedListener(new MaskMoney(troco));
        // The expected "50,00" treats the last two typed digits as cents, with a comma as the
        // decimal separator.
        digitar(troco, "5000");
        assertEquals("50,00", troco.getText().toString());
        assertEquals(50.00, Double.parseDouble(troco.getText().toString().replace(",", ".")), 0.001);
        // Clearing the field must leave it empty rather than reformatting it into a value.
        troco.setText("");
        assertEquals("", troco.getText().toString());
    }

    /** O endereco viaja como Parcelable (extra "ENDERECO") levando o Bairro com taxa e situacao. */
    @Test
    public void enderecoComBairroAtravessaParcel() {
        Bairro bairro = new Bairro(2, "Jardim América");
        bairro.setTaxaEntrega(7.50);
        bairro.setAtivo(true);
        Parcel parcel = Parcel.obtain();
        new Enderecos(1, "RUA DAS FLORES", "120", bairro, "13020-200", "APTO 12", "19999998888", "Praça")
                .writeToParcel(parcel, 0);
        // The read must start from position 0, because writing leaves the position at the end of
        // the data.
        parcel.setDataPosition(0);
        Enderecos lido = Enderecos.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1, lido.getId());
        assertEquals("RUA DAS FLORES", lido.getLogradouro());
        assertEquals("120", lido.getNumero());
        assertEquals("APTO 12", lido.getComplemento());
        assertEquals(2, lido.getBairro().getId());
        assertEquals("Jardim América", lido.getBairro().getNome());
        assertEquals(7.50, lido.getBairro().getTaxaEntrega(), 0.001);
        assertTrue(lido.getBairro().isAtivo());
    }

    /** O produto com a quantidade escolhida viaja como Parcelable e guarda quantidade e subtotal. */
    @Test
    public void produtoComQuantidadeAtravessaParcel() {
        // The object is built with a value of 18.0. After one aumentarQuantidade the asserts
        // expect quantity 2 and subtotal 2 × 18.0 = 36.0 to survive the parcel.
        Produto produto = new Produto(101, "X-Burger", "", 18.0, "", 1, 1, 1, 1, 0, 0, 0);
        produto.aumentarQuantidade();
        Parcel parcel = Parcel.obtain();
        produto.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Produto lido = Produto.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, lido.getQuantidade(), 0.001);
        assertEquals(36.0, lido.subtotal(), 0.001);
    }

    /**
     * Robolectric's application context is enough to create a real EditText without a device.
     */
    private static EditText campo() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    // Digita um caractere por vez no fim do campo, como o teclado
    private static void digitar(EditText campo, String texto) {
        for (char c : texto.toCharArray()) {
            // Appending one character at a time makes each TextWatcher call see a single new
            // character, as a keyboard would.
            campo.append(String.valueOf(c));
        }
    }
}
