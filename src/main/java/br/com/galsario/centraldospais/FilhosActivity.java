/*
 * Shows the logged-in parent's children and hands the chosen one to the student menu. onCreate
 * builds the filhos.php URL from LoginActivity.DOMINIO and MATRICULA and starts a JsonReadTask,
 * whose reply comes back through listaFilhos on the main thread. listaFilhos fills the static
 * listView that onCreate set, so it must run after onCreate. A row tap sends that row's matricula
 * and nome to MenuActivity as matriculaPost and nomeAlunoPost.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the logged-in parent's children with name and photo; a tap opens the student's menu.
 */
public class FilhosActivity extends Activity {
	/** Folder private to the app where DownloadTask saves the photos. */
	public static String IMAGE_DIR;
	/**
	 * Static so the static listaFilhos can reach it; it holds the list of the most recently
	 * created screen.
	 */
	private static ListView listView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filhos);
		IMAGE_DIR = getDir("imageDir", MODE_PRIVATE).getAbsolutePath();
		listView = (ListView) findViewById(R.id.lv_Filhos);

		url = LoginActivity.DOMINIO + "/wsmobile/filhos.php?matricula=" + LoginActivity.MATRICULA;
		new JsonReadTask(this, url).execute(url);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<?, ?> filho = (Map<?, ?>) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(FilhosActivity.this, MenuActivity.class);
				intent.putExtra("matriculaPost", (String) filho.get("matricula"));
				intent.putExtra("nomeAlunoPost", (String) filho.get("nome"));
				startActivity(intent);
				// Finishing keeps this screen off the back stack; MenuActivity.voltar starts it
				// again.
				finish();
			}
		});
	}

	/** Expects {"filhos":[{"matricula","nome","foto"}]}; each photo is fetched by DownloadTask. */
	public static void listaFilhos(Activity activity, String jsonResult) {
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		try {
			// A reply that is not this JSON, such as JsonReadTask's "false : 404" or "Exception:
			// ..." text, throws here and ends in the toast. Rows already added before a bad
			// element stay in the list.
			JSONArray filhos = new JSONObject(jsonResult).getJSONArray("filhos");
			for (int i = 0; i < filhos.length(); i++) {
				JSONObject filho = filhos.getJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("matricula", filho.optString("matricula"));
				item.put("nome", filho.optString("nome"));
				// optString gives "" for a missing key, so a child with no foto gets just the
				// FOTO_ALUNO prefix.
				item.put("foto", LoginActivity.FOTO_ALUNO + filho.optString("foto"));
				aList.add(item);
			}
		} catch (JSONException e) {
			Toast.makeText(activity, "Aviso: Nenhum(a) aluno(a) encontrado(a)", Toast.LENGTH_LONG).show();
		}
		// The adapter is set even after a failure, so the list becomes empty or partial rather
		// than keeping old rows.
		listView.setAdapter(new SimpleAdapter(activity, aList, R.layout.my_listview_filhos,
				new String[] { "nome", "foto" }, new int[] { android.R.id.text1, R.id.img_foto }) {
			@Override
			public void setViewImage(ImageView v, String foto) {
				// The tag keeps a row from fetching the same photo again at each layout pass.
				if (!foto.equals(v.getTag())) {
					v.setTag(foto);
					new DownloadTask(v).execute(foto);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filhos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_config) {
			Intent intent = new Intent();
			intent.setClass(this, ConfigActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
