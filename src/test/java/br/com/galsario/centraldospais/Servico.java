package br.com.galsario.centraldospais;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: the stand-in web service, a network for the device, and the parents' login. */
final class Servico {
	private Servico() {
	}

	/** Starts stubs/wsmobile/Servidor.java once per JVM and points LoginActivity.URL_BASE at it. */
	static void prepara() throws Exception {
		String dominio = System.getProperty("teste.dominio");
		if (dominio == null) {
			Process servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/wsmobile/Servidor.java", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
			String linha = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
			dominio = linha.substring(linha.indexOf("http"));
			System.setProperty("teste.dominio", dominio);
		}
		LoginActivity.URL_BASE = dominio + "/wsmobile/parametros";
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Idles the main looper until the condition holds, while replies arrive on other threads. */
	static void espera(BooleanSupplier pronto) throws InterruptedException {
		long fim = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pronto.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fim) {
				fail("no reply from the stand-in");
			}
			Thread.sleep(20);
		}
	}

	/** Fills the login screen and presses its button. */
	static void preencheLogin(Activity login, int unidade, String usuario, String senha) {
		((Spinner) login.findViewById(R.id.colegio_spinner)).setSelection(unidade);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) login.findViewById(R.id.username)).setText(usuario);
		((TextView) login.findViewById(R.id.password)).setText(senha);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in through the login screen; returns the intent of the screen that opens. */
	static Intent entra(Activity login, int unidade, String usuario, String senha) throws Exception {
		preencheLogin(login, unidade, usuario, senha);
		espera(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs parent 1001 in at the school of the given position. */
	static Intent entra(int unidade) throws Exception {
		prepara();
		return entra(Robolectric.buildActivity(LoginActivity.class).setup().get(), unidade, "1001", "segredo");
	}
}
