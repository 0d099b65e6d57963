/*
 * Static form checks that return whether a value passes and, on failure, put an error on the
 * EditText, make it focusable and request focus so the user is taken to the field. validateNotNull
 * and validateEmail read the text from the view itself; validateCPF takes the text as a string and
 * uses the view only to show the error. A view that is not an EditText makes the two text checks
 * return false without showing anything.
 */
package br.com.fendevia.fendevia.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

public class Validator {

    /**
     * True only for an EditText with non-empty text; spaces count as text because
     * TextUtils.isEmpty checks only for null or length zero.
     */
    public static boolean validateNotNull(View pView, String pMessage) {
        boolean valido;
        if (pView instanceof EditText) {
            EditText edText = (EditText) pView;
            Editable text = edText.getText();
            if (text != null) {
                String strText = text.toString();
                if (!TextUtils.isEmpty(strText)) {
                    valido = true;
                } else {
                    edText.setError(pMessage);
                    edText.setFocusable(true);
                    edText.requestFocus();
                    valido = false;
                }
            } else {
                edText.setError(pMessage);
                edText.setFocusable(true);
                edText.requestFocus();
                valido = false;
            }
        } else {
            valido = false;
        }

        return valido;
    }

    /**
     * Removes the mask, rejects strings that are not 11 characters long and the ten repeated-digit
     * strings, then checks both trailing digits with the modulo-11 CPF rule.
     */
    public static boolean validateCPF(String CPF, View pView, String pMessage) {
        CPF = Mask.unmask(CPF);
        boolean estrurturaValida = false;
        // The length test sits in this same condition, so the charAt calls below only ever see
        // 11-character strings.
        if (!(CPF.equals("00000000000") || CPF.equals("11111111111") || CPF.equals("22222222222")
                || CPF.equals("33333333333") || CPF.equals("44444444444") || CPF.equals("55555555555")
                || CPF.equals("66666666666") || CPF.equals("77777777777") || CPF.equals("88888888888")
                || CPF.equals("99999999999") || (CPF.length() != 11))) {
            try {
                int soma = 0, peso = 10;
                for (int i = 0; i < 9; i++) {
                    // Subtracting 48, the code of '0', turns a digit character into its numeric
                    // value.
                    int num = CPF.charAt(i) - 48;
                    soma += (num * peso);
                    peso--;
                }

                // Example: a weighted sum of 295 gives 295 % 11 = 9 and r = 2, so the tenth
                // character must be '2'; remainders 0 and 1 give r of 11 and 10, which both map to
                // '0'.
                int r = 11 - (soma % 11);
                char dig10;
                if ((r == 10) || (r == 11)) {
                    dig10 = '0';
                } else {
                    dig10 = (char) (r + 48);
                }

                soma = 0;
                peso = 11;
                // The second check digit weighs the first ten characters, including the given
                // tenth digit, from 11 down to 2.
                for (int i = 0; i < 10; i++) {
                    int num = CPF.charAt(i) - 48;
                    soma += (num * peso);
                    peso--;
                }

                r = 11 - (soma % 11);
                char dig11;
                if ((r == 10) || (r == 11)) {
                    dig11 = '0';
                } else {
                    dig11 = (char) (r + 48);
                }

                // A digit mismatch marks the field, while an exception thrown in the try block
                // returns false without marking it.
                if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10))) {
                    estrurturaValida = true;
                } else {
                    estrurturaValida = false;
                    if (pView instanceof EditText) {
                        EditText edText = (EditText) pView;
                        edText.setError(pMessage);
                        edText.setFocusable(true);
                        edText.requestFocus();
                    }
                }
            } catch (Exception ex) {
                estrurturaValida = false;
            }
        } else {
            if (pView instanceof EditText) {
                EditText edText = (EditText) pView;
                edText.setError(pMessage);
                edText.setFocusable(true);
                edText.requestFocus();
            }
            estrurturaValida = false;
        }
        return estrurturaValida;
    }

    /**
     * Empty text or text failing Patterns.EMAIL_ADDRESS marks the field; null text or a view that
     * is not an EditText returns false with no mark.
     */
    public static boolean validateEmail(View pView, String pMessage) {
        boolean emailValido = false;
        if (pView instanceof EditText) {
            EditText edText = (EditText) pView;
            Editable text = edText.getText();
            if (text != null) {
                String strText = text.toString();
                if (TextUtils.isEmpty(strText)) {
                    edText.setError(pMessage);
                    edText.setFocusable(true);
                    edText.requestFocus();
                } else {
                    emailValido = Patterns.EMAIL_ADDRESS.matcher(strText).matches();
                    if (!emailValido) {
                        edText.setError(pMessage);
                        edText.setFocusable(true);
                        edText.requestFocus();
                    }
                }
            }
        }
        return emailValido;
    }
}
