/*
 * Receives GCM push messages and turns the ones addressed to the logged-in user into a system
 * notification. onMessageReceived reads the target client id from the payload and compares it with
 * the user returned by ControleUsuario. Only on a match does it call notificacao. notificacao
 * builds the text from idPedido and message. It attaches a PendingIntent that opens
 * AcompanharPedidoActionBarActivity with ID_USUARIO and a GCM flag of 1, which that activity reads
 * when the user goes back.
 */
package br.com.fendevia.fendevia.gcm;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.controle.ControleUsuario;
import br.com.fendevia.fendevia.gui.AcompanharPedidoActionBarActivity;
import br.com.fendevia.fendevia.model.Usuario;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

	/**
	 * Created along with the service and used only to look up the logged-in user for each incoming
	 * message.
	 */
	private ControleUsuario controleUsuario = new ControleUsuario();

	@Override
	public void onMessageReceived(String from, Bundle data) {

		// idCliente arrives as a string, so a missing or non-numeric value makes parseInt throw
		// before any user check runs.
		int idUsuario = Integer.parseInt(data.getString("idCliente"));

		// Notifica apenas se a mensagem for para o usuario logado
		int usuarioLogado = controleUsuario.existeUsuarioLogado(this);
		// Only a positive result from existeUsuarioLogado counts as a logged-in user; any other
		// result drops the message without a notification.
		if(usuarioLogado > 0) {
			Usuario usuario = controleUsuario.getUsuarioLogado(this);
			// A message for another client, e.g. idCliente 7 while user 3 is logged in, produces
			// nothing.
			if(idUsuario == usuario.getId()) {
				notificacao(data, idUsuario);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notificacao(Bundle dados, int idUsuario) {

		// Every notification is posted under this same id, so a newer order message replaces the
		// one still shown instead of stacking beside it.
		int id = 16523;
		String idPedido = dados.getString("idPedido");
		String mensagem = dados.getString("message");

		// Content text reads "Pedido: <idPedido> - <message>", e.g. "Pedido: 42 - Saiu para
		// entrega".
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
			.setTicker(mensagem)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle("Insanos's Burguer")
			.setContentText("Pedido: "+idPedido+" - "+mensagem)
			.setAutoCancel(true);

		// The stack builder object will contain an artificial back stack for the started Activity
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack
		taskStackBuilder.addParentStack(AcompanharPedidoActionBarActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		Intent intent = new Intent(this, AcompanharPedidoActionBarActivity.class);
		Bundle parametro = new Bundle();
		// ID_USUARIO tells the activity whose orders to load. GCM set to 1 makes its back button
		// go to SplashActivity instead of the main screen.
		parametro.putInt("ID_USUARIO", idUsuario);
		parametro.putInt("GCM", 1);
		intent.putExtras(parametro);
		taskStackBuilder.addNextIntent(intent);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with this message's, so a tap always carries the latest user id.
		PendingIntent pendingIntent =
			taskStackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_UPDATE_CURRENT
			);
		notificationBuilder.setContentIntent(pendingIntent);

		// Add Vibrate on
		notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
		// Add sound of notification
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The vibration pattern set above alternates wait and vibrate durations in milliseconds:
		// wait 1 s, buzz 1 s, wait 1 s, buzz 1 s, wait 1 s.
		notificationBuilder.setSound(alarmSound);

		// Posted from the service context, so no activity has to be running for the notification
		// to appear.
		NotificationManager mNotificationManager =
			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// ID allows you to update the notification later on.
		mNotificationManager.notify(id, notificationBuilder.build());

	}

}
