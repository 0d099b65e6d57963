package br.com.fendevia.fendevia.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara para os campos de texto: cada '#' da máscara recebe um dígito digitado e os demais
 * caracteres da máscara são inseridos automaticamente (ex.: "###.###.###-##").
 */
public class Mask {

    /*
     * unmask()
     *
     * @return : texto sem os caracteres da máscara
     */
    public static String unmask(String texto) {
        return texto.replaceAll("[.\\-/()\\s]", "");
    }

    /*
     * insert()
     *
     * @return : TextWatcher que formata os dígitos digitados conforme a máscara
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {

            // Evita formatar de novo o texto que o próprio TextWatcher colocou
            private boolean atualizando;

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
                StringBuilder mascara = new StringBuilder();
                int i = 0;

                for (char m : mask.toCharArray()) {
                    if (i >= digitos.length()) {
                        break;
                    }
                    if (m == '#') {
                        mascara.append(digitos.charAt(i));
                        i++;
                    } else {
                        mascara.append(m);
                    }
                }

                if (!mascara.toString().equals(s.toString())) {
                    atualizando = true;
                    editText.setText(mascara.toString());
                    editText.setSelection(mascara.length());
                    atualizando = false;
                }
            }
        };
    }
}
