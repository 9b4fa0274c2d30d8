/*
 * Robolectric tests of the login screen, each on a freshly built LoginActivity after
 * Servico.prepara has pointed LoginActivity.URL_BASE at a local HTTP server and marked Wi-Fi as
 * connected. Servico fills the school spinner, username and password and presses the login button.
 * The tests then check the started activity, toasts, dialogs, static fields and what the next
 * screen shows. Servico.espera idles the main looper until a condition holds, failing after about
 * 20 seconds.
 */
package br.com.galsario.centraldospais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void abre() throws Exception {
		// The server process is started only once per JVM, since its address is kept in a system
		// property; later calls only reset URL_BASE and the network state.
		Servico.prepara();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void loginOpensTheChildrenScreen() throws Exception {
		// entra waits until an activity has been started, so the toast and static fields are
		// already set when they are checked.
		Intent aberta = Servico.entra(login, 1, "1001", "segredo");
		assertEquals(FilhosActivity.class.getName(), aberta.getComponent().getClassName());
		assertEquals("Login efetuado com sucesso", ShadowToast.getTextOfLatestToast());
		assertEquals("04", LoginActivity.COLEGIO_COD);
		assertEquals("1001", LoginActivity.MATRICULA);
	}

	@Test
	public void wrongPasswordShowsInvalidData() throws Exception {
		Servico.preencheLogin(login, 1, "1001", "errada");
		// The dialog appears only after the reply, so the test waits for its title rather than
		// checking at once.
		Servico.espera(() -> "Dados inválidos".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noSchoolChosenAsksForIt() throws Exception {
		// Position 0 means no school is chosen, and the warning is expected right away, with no
		// waiting.
		Servico.preencheLogin(login, 0, "1001", "segredo");
		AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Por favor informe a Unidade em que seu(sua) filho(a) estuda.",
				shadowOf(aviso).getMessage().toString());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberMeKeepsTheLoginAndUncheckedClearsIt() throws Exception {
		// A new screen with nothing saved has an empty username.
		assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		// Logging in with the box checked saves position 7, the username and the password for the
		// next screen.
		Servico.entra(login, 7, "1002", "escola2026");

		LoginActivity lembrado = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(7, ((Spinner) lembrado.findViewById(R.id.colegio_spinner)).getSelectedItemPosition());
		assertEquals("1002", ((TextView) lembrado.findViewById(R.id.username)).getText().toString());
		assertEquals("escola2026", ((TextView) lembrado.findViewById(R.id.password)).getText().toString());
		// The saved values come back, but the checkbox does not, so logging in from this screen
		// without checking it clears them.
		assertFalse(((CheckBox) lembrado.findViewById(R.id.checkBox1)).isChecked());
		Servico.entra(lembrado, 7, "1002", "escola2026");

		LoginActivity esquecido = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(0, ((Spinner) esquecido.findViewById(R.id.colegio_spinner)).getSelectedItemPosition());
		assertEquals("", ((TextView) esquecido.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((TextView) esquecido.findViewById(R.id.password)).getText().toString());
	}
}
