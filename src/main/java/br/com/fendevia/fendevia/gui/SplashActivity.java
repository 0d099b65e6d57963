package br.com.fendevia.fendevia.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.fendevia.fendevia.persistencia.DatabaseHelper;

/*
 * Tela de abertura (sem layout): abre o Banco de Dados, que cria as tabelas na primeira vez, e abre a tela
 * principal com um Bundle de parâmetros vazio (a tela principal lê e preenche os parâmetros).
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Abre (e cria, se preciso) o Banco de Dados
        DatabaseHelper.getInstance(this);

        Intent intent = new Intent(SplashActivity.this, PrincipalActionBarActivity.class);
        intent.putExtras(new Bundle());
        startActivity(intent);
        finish();
    }
}
