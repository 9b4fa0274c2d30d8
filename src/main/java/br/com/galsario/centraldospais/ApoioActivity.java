/*
 * Shows a list of support material for one student and opens a row's link or attachment when it is
 * tapped. onCreate reads the student's matricula and name from the launching intent and builds the
 * apoio.php request URL. When the network check passes, it starts a JsonReadTask with that URL.
 * listaApoio turns JSON text into rows for the static listView assigned in onCreate, so it only
 * reaches a list after onCreate has run. The on-screen button and the device back key both return
 * to MenuActivity carrying the same two extras.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApoioActivity extends Activity {
	/**
	 * Static so the static listaApoio can reach it; it holds whichever list the latest onCreate
	 * found.
	 */
	private static ListView listView;
	private String jsonResult;
	private String url;
	String matriculaPost;
	String nomeAlunoPost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apoio);
		// The activity expects to be launched with extras; if getExtras() returns null, the next
		// two lines throw.
		Bundle extras = getIntent().getExtras();
		
		matriculaPost = extras.getString("matriculaPost");
		nomeAlunoPost = extras.getString("nomeAlunoPost");
		
		// The matricula is appended as-is, with no URL encoding.
		url = LoginActivity.DOMINIO + "/wsmobile/apoio.php?matricula=" + matriculaPost;
		
		Button btnApoioVoltar = (Button) this.findViewById(R.id.btn_apoio_voltar);
		listView = (ListView) this.findViewById(R.id.lv_Apoio);
		
		if(checkInternetConenction()) {
		    // fetch data
		    new JsonReadTask(this,url).execute(url);
		} else { 
		    // display error
			Toast.makeText(this, " Desculpe, sem conexão no momento ",Toast.LENGTH_LONG).show();
		}
		
		btnApoioVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					voltar();    
				} catch (Exception e) {
					Toast.makeText(ApoioActivity.this, "Erro:" + e ,  Toast.LENGTH_LONG).show();
				}       
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String link;
				String inicioLink;
				
				// text3 shows the row's link value (chave5); an empty one means there is nothing
				// to open, and only the toast appears.
				if(((TextView) view.findViewById(R.id.text3)).getText().toString().length() > 0){
					// A visible attachment icon means text3 holds a file name, which is opened
					// relative to PATH_ANEXOS.
					if(view.findViewById(R.id.imgAnexoApoio).getVisibility() == View.VISIBLE) {
						//Abre o arquivo do anexo.        		
						link = LoginActivity.PATH_ANEXOS + ((TextView) view.findViewById(R.id.text3)).getText().toString();
						Intent i = new Intent(Intent.ACTION_VIEW); 
						i.setData(Uri.parse(link)); 
						ApoioActivity.this.startActivity(i);
					} else {
						//Vejamos se é link URL.
						link = ((TextView) view.findViewById(R.id.text3)).getText().toString();
						// Math.min keeps substring in bounds for links shorter than four
						// characters, e.g. "ab" yields "ab". Links starting with http, including
						// https, pass the test below.
						inicioLink = link.substring(0, Math.min(4, link.length()));
						if(inicioLink.equals("http")){
							Log.v("aviso", link);
							Log.v("aviso", "*** Isso sim é um link VÁLIDO ********************" );
							Intent i = new Intent(Intent.ACTION_VIEW); 
							i.setData(Uri.parse(link)); 
							ApoioActivity.this.startActivity(i);        				
						} else {
							//Se não for link, monta o caminho do arquivo anexo (não é aberto).
							Log.v("aviso", link);
							Log.v("aviso", inicioLink);
							Log.v("aviso", "*** Link INVÁLIDO ***********************" );
							link = LoginActivity.PATH_ANEXOS + ((TextView) view.findViewById(R.id.text3)).getText().toString();
							Intent i = new Intent(Intent.ACTION_VIEW); 
							i.setData(Uri.parse(link));
						}
					}
				} else {
					Toast.makeText(ApoioActivity.this, "Não possui anexo!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void voltar(){
		// Starts MenuActivity with the same matricula and name and finishes this screen so it
		// leaves the back stack. toString() throws if either extra was missing.
		Intent it = new Intent ();
		it.setClass(this, MenuActivity.class);
		it.putExtra("matriculaPost", matriculaPost.toString());
		it.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
      	ApoioActivity.this.startActivity(it);
      	finish ();
	}
	
  	/**
  	 * Overrides the default back behaviour so the menu is reopened with the student's extras,
  	 * instead of this screen just closing.
  	 */
  	public void onBackPressed() {
		voltar();
	}  


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.apoio, menu);
		return true;
	}

    /**
     * Parses the "apoio" array of jsonResult into one map per entry and binds the maps to listView
     * through MySimpleAdapterApoio. If parsing stops partway, the rows already built are kept and
     * a toast is shown. The adapter is still set afterwards, possibly with an empty list.
     */
    public static void listaApoio(Activity activity, String jsonResult) {
    	
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		
		try {
			JSONObject jsonResponse = new JSONObject(jsonResult);
			JSONArray jsonMainNode = jsonResponse.getJSONArray("apoio");
			String dia, mes, ano;
			String dataRet;
			String matDisciplina, titulo, link, anexo;		
			
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
							
				dataRet = jsonChildNode.optString("registro");
				
				// registro must contain at least two slashes. Only JSONException is caught below,
				// so fewer pieces throw out of this method.
				String[] MesDataBd = dataRet.split("/");	         	
				dia = MesDataBd[0];
				mes = MesDataBd[1];
				ano = MesDataBd[2];   
				// Month numbers 01 to 12 become Portuguese abbreviations, e.g. "03" becomes "MAR";
				// any other text is kept as it is.
				if (mes.equals("01")) { mes = "JAN"; }
				if (mes.equals("02")) { mes = "FEV"; }
				if (mes.equals("03")) { mes = "MAR"; }
				if (mes.equals("04")) { mes = "ABR"; }
				if (mes.equals("05")) { mes = "MAI"; }
				if (mes.equals("06")) { mes = "JUN"; }
				if (mes.equals("07")) { mes = "JUL"; }
				if (mes.equals("08")) { mes = "AGO"; }
				if (mes.equals("09")) { mes = "SET"; }
				if (mes.equals("10")) { mes = "OUT"; }
				if (mes.equals("11")) { mes = "NOV"; }
				if (mes.equals("12")) { mes = "DEZ"; }
				
				matDisciplina = jsonChildNode.optString("materia");				
				
				titulo = jsonChildNode.optString("titulo");
				link = jsonChildNode.optString("link");
				anexo = jsonChildNode.optString("anexo");
				// The six values go under chave1 to chave6 in this order: day, month, subject,
				// title, link, attachment.
				aList.add(createApoio("chave1", "chave2", "chave3", "chave4", "chave5", "chave6", dia, mes, matDisciplina, titulo, link, anexo));
			}
		} 
	 
		catch(JSONException e){ 
			Toast.makeText(activity, "Aviso: Ainda não existem materiais de apoio para o seu segmento.", Toast.LENGTH_LONG).show(); 
		}     
		
		try {
	        
			// The key and view-id arrays pair by position. chave5 (link) lands in text3 and chave6
			// (anexo) in imgAnexoApoio, which are the two views the click handler inspects.
			MySimpleAdapterApoio simpleAdapter = new MySimpleAdapterApoio(activity, aList, R.layout.my_listview_apoio, 
					new String[] { "chave1", "chave2", "chave3", "chave4", "chave5", "chave6" }, 
					new int[] { R.id.tv_dia, R.id.tv_mes, android.R.id.text1, android.R.id.text2, R.id.text3, R.id.imgAnexoApoio });  
			listView.setAdapter(simpleAdapter);
	        
		} catch (Exception e) {
			Toast.makeText(activity, "Error" + e.toString(), Toast.LENGTH_SHORT).show();
		} 
		
	
	}
	
    /**
     * Pairs each key with the value in the same position; if two keys are equal, only the later
     * value is kept.
     */
    private static HashMap<String, String> createApoio(String chave1, String chave2, String chave3, String chave4, String chave5, String chave6, String nome1, String nome2, String nome3, String nome4, String nome5, String nome6) {
        HashMap<String, String> Apoio = new HashMap<String, String>();
        Apoio.put(chave1, nome1);
        Apoio.put(chave2, nome2);
        Apoio.put(chave3, nome3);
        Apoio.put(chave4, nome4);
        Apoio.put(chave5, nome5);
        Apoio.put(chave6, nome6);
        return Apoio;
    }

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	} 
	  
	
	/**
	 * True when the mobile or Wi-Fi network is CONNECTED or CONNECTING. Every other combination,
	 * including both remaining branches, returns false.
	 */
	private boolean checkInternetConenction() {
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Check for network connections
		if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
				connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ||
				connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
				connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {

			return true;

		} else if ( 
				connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED || 
				connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED  ) {

			return false;
		}

		return false;
	}
}
