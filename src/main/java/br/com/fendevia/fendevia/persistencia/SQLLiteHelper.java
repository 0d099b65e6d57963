package br.com.fendevia.fendevia.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper que cria e atualiza as tabelas do Banco de Dados a partir dos scripts de DatabaseHelper.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {

    /**
     * Tabelas do Banco de Dados.
     */
    private String[] tabelas;

    /**
     * Scripts de criação das tabelas.
     */
    private String[] scriptsCriacao;

    /**
     * Tabelas que não existem mais e são apagadas na atualização.
     */
    private String[] tabelasRemovidas;

    public SQLLiteHelper(Context context, String nomeBanco, int versao, String[] tabelas, String[] scriptsCriacao, String[] tabelasRemovidas) {
        super(context, nomeBanco, null, versao);
        this.tabelas = tabelas;
        this.scriptsCriacao = scriptsCriacao;
        this.tabelasRemovidas = tabelasRemovidas;
    }

    /**
     * Cria as tabelas executando os scripts de criação.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String script : scriptsCriacao) {
            db.execSQL(script);
        }
    }

    /**
     * Apaga as tabelas removidas e as tabelas atuais e cria as tabelas de novo.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
        for (String tabela : tabelasRemovidas) {
            db.execSQL("DROP TABLE IF EXISTS " + tabela);
        }
        for (String tabela : tabelas) {
            db.execSQL("DROP TABLE IF EXISTS " + tabela);
        }
        onCreate(db);
    }
}
