/*
 * Launcher screen, without a layout. It opens the database through DatabaseHelper, which creates the
 * tables on the first run, then starts PrincipalActionBarActivity with an empty extras Bundle (the
 * main screen reads and fills its extras, so they must not be null) and finishes.
 */
package br.com.fendevia.fendevia.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.fendevia.fendevia.persistencia.DatabaseHelper;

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
