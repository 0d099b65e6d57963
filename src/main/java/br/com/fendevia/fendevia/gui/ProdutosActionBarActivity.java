/*
 * Lists the products of the category passed in the extras and lets the user filter them by name.
 * onCreate reads the categoria Parcelable, puts its name in the action bar and starts
 * CarregarProdutos. CarregarProdutos fetches that category's products in the background into
 * listProdutos and binds a ProdutosAdapter. Submitting a query runs PesquisarProdutoNome over the
 * already loaded list with no network call. Clearing the query rebinds the full list. The extras
 * Bundle is forwarded on back to the main screen and from the menu to the cart.
 */
package br.com.fendevia.fendevia.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.ProdutosAdapter;
import br.com.fendevia.fendevia.functions.FuncoesProdutosJSON;
import br.com.fendevia.fendevia.model.Categoria;
import br.com.fendevia.fendevia.model.Produto;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdutosActionBarActivity extends AppCompatActivity {
    /**
     * The category's full product list; search results go into a separate list, so this one is
     * never filtered in place.
     */
    private List<Produto> listProdutos = new ArrayList<>();
    //Lista dos produtos da categoria
    private RecyclerView produtosRecycleView;

    private LinearLayoutManager linearLayoutManager;
    //Layout de carregando para o usuário
    private ProgressDialog progressDialog;

    //ActionBar
    private ActionBar actionBar;

    /**
     * Extras from the caller. They must hold the categoria Parcelable and are passed unchanged to
     * adapters and to the next screens.
     */
    private Bundle parametro;

    //Categoria selecionada
    private Categoria categoria;
    /**
     * Replaced by a new instance each time the full list, a search result or the cleared query is
     * shown.
     */
    private ProdutosAdapter produtosAdapter;

    //Variaveis do JSON
    private int success = 0;
    /**
     * Written by CarregarProdutos in the background and read in its onPostExecute; only error == 1
     * shows message.
     */
    private int error = 0;
    private String message;
    private String KEY_SUCCESS = "success";
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";
    //Produtos
    private String KEY_PRODUTOS_ARRAY = "produtos";
    /**
     * Keys of each product object. id and valor are read as strings and parsed, and the other
     * numeric fields are read directly through the JSON getters.
     */
    private String KEY_ID = "id";
    private String KEY_NOME = "nome";
    private String KEY_DESCRICAO = "descricao";
    private String KEY_VALOR = "valor";
    private String KEY_IMAGEM = "imagem";
    private String KEY_ID_CATEGORIA = "categorias_id";
    private String KEY_TEM_OBSERVACAO = "tem_observacao";
    private String KEY_COMPOSTO = "composto";
    private String KEY_IMPRESSORA_ID = "impressoras_id";
    private String KEY_DEPENDENTE = "dependente";
    private String KEY_SUSPENSO = "suspenso";
    private String KEY_EMBALAGEM = "embalagem";

    //Listener da pesquisa na SearchView
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String texto) { //Ao submeter a pesquisa
            // Each submit starts a new search task over the current listProdutos.
            new PesquisarProdutoNome(texto).execute();

            // Returning false leaves the SearchView to run its default handling after the search
            // starts.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String texto) { //Ao mudar a pesquisa
            // Only an empty query restores the full list; any other text change leaves the current
            // results until the next submit.
            if("".equals(texto)){
                produtosAdapter = new ProdutosAdapter(ProdutosActionBarActivity.this, listProdutos, parametro);
                produtosRecycleView.setAdapter(produtosAdapter); //Todos os produtos da categoria
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produtos_actionbaractivity);

        this.parametro = this.getIntent().getExtras();
        // Read first because both the action bar title and the product request need it.
        this.categoria = (Categoria) parametro.getParcelable("categoria");
        this.produtosRecycleView = (RecyclerView) this.findViewById(R.id.produtosRecyclerView);

        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle(categoria.getNome()); //Seta o nome da categoria na ActionBar

        //Coloca um LayoutManager nos produtos
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.produtosRecycleView.setLayoutManager(linearLayoutManager);

        //Ajustando o tamanho do conteudo do RecycleView
        this.produtosRecycleView.setHasFixedSize(true);

        //Add um animator no RecycleView
        this.produtosRecycleView.setItemAnimator(new DefaultItemAnimator());

        //Carregar os produtos com AsyncTask
        new CarregarProdutos().execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PrincipalActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Para colocar o itens do menu na ActionBar
        this.getMenuInflater().inflate(R.menu.menu_produtos, menu);

        //Componentes da ActionBar
        MenuItem itemPesquisa = menu.findItem(R.id.searchViewProduto);
        // The search widget is the action view of the searchViewProduto menu item, obtained
        // through the compat helper.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemPesquisa);

        //Dica da pesquisa
        searchView.setQueryHint("produto");
        //Cor da Dica
        EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.cor_branca));

        //Add um listener no pesquisar
        searchView.setOnQueryTextListener(onQuerySearchView);
        //Retorna true para fazer aparecer
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and anything else goes to the superclass.
        switch (item.getItemId()){
            case android.R.id.home: //Seta voltar
                this.onBackPressed();
                break;

            // Opens the cart with the same extras and finishes this screen, so it leaves the back
            // stack.
            case R.id.carrinho_tela_produtos:
                Intent intent = new Intent(ProdutosActionBarActivity.this, CarrinhoActionBarActivity.class);
                intent.putExtras(parametro);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Para carregar os produtos com AsyncTask
     */
    private class CarregarProdutos extends AsyncTask<Void, Void, Void>{
        //JSON
        private JSONArray produtosJSONArray = null;
        private JSONObject produtoJSONObject;
        //Objetos Produto
        private Produto produto;

        @Override
        protected void onPreExecute() { //Ação pré execução
            //Mostrando a messagem de progresso para o usuário
            progressDialog = new ProgressDialog(ProdutosActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Carregando produtos...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) { //Ações em background
            FuncoesProdutosJSON funcoesProdutosJSON = new FuncoesProdutosJSON(ProdutosActionBarActivity.this);
            // Requests only the products whose category matches this category ID, sent as text.
            JSONObject jsonObjectProduto = funcoesProdutosJSON.getProdutosCategoria(String.valueOf(categoria.getId()));
            try {
                if(jsonObjectProduto != null) {
                    success = jsonObjectProduto.getInt(KEY_SUCCESS);
                    error = jsonObjectProduto.getInt(KEY_ERROR);
                    // Products are parsed only when success is exactly 1.
                    if (success == 1) {
                        produtosJSONArray = jsonObjectProduto.getJSONArray(KEY_PRODUTOS_ARRAY);
                        for (int i = 0; i < produtosJSONArray.length(); i++) {
                            // Each object becomes one Produto, appended in server order. For
                            // example, a valor of "12.50" is parsed to 12.5, while embalagem is
                            // read with getDouble.
                            produtoJSONObject = produtosJSONArray.getJSONObject(i);

                            //Objeto recebe os valores
                            produto = new Produto(
                                    Integer.parseInt(produtoJSONObject.getString(KEY_ID)),
                                    Utils.decodificarStringJSON(produtoJSONObject.getString(KEY_NOME)),
                                    Utils.decodificarStringJSON(produtoJSONObject.getString(KEY_DESCRICAO)),
                                    Double.parseDouble(produtoJSONObject.getString(KEY_VALOR)),
                                    produtoJSONObject.getString(KEY_IMAGEM),
                                    produtoJSONObject.getInt(KEY_ID_CATEGORIA),
                                    produtoJSONObject.getInt(KEY_TEM_OBSERVACAO),
                                    produtoJSONObject.getInt(KEY_COMPOSTO),
                                    produtoJSONObject.getLong(KEY_IMPRESSORA_ID),
                                    produtoJSONObject.getInt(KEY_DEPENDENTE),
                                    produtoJSONObject.getInt(KEY_SUSPENSO),
                                    produtoJSONObject.getDouble(KEY_EMBALAGEM)
                            );

                            //Add os produtos na lista
                            listProdutos.add(produto);
                        }
                    } else if (error == 1) {
                        // message is read only when the reply reports error 1 without success.
                        message = Utils.decodificarStringJSON(jsonObjectProduto.getString(KEY_MESSAGE));
                    }
                } else {
                    error = 1;
                    message = "Não foi possível carregar os produtos";
                }
            }catch (JSONException e) {
                // Parsing stops at the first bad key; products already added remain in the list
                // and are still shown, under the failure message.
                error = 1;
                message = "Não foi possível carregar os produtos";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The toast comes first, and the list is bound even when the load failed.
            if(error == 1){
                Toast.makeText(ProdutosActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            //Coloca no adapter os valores pegos no WEB SERVICE
            produtosAdapter = new ProdutosAdapter(ProdutosActionBarActivity.this, listProdutos, parametro);
            produtosRecycleView.setAdapter(produtosAdapter);
            // The dialog is closed only after the adapter is set.
            progressDialog.dismiss();
        }
    }

    /**
     * Classe para pesquisar um nome de um produto na categoria
     */
    private class PesquisarProdutoNome extends AsyncTask<Void, Void, Void>{
        private String nome;
        private List<Produto> listAux = new ArrayList<>(); //Lista auxiliar para os produtos pesquisados

        public PesquisarProdutoNome(String nome) {
            // The query is trimmed and stripped once here, so every product is compared against
            // the same normalized text.
            this.nome = Utils.retirarCaracteresEspeciais(nome.trim());
        }

        @Override
        protected Void doInBackground(Void... params) { //Ações em background
            for(Produto p : listProdutos){
                // This is a case-insensitive substring match. The product name is lowercased and
                // then stripped, while the query is stripped and then lowercased. For example, "
                // burg " becomes "burg" and matches "Duplo Burguer" when stripping leaves the
                // name's letters unchanged.
                if((Utils.retirarCaracteresEspeciais(p.getNome().toLowerCase())).contains(nome.toLowerCase())){
                    listAux.add(p);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty result keeps the list currently shown and only shows a toast; any match
            // replaces the adapter with the matching products.
            if(listAux.size() != 0) {
                //Coloca no adapter os valores pegos no WEB SERVICE referente ao pesquisado
                produtosAdapter = new ProdutosAdapter(ProdutosActionBarActivity.this, listAux, parametro);
                produtosRecycleView.setAdapter(produtosAdapter);
            }else{
                Toast.makeText(ProdutosActionBarActivity.this, "Não foi possível encontrar o produto.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
