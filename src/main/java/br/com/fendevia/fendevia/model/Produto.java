/*
 * Represents a product in an order, with price, quantity and catalogue attributes, and passes it
 * between Android components as a Parcelable. writeToParcel packs every field into a Bundle under
 * the KEY_ constants, and CREATOR rebuilds the object from that Bundle through the full
 * constructor, so both sides must use the same keys. Identity for equals and hashCode is the id
 * alone, while aumentarQuantidade, diminuirQuantidade and subtotal work on quantity and price.
 */
package br.com.fendevia.fendevia.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Produto implements Parcelable {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "nome";
    private static final String KEY_DESCRICAO = "descricao";
    private static final String KEY_VALOR = "valor";
    private static final String KEY_IMAGEM = "imagem";
    private static final String KEY_ID_CATEGORIA = "idCategoria";
    private static final String KEY_TEM_OBSERVACAO = "temObservacao";
    private static final String KEY_COMPOSTO = "composto";
    private static final String KEY_IMPRESSORA = "impressora";
    /**
     * Reads by key name, so the order of puts in writeToParcel does not matter. A missing key
     * yields the Bundle default of 0 or null.
     */
    public static final Parcelable.Creator<Produto> CREATOR = new Parcelable.Creator<Produto>() {
        public Produto createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            Produto produto = new Produto(bundle.getLong(KEY_ID),
                    bundle.getString(KEY_NAME),
                    bundle.getString(KEY_DESCRICAO),
                    bundle.getDouble(KEY_VALOR),
                    bundle.getString(KEY_IMAGEM),
                    bundle.getInt(KEY_ID_CATEGORIA),
                    bundle.getInt(KEY_TEM_OBSERVACAO),
                    bundle.getInt(KEY_COMPOSTO),
                    bundle.getLong(KEY_IMPRESSORA),
                    bundle.getInt(KEY_DEPENDENTE),
                    bundle.getInt(KEY_SUSPENSO),
                    bundle.getDouble(KEY_EMBALAGEM));
            // Quantity is not a constructor argument, so it is restored separately, falling back
            // to 1 when the Bundle lacks the key.
            produto.setQuantidade(bundle.getDouble(KEY_QUANTIDADE, 1));
            return produto;
        }

        public Produto[] newArray(int size) {
            return new Produto[size];
        }
    };
    private long id;
    private String nome;
    private String descricao;
    private double valor;
    private String imagem;
    private int idCategoria;
    private int temObservacao;
    private int composto;
    /**
     * Starts at 1 because no constructor sets it.
     */
    private double quantidade = 1;
    private long impressoraId;
    private int dependente;
    private int suspenso;
    /**
     * These keys are compile-time constants, so the CREATOR above can use them even though they
     * are declared after it.
     */
    private static final String KEY_DEPENDENTE = "dependente";
    private static final String KEY_SUSPENSO = "suspenso";
    private static final String KEY_EMBALAGEM = "embalagem";
    private static final String KEY_QUANTIDADE = "quantidade";
    private double embalagem;

    public Produto(long id, String nome, String descricao, double valor, String imagem, int idCategoria, int temObservacao, int composto, long impressoraId, int dependente, int suspenso, double embalagem) {
        this.id = id;
        this.nome = nome;
        this.descricao = descricao;
        this.valor = valor;
        this.imagem = imagem;
        this.idCategoria = idCategoria;
        this.temObservacao = temObservacao;
        this.composto = composto;
        this.impressoraId = impressoraId;
        this.dependente = dependente;
        this.suspenso = suspenso;
        this.embalagem = embalagem;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public int getTemObservacao() {
        return temObservacao;
    }

    public void setTemObservacao(int temObservacao) {
        this.temObservacao = temObservacao;
    }

    public int getComposto() {
        return composto;
    }

    public void setComposto(int composto) {
        this.composto = composto;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public long getImpressoraId() {
        return impressoraId;
    }

    public void setImpressoraId(long impressoraId) {
        this.impressoraId = impressoraId;
    }

    public int getDependente() {
        return dependente;
    }

    public void setDependente(int dependente) {
        this.dependente = dependente;
    }

    public int getSuspenso() {
        return suspenso;
    }

    public void setSuspenso(int suspenso) {
        this.suspenso = suspenso;
    }

    public double getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(double embalagem) {
        this.embalagem = embalagem;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a Bundle of numbers and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wrapping the fields in one Bundle lets CREATOR read them by name. Quantidade is written
        // last and is applied after construction on the read side.
        Bundle bundle = new Bundle();

        bundle.putLong(KEY_ID, id);
        bundle.putString(KEY_NAME, nome);
        bundle.putString(KEY_DESCRICAO, descricao);
        bundle.putDouble(KEY_VALOR, valor);
        bundle.putString(KEY_IMAGEM, imagem);
        bundle.putInt(KEY_ID_CATEGORIA, idCategoria);
        bundle.putInt(KEY_TEM_OBSERVACAO, temObservacao);
        bundle.putInt(KEY_COMPOSTO, composto);
        bundle.putLong(KEY_IMPRESSORA, impressoraId);
        bundle.putInt(KEY_DEPENDENTE, dependente);
        bundle.putInt(KEY_SUSPENSO, suspenso);
        bundle.putDouble(KEY_EMBALAGEM, embalagem);
        bundle.putDouble(KEY_QUANTIDADE, quantidade);
        dest.writeBundle(bundle);
    }

    @Override
    public boolean equals(Object o) {
        // Two products with the same id are equal even when their quantity or price differ, so
        // list lookups such as contains or indexOf match on id alone.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Produto produto = (Produto) o;
        return id == produto.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, the same formula as
        // Long.hashCode, which keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public void aumentarQuantidade() {
        quantidade = quantidade + 1;
    }

    public void diminuirQuantidade() {
        // At exactly 1 the quantity is left unchanged; otherwise one is subtracted, e.g. 3 becomes
        // 2.
        if (quantidade == 1) {
        } else {
            quantidade = quantidade - 1;
        }
    }

    public double subtotal() {
        // Price times quantity, with no packaging added: valor 12.5 and quantidade 2 give 25.0.
        double subtotal = this.valor * this.quantidade;
        return subtotal;
    }
}
