package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvasActivity extends Activity {
	private String url;
	private String jsonResult;
	String nomeAlunoPost, matriculaPost;
	/**
	 * Static so the static listaProvas can reach the list; it holds whatever view the latest
	 * onCreate found.
	 */
	private static ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provas);
				
		Bundle extras = getIntent().getExtras();

		// Both extras must be present, because voltar calls toString on them when returning to the
		// menu.
		matriculaPost = extras.getString("matriculaPost");
		nomeAlunoPost = extras.getString("nomeAlunoPost");

		// For matricula 123 this gives DOMINIO + "/wsmobile/provas.php?matricula=123".
		url = LoginActivity.DOMINIO + "/wsmobile/provas.php?matricula="
				+ matriculaPost;

		Button btnBack = (Button) findViewById(R.id.btn_provas_voltar);
		listView = (ListView) findViewById(R.id.lv_Provas);

		/**
		 * **************************** Request Web Service
		 * *******************************
		 * ****************************************************
		 */
		if (checkInternetConenction()) {
			// When offline, no request is made and only the toast below is shown.
			new JsonReadTask(this,url).execute(url);
		} else {
			Toast.makeText(this, " Desculpe, sem conexão no momento ",
					Toast.LENGTH_LONG).show();
		}

		// INCLUI UM LISTENER ONCLICK PARA OS BOTÕES
		// Voltar
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					voltar();
				} catch (Exception e) {
					Toast.makeText(ProvasActivity.this, "Erro:" + e,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// CASO CLICK O BOTÃO VOLTAR DO HARDWARE VOLTA TB
	public void onBackPressed() {
		// The back key goes through voltar so the menu is reopened with the student extras.
		this.voltar();
	}

	// METODO VOLTAR DE PROVAS PARA O MENU
	public void voltar() {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		// passando o valor do usuario para a proxima activity
		intent.putExtra("matriculaPost", matriculaPost.toString());
		intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
		startActivity(intent);
		// Finishing keeps this screen from staying beneath the new menu.
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.provas, menu);
		return true;
	}

	/** LISTA AS PROVAS **/
	public static void listaProvas(Activity activity, String result) {
		// Instantiate an ArrayList to hold ListItems
		List<HashMap<String, String>> ListProvas = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(result);
			// a missing "provas" array is reported as no scheduled exams
			JSONArray provas = json.getJSONArray("provas");

			for (int i = 0; i < provas.length(); i++) {
				JSONObject jsonChildProvas = provas.getJSONObject(i);
				Log.d("Retorno JSON", result);

				// An empty date gets no prefix, while "10/03" becomes "Publicado em 10/03  " with
				// two trailing spaces.
				String registro = jsonChildProvas.optString("registro");
				if (!registro.equals(""))
					registro = "Publicado em " + registro + "  ";

				String strDia = jsonChildProvas.optString("dia");
				String strMes = jsonChildProvas.optString("mes");

				// Padding turns "3" into "03" so single-digit months match the names below, and a
				// day of "7" shows as "07".
				if (strDia.length() == 1) {
					strDia = "0" + strDia;
				}
				if (strMes.length() == 1) {
					strMes = "0" + strMes;
				}
				// A month outside 01 to 12, empty or non-numeric, is shown as received, e.g. "13".
				if (strMes.equals("01")) {
					strMes = "JAN";
				} else if (strMes.equals("02")) {
					strMes = "FEV";
				} else if (strMes.equals("03")) {
					strMes = "MAR";
				} else if (strMes.equals("04")) {
					strMes = "ABR";
				} else if (strMes.equals("05")) {
					strMes = "MAI";
				} else if (strMes.equals("06")) {
					strMes = "JUN";
				} else if (strMes.equals("07")) {
					strMes = "JUL";
				} else if (strMes.equals("08")) {
					strMes = "AGO";
				} else if (strMes.equals("09")) {
					strMes = "SET";
				} else if (strMes.equals("10")) {
					strMes = "OUT";
				} else if (strMes.equals("11")) {
					strMes = "NOV";
				} else if (strMes.equals("12")) {
					strMes = "DEZ";
				}

				// Instantiate a HashMap to hold every ListItem
				ListProvas.add(createProvas("chave1", "chave2", "chave3",
						"chave4", "chave5", strDia, strMes,
						jsonChildProvas.optString("materia"),
						jsonChildProvas.optString("disciplina"), registro));
			}
		} catch (JSONException e) {
			// This toast also appears for any malformed reply, not only a missing array. Execution
			// continues, so the adapter is still attached with the rows parsed before the error.
			Toast.makeText(activity,
					"Aviso: Ainda não possui provas agendadas", Toast.LENGTH_SHORT)
					.show();
		}
		// Instantiate the ListAdapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(activity, ListProvas,
				R.layout.my_listview_provas, new String[] { "chave1", "chave2",
						"chave3", "chave4", "chave5" }, new int[] {
						R.id.tv_dia, R.id.tv_mes, android.R.id.text1,
						android.R.id.text2, R.id.text4 });
		// Attach layout file and ArrayList to ListAdapter
		listView.setAdapter(simpleAdapter);
	}

	/** CREATE ITEM PROVA **/
	private static HashMap<String, String> createProvas(String chave1,
			String chave2, String chave3, String chave4, String chave5,
			String valor1, String valor2, String valor3, String valor4,
			String valor5) {
		// Instantiate a HashMap to hold every ListItem
		HashMap<String, String> provas = new HashMap<String, String>();
		// Value i goes under key i. The adapter maps chave1 to tv_dia, chave2 to tv_mes, chave3 to
		// text1, chave4 to text2 and chave5 to text4, so the key names must match on both sides.
		provas.put(chave1, valor1);
		provas.put(chave2, valor2);
		provas.put(chave3, valor3);
		provas.put(chave4, valor4);
		provas.put(chave5, valor5);

		return provas;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// VALIDA SE EXISTE CONEXÃO COM INTERNET
	private boolean checkInternetConenction() {
		// get Connectivity Manager object to check connection
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Check for network connections
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

			// if connection available
			return true;
		} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

			// if no connection available
			return false;
		}
		// This line is reached when neither mobile nor Wi-Fi is connected, connecting or
		// disconnected (for example, both suspended), and that case is treated as offline.
		return false;
	}
}
