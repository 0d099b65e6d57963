/*
 * Opens, or creates when absent, the app's SQLite database in private mode under the name
 * DatabaseHelper holds; fechar closes the static database field only when it is set.
 */
package br.com.fendevia.fendevia.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Conexao {

    private static SQLiteDatabase dbSQLiteDatabase;

    public static final SQLiteDatabase conectar(Context context){
        return context.openOrCreateDatabase(DatabaseHelper.NOME_BANCO,Context.MODE_PRIVATE,null);
    }

    public static final void fechar(){

        if(dbSQLiteDatabase != null){
            dbSQLiteDatabase.close();
        }

    }

}
