/*
 * Fetches a screen's JSON with a GET off the main thread while a progress dialog the user cannot
 * dismiss is shown. It then dismisses the dialog and hands the body, or an error text, to the list
 * method of the activity that started it, chosen by that activity's class. The url given to the
 * constructor is the one fetched; the arguments passed to execute are not read.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tarefa assincrona que busca o JSON de uma tela (GET na url) e repassa a resposta ao metodo
 * lista... da activity que a iniciou. Erros chegam como texto, como em TalkToServer.
 */
public class JsonReadTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String url;
	private ProgressDialog pDialog;

	public JsonReadTask(Activity act, String url) {
		activity = act;
		this.url = url;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Conectando ao servidor...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	protected String doInBackground(String... params) {
		String data;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading may each take up to 15 seconds before failing into the catch
			// below.
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(15000);
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line body arrives joined into one line.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				data = sb.toString();
			} else {
				// A non-200 status becomes text like "false : 404", which is not JSON.
				data = "false : " + responseCode;
			}
		} catch (Exception e) {
			data = "Exception: " + e.getMessage();
		}
		return data;
	}

	/**
	 * Runs on the main thread; an activity not matched below only gets the dialog dismissed.
	 */
	protected void onPostExecute(String result) {
		pDialog.dismiss();
		if (activity instanceof AvisosActivity) {
			AvisosActivity.listaAvisos(activity, result);
		} else if (activity instanceof ApoioActivity) {
			ApoioActivity.listaApoio(activity, result);
		} else if (activity instanceof BoletimActivity) {
			BoletimActivity.listaBoletim(activity, result);
		} else if (activity instanceof FiapActivity) {
			FiapActivity.listaFiap(activity, result);
		} else if (activity instanceof ProvasActivity) {
			ProvasActivity.listaProvas(activity, result);
		} else if (activity instanceof TarefasActivity) {
			TarefasActivity.listaTarefas(activity, result);
		} else if (activity instanceof FilhosActivity) {
			FilhosActivity.listaFilhos(activity, result);
		}
	}
}
