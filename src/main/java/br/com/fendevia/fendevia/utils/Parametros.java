/*
 * Groups shared string constants whose values are the lowercase names for product, user id,
 * category, user name and address.
 */
package br.com.fendevia.fendevia.utils;

public class Parametros {

    public static final String PRODUTO = "produto";
    public static final String ID_USUARIO = "id_usuario";
    public static final String CATEGORIA = "categoria";
    public static final String NOME_USUARIO = "nome_usuario";
    public static final String ENDERECO = "endereco";

}
