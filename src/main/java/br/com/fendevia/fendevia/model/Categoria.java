/*
 * Category model with a fixed id and name, passed between components as a Parcelable. It writes
 * both fields into one Bundle and CREATOR reads them back through the constructor.
 */
package br.com.fendevia.fendevia.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Categoria implements Parcelable {

    private static final String KEY_ID = "id";
    private static final String KEY_NOME = "nome";
    public static final Parcelable.Creator<Categoria> CREATOR = new Parcelable.Creator<Categoria>() {
        public Categoria createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            // A key missing from the Bundle comes back as 0 for the id or null for the name.
            return new Categoria(bundle.getInt(KEY_ID),
                    bundle.getString(KEY_NOME));
        }

        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };
    private int id;
    private String nome;

    public Categoria(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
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
        dest.writeBundle(bundle);
    }
}
