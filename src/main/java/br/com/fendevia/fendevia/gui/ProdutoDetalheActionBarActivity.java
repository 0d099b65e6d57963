/*
 * Shows one product's detail screen, where the user sets a quantity, picks compositions and types
 * a note, then adds the configured item to the order. onCreate reads the Produto from the intent
 * extras and fills the views. For composite products it runs CarregarCategoriasComposicao, which
 * fills listCategoriaComposicao and the flat listComposicaoProduto, then builds one tappable row
 * per category. The dialogs opened from those rows change selections and the total label, and
 * every price is recomputed from listComposicaoProduto by the same selection rule. Confirming runs
 * InserirProduto, which validates mandatory categories, builds and stores an ItemPedido, and on
 * success returns through onBackPressed.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.exception.DeliveryException;
import br.com.fendevia.fendevia.extra.ComposicaoTransparentProgressDialog;
import br.com.fendevia.fendevia.extra.SaborPizzaTransparentProgressDialog;
import br.com.fendevia.fendevia.functions.FuncoesCategoriaJSON;
import br.com.fendevia.fendevia.functions.FuncoesProdutosJSON;
import br.com.fendevia.fendevia.model.CategoriaComposicao;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;
import br.com.fendevia.fendevia.model.Produto;
import br.com.fendevia.fendevia.utils.Utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state lives in fields shared by the UI thread, the two AsyncTask inner classes and the
 * dialogs that receive views and the product from this activity.
 */
public class ProdutoDetalheActionBarActivity extends AppCompatActivity {

    /**
     * Comes from the intent extras; the plus and minus buttons change its quantity, and
     * InserirProduto reads it to build the stored item.
     */
    private Produto produto;
    /**
     * Starts empty and is not reassigned in this class; it is copied into every ItemPedido.
     */
    private String consumidor = "";
    private ActionBar actionBar;
    private LayoutInflater layoutInflater;

    private ImageView imagemImageView;
    private ProgressBar loadingProgressBar;
    private TextView descricaoTextView;
    private TextView valorTextView;
    private TextView quantidadeTextView;
    private Button adicionarQuantidadeButton;
    private Button subtrairQuantidadeButton;
    private LinearLayout conteinerComposicoesProdutoDetalheLinearLayout;
    private TableLayout composicaoProdutoTableLayout;
    private TextView valorTotalTextView;
    private Button confirmarButton;
    private Button observacaoButton;
    private EditText observacaoLivreEditText;
    /**
     * The pattern always shows two decimals and groups thousands with the default locale's
     * separators, e.g. 1234.5 becomes "1,234.50" or "1.234,50".
     */
    private NumberFormat numberFormat = new DecimalFormat("#,##0.00");
    private ImageLoaderConfiguration imageLoaderConfiguration;
    private DisplayImageOptions displayImageOptions;
    /**
     * Holds the last note the user confirmed, already trimmed and uppercased; it stays empty until
     * Ok is pressed in the note dialog.
     */
    private String observacoesLivres = "";

    /**
     * Filled by CarregarCategoriasComposicao and read by validateAdicionais to find mandatory
     * categories.
     */
    private List<CategoriaComposicao> listCategoriaComposicao = new ArrayList<>();
    private CategoriaComposicao categoriaComposicao;
    /**
     * One flat list with every composition of every category; each element keeps its own selection
     * state (quantity, pizza flavour flag), and the pricing methods and InserirProduto all read
     * from it.
     */
    private List<ComposicaoProduto> listComposicaoProduto = new ArrayList<>();

    /**
     * Kept so onBackPressed can hand the same extras back to the product list screen.
     */
    private Bundle parametro;
    private ProgressDialog progressDialog;
    private ProgressDialog categoriaProgressDialog;

    // JSON
    private String KEY_SUCCESS = "success";
    private String KEY_ERROR = "error";
    private String KEY_MESSAGE = "message";

    // Categoria
    private String KEY_CATEGORIAS = "categorias";
    private String KEY_ID = "id";
    private String KEY_NAME = "nome";
    private String KEY_OBRIGATORIO = "obrigatorio";
    private String KEY_PIZZA = "pizza";

