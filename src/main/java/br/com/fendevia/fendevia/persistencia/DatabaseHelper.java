package br.com.fendevia.fendevia.persistencia;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    /**
     * Nome do Banco de Dados
     */
    public static final String NOME_BANCO = "fendevia";

    /** ** Nome das Tabelas ** */
    public static final String TABELA_USUARIO = "usuario";
    public static final String TABELA_ITEM_PEDIDO = "item_pedido";
    public static final String TABELA_COMPOSICAO_PRODUTO_ITEM_PEDIDO = "composicao_produto_item_pedido";

    /**
     * Private Statics Fields
     */
    private final static String[] DATABASE_TABLES = {
            TABELA_USUARIO,
            TABELA_ITEM_PEDIDO,
            TABELA_COMPOSICAO_PRODUTO_ITEM_PEDIDO
    };

    private static final String[] DATABASE_TABELAS_REMOVIDAS = {};

    /**
     * Versao do Banco de Dados
     */
    private static final int VERSAO = 2;

    /*
     * Scripts para criação da tabelas do Banco de Dados
     */
    private static final String[] DATABASE_CREATE = {
            // Tabela Usuario
            "CREATE TABLE "
                    + TABELA_USUARIO
                    + " (" + "id INTEGER INTEGER PRIMARY KEY, "
                    + "nome VARCHAR(255), "
                    + "logado INTEGER" + ");",

            // Tabela Item Pedido
            "CREATE TABLE "
                    + TABELA_ITEM_PEDIDO
                    + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id_produto INTEGER, "
                    + "nome VARCHAR(255), "
                    + "id_categoria INTEGER, "
                    + "quantidade INTEGER, "
                    + "subtotal DOUBLE(8,2), "
                    + "observacao VARCHAR(255), "
                    + "valor DOUBLE(8,2), "
                    + "composicao_produto VARCHAR (255), "
                    + "composto INTEGER, "
                    + "id_impressora INTEGER, "
                    + "dependente INTEGER, "
                    + "consumidor VARCHAR(255) NULL, "
                    + "embalagem DOUBLE(10,2)"
                    + ");",
            // Tabela Composicao Produto
            "CREATE TABLE "
                    + TABELA_COMPOSICAO_PRODUTO_ITEM_PEDIDO
                    + "("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id_item_pedido INTEGER, "
                    + "id_composicao INTEGER, "
                    + "id_categoria INTERGER, "
                    + "quantidade DOUBLE(8,2), "
                    + "valor DOUBLE(8,2), "
                    + "id_impressora INTEGER"
                    + ");"
    };

    /**
     * Instancia unica de SQLLiteHelper.
     */
    private static SQLLiteHelper sqlHelper;

    /**
     * Instancia unica de DatabaseHelper.
     */
    private static DatabaseHelper banco;

    /**
     * SQLiteDatabase para operacoes de leitura e escrita.
     */
    private SQLiteDatabase db;

    /**
     * Construtor que cria o Helper e abre o Banco de Dados para escrita.
     */
    public DatabaseHelper(Context context) {
        sqlHelper = new SQLLiteHelper(context, DatabaseHelper.NOME_BANCO,
                DatabaseHelper.VERSAO, DATABASE_TABLES, DATABASE_CREATE,
                DATABASE_TABELAS_REMOVIDAS);
        db = sqlHelper.getWritableDatabase();
    }

    public DatabaseHelper() {
    }

    /**
     * Método que cria a instancia de DatabaseHelper.
     *
     * @param context
     *            Contexto da Aplicacao.
     * @return DatabaseHelper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (DatabaseHelper.banco == null || !DatabaseHelper.banco.isOpen()) {
            DatabaseHelper.banco = new DatabaseHelper(context);
        }
        return DatabaseHelper.banco;
    }

    public SQLiteDatabase open(SQLLiteHelper dbHelper) throws SQLException {
        db = dbHelper.getWritableDatabase();
        return db;
    }

    /**
     * Método que que verifica se o Banco de Dados está Aberto.
     *
     * @return true se o Banco estiver Aberto.
     */
    public synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    /**
     * Método que fecha o Banco de Dados.
     */
    public synchronized void fechar() {
        if (DatabaseHelper.sqlHelper != null) {
            DatabaseHelper.sqlHelper.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Método que retorna o SQliteDatabase.
     *
     * @return SQLiteDatabase.
     */
    public synchronized SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Método que retorna o Helper do banco de dados.
     */

    public final static SQLLiteHelper getDataBaseHelper() {
        return sqlHelper;
    }

}
