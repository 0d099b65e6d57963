/*
 * Delivery address model passed between components as a Parcelable, holding street, number, a
 * nested Bairro, postal code, complement, phone and reference point. writeToParcel puts every
 * field into one Bundle. The Bairro goes in as a nested Parcelable, so CREATOR must read with
 * Bairro's class loader and then pass the values to the eight-argument constructor.
 */
package br.com.fendevia.fendevia.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Enderecos implements Parcelable {

    private static final String KEY_ID = "id";
    private static final String KEY_LOGRADOURO = "logradouro";
    private static final String KEY_NUMERO = "numero";
    private static final String KEY_BAIRRO = "bairro";
    private static final String KEY_CEP = "cep";
    private static final String KEY_COMPLEMENTO = "complemento";
    private static final String KEY_TELEFONE = "telefone";
    private static final String KEY_PONTO_REFERENCIA = "pontoReferencia";
    public static final Parcelable.Creator<Enderecos> CREATOR = new Parcelable.Creator<Enderecos>() {
        public Enderecos createFromParcel(Parcel in) {
            // O class loader permite ler o Bairro guardado dentro do bundle
            Bundle bundle = in.readBundle(Bairro.class.getClassLoader());
            // Values are passed positionally, so their order must match the constructor's
            // parameters exactly, because swapping two String keys would silently swap fields. A
            // Bairro absent from the Bundle arrives as null.
            return new Enderecos(bundle.getInt(KEY_ID),
                    bundle.getString(KEY_LOGRADOURO),
                    bundle.getString(KEY_NUMERO),
                    (Bairro) bundle.getParcelable(KEY_BAIRRO),
                    bundle.getString(KEY_CEP),
                    bundle.getString(KEY_COMPLEMENTO),
                    bundle.getString(KEY_TELEFONE),
                    bundle.getString(KEY_PONTO_REFERENCIA));
        }

        public Enderecos[] newArray(int size) {
            return new Enderecos[size];
        }
    };
    private int id;
    private String logradouro;
    private String numero;
    private Bairro bairro;
    private String cep;
    private String complemento;
    private String telefone;
    private String pontoReferencia;

    /**
     * Stores each argument as given with no checks, so bairro and any String may be null.
     */
    public Enderecos(int id, String logradouro, String numero, Bairro bairro, String cep, String complemento, String telefone, String pontoReferencia) {
        this.id = id;
        this.logradouro = logradouro;
        this.numero = numero;
        this.bairro = bairro;
        this.cep = cep;
        this.complemento = complemento;
        this.telefone = telefone;
        this.pontoReferencia = pontoReferencia;
    }

    public int getId() {
        return id;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public Bairro getBairro() {
        return bairro;
    }

    /**
     * cep and pontoReferencia have no getters here, yet they still travel through the parcel.
     */
    public String getComplemento() {
        return complemento;
    }

    public String getTelefone() {
        return telefone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_ID, id);
        bundle.putString(KEY_LOGRADOURO, logradouro);
        bundle.putString(KEY_NUMERO, numero);
        // The Bairro is written through its own writeToParcel as a Bundle inside this Bundle.
        bundle.putParcelable(KEY_BAIRRO, bairro);
        bundle.putString(KEY_CEP, cep);
        bundle.putString(KEY_COMPLEMENTO, complemento);
        bundle.putString(KEY_TELEFONE, telefone);
        bundle.putString(KEY_PONTO_REFERENCIA, pontoReferencia);
        dest.writeBundle(bundle);
    }
}
