/*
 * Help screen with two image buttons that open the Facebook and Instagram URLs held in string
 * resources. The extras received on entry are kept and passed back to PrincipalActionBarActivity
 * on leaving. This happens for both the device back button and the toolbar home button, which goes
 * through onBackPressed.
 */
package br.com.fendevia.fendevia.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import br.com.fendevia.fendevia.R;

public class AjudaAppCompatActivity extends AppCompatActivity {

	private ActionBar actionBar;
	/**
	 * Extras from the caller, kept only to hand them back to the main screen.
	 */
	private Bundle parametro;
	private ImageView facebookImageView;
	private ImageView instagramImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajuda_appcompatactivity);

		// ActionBar referenciando a Toolbar
		actionBar = getSupportActionBar();
		// Habilitar a action bar
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Parametros recebidos
		parametro = getIntent().getExtras();

		facebookImageView = (ImageView) findViewById(R.id.facebookImageView);
		instagramImageView = (ImageView) findViewById(R.id.instagramImageView);

		facebookImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URL comes from R.string resources. ACTION_VIEW lets the system choose the
				// app that opens it.
				Uri url = Uri.parse(getResources().getString(R.string.facebook_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
			}
		});
		instagramImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri url = Uri.parse(getResources().getString(R.string.instagram_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onBackPressed() {

		// Back always starts a new PrincipalActionBarActivity with the original extras and
		// finishes this screen, rather than just popping the back stack.
		Intent intent = new Intent(this, PrincipalActionBarActivity.class);
		intent.putExtras(parametro);

		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retornoMenu = false;

		switch (item.getItemId()) {

			case android.R.id.home:

				onBackPressed();

				// Returning true marks the home tap as handled. All other items go to the default
				// handling and return its result.
				retornoMenu = true;

				break;

			default:

				retornoMenu = super.onOptionsItemSelected(item);

				break;

		}

		return retornoMenu;
	}

}
