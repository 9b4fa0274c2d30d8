/*
 * Shows a student's occurrence records in a list. onCreate reads the student's registration and
 * name from the intent, builds the fiap.php address from LoginActivity.DOMINIO, and starts a
 * JsonReadTask only when a mobile or Wi-Fi network is connected or connecting. listaFiap is static
 * and turns a JSON text into rows. It splits each record's date into a day and a month
 * abbreviation and puts them, with the subject, description and complement, into a map whose keys
 * are bound to the views of the row layout. It reaches the screen only through the static
 * listView, so it needs onCreate to have run first. Back returns to MenuActivity.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiapActivity extends Activity {
	
	private static TextView nomeAluno;
	private static String matriculaPost;
	private static String nomeAlunoPost;
	/**
	 * Static so that the static listaFiap can set its adapter; each onCreate replaces it with the
	 * view of the newest screen.
	 */
	private static ListView listView;
	private Button bt_fiap_voltar;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fiap);
		
		Bundle extras = getIntent().getExtras();
		matriculaPost = extras.getString("matriculaPost");
		nomeAlunoPost = extras.getString("nomeAlunoPost");

        // The registration is appended as it is, with no URL encoding.
        url = LoginActivity.DOMINIO + "/wsmobile/fiap.php?matricula="+matriculaPost;
		
		bt_fiap_voltar = (Button) findViewById(R.id.btn_fiap_voltar);
		nomeAluno = (TextView) findViewById(R.id.tv_fiap_nomealuno);
		listView = (ListView) findViewById(R.id.lv_Fiap);
		nomeAluno.setText("Aluno(a): "+nomeAlunoPost);
		
		
		
		if (checkInternetConenction()) {
						
			// The URL is passed both to the constructor and as the execute argument.
			new JsonReadTask(FiapActivity.this, url).execute(new String[] { url });
			
			}
		else {
			
			// With no connection no request is made, and the list stays without an adapter.
			Toast.makeText(FiapActivity.this, " Desculpe, sem conexão no momento ", Toast.LENGTH_LONG).show();
		
		}
			
		
		bt_fiap_voltar.setOnClickListener(new View.OnClickListener() {
    		 public void onClick(View v) {
    			 try {
                     voltar();
                 } catch (Exception e) {
                     Toast.makeText(FiapActivity.this, "Erro:" + e, Toast.LENGTH_LONG).show();
                 }
             }
      	   });
	}
	
	public void voltar(){		
		
		Intent intent = new Intent();
        intent.setClass(FiapActivity.this, MenuActivity.class);
        // Sends back the same two extras this screen received.
        intent.putExtra("matriculaPost", matriculaPost.toString());
        intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
        startActivity(intent);		
        
        FiapActivity.this.finish();
	}
	
	@Override
	public void onBackPressed() {
		voltar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fiap, menu);
		return true;
	}
	
	public static void listaFiap(final Activity activity, String json) {
		
	// The list is created before parsing, and the adapter is set after the catch, so rows added
	// before a JSONException are still shown.
	final List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		try {
	        JSONObject jObject = new JSONObject(json);	
	        // A missing or non-array key throws JSONException, so the no-records notice is shown.
	        JSONArray jArray = jObject.getJSONArray("ocorrencias");	       
	        
	        String datamv, dia, mes, ano, materia, descricao, complemento;
  
	         // An empty "ocorrencias" array gives an empty list and no notice.
	         for (int i=0; i < jArray.length(); i++)
	            {	             	
	                 JSONObject jdata = jArray.getJSONObject(i);
	                 
                     datamv = (jdata.optString("datamv", ""));                     
                     
                     //Formata Datas//
                     String[] separated = datamv.split("/");		     
                     dia = separated[0];    
                     mes = separated[1];    
                     ano = separated[2];    
                     //Acertando Meses//
                     if (mes.equals("01")){mes = "JAN";}
                     if (mes.equals("02")){mes = "FEV";}
                     if (mes.equals("03")){mes = "MAR";}
                     if (mes.equals("04")){mes = "ABR";}
                     if (mes.equals("05")){mes = "MAI";}
                     if (mes.equals("06")){mes = "JUN";}
                     if (mes.equals("07")){mes = "JUL";}
                     if (mes.equals("08")){mes = "AGO";}
                     if (mes.equals("09")){mes = "SET";}
                     if (mes.equals("10")){mes = "OUT";}
                     if (mes.equals("11")){mes = "NOV";}
                     if (mes.equals("12")){mes = "DEZ";} 
                     
                     
                     materia = (jdata.optString("materia", ""));
                     
                     descricao = (jdata.optString("descricao", ""));
                     
                     complemento = (jdata.optString("complemento", ""));
                     
                     
                     // These five key names must match the keys array below, which binds them in
                     // order to the row's views.
                     aList.add(createOcorrencias("chave1", "chave2", "chave3", "chave4", "chave5", dia, mes, materia, descricao, complemento));
	            }
	      }
	      catch (JSONException e)	      
	      {
	    	  Toast.makeText(activity, "Aviso: Aluno(a) ainda não possui ocorrências", Toast.LENGTH_SHORT).show();
	   }
	      // Binding is by position: chave1 goes to tv_dia, chave2 to tv_mes, chave3 and chave4 to
	      // the two text views, and chave5 to line3.
	      String[] keys = {
	              "chave1", "chave2", "chave3", "chave4", "chave5"};
	          int[] ids = {
	              R.id.tv_dia, R.id.tv_mes, android.R.id.text1, android.R.id.text2, R.id.line3};
	          SimpleAdapter simpleAdpt = new SimpleAdapter(activity, aList, R.layout.my_listview_3lines, keys, ids);
	          listView.setAdapter(simpleAdpt);				
			}
	
	/**
	 * Puts each value under the key in the same position.
	 */
	private static HashMap<String, String> createOcorrencias(String chave1, String chave2, String chave3, String chave4, String chave5, String dia, String mes, String materia, String descricao, String complemento) {
		  // A new map is made on each call, so each row owns its values.
		  HashMap<String, String> ocorrencia = new HashMap<String, String>();
		      ocorrencia.put(chave1, dia);
		      ocorrencia.put(chave2, mes);
		      ocorrencia.put(chave3, materia);
		      ocorrencia.put(chave4, descricao);
		      ocorrencia.put(chave5, complemento);
		  return ocorrencia;
		  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is marked as handled, although nothing happens.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks the mobile and Wi-Fi networks. CONNECTING counts as available, and every other state
	 * returns false.
	 */
	private boolean checkInternetConenction() {		
		// get Connectivity Manager object to check connection
		ConnectivityManager connec =  (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );		
		// Check for network connections
		  if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED || 
		  connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTING ||
		  connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTING ||
		  connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED ) {			  
		  // if connected with internet		
		  return true;
		  
		  } else if (
		  connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED ||
		  connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED ) {			
		  return false;
		  }
	return false;	
	}
}
