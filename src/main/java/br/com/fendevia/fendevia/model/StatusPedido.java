package br.com.fendevia.fendevia.model;

/**
 * Status do pedido. O webservice guarda e envia o nome da constante, lido com valueOf.
 */
public enum StatusPedido {
    AGUARDANDO,
    ACEITO,
    SAIU,
    ENTREGUE,
    CANCELADO
}
