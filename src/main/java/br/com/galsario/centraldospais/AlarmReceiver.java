/*
 * Posts the school-notices notification each time the alarm fires, unless the ReceberNotifica flag
 * in the GalsarioMobile preferences is false. A flag that was never saved counts as on. Tapping
 * the notification opens LoginActivity and removes it.
 */
package br.com.galsario.centraldospais;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarm that ConfigActivity sets: while "ReceberNotifica" is on, posts a notification
 * that opens LoginActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!context.getSharedPreferences("GalsarioMobile", Context.MODE_PRIVATE)
				.getBoolean("ReceberNotifica", true)) {
			return;
		}
		PendingIntent abrir = PendingIntent.getActivity(context, 0,
				new Intent(context, LoginActivity.class), 0);
		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_email)
				.setContentTitle("Avisos da escola")
				.setContentText("Confira os avisos do(a) seu(sua) filho(a).")
				.setContentIntent(abrir)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android O and later a notification needs a channel; creating "avisos" again with
			// the same values changes nothing, so doing it on every alarm is harmless.
			manager.createNotificationChannel(new NotificationChannel("avisos", "Avisos",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("avisos");
		}
		// The fixed id 1 makes each alarm replace the previous notice instead of adding another.
		manager.notify(1, builder.build());
	}
}