    // Produto Composicao
    private String KEY_PRODUTOS_ARRAY = "produtos";
    private String KEY_NOME_COMPOSICAO = "nome";
    private String KEY_DESCRICAO_COMPOSICAO = "descricao";
    private String KEY_VALOR = "valor";
    private String KEY_ID_CATEGORIA = "categorias_id";
    private String KEY_LIMITE = "qtd_maxima";
    private String KEY_VALOR_EXTRA = "valor_extra";
    private String KEY_IMPRESSORAS_ID = "impressoras_id";
    private String KEY_LIMITE_INDIVIDUAL_COMPOSICAO = "limite_produto";
    private String KEY_SUSPENSO = "suspenso";

    /**
     * The order matters: views and the image loader are set up before the product from the extras
     * is used to fill them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produto_detalhe_actionbaractivity);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        actionBar = getSupportActionBar();
        // Turns on the up arrow, which onOptionsItemSelected sends to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Initializes the ImageLoader singleton each time the screen opens; LIFO means the most
        // recently requested image is loaded first.
        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(ProdutoDetalheActionBarActivity.this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        // Memory and disk caching are both off for this request, so the image is fetched again on
        // every display; the product icon stands in while loading, for an empty URI and on
        // failure.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_produto)
                .showImageForEmptyUri(R.drawable.ic_produto)
                .showImageOnFail(R.drawable.ic_produto)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        imagemImageView = (ImageView) findViewById(R.id.imagemProdutoDetalheImageView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProdutoDetalheProgressBar);
        descricaoTextView = (TextView) findViewById(R.id.descricaoProdutoDetalheTextView);
        valorTextView = (TextView) findViewById(R.id.valorProdutoDetalheTextView);
        quantidadeTextView = (TextView) findViewById(R.id.quantidadeRowComposicaoTextView);
        adicionarQuantidadeButton = (Button) findViewById(R.id.adicionarQuantidadeProdutoDetalheButton);
        subtrairQuantidadeButton = (Button) findViewById(R.id.subtrairQuantidadeProdutoDetalheButton);
        conteinerComposicoesProdutoDetalheLinearLayout = (LinearLayout) findViewById(R.id.conteinerComposicoesProdutoDetalheLinearLayout);
        composicaoProdutoTableLayout = (TableLayout) findViewById(R.id.adicionalTableLayout);
        valorTotalTextView = (TextView) findViewById(R.id.valorTotalDetalheTextView);
        confirmarButton = (Button) findViewById(R.id.confirmarProdutoDetalheButton);
        observacaoButton = (Button) findViewById(R.id.observacaoProdutoDetalheButton);

        // The intent must carry extras with a Produto under the key "produto"; this code has no
        // fallback if either is missing.
        parametro = getIntent().getExtras();
        produto = (Produto) parametro.getParcelable("produto");

        actionBar.setTitle(produto.getNome());

        // Only a value of 0 hides the composition area; any other value starts loading the
        // categories in the background.
        if(produto.getComposto() == 0) {
            conteinerComposicoesProdutoDetalheLinearLayout.setVisibility(View.GONE);
        } else {
            new CarregarCategoriasComposicao().execute();
        }

        // Only an exact empty description hides the text view.
        if("".equals(produto.getDescricao())) {
            descricaoTextView.setVisibility(View.GONE);
        } else {
            descricaoTextView.setText(produto.getDescricao());
        }

        // The price label and the total label both start at the base price, e.g. 25.5 shows as "R$
        // 25.50" or "R$ 25,50" depending on locale; the total keeps this value until
        // atualizarValorGeral rewrites it.
        String valor = "R$ " + numberFormat.format(produto.getValor());
        valorTextView.setText(valor);
        valorTotalTextView.setText(valor);

        // The full URL is the string resource prefix followed by the product's image name; the
        // progress bar is visible from the start of loading until it completes or fails.
        ImageLoader.getInstance().displayImage(getResources().getString(R.string.imagem_produto_url) + produto.getImagem(), imagemImageView, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch (failReason.getType()) {
                    case IO_ERROR:
                        break;
                    default:
                        break;
                }

                // On any failure type only the progress bar is hidden; the fail placeholder comes
                // from displayImageOptions.
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingProgressBar.setVisibility(View.GONE);
            }
        });

        // Both quantity buttons delegate to methods that change the product and then refresh the
        // total.
        adicionarQuantidadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adicionarQuantidadeItem();
            }
        });

        subtrairQuantidadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diminuirQuantidadeItem();
            }
        });

        observacaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 1 allows a free note; any other value shows a message saying notes
                // are not allowed.
                if(produto.getTemObservacao() == 1) {
                    // A new layout is inflated on each tap, so the field always points to the
                    // EditText of the latest dialog, which is pre-filled with the saved note.
                    View view = layoutInflater.inflate(R.layout.observacoes_livre_alertdialog, null);
                    observacaoLivreEditText = (EditText) view.findViewById(R.id.observacaoLivreEditText);
                    observacaoLivreEditText.setText(observacoesLivres);
                    AlertDialog.Builder alertDialogBuider = new AlertDialog.Builder(ProdutoDetalheActionBarActivity.this);
                    alertDialogBuider.setTitle("Digite sua observação");
                    alertDialogBuider.setView(view);
                    alertDialogBuider.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only Ok saves the text; closing the dialog any other way keeps the
                            // earlier note, e.g. " sem cebola " is saved as "SEM CEBOLA".
                            observacoesLivres = observacaoLivreEditText.getText().toString().trim().toUpperCase();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuider.create();
                    alertDialog.show();
                } else {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(ProdutoDetalheActionBarActivity.this);
                    alerta.setTitle("Observação");
                    alerta.setMessage("Este produto não permite observação.");
                    alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }
            }
        });

        confirmarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new task, and the quantity text is captured when the task is
                // created.
                new InserirProduto().execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, and the super call still decides the returned
        // value.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A task still running leaves its dialog open; it is closed with the screen.
        if (categoriaProgressDialog != null && categoriaProgressDialog.isShowing()) {
            categoriaProgressDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Instead of simply closing, starts a fresh ProdutosActionBarActivity with the original
     * extras, finishes this screen and fades between them; InserirProduto also calls this after a
     * successful insert.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ProdutoDetalheActionBarActivity.this, ProdutosActionBarActivity.class);
        intent.putExtras(parametro);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void adicionarQuantidadeItem() {
        // The step rules live in Produto; the label shows the quantity cut to an int, so 2.0 shows
        // as "2".
        produto.aumentarQuantidade();
        quantidadeTextView.setText(String.valueOf((int) produto.getQuantidade()));
        // The total is recalculated after every change so it reflects the new quantity.
        atualizarValorGeral();
    }

    private void diminuirQuantidadeItem() {
        produto.diminuirQuantidade();
        quantidadeTextView.setText(String.valueOf((int) produto.getQuantidade()));
        atualizarValorGeral();
    }

    /**
     * Adds one row per category to the container in list order; each row's value label starts at
     * zero and is later updated by the dialogs.
     */
    private void montarCategoriaComposicao(List<CategoriaComposicao> listCategoriaComposicao) {
        for (int i = 0; i < listCategoriaComposicao.size(); i++) {
            final CategoriaComposicao categoriaComposicao = listCategoriaComposicao.get(i);

            View view = layoutInflater.inflate(R.layout.layout_composicao_produto_detalhe, null, false);

            final CheckBox composicaoCheckBox = (CheckBox) view.findViewById(R.id.composicaoCheckBox);
            final TextView valorComposicaoTextView = (TextView) view.findViewById(R.id.valorComposicaoTextView);

            String textoCategoria = categoriaComposicao.getNome();
            composicaoCheckBox.setText(textoCategoria);

            valorComposicaoTextView.setText(numberFormat.format(0.00));

            // A tap anywhere on the row opens the pizza flavour dialog or the regular composition
            // dialog, depending on the category; both get the checkbox, the row's value label, the
            // product and the total label so they can update them directly.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(categoriaComposicao.isPizza() == false) {
                        ComposicaoTransparentProgressDialog composicaoTransparentProgressDialog = new ComposicaoTransparentProgressDialog(
                                ProdutoDetalheActionBarActivity.this,
                                categoriaComposicao,
                                composicaoCheckBox,
                                valorComposicaoTextView,
                                produto,
                                valorTotalTextView
                        );
                        composicaoTransparentProgressDialog.show();
                    } else {
                        SaborPizzaTransparentProgressDialog saborPizzaTransparentProgressDialog = new SaborPizzaTransparentProgressDialog(
                                ProdutoDetalheActionBarActivity.this,
                                categoriaComposicao,
                                composicaoCheckBox,
                                valorComposicaoTextView,
                                produto,
                                valorTotalTextView
                        );
                        saborPizzaTransparentProgressDialog.show();
                    }
                }
            });

            // Adiciona os adicionais na interface
            conteinerComposicoesProdutoDetalheLinearLayout.addView(view);
        }
    }

    public void setCategoriaComposicao(CategoriaComposicao categoriaComposicao) {
        this.categoriaComposicao = categoriaComposicao;
    }

    /**
     * Recomputes the total from the current selections and writes only the formatted number to the
     * total label; getValorGeral and getValorUnit repeat the same rule, so a change here must be
     * made in all three.
     */
    public void atualizarValorGeral() {

        // index counts the selected pizza flavours, and limiteCategoria takes the limit of the
        // last selected flavour.
        double valorComposicaoAux = 0.00, valorSaborPizza = 0.00, subtotal;
        int index = 0, limiteCategoria = 0;

        for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
            // A composition with a quantity below 1 counts as not selected and adds nothing.
            if(composicaoProduto.getQuantidade() < 1) {
                continue;
            }

            // Selected flavours add their extra value, and other selected compositions add their
            // regular value.
            if(composicaoProduto.isSaborPizzaSelecionado() == true) {
                limiteCategoria = (int) composicaoProduto.getLimite();
                valorSaborPizza += composicaoProduto.getValorExtra();
                index++;
            } else {
                valorComposicaoAux += composicaoProduto.getValor();
            }
        }

        // With exactly one flavour its extra value is multiplied by its limit, e.g. base 30,
        // add-ons 2, one flavour with extra 4 and limit 2 gives (30 + 2 + 8) × 1 = 40; with
        // flavours of 4 and 6 it gives 30 + 2 + 10 = 42.
        if(index == 1) {
            subtotal = (produto.getValor() + valorComposicaoAux + (limiteCategoria * valorSaborPizza)) * produto.getQuantidade();
        } else {
            subtotal = (produto.getValor() + valorComposicaoAux + valorSaborPizza) * produto.getQuantidade();
        }

        valorTotalTextView.setText(numberFormat.format(subtotal));
    }

    /**
     * Same rule as atualizarValorGeral, but returns the total instead of showing it;
     * InserirProduto stores it as the item total.
     */
    private double getValorGeral() {

        double valorComposicaoAux = 0.00, valorSaborPizza = 0.00, subtotal;
        int index = 0, limiteCategoria = 0;

        for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
            if(composicaoProduto.getQuantidade() < 1) {
                continue;
            }

            if(composicaoProduto.isSaborPizzaSelecionado() == true) {
                limiteCategoria = (int) composicaoProduto.getLimite();
                valorSaborPizza += composicaoProduto.getValorExtra();
                index++;
            } else {
                valorComposicaoAux += composicaoProduto.getValor();
            }
        }

        if(index == 1) {
            subtotal = (produto.getValor() + valorComposicaoAux + (limiteCategoria * valorSaborPizza)) * produto.getQuantidade();
        } else {
            subtotal = (produto.getValor() + valorComposicaoAux + valorSaborPizza) * produto.getQuantidade();
        }

        return subtotal;
    }

    /**
     * Same selection rule without the quantity factor; in the single-flavour example the unit
     * value is 40, and getValorGeral would give 120 for a quantity of 3.
     */
    private double getValorUnit() {

        double valorComposicaoAux = 0.00, valorSaborPizza = 0.00, valorUnit;
        int index = 0, limiteCategoria = 0;

        for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
            if(composicaoProduto.getQuantidade() < 1) {
                continue;
            }

            if(composicaoProduto.isSaborPizzaSelecionado() == true) {
                limiteCategoria = (int) composicaoProduto.getLimite();
                valorSaborPizza += composicaoProduto.getValorExtra();
                index++;
            } else {
                valorComposicaoAux += composicaoProduto.getValor();
            }
        }

        if(index == 1) {
            valorUnit = produto.getValor() + valorComposicaoAux + (limiteCategoria * valorSaborPizza);
        } else {
            valorUnit = produto.getValor() + valorComposicaoAux + valorSaborPizza;
        }

        return valorUnit;
    }

    private double calculaSubtotal(double quantidade) {
        return getValorGeral() * (int) quantidade;
    }

    /**
     * Throws for the first mandatory category with no selected quantity, so InserirProduto stops
     * before anything is stored; the message starts with the category's toString.
     */
    private void validateAdicionais() throws DeliveryException {
        if (listCategoriaComposicao != null) {
            for (CategoriaComposicao c : listCategoriaComposicao) {
                if (c.isObrigatoria() && agruparQuant(listComposicaoProduto, c) < 1)
                    throw new DeliveryException(c + " não foi escolhido.");
            }
        }
    }

    /**
     * Adds up the quantities of the list entries whose category id equals the category's id; it
     * returns 0 for an empty list or when nothing matches.
     */
    private double agruparQuant(List<ComposicaoProduto> list, CategoriaComposicao categoria) {
        double quant = 0;
        for (ComposicaoProduto adicional : list) {
            if(adicional.getIdCategoria() == categoria.getId())
                quant += adicional.getQuantidade();
        }
        return quant;
    }

    /**
     * Loads the composition categories for the product and then, one request per category in
     * sequence, the compositions of each category, all off the UI thread.
     */
    private class CarregarCategoriasComposicao extends AsyncTask<Void, Void, Void> {

        private FuncoesCategoriaJSON funcoesCategoriaJSON = new FuncoesCategoriaJSON(ProdutoDetalheActionBarActivity.this);
        private FuncoesProdutosJSON funcoesProdutosJSON = new FuncoesProdutosJSON(ProdutoDetalheActionBarActivity.this);
        private JSONArray categoriasJSONArray = null;
        private JSONObject categoriaJSONObject, composicaoJSONObject;
        private CategoriaComposicao categoriaComposicao = null;
        private ComposicaoProduto composicaoProduto = null;
        private JSONArray composicaoArrayJSONArray = null;
        private String message;
        /**
         * The same success and error flags are reused for the category response and every
         * per-category response; success is overwritten by each response, while error, once set
         * to 1, is not cleared by a later per-category response.
         */
        private int success = 0, error = 0;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled; onPostExecute dismisses it on both the error and the
            // success path.
            categoriaProgressDialog = new ProgressDialog(ProdutoDetalheActionBarActivity.this);
            categoriaProgressDialog.setTitle("Aguarde um momento");
            categoriaProgressDialog.setMessage("Carregando as composições...");
            categoriaProgressDialog.setIndeterminate(false);
            categoriaProgressDialog.setCancelable(false);
            categoriaProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A null response is treated as a load failure with its own message.
            JSONObject jsonObjectCategoria = funcoesCategoriaJSON.getCategoriasComposicao(String.valueOf(produto.getId()));

            try {
                if (jsonObjectCategoria != null) {
                    success = jsonObjectCategoria.getInt(KEY_SUCCESS);
                    error = jsonObjectCategoria.getInt(KEY_ERROR);

                    // Categories are read only when success is 1.
                    if (success == 1) {

                        categoriasJSONArray = jsonObjectCategoria.getJSONArray(KEY_CATEGORIAS);

                        for (int i = 0; i < categoriasJSONArray.length(); i++) {

                            categoriaJSONObject = categoriasJSONArray.getJSONObject(i);

                            // The id arrives as a string and is parsed; the name is decoded
                            // through Utils and the pizza flag is read as a boolean.
                            categoriaComposicao = new CategoriaComposicao(
                                    Integer.parseInt(categoriaJSONObject.getString(KEY_ID)),
                                    Utils.decodificarStringJSON(categoriaJSONObject.getString(KEY_NAME)),
                                    categoriaJSONObject.getBoolean(KEY_PIZZA)
                            );

                            categoriaComposicao.setObrigatoria(categoriaJSONObject.getBoolean(KEY_OBRIGATORIO));

                            // Asks for the compositions of this category for this product; a null
                            // reply is handled below without stopping the loop.
                            JSONObject jsonObjectProduto = funcoesProdutosJSON.getProdutosCategoriaComposicao(categoriaJSONObject.getString(KEY_ID), String.valueOf(produto.getId()));

                            if (jsonObjectProduto != null) {
                                success = jsonObjectProduto.getInt(KEY_SUCCESS);
                                if (jsonObjectProduto.getInt(KEY_ERROR) == 1) {
                                    error = 1;
                                }

                                if (success == 1) {
                                    composicaoArrayJSONArray = jsonObjectProduto.getJSONArray(KEY_PRODUTOS_ARRAY);

                                    for (int j = 0; j < composicaoArrayJSONArray.length(); j++) {
                                        composicaoJSONObject = composicaoArrayJSONArray.getJSONObject(j);
                                        composicaoProduto = new ComposicaoProduto(
                                                Long.parseLong(composicaoJSONObject.getString(KEY_ID)),
                                                Utils.decodificarStringJSON(composicaoJSONObject.getString(KEY_NOME_COMPOSICAO)),
                                                Double.parseDouble(composicaoJSONObject.getString(KEY_VALOR)),
                                                Long.parseLong(composicaoJSONObject.getString(KEY_ID_CATEGORIA))
                                        );
                                        composicaoProduto.setDescricao(Utils.decodificarStringJSON(composicaoJSONObject.getString(KEY_DESCRICAO_COMPOSICAO)));
                                        composicaoProduto.setLimite(Double.parseDouble(composicaoJSONObject.getString(KEY_LIMITE)));
                                        composicaoProduto.setValorExtra(Double.parseDouble(composicaoJSONObject.getString(KEY_VALOR_EXTRA)));
                                        composicaoProduto.setIdImpressora(Long.parseLong(composicaoJSONObject.getString(KEY_IMPRESSORAS_ID)));
                                        composicaoProduto.setLimiteIndividualProduto(composicaoJSONObject.getLong(KEY_LIMITE_INDIVIDUAL_COMPOSICAO));
                                        composicaoProduto.setSuspenso(composicaoJSONObject.getInt(KEY_SUSPENSO));
                                        // Every composition goes into the one activity-wide list
                                        // whatever its category; the link back to the category is
                                        // its parsed category id.
                                        listComposicaoProduto.add(composicaoProduto);
                                    }
                                } else if (error == 1) {
                                    message = Utils.decodificarStringJSON(jsonObjectProduto.getString(KEY_MESSAGE));
                                }
                            } else {
                                // A missing composition response marks an error, but the loop goes
                                // on and the category is still added.
                                error = 1;
                                message = "Não foi possível carregar os produtos";
                            }

                            // Each category is given the activity-wide list, which by then holds
                            // the compositions of this category and of all earlier ones.
                            categoriaComposicao.setListComposicaoProduto(listComposicaoProduto);
                            listCategoriaComposicao.add(categoriaComposicao);
                        }
                    }

                    // error may have been set by any per-category response; the message is then
                    // read from the category response and replaces any earlier one, and a missing
                    // message key leads to the catch below.
                    if (error == 1) {
                        message = Utils.decodificarStringJSON(jsonObjectCategoria.getString(KEY_MESSAGE));
                    }
                } else {
                    error = 1;
                    message = "Não foi possível carregar as categorias";
                }
            } catch (JSONException e) {
                error = 1;
                message = "Falha ao carregar as categorias";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // On error only a toast is shown and no category rows are built, even if some
            // categories were parsed.
            if (error == 1) {
                Toast.makeText(ProdutoDetalheActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
                categoriaProgressDialog.dismiss();
            } else {
                montarCategoriaComposicao(listCategoriaComposicao);
                categoriaProgressDialog.dismiss();
            }
        }
    }

    /**
     * Validates mandatory categories, builds the ItemPedido from the current selections and stores
     * it together with its compositions through ControleItemPedido.
     */
    private class InserirProduto extends AsyncTask<Void, Void, Void> {

        private boolean categoriaObrigatoria;
        private String msgCategoria;
        private ItemPedido itemPedido;
        private ControleItemPedido controleItemPedido = new ControleItemPedido();
        private long idItemPedido = 0;
        /**
         * This initializer runs when the task is constructed in the click handler on the UI
         * thread, so the quantity shown at that moment is used; Integer.parseInt reads it later.
         */
        private String quantidade = quantidadeTextView.getText().toString();
        /**
         * Keeps insertion order and drops duplicate description strings.
         */
        private Set<String> set = new LinkedHashSet<>();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ProdutoDetalheActionBarActivity.this);
            progressDialog.setTitle("Aguarde um momento");
            progressDialog.setMessage("Inserindo produto...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Runs first so that a missing mandatory choice stores nothing.
                validateAdicionais();

                // The unit and total values are computed from the selections at this moment.
                itemPedido = new ItemPedido(produto.getId(),
                        produto.getNome(),
                        getValorUnit(),
                        getValorGeral(),
                        Integer.parseInt(quantidade),
                        observacoesLivres,
                        produto.getIdCategoria());

                for (ComposicaoProduto composicaoProduto : listComposicaoProduto) {
                    if(composicaoProduto.getQuantidade() < 1) {
                        continue;
                    }
                    // Each selected composition becomes text such as "X // 2.5"; the double is
                    // written in its Java string form.
                    set.add(composicaoProduto.getComposicao() + " // " + composicaoProduto.getValorExtra());
                }

                // The set's toString gives a bracketed, comma-separated list, e.g. "[A // 0.0, B
                // // 2.5]"; with no selection an empty string is stored.
                if (set.size() > 0)
                    itemPedido.setComposicaoProduto(set.toString());
                else
                    itemPedido.setComposicaoProduto("");

                itemPedido.setComposto(produto.getComposto());
                itemPedido.setImpressoraId(produto.getImpressoraId());
                itemPedido.setDependente(produto.getDependente());
                itemPedido.setConsumidor(consumidor);
                itemPedido.setEmbalagem(produto.getEmbalagem());

                // A returned id above 0 means the item was stored; compositions are stored only
                // then and only for composite products, and the full list is passed, unselected
                // entries included.
                idItemPedido = controleItemPedido.inserirItemPedido(ProdutoDetalheActionBarActivity.this, itemPedido);

                if (idItemPedido > 0) {
                    if (produto.getComposto() == 1) {
                        controleItemPedido.inserirComposicaoProdutoItemPedido(ProdutoDetalheActionBarActivity.this, idItemPedido, listComposicaoProduto);
                    }
                }
            } catch (DeliveryException hashtagException) {
                categoriaObrigatoria = true;
                msgCategoria = hashtagException.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is closed before any outcome is shown.
            progressDialog.dismiss();

            // A nonzero id means success and returns to the product list; otherwise the validation
            // message is shown, or a generic error when nothing was stored.
            if (idItemPedido != 0) {
                Toast.makeText(ProdutoDetalheActionBarActivity.this, "Produto adicionado ao carrinho", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else if (categoriaObrigatoria == true) {
                Toast.makeText(ProdutoDetalheActionBarActivity.this, msgCategoria, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ProdutoDetalheActionBarActivity.this, "Ops! Ocorreu um erro ao adicionar o item", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
