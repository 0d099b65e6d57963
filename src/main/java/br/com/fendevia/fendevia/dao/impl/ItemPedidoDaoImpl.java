/*
 * Stores the shopping cart in two SQLite tables: item_pedido holds one row per cart item, and
 * composicao_produto_item_pedido holds composition entries linked to an item through
 * id_item_pedido. Each public method opens the database with Conexao.conectar, keeps the handle in
 * the shared sqLiteDatabase field, runs one insert, query, update or delete, and calls
 * Conexao.fechar in a finally block. Exceptions are caught and printed, so callers see only the
 * default result (0 or null) rather than an error. Reads look up columns by name through the KEY_
 * constants and turn cursor rows into ItemPedido or ComposicaoProduto objects.
 */
package br.com.fendevia.fendevia.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fendevia.fendevia.dao.ItemPedidoDao;
import br.com.fendevia.fendevia.model.ComposicaoProduto;
import br.com.fendevia.fendevia.model.ItemPedido;
import br.com.fendevia.fendevia.persistencia.Conexao;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoDaoImpl implements ItemPedidoDao {

    /**
     * Assigned at the start of every public method and used by the private helpers, so inserirItem
     * works only after validarItemPedido has assigned it.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Reused ContentValues buffer; each writing method replaces it with a fresh instance before
     * filling it.
     */
    private ContentValues valores;

    /**
     * Column names shared by both tables; the read methods look up cursor columns by these names,
     * so each must match the selected or stored column exactly.
     */
    private String KEY_ID = "id";
    private String KEY_ID_PRODUTO = "id_produto";
    private String KEY_NOME = "nome";
    private String KEY_QUANTIDADE = "quantidade";
    private String KEY_SUBTOTAL = "subtotal";
    private String KEY_OBSERVACAO = "observacao";
    private String KEY_VALOR = "valor";
    private String KEY_ID_CATEGORIA = "id_categoria";
    private String KEY_COMPOSICAO_PRODUTO = "composicao_produto";
    private String KEY_COMPOSTO = "composto";
    private String KEY_DEPENDENTE = "dependente";
    private String KEY_CONSUMIDOR = "consumidor";
    private String KEY_EMBALAGEM = "embalagem";
    private String KEY_ID_ITEM_PEDIDO = "id_item_pedido";
    private String KEY_ID_COMPOSICAO = "id_composicao";
    private String KEY_ID_IMPRESSORA = "id_impressora";

    @Override
    public long validarItemPedido(Context context, ItemPedido itemPedido) {
        long sucesso = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            sucesso = this.inserirItem(itemPedido);
        } catch(Exception erro) {
            erro.printStackTrace();
        } finally {
            // Runs on success and failure alike, so Conexao.fechar is called even if the insert
            // throws.
            Conexao.fechar();
        }

        return sucesso;
    }

    /**
     * Copies thirteen ItemPedido fields into item_pedido columns. The id column is not set here;
     * insert returns the row ID that SQLite assigns. The caller must already have opened
     * sqLiteDatabase.
     */
    private long inserirItem(ItemPedido itemPedido) {
        valores = new ContentValues();
        valores.put(KEY_ID_PRODUTO, itemPedido.getIdProduto());
        valores.put(KEY_NOME, itemPedido.getNome());
        valores.put(KEY_ID_CATEGORIA, itemPedido.getIdCategoria());
        valores.put(KEY_QUANTIDADE, itemPedido.getQuantidade());
        valores.put(KEY_SUBTOTAL, itemPedido.getSubtotal());
        valores.put(KEY_OBSERVACAO, itemPedido.getObservacoes());
        valores.put(KEY_VALOR,itemPedido.getValorUnit());
        valores.put(KEY_COMPOSICAO_PRODUTO,itemPedido.getComposicaoProduto());
        valores.put(KEY_COMPOSTO,itemPedido.getComposto());
        valores.put(KEY_ID_IMPRESSORA,itemPedido.getImpressoraId());
        valores.put(KEY_DEPENDENTE,itemPedido.getDependente());
        valores.put(KEY_CONSUMIDOR,itemPedido.getConsumidor());
        valores.put(KEY_EMBALAGEM,itemPedido.getEmbalagem());

        return sqLiteDatabase.insert("item_pedido", null, valores);
    }


    /**
     * Keeps the entries of listItem that equal item under ItemPedido.equals, in their original
     * order; an empty input gives an empty list.
     */
    private List<ItemPedido> filtrarItem(ItemPedido item, List<ItemPedido> listItem) {
        List<ItemPedido> list = new ArrayList<ItemPedido>();
        for(ItemPedido itens : listItem) {
            if(itens.equals(item)) {
                list.add(itens);
            }
        }
        return list;
    }

    @Override
    public List<ItemPedido> getListItensPedido(Context context) {
        // Stays null when the table is empty or an exception occurs, so callers must check for
        // null rather than for an empty list.
        List<ItemPedido> listItemPedidos = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // Selects the fourteen columns that are read back below by name; adding a field means
            // adding it both to this list and to the mapping.
            String sql = "SELECT id, id_produto, nome, id_categoria, quantidade, subtotal, observacao, valor, composicao_produto, composto, id_impressora, dependente, consumidor, embalagem FROM item_pedido";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            // The list is created only when rows exist; moveToNext then walks every row from the
            // first.
            if (cursor.getCount() != 0) {
                listItemPedidos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ItemPedido itemPedido = new ItemPedido();
                    itemPedido.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    itemPedido.setIdProduto(cursor.getLong(cursor.getColumnIndex(KEY_ID_PRODUTO)));
                    itemPedido.setNome(cursor.getString(cursor.getColumnIndex(KEY_NOME)));
                    itemPedido.setIdCategoria(cursor.getInt(cursor.getColumnIndex(KEY_ID_CATEGORIA)));
                    itemPedido.setQuantidade(cursor.getInt(cursor.getColumnIndex(KEY_QUANTIDADE)));
                    itemPedido.setSubtotal(cursor.getDouble(cursor.getColumnIndex(KEY_SUBTOTAL)));
                    itemPedido.setObservacoes(cursor.getString(cursor.getColumnIndex(KEY_OBSERVACAO)));
                    itemPedido.setValorUnit(cursor.getDouble(cursor.getColumnIndex(KEY_VALOR)));
                    itemPedido.setComposicaoProduto(cursor.getString(cursor.getColumnIndex(KEY_COMPOSICAO_PRODUTO)));
                    itemPedido.setComposto(cursor.getInt(cursor.getColumnIndex(KEY_COMPOSTO)));
                    itemPedido.setImpressoraId(cursor.getInt(cursor.getColumnIndex(KEY_ID_IMPRESSORA)));
                    itemPedido.setDependente(cursor.getInt(cursor.getColumnIndex(KEY_DEPENDENTE)));
                    itemPedido.setConsumidor(cursor.getString(cursor.getColumnIndex(KEY_CONSUMIDOR)));
                    itemPedido.setEmbalagem(cursor.getDouble(cursor.getColumnIndex(KEY_EMBALAGEM)));

                    listItemPedidos.add(itemPedido);
                }
            }
        } catch(Exception erro) {
            erro.printStackTrace();
        } finally {
            // The cursor is still null if connecting or the query threw, hence the check before
            // closing it.
            if (cursor != null) {
                cursor.close();
            }
            Conexao.fechar();
        }

        return listItemPedidos;
    }

    @Override
    public int deletarItem(Context context, int idItem) {
        int sucesso = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // The return value counts only the item_pedido rows removed; the composition rows
            // deleted next do not add to it.
            sucesso = sqLiteDatabase.delete("item_pedido", KEY_ID + " = ?", new String[] { String.valueOf(idItem) });
            // Removes the composition entries tied to the same item so none remain for a deleted
            // id. It runs after the item delete and is skipped if that delete threw.
            sqLiteDatabase.delete("composicao_produto_item_pedido", KEY_ID_ITEM_PEDIDO + " = ?", new String[] { String.valueOf(idItem) });
        } catch(Exception erro) {
            erro.printStackTrace();
        } finally {
            Conexao.fechar();
        }

        return sucesso;
    }

    @Override
    public long limparCarrinho(Context context) {
        long sucesso = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // A null where clause deletes every row. The returned count is the number of cart
            // items removed; composition rows are cleared next without being counted.
            sucesso = sqLiteDatabase.delete("item_pedido",null,null);
            sqLiteDatabase.delete("composicao_produto_item_pedido",null,null);

        } catch(Exception erro) {
            erro.printStackTrace();
        } finally {
            Conexao.fechar();
        }

        return sucesso;
    }

    @Override
    public int quantidadeItensCarrinho(Context context) {
        int quantidade = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // The alias quantidade makes the count readable through KEY_QUANTIDADE below; renaming
            // either one would make the lookup fail, and the method would return 0.
            String sql = "SELECT count(*) as quantidade FROM item_pedido";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            // count(*) always yields exactly one row, so moveToNext reads it; an empty cart gives
            // 0.
            if(cursor != null) {
                if (cursor.moveToNext()) {
                    quantidade = cursor.getInt(cursor.getColumnIndex(KEY_QUANTIDADE));
                }

                cursor.close();
            }
        } catch (Exception erro) {
            erro.printStackTrace();
        } finally {
            Conexao.fechar();
        }

        return quantidade;
    }

    @Override
    public int atualizarQuantidade(Context context, int idItem, int quantidade, double subtotal) {
        valores = new ContentValues();
        int sucesso = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            valores.put(KEY_QUANTIDADE, quantidade);
            valores.put(KEY_SUBTOTAL, subtotal);
            sucesso = sqLiteDatabase.update("item_pedido", valores, KEY_ID + " = ?", new String[] { String.valueOf(idItem) });
        } catch (Exception erro) {
            erro.printStackTrace();
        } finally {
            Conexao.fechar();
        }

        return sucesso;
    }
    @Override
    public int atualizarQuantidadeObservacao(Context context,int idItem, int quantidade, double subtotal,String observacao ) {
        valores = new ContentValues();
        int sucesso = 0;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            valores.put(KEY_QUANTIDADE, quantidade);
            valores.put(KEY_SUBTOTAL, subtotal);
            valores.put(KEY_OBSERVACAO, observacao);
            sucesso = sqLiteDatabase.update("item_pedido", valores, KEY_ID + " = ?", new String[] { String.valueOf(idItem) });
        } catch (Exception erro) {
            erro.printStackTrace();
        } finally {
            Conexao.fechar();
        }

        return sucesso;
    }

    @Override
    public ItemPedido getItemPedidoById(Context context, long idItemPedido) {
        ItemPedido itemPedido = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            cursor = sqLiteDatabase.query("item_pedido",new String[]{KEY_ID,KEY_ID_PRODUTO,KEY_NOME,KEY_ID_CATEGORIA,KEY_QUANTIDADE,KEY_SUBTOTAL,KEY_OBSERVACAO,KEY_VALOR,KEY_COMPOSICAO_PRODUTO,KEY_COMPOSTO,KEY_ID_IMPRESSORA,KEY_DEPENDENTE,KEY_CONSUMIDOR,KEY_EMBALAGEM},"id = ?",new String[] {String.valueOf(idItemPedido)},null,null,null,null);
            if(cursor.getCount() != 0) {
                // Only the first returned row is mapped, even if several share the id.
                if(cursor.moveToNext()) {
                    itemPedido = new ItemPedido();
                    itemPedido.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    itemPedido.setIdProduto(cursor.getLong(cursor.getColumnIndex(KEY_ID_PRODUTO)));
                    itemPedido.setNome(cursor.getString(cursor.getColumnIndex(KEY_NOME)));
                    itemPedido.setIdCategoria(cursor.getInt(cursor.getColumnIndex(KEY_ID_CATEGORIA)));
                    itemPedido.setQuantidade(cursor.getInt(cursor.getColumnIndex(KEY_QUANTIDADE)));
                    itemPedido.setSubtotal(cursor.getDouble(cursor.getColumnIndex(KEY_SUBTOTAL)));
                    itemPedido.setObservacoes(cursor.getString(cursor.getColumnIndex(KEY_OBSERVACAO)));
                    itemPedido.setValorUnit(cursor.getDouble(cursor.getColumnIndex(KEY_VALOR)));
                    itemPedido.setComposicaoProduto(cursor.getString(cursor.getColumnIndex(KEY_COMPOSICAO_PRODUTO)));
                    itemPedido.setComposto(cursor.getInt(cursor.getColumnIndex(KEY_COMPOSTO)));
                    itemPedido.setImpressoraId(cursor.getInt(cursor.getColumnIndex(KEY_ID_IMPRESSORA)));
                    itemPedido.setDependente(cursor.getInt(cursor.getColumnIndex(KEY_DEPENDENTE)));
                    itemPedido.setConsumidor(cursor.getString(cursor.getColumnIndex(KEY_CONSUMIDOR)));
                    itemPedido.setEmbalagem(cursor.getDouble(cursor.getColumnIndex(KEY_EMBALAGEM)));
                }
            }
        } catch (Exception erro) {
            erro.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Conexao.fechar();
        }

        return itemPedido;
    }

    @Override
    public void inserirComposicaoProdutoItemPedido(Context context, long idItemPedido, List<ComposicaoProduto> listComposicaoProduto) {
        // One buffer serves every row: each iteration puts all six keys again, so the previous
        // row's values are fully replaced before the next insert.
        valores = new ContentValues();
        try {
            sqLiteDatabase = Conexao.conectar(context);
            for(ComposicaoProduto composicao : listComposicaoProduto) {
                if (composicao.getQuantidade() < 1)
                    continue;
                valores.put(KEY_ID_ITEM_PEDIDO,idItemPedido);
                valores.put(KEY_ID_COMPOSICAO,composicao.getId());
                valores.put(KEY_ID_CATEGORIA,composicao.getIdCategoria());
                valores.put(KEY_QUANTIDADE,(int) composicao.getQuantidade());
                valores.put(KEY_VALOR,composicao.getValor());
                valores.put(KEY_ID_IMPRESSORA,composicao.getIdImpressora());
                sqLiteDatabase.insert("composicao_produto_item_pedido",null,valores);
            }
        } catch(Exception erro) {
            erro.printStackTrace();
        } finally {
            Conexao.fechar();
        }
    }

    @Override
    public List<ComposicaoProduto> getListComposicaoProdutoItemPedido(Context context) {
        List<ComposicaoProduto> listComposicaoProduto = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = Conexao.conectar(context);
            // A null projection and selection return every column of every composition row across
            // all cart items, not one item's entries; each object keeps id_item_pedido so callers
            // can group them.
            cursor = sqLiteDatabase.query("composicao_produto_item_pedido",null,null,null,null,null,null,null);
            if(cursor.getCount() != 0) {
                listComposicaoProduto = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ComposicaoProduto composicaoProduto = new ComposicaoProduto();
                    // Maps id_composicao back to the composition id, reversing the mapping made in
                    // inserirComposicaoProdutoItemPedido.
                    composicaoProduto.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID_COMPOSICAO)));
                    composicaoProduto.setIdCategoria(cursor.getLong(cursor.getColumnIndex(KEY_ID_CATEGORIA)));
                    composicaoProduto.setValor(cursor.getDouble(cursor.getColumnIndex(KEY_VALOR)));
                    composicaoProduto.setQuantidade(cursor.getInt(cursor.getColumnIndex(KEY_QUANTIDADE)));
                    composicaoProduto.setIdImpressora(cursor.getLong(cursor.getColumnIndex(KEY_ID_IMPRESSORA)));
                    composicaoProduto.setIdItemPedido(cursor.getInt(cursor.getColumnIndex(KEY_ID_ITEM_PEDIDO)));
                    listComposicaoProduto.add(composicaoProduto);
                }
            }
        } catch (Exception erro) {
            erro.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Conexao.fechar();
        }
        // Null when the table is empty or a read fails, the same as in getListItensPedido.
        return listComposicaoProduto;
    }
}
