/*
 * Shows the shopping cart. Items come from ControleItemPedido and are listed in a RecyclerView
 * through CarrinhoAdapter, with their summed subtotal shown below. Sending the order goes to the
 * delivery screen when the extras hold a non-zero user id; otherwise a dialog offers login or
 * sign-up. The Bundle received at startup is shared by every exit path: each path adds its own
 * keys and forwards it to the next activity, then finishes this one. The menu can clear the stored
 * cart, which returns to the main screen.
 */
package br.com.fendevia.fendevia.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.adapter.CarrinhoAdapter;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.model.ItemPedido;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class CarrinhoActionBarActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private RecyclerView itensCarrinhoRecyclerView;
    private CarrinhoAdapter carrinhoAdapter;
    private List<ItemPedido> listItemPedido;
    /**
     * Single controller instance, used both to read the stored cart items and to clear them.
     */
    private ControleItemPedido controleItemPedido = new ControleItemPedido();
    private LinearLayoutManager linearLayoutManager;
    private TextView subtotalCarrinhoTextView;
    private Button enviarPedidoCarrinhoButton;
    private LinearLayout subtotalCarrinhoLinarLayout;
    /**
     * Extras of the launching intent, kept for the whole lifetime of the screen. The SUBTOTAL and
     * TELA keys are written into this same object, so whatever was received is always passed on
     * with them.
     */
    private Bundle parametro;
    /**
     * Always two decimals with thousands grouping, using the default locale's symbols. For
     * example, 1234.5 becomes 1.234,50 under Brazilian Portuguese and 1,234.50 under US English.
     */
    private NumberFormat numberFormat = new DecimalFormat("#,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carrinho_actionbaractivity);
        actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected. From there it is
        // sent to onBackPressed, so both buttons navigate the same way.
        actionBar.setDisplayHomeAsUpEnabled(true);
        parametro = getIntent().getExtras();
        // Referenciando os componentes
        itensCarrinhoRecyclerView = (RecyclerView) findViewById(R.id.itensCarrinhoRecyclerView);
        subtotalCarrinhoLinarLayout = (LinearLayout) findViewById(R.id.subtotalCarrinhoLinearLayout);
        subtotalCarrinhoTextView = (TextView) findViewById(R.id.subtotalCarrinhoTextView);
        enviarPedidoCarrinhoButton = (Button) findViewById(R.id.enviarPedidoCarrinhoButton);
        // Configurando a lista
        linearLayoutManager = new LinearLayoutManager(CarrinhoActionBarActivity.this);
        itensCarrinhoRecyclerView.setLayoutManager(linearLayoutManager);
        itensCarrinhoRecyclerView.setHasFixedSize(true);
        itensCarrinhoRecyclerView.setItemAnimator(new DefaultItemAnimator()); // Para animação
        // Consultando os itens do carrinho
        itensCarrinho();
        // A null list is treated as an empty cart. The list, the subtotal row and the send button
        // are shown or hidden together, so the send button can only be pressed when listItemPedido
        // is non-null.
        if (listItemPedido != null) {
            itensCarrinhoRecyclerView.setVisibility(View.VISIBLE);
            subtotalCarrinhoLinarLayout.setVisibility(View.VISIBLE);
            enviarPedidoCarrinhoButton.setVisibility(View.VISIBLE);
            // The adapter also receives the subtotal text, the button and the layout, besides the
            // list and the RecyclerView.
            carrinhoAdapter = new CarrinhoAdapter(CarrinhoActionBarActivity.this, listItemPedido, itensCarrinhoRecyclerView, subtotalCarrinhoTextView, enviarPedidoCarrinhoButton, subtotalCarrinhoLinarLayout);
            itensCarrinhoRecyclerView.setAdapter(carrinhoAdapter);
            // The first subtotal is computed here, once, from the list loaded by itensCarrinho().
            subtotalCarrinhoTextView.setText(numberFormat.format(calcularSubtotal()));
        } else {
            itensCarrinhoRecyclerView.setVisibility(View.GONE);
            subtotalCarrinhoLinarLayout.setVisibility(View.GONE);
            enviarPedidoCarrinhoButton.setVisibility(View.GONE);
        }
        // Evento do botão enviarPedidoCarrinhoButton
        enviarPedidoCarrinhoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInt returns 0 for a missing key, so an absent ID_USUARIO is handled the same
                // as an id of 0: the login dialog is shown.
                if (parametro.getInt("ID_USUARIO") != 0) {
                    Intent intent = new Intent(CarrinhoActionBarActivity.this, FormaDeEntregaActionBarActivity.class);
                    // The list is reloaded at click time (the adapter edits and deletes items on
                    // its own list), and its subtotal is stored in the shared bundle before it is
                    // forwarded.
                    itensCarrinho();
                    parametro.putDouble("SUBTOTAL", calcularSubtotal());
                    // Enviando parâmetros
                    intent.putExtras(parametro);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Finishing removes the cart from the back stack, so going back from the next
                    // screen will not return here.
                    finish();
                } else {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(CarrinhoActionBarActivity.this);
                    alerta.setTitle("Faça o login");
                    alerta.setMessage("Por favor entre no sistema para prosseguir seu pedido. Caso não tenha cadastro, faça-o agora!");
                    alerta.setPositiveButton("Fazer login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CarrinhoActionBarActivity.this, LoginActionBarActivity.class);
                            // The TELA key is set to this screen's name before the bundle is
                            // forwarded to the login screen. The sign-up button below does the
                            // same.
                            parametro.putString("TELA", "CARRINHO");
                            // Enviando parâmetros
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNeutralButton("Cadastre-se", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CarrinhoActionBarActivity.this, CadastroUsuarioActionBarActivity.class);
                            parametro.putString("TELA", "CARRINHO");
                            // Enviando parâmetros
                            intent.putExtras(parametro);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main activity explicitly, forwarding the bundle unchanged and
        // using the app's own back animations. It does not just pop the stack.
        Intent intent = new Intent(CarrinhoActionBarActivity.this, PrincipalActionBarActivity.class);
        // Enviando parâmetros
        intent.putExtras(parametro);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        itensCarrinhoRecyclerView.removeAllViews();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_carrinho, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.limparCarrinho:
                // The list is reloaded from the controller before asking, so the check reflects
                // what is stored now. When the list is null, the menu item does nothing and no
                // dialog appears.
                listItemPedido = controleItemPedido.getListItensPedido(CarrinhoActionBarActivity.this);
                if (listItemPedido != null) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(CarrinhoActionBarActivity.this);
                    alerta.setTitle("Limpar carrinho");
                    alerta.setMessage("Tem certeza que deseja limpar o carrinho?");
                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A non-zero result from limparCarrinho counts as success and leads to
                            // the main screen. A zero keeps the user here with an error toast.
                            if (controleItemPedido.limparCarrinho(CarrinhoActionBarActivity.this) != 0) {
                                Intent intent = new Intent(CarrinhoActionBarActivity.this, PrincipalActionBarActivity.class);
                                // Enviando parâmetros
                                parametro.putString("TELA", "");
                                intent.putExtras(parametro);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            } else {
                                Toast.makeText(CarrinhoActionBarActivity.this, "Ops! Ocorreu um erro ao limpar o carrinho", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }
                break;
            default:
                break;
        }
        // The superclass is called for every item, including the ones handled above, and its
        // result is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    // Metodos personalizados
    private void itensCarrinho() {
        // The field is replaced with the controller's current result, which may be null. onCreate
        // relies on that null to hide the cart views.
        listItemPedido = controleItemPedido.getListItensPedido(CarrinhoActionBarActivity.this);
    }

    /**
     * Adds getSubtotal() of every item as plain doubles. For example, items of 12.50 and 16.00
     * give 28.50. Small binary rounding errors can appear in the sum, but the two-decimal format
     * hides them on screen. Callers reach this only while listItemPedido is non-null.
     */
    private double calcularSubtotal() {
        double subtotal = 0;
        for (ItemPedido item : listItemPedido) {
            subtotal += item.getSubtotal();
        }
        return subtotal;
    }
}
