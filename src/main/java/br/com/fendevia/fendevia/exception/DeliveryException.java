package br.com.fendevia.fendevia.exception;

/**
 * Insanos Delivery
 * Classe responsável por manipular exceções durante a execução do programa
 */
public class DeliveryException extends Exception {
    public DeliveryException(String message) {
        super(message);
    }
}
