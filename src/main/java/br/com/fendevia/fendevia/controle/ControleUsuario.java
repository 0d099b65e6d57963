/*
 * Forwards registration, lookup and removal of the logged-in user to a UsuarioDaoImpl created once
 * in the constructor, passing the caller's Context through unchanged.
 */
package br.com.fendevia.fendevia.controle;

import android.content.Context;

import br.com.fendevia.fendevia.dao.impl.UsuarioDaoImpl;
import br.com.fendevia.fendevia.model.Usuario;

public class ControleUsuario {

    private UsuarioDaoImpl usuarioDaoImpl;

    public ControleUsuario() {
        super();
        usuarioDaoImpl = new UsuarioDaoImpl();
    }

    public void cadastrarUsuario(Context context, Usuario cliente) {
        this.usuarioDaoImpl.cadastrarUsuario(context,cliente);
    }

    /**
     * Passes back the DAO's int result unchanged, with no conversion to a boolean here.
     */
    public int existeUsuarioLogado(Context context) {
        return this.usuarioDaoImpl.existeUsuarioLogado(context);
    }

    public void excluirUsuarioLogado(Context context) {
        this.usuarioDaoImpl.excluirUsuarioLogado(context);
    }

    public Usuario getUsuarioLogado(Context context) {
        return this.usuarioDaoImpl.getUsuarioLogado(context);
    }

}
