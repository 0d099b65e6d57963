/*
 * Calls the version and product lookups directly with the application context, without opening any
 * screen, against the webservice the base class starts before each test.
 */
package br.com.fendevia.fendevia.functions;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.fendevia.fendevia.TesteApp;

import static org.junit.Assert.assertEquals;

public class FuncoesSemTelaTest extends TesteApp {

    /** As tres chamadas que nenhuma tela faz respondem pelo webservice: versao, produto por id e por nome. */
    @Test
    public void versaoEProdutoPorIdEPorNome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        JSONObject versao = new FuncoesVersaoJSON(context).versaoAPP();
        assertEquals(1, versao.getInt("success"));
        assertEquals(1, versao.getInt("versao"));

        FuncoesProdutosJSON funcoesProdutosJSON = new FuncoesProdutosJSON(context);
        // The id is passed as a String, and the reply wraps the matches in a "produtos" array
        // whose first element is checked.
        JSONObject produto = funcoesProdutosJSON.getProdutoId("5").getJSONArray("produtos").getJSONObject(0);
        assertEquals("Coxinha", produto.getString("nome"));
        // A delta of 0.001 absorbs binary rounding when comparing doubles.
        assertEquals(7.00, produto.getDouble("valor"), 0.001);

        // The partial name "queijo" must match exactly one product, id 4.
        JSONObject nome = funcoesProdutosJSON.getProdutoNome("queijo");
        assertEquals(1, nome.getJSONArray("produtos").length());
        assertEquals(4, nome.getJSONArray("produtos").getJSONObject(0).getInt("id"));
        // Nome com espaços e acento: vai codificado no caminho
        nome = funcoesProdutosJSON.getProdutoNome("Pão de queijo");
        // The accented, spaced name must reach the same product as the partial search.
        assertEquals(4, nome.getJSONArray("produtos").getJSONObject(0).getInt("id"));
    }
}
