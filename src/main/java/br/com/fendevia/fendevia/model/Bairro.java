/*
 * Neighbourhood model with id, name, delivery fee and an active flag that can be passed between
 * Android components as a Parcelable. writeToParcel packs the four fields into one Bundle under
 * the KEY_ constants, and CREATOR reads that Bundle back and rebuilds the object. Both sides must
 * use the same keys.
 */
package br.com.fendevia.fendevia.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Bairro implements Parcelable {

    /**
     * Renaming a key on one side only makes the read return the Bundle default for that entry (0,
     * null, 0.0 or false).
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NOME = "nome";
    private static final String KEY_TAXA_ENTREGA = "taxaEntrega";
    private static final String KEY_ATIVO = "ativo";
    public static final Parcelable.Creator<Bairro> CREATOR = new Parcelable.Creator<Bairro>() {
        public Bairro createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            // Id and name go through the constructor, while fee and active flag need the setters
            // because the constructor does not take them.
            Bairro bairro = new Bairro(bundle.getInt(KEY_ID),
                    bundle.getString(KEY_NOME));
            bairro.setTaxaEntrega(bundle.getDouble(KEY_TAXA_ENTREGA));
            bairro.setAtivo(bundle.getBoolean(KEY_ATIVO));
            return bairro;
        }

        public Bairro[] newArray(int size) {
            return new Bairro[size];
        }
    };
    private int id;
    private String nome;
    private double taxaEntrega;
    private boolean ativo;

    /**
     * Leaves id 0, name null, fee 0.0 and ativo false until the setters fill them.
     */
    public Bairro() {
    }

    public Bairro(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getTaxaEntrega() {
        return taxaEntrega;
    }

    public void setTaxaEntrega(double taxaEntrega) {
        this.taxaEntrega = taxaEntrega;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_ID, id);
        bundle.putString(KEY_NOME, nome);
        bundle.putDouble(KEY_TAXA_ENTREGA, taxaEntrega);
        bundle.putBoolean(KEY_ATIVO, ativo);
        // A single Bundle lets CREATOR restore every field with one readBundle call, whatever
        // order the puts were in.
        dest.writeBundle(bundle);
    }
}
