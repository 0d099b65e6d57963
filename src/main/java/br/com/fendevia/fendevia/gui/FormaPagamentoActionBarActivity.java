/*
 * Collects the payment method for an order that earlier screens have already set up, and passes
 * the choice on to the order-finishing screen. The extras bundle received in the Intent is kept in
 * parametro and serves as shared state. It is read to show the subtotal, packaging, delivery fee
 * and total. The radio group, change field and card spinner then write FORMA_PAGAMENTO, TROCO_PARA
 * and BANDEIRA into that same bundle. The finish button forwards the bundle to
 * FinalizarPedidoActionBarActivity, while back navigation returns it unchanged to
 * FormaDeEntregaActionBarActivity.
 */
package br.com.fendevia.fendevia.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.controle.ControleItemPedido;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.model.ItemPedido;
import br.com.fendevia.fendevia.utils.MaskMoney;

import java.text.NumberFormat;
import java.util.List;

public class FormaPagamentoActionBarActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private TextView
            subtotalFormaPagamentoTextView,
            embalagemFormaPagamentoTextView,
            taxaEntregaFormaPagamentoTextView,
            totalFormaPagamentoTextView;

    private RadioGroup formaDePagamentoRadioGroup;

    private EditText trocoParaEditText;

    private Spinner cartaoSpinner;
    /**
     * Index 0 is a placeholder, not a card brand; the finish handler refuses to continue while it
     * is selected.
     */
    private String[] formaPagamentoCartao = {"SELECIONE UMA BANDEIRA", "VISA", "MASTER", "HIPERCARD", "ELO"};
    private ArrayAdapter<String> arrayAdapterSpinner;

    private Button finalizarFormaPagamentoButton;

    /**
     * This is the Intent's own extras bundle, changed in place and then forwarded, so every key
     * set by earlier screens reaches the next screen.
     */
    private Bundle parametro;

    /**
     * 0 means nothing chosen yet, 1 means cash and 2 means card; only the radio listener changes
     * it, and the finish handler branches on it.
     */
    private int formaPagamentoEscolhida = 0;
    private double subtotal;
    private double total;
    /**
     * Holds the spinner's current text, which is the placeholder whenever position 0 is selected.
     */
    private String bandeira;

    /**
     * Formats with the device's default locale currency, so the symbol and separators follow the
     * phone's settings.
     */
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
    private ControleItemPedido controleItemPedido = new ControleItemPedido();
    private List<ItemPedido> listItemPedido;

    private Enderecos endereco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forma_de_pagamento_actionbaractivity);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        parametro = getIntent().getExtras();

        subtotal = parametro.getDouble("SUBTOTAL");

        // The address is optional here, but carregarValores reads it when FORMA_ENTREGA is 1, so
        // that combination needs ENDERECO present.
        if (parametro.getParcelable("ENDERECO") != null) {
            endereco = parametro.getParcelable("ENDERECO");
        }

        subtotalFormaPagamentoTextView = (TextView) findViewById(R.id.subTotalFormaPagamentoTextView);
        embalagemFormaPagamentoTextView = (TextView) findViewById(R.id.embalagemFormaPagamentoTextView);
        taxaEntregaFormaPagamentoTextView = (TextView) findViewById(R.id.taxaEntregaFormaPagamentoTextView);
        totalFormaPagamentoTextView = (TextView) findViewById(R.id.totalFormaPagamentoTextView);

        formaDePagamentoRadioGroup = (RadioGroup) findViewById(R.id.formaDePagamentoRadioGroup);
        trocoParaEditText = (EditText) findViewById(R.id.trocoParaEditText);

        cartaoSpinner = (Spinner) findViewById(R.id.cartaoSpinner);

        finalizarFormaPagamentoButton = (Button) findViewById(R.id.finalizarFormaPagamentoButton);

        // Both inputs stay disabled until a payment option is checked, which keeps cash and card
        // data from being entered before a choice exists.
        trocoParaEditText.setEnabled(false);
        trocoParaEditText.addTextChangedListener(new MaskMoney(trocoParaEditText));

        cartaoSpinner.setEnabled(false);

        carregarSpinner();
        // This must run after the views are looked up above, because it writes directly into the
        // four total TextViews.
        carregarValores();

        formaDePagamentoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.formaPagamentoDinheiroRadioButton) {
                    parametro.putString("FORMA_PAGAMENTO", "DINHEIRO");

                    trocoParaEditText.setEnabled(true);

                    cartaoSpinner.setEnabled(false);
                    // Putting the spinner back to the placeholder means switching back to card
                    // later forces a new brand choice.
                    cartaoSpinner.setSelection(0);

                    formaPagamentoEscolhida = 1;
                } else if (checkedId == R.id.formaPagamentoCartaoRadioButton) {
                    parametro.putString("FORMA_PAGAMENTO", "CARTAO");

                    // Clearing the change text means a card payment never carries a leftover
                    // change amount.
                    trocoParaEditText.setText("");
                    trocoParaEditText.setEnabled(false);

                    cartaoSpinner.setEnabled(true);

                    formaPagamentoEscolhida = 2;
                }
            }
        });

        cartaoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bandeira = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        finalizarFormaPagamentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank change field stays at zero, and zero skips the minimum-amount check so
                // the order goes through with no change requested.
                String trocoPara = "0.00";

                if (formaPagamentoEscolhida == 0) {
                    Toast.makeText(FormaPagamentoActionBarActivity.this, "Escolha uma forma de pagamento", Toast.LENGTH_LONG).show();
                }
                else if (formaPagamentoEscolhida == 1) {
                    Intent intent = new Intent(FormaPagamentoActionBarActivity.this, FinalizarPedidoActionBarActivity.class);

                    if (formaPagamentoEscolhida == 1) {
                        if ("".equals(trocoParaEditText.getText().toString())) {
                            trocoPara = "0.00";
                        }
                        else {
                            // Swaps the decimal comma for a dot so Double.parseDouble can read it;
                            // for example, "50,00" becomes 50.0.
                            trocoPara = trocoParaEditText.getText().toString().replace(",", ".");
                        }
                        parametro.putDouble("TROCO_PARA", Double.parseDouble(trocoPara));
                        parametro.putString("BANDEIRA", "ESPECIE");
                    }

                    if (Double.parseDouble(trocoPara) != 0) {
                        // The change amount is compared with the total field. For example, with
                        // a total of 42.5, 50 is accepted and 30 shows the warning and stays on
                        // this screen.
                        if (Double.parseDouble(trocoPara) < total) {
                            Toast.makeText(FormaPagamentoActionBarActivity.this, "Valor menor que o total", Toast.LENGTH_SHORT).show();
                        } else {
                            intent.putExtras(parametro);

                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    } else {
                        intent.putExtras(parametro);

                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }
                }
                else if (formaPagamentoEscolhida == 2) {
                    // Compares against the placeholder text, so selecting position 0 blocks the
                    // card path.
                    if ("SELECIONE UMA BANDEIRA".equals(bandeira)) {
                        Toast.makeText(FormaPagamentoActionBarActivity.this, "Escolha a bandeira do cartão", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(FormaPagamentoActionBarActivity.this, FinalizarPedidoActionBarActivity.class);
                        // Card payments always send zero change, so the next screen always finds
                        // TROCO_PARA in the bundle.
                        parametro.putDouble("TROCO_PARA", 0);
                        parametro.putString("BANDEIRA", bandeira);
                        intent.putExtras(parametro);

                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }
                }
            }
        });
    }

    private void carregarSpinner() {
        // The closed spinner uses a layout from the address form, and the open list uses the
        // platform's standard dropdown row.
        arrayAdapterSpinner = new ArrayAdapter<String>(this, R.layout.item_spinner_cadastrar_endereco, formaPagamentoCartao);
        arrayAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cartaoSpinner.setAdapter(arrayAdapterSpinner);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the delivery-method screen with the current bundle and closes this
        // one, instead of popping the activity stack. Any payment keys already written travel back
        // with it.
        Intent intent = new Intent(this, FormaDeEntregaActionBarActivity.class);
        intent.putExtras(parametro);

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow takes the same path as the back button, so both finish
                // this activity the same way.
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void carregarValores() {
        double subtotal = parametro.getDouble("SUBTOTAL"),
               taxa = 0,
               embalagem = 0;

        // Packaging is added only when the delivery screen set this flag to 1. The item list comes
        // from ControleItemPedido, not from the bundle.
        if (parametro.getInt("EMBALAGEM_FORMA_ENTREGA") == 1) {
            listItemPedido = controleItemPedido.getListItensPedido(this);

            for (ItemPedido i : listItemPedido) {
                // Each item adds its packaging price times its quantity. For example, packaging of
                // 1.50 with quantity 2 adds 3.00.
                embalagem += i.getEmbalagem() * i.getQuantidade();
            }
        }

        // Only FORMA_ENTREGA 1 adds the neighbourhood's delivery fee. For example, subtotal 30
        // plus packaging 3 plus fee 5 gives a total of 38; any other value leaves the fee at 0 and
        // the total at 33.
        if (parametro.getInt("FORMA_ENTREGA") == 1) {
            taxa = endereco.getBairro().getTaxaEntrega();
            total = subtotal + taxa + embalagem;
        } else {
            total = subtotal + embalagem;
        }

        subtotalFormaPagamentoTextView.setText("Subtotal: " + numberFormat.format(subtotal));
        embalagemFormaPagamentoTextView.setText("Embalagem: " + numberFormat.format(embalagem));
        taxaEntregaFormaPagamentoTextView.setText("Taxa de entrega: " + numberFormat.format(taxa));
        totalFormaPagamentoTextView.setText("Total: " + numberFormat.format(total));
    }
}
