/*
 * Obtains a GCM registration token and sends it to the server for the logged-in user.
 * onHandleIntent runs on the IntentService worker thread and does nothing when the "status"
 * preference is true. Otherwise it requests the token while holding a lock on the LOG string. The
 * token then goes to RegistrarGCM, an AsyncTask that reads the logged-in user through
 * ControleUsuario and calls FuncoesUsuarioJSON.registrarGCM with the token and the user id.
 */
package br.com.fendevia.fendevia.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.functions.FuncoesUsuarioJSON;
import br.com.fendevia.fendevia.model.Usuario;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	/**
	 * Serves as the log tag, the worker thread name passed to super, and the lock object. As a
	 * string constant it is a single instance shared across the process.
	 */
	private static final String LOG = "HASHTAGACAI";

	public RegistrationIntentService() {
		super(LOG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An absent "status" key reads as false, so in that case a token is requested.
		boolean status = sharedPreferences.getBoolean("status", false);

		// Multiplas threads seja interno nesse classe seja na aplicacao como um todo nao podem executar
		// o registro do GCM service no mesmo instante
		synchronized (LOG) {
			InstanceID instanceID = InstanceID.getInstance(this);
			if(!status) {
				try {
					// This is a blocking network call, which is allowed because onHandleIntent
					// runs off the main thread. An IOException is only printed, and no token is
					// sent for this intent.
					final String token = instanceID.getToken(GcmKey.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					Log.i(LOG, "TOKEN obtido");

					// token is final so the Runnable can capture it. The send starts on another
					// thread and may still run after the lock is released.
					Thread gcm = new Thread(new Runnable() {
						@Override
						public void run() {
							new RegistrarGCM(token).execute();
						}
					});
					gcm.start();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Sends the captured token to the server together with the current user's id.
	 */
	private class RegistrarGCM extends AsyncTask<Void, Void, Void> {

		private FuncoesUsuarioJSON funcoesUsuarioJSON = new FuncoesUsuarioJSON(RegistrationIntentService.this);
		private ControleUsuario controleUsuario = new ControleUsuario();
		private Usuario usuario;
		private String token;

		public RegistrarGCM(String token) {
			this.token = token;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// When no user is logged in (a result that is not positive), the token is not sent at
			// all.
			int usuarioLogado = controleUsuario.existeUsuarioLogado(RegistrationIntentService.this);

			if(usuarioLogado > 0) {
				// Conecta a API responsavel por fazer o envio dos dados para o servidor
				usuario = controleUsuario.getUsuarioLogado(RegistrationIntentService.this);
				// The user id is sent as its decimal string, e.g. 12 becomes "12".
				funcoesUsuarioJSON.registrarGCM(token, String.valueOf(usuario.getId()));
			}

			return null;

		}
	}

}
