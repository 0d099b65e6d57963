/*
 * Stores and reads user rows in the SQLite table "usuario". Each method gets a database from
 * Conexao.conectar, runs one insert, count, delete or select, and calls Conexao.fechar in a
 * finally block. Exceptions are printed and swallowed, so callers get no error signal: a failed
 * insert or delete does nothing visible, a failed count gives 0, and a failed lookup gives null.
 * The sqLiteDatabase and valores fields are reassigned on every call rather than carried between
 * calls.
 */
package br.com.fendevia.fendevia.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fendevia.fendevia.dao.UsuarioDao;
import br.com.fendevia.fendevia.model.Usuario;
import br.com.fendevia.fendevia.persistencia.Conexao;

public class UsuarioDaoImpl implements UsuarioDao {

    private SQLiteDatabase sqLiteDatabase;
    /**
     * Column names used by the insert; the select queries spell the same names directly in their
     * SQL.
     */
    private String KEY_ID = "id", KEY_NOME = "nome", KEY_LOGADO = "logado";
    private ContentValues valores;

    @Override
    public void cadastrarUsuario(Context context, Usuario usuario) {
        valores = new ContentValues();
        try {
            sqLiteDatabase = Conexao.conectar(context);
            valores.put(KEY_ID, usuario.getId());
            valores.put(KEY_NOME, usuario.getNome());
            valores.put(KEY_LOGADO, usuario.getLogado());
            sqLiteDatabase.insert("usuario", null, valores);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Conexao.fechar();
        }
    }

    @Override
    public int existeUsuarioLogado(Context context) {
        Cursor cursorUsuario = null;
        int retorno = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // Counts every row, whatever its logado value, so the result is 0 on an empty table
            // and also 0 after a caught exception.
            String selectQueryQuantidadeUsuario = "SELECT count(*) as qtd FROM usuario";
            cursorUsuario = sqLiteDatabase.rawQuery(selectQueryQuantidadeUsuario, null);

            if (cursorUsuario.moveToNext()) {
                retorno = cursorUsuario.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Conexao.fechar();
            if (cursorUsuario != null) {
                cursorUsuario.close();
            }
        }
        return retorno;
    }

    @Override
    public void excluirUsuarioLogado(Context context) {
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // A null where clause deletes every row of the table.
            sqLiteDatabase.delete("usuario", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Conexao.fechar();
        }
    }

    @Override
    public Usuario getUsuarioLogado(Context context) {
        Usuario usuario = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // With no WHERE or ORDER BY, the first row the cursor yields is used when several
            // exist; logado is not read, so only id and nome are set, and null is returned when
            // the table is empty.
            String query = "SELECT id, nome FROM usuario";
            cursor = sqLiteDatabase.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    usuario = new Usuario();
                    usuario.setId(cursor.getInt(0));
                    usuario.setNome(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Conexao.fechar();
            if (cursor != null) {
                cursor.close();
            }
        }
        return usuario;
    }

}
