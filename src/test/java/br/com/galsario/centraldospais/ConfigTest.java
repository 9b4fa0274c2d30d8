/*
 * Robolectric tests of the settings screen and its side effects. The notification checkbox and
 * timer spinner keep their values in a freshly built screen, and the chosen minutes become the
 * repeat interval of an alarm aimed at AlarmReceiver. That alarm posts a notification only while
 * the checkbox is on. The push token and registration id are saved and read back.
 */
package br.com.galsario.centraldospais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Settings, the alarm's notification, the push token and the registration id. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static ConfigActivity abre() {
		return Robolectric.buildActivity(ConfigActivity.class).setup().get();
	}

	/** Presses the button of the settings screen that shows this text. */
	private static void pressiona(ConfigActivity config, String texto) {
		// The first child of the content frame is the layout's root; only its direct children are
		// searched, and every button with the text is clicked.
		ViewGroup tela = (ViewGroup) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < tela.getChildCount(); i++) {
			View filho = tela.getChildAt(i);
			if (filho instanceof Button && texto.equals(((Button) filho).getText().toString())) {
				filho.performClick();
			}
		}
	}

	@Test
	public void settingsAreKeptAcrossRestarts() {
		ConfigActivity config = abre();
		// Defaults on a first run: notifications on, spinner at position 1.
		assertTrue(((CheckBox) config.findViewById(R.id.chkNotifica)).isChecked());
		assertEquals(1, ((Spinner) config.findViewById(R.id.spin_timer)).getSelectedItemPosition());
		((CheckBox) config.findViewById(R.id.chkNotifica)).setChecked(false);
		assertEquals("Notificações desligadas.", ShadowToast.getTextOfLatestToast());
		((Spinner) config.findViewById(R.id.spin_timer)).setSelection(5);
		// Running the main looper's pending work lets the spinner's selection callback store the
		// new choice before the screen is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();

		// A second instance can only show false and 5 if both values were stored.
		ConfigActivity reaberta = abre();
		assertFalse(((CheckBox) reaberta.findViewById(R.id.chkNotifica)).isChecked());
		assertEquals(5, ((Spinner) reaberta.findViewById(R.id.spin_timer)).getSelectedItemPosition());
		reaberta.findViewById(R.id.btn_config_voltar).performClick();
		assertEquals(FilhosActivity.class.getName(),
				shadowOf(reaberta).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmIsSetEveryChosenMinutesAndCancelled() {
		ShadowAlarmManager alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ConfigActivity config = abre();
		((Spinner) config.findViewById(R.id.spin_timer)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		pressiona(config, "Ligar alarme");
		ShadowAlarmManager.ScheduledAlarm alarme = alarmes.getNextScheduledAlarm();
		// The test ties spinner position 3 to three minutes: 3 * 60 * 1000 = 180000 ms.
		assertEquals(3 * 60 * 1000, alarme.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarme.operation).getSavedIntent().getComponent().getClassName());
		pressiona(config, "Desligar alarme");
		assertEquals(0, alarmes.getScheduledAlarms().size());
	}

	@Test
	public void alarmPostsTheNotificationOnlyWhileNotificationsAreOn() throws Exception {
		NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ConfigActivity config = abre();
		pressiona(config, "Ligar alarme");
		AlarmManager alarmes = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarme = shadowOf(alarmes).getNextScheduledAlarm().operation;
		// send() fires the alarm's broadcast; idling the looper delivers it to AlarmReceiver.
		alarme.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notificacao = shadowOf(notificacoes).getAllNotifications().get(0);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notificacao.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing first makes the later count of zero depend only on the second alarm.
		notificacoes.cancelAll();
		((CheckBox) config.findViewById(R.id.chkNotifica)).setChecked(false);
		// With the box unchecked, the same alarm must post nothing.
		alarme.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notificacoes).getAllNotifications().size());
	}

	@Test
	public void newPushTokenIsStoredAndReadBack() {
		// Before any token arrives, getSavedToken returns "empty".
		assertEquals("empty", CustomFirebaseInstanceIDService.getSavedToken(app));
		Robolectric.buildService(CustomFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
		assertEquals("token-1", CustomFirebaseInstanceIDService.getSavedToken(app));
	}

	@Test
	public void registrationIdIsKeptForThisVersionOnly() {
		assertEquals(26, AndroidSystemUtil.getAppVersion(app));
		AndroidSystemUtil.storeRegistrationId(app, "reg-1");
		assertEquals("reg-1", AndroidSystemUtil.getRegistrationId(app));
		// Storing an older app version makes the saved id read as "", as after an upgrade.
		AndroidSystemUtil.getGCMPreferences(app).edit().putInt(AndroidSystemUtil.PROPERTY_APP_VERSION, 25).commit();
		assertEquals("", AndroidSystemUtil.getRegistrationId(app));
		// A blank id also reads back as "".
		AndroidSystemUtil.storeRegistrationId(app, "  ");
		assertEquals("", AndroidSystemUtil.getRegistrationId(app));
	}
}
