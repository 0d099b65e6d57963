/*
 * Declares the storage contract for the logged-in user (register, check, delete and fetch), each
 * method given a Context.
 */
package br.com.fendevia.fendevia.dao;

import android.content.Context;

import br.com.fendevia.fendevia.model.Usuario;

public interface UsuarioDao {

    void cadastrarUsuario(Context context, Usuario usuario);
    int existeUsuarioLogado(Context context);
    void excluirUsuarioLogado(Context context);
    Usuario getUsuarioLogado(Context context);
}
