package br.com.fendevia.fendevia.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Máscara de valor em dinheiro: os dígitos digitados viram um valor com duas casas decimais
 * separadas por vírgula, sem separador de milhar (ex.: "5000" vira "50,00"), para que a tela
 * possa trocar a vírgula por ponto e ler o valor com Double.parseDouble.
 */
public class MaskMoney implements TextWatcher {

    private EditText editText;

    // Evita formatar de novo o texto que o próprio TextWatcher colocou
    private boolean atualizando;

    public MaskMoney(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (atualizando) {
            return;
        }

        String digitos = s.toString().replaceAll("[^0-9]", "");
        String valor = "";

        // Sem dígitos, ou valor zero, deixa o campo vazio (assim o campo pode ser apagado)
        if (!digitos.isEmpty() && new BigInteger(digitos).signum() != 0) {
            valor = new BigDecimal(new BigInteger(digitos), 2).toPlainString().replace(".", ",");
        }

        if (!valor.equals(s.toString())) {
            atualizando = true;
            editText.setText(valor);
            editText.setSelection(valor.length());
            atualizando = false;
        }
    }
}
