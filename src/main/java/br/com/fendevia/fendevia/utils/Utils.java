package br.com.fendevia.fendevia.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;

public class Utils {

    /*
     * codificarStringJSON()
     *
     * @return : texto codificado para URL (UTF-8), para enviar ao webservice
     */
    public static String codificarStringJSON(String texto) {
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return texto;
        }
    }

    /*
     * decodificarStringJSON()
     *
     * @return : texto decodificado (UTF-8); texto sem codificação volta igual, e um texto que não
     * pode ser decodificado (ex.: "%" solto) volta como veio
     */
    public static String decodificarStringJSON(String texto) {
        try {
            return URLDecoder.decode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return texto;
        } catch (IllegalArgumentException e) {
            return texto;
        }
    }

    /*
     * retirarCaracteresEspeciais()
     *
     * @return : texto sem acentos e sem caracteres especiais (ex.: "pão" vira "pao"); letras,
     * números e espaços são mantidos
     */
    public static String retirarCaracteresEspeciais(String texto) {
        String semAcentos = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return semAcentos.replaceAll("[^a-zA-Z0-9 ]", "");
    }
}
