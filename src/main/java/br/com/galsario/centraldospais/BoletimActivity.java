/*
 * Shows one student's grades and absences for a single chosen period. onCreate stores matricula,
 * name and period from the intent extras in static fields and labels the screen. When the network
 * check passes, it starts a JsonReadTask on the boletim.php URL. listaBoletim reads those statics
 * and the static listView, so it relies on onCreate running first. For each subject, it picks the
 * nota and falt fields that match the period. Going back leads to EscolheBimestre with matricula
 * and name.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class BoletimActivity extends Activity {

	/**
	 * Static so listaBoletim can read them; a later onCreate overwrites the values for every
	 * reader.
	 */
	private static String matriculaPost;
	private static String nomeAlunoPost;
	private static String bimestrePost;
	private static TextView nomeAluno;		
	private TextView rotulo_bim;
	private Button bt_boletim_voltar;
	private static ListView listView;
	private String url;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boletim);
        Bundle extras = getIntent().getExtras();
        
  		matriculaPost = extras.getString("matriculaPost");
  		nomeAlunoPost = extras.getString("nomeAlunoPost");
  		bimestrePost = extras.getString("bimestrePost");
   
        // The matricula goes into the query without URL encoding.
        url = LoginActivity.DOMINIO + "/wsmobile/boletim.php?matricula=" + matriculaPost; 
    	bt_boletim_voltar = (Button) this.findViewById(R.id.btn_boletim_voltar);
    	nomeAluno = (TextView)this.findViewById(R.id.tv_boletim_nomealuno);
    	listView = (ListView)this.findViewById(R.id.lv_Boletim);	
    	rotulo_bim = (TextView)this.findViewById(R.id.tv_rotulo_bimestre);
    	
    	// String concatenation prints a missing name as "null".
    	nomeAluno.setText("Aluno(a): " + nomeAlunoPost);
    	
    	// The != tests compare String references, so Trimestre is chosen only when COLEGIO_COD is
    	// the very object of one of these three literals.
    	if (LoginActivity.COLEGIO_COD != "08" && LoginActivity.COLEGIO_COD != "11" && LoginActivity.COLEGIO_COD != "15" ){ 
    		rotulo_bim.setText(bimestrePost + "º Bimestre");
    	} else {
    		rotulo_bim.setText(bimestrePost + "º Trimestre"); 
    	}
                
  		if(checkInternetConenction()) {
		    // fetch data
		    new JsonReadTask(this,url).execute(url);
		} else { 
		    // display error
			Toast.makeText(this, " Desculpe, sem conexão no momento ",Toast.LENGTH_LONG).show();
		}
    	        
    	bt_boletim_voltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				try {
					voltar();    
				} catch (Exception e) {
					Toast.makeText(BoletimActivity.this, "Erro:" + e ,  Toast.LENGTH_LONG).show();
				}       
			}
		});

    }

	public void voltar(){
			// The period is not passed back, so EscolheBimestre receives only matricula and name.
			// toString() throws if either of them is missing.
			Intent it = new Intent ();
			it.setClass(this, EscolheBimestre.class);
			it.putExtra("matriculaPost", matriculaPost.toString());
			it.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
	      	BoletimActivity.this.startActivity(it);
	      	finish ();
	}
		
  	/**
  	 * Routes the back key through voltar instead of simply finishing.
  	 */
  	public void onBackPressed() {
		voltar();
	}  	
	
    /**
     * Builds one row per entry of the "boletim" array and sets a SimpleAdapter on listView. On a
     * JSONException, the rows built so far stay and a toast is shown; the adapter is still set
     * afterwards.
     */
    public static void listaBoletim(Activity activity, String jsonResult) {
    	
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		
		try {
			JSONObject jsonResponse = new JSONObject(jsonResult);
			JSONArray jsonMainNode = jsonResponse.getJSONArray("boletim");
							
			String materia, faltas, notas;		
			
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
							
				materia = jsonChildNode.optString("materia");

				// A bimestrePost of "1" to "4" selects nota1/falt1 up to nota4/falt4; any other
				// value leaves grade and absences empty.
				if (bimestrePost.equals("1")){
					notas = jsonChildNode.optString("nota1");
					faltas = jsonChildNode.optString("falt1");
				} else if (bimestrePost.equals("2")) {
					notas = jsonChildNode.optString("nota2");
					faltas = jsonChildNode.optString("falt2");
				} else if (bimestrePost.equals("3")) {
					notas = jsonChildNode.optString("nota3");
					faltas = jsonChildNode.optString("falt3");
				} else if (bimestrePost.equals("4")) {
					notas = jsonChildNode.optString("nota4");
					faltas = jsonChildNode.optString("falt4");
				} else {
					notas = "";
					faltas = "";
				}
				
				// Zero absences are shown as a blank cell.
				if (faltas.equals("0")){
					faltas = " ";
				}
				
				// Capitaliza cada palavra, exceto "do" e "e".
				String texto = materia.toLowerCase();
				// Splits on single spaces. Empty tokens from repeated spaces fail the isEmpty
				// check and are appended unchanged, so subSequence is never called on an empty
				// string.
				String[] tokens = texto.split(" ");
				// Every token is added with a leading space, so the result starts with one:
				// "MATEMATICA E FISICA" becomes " Matematica e Fisica".
				String retorno = "";
				for(int j = 0;j < tokens.length;j++) {
					if (retorno == null){
						retorno = retorno + (tokens[j].subSequence(0,1).toString().toUpperCase().concat(tokens[j].substring(1)));
					} else {
						if (!tokens[j].isEmpty() && !tokens[j].equals("do") && !tokens[j].equals("e")){
							retorno = retorno + " " + (tokens[j].subSequence(0,1).toString().toUpperCase().concat(tokens[j].substring(1)));
						} else {
							retorno = retorno + " " + tokens[j];			
						}
					}
				}				           
				materia = retorno;	
				
				// Name, grade and absences go under chave1, chave2 and chave3, which the adapter
				// binds to txtDisciplina, txtNota and txtFalta.
				aList.add(createBoletim("chave1", "chave2", "chave3", materia, notas, faltas));
			}
		} 
	 
		catch(JSONException e){ 
			Toast.makeText(activity, "Aviso: Aluno(a) ainda não possui notas", Toast.LENGTH_SHORT).show(); 
		}     
		
		try {
	        
			// SimpleAdapter fills each TextView with the map value whose key sits at the same
			// position in the key array.
			SimpleAdapter simpleAdapter = new SimpleAdapter(activity, aList, R.layout.boletim_layout, 
					new String[] { "chave1", "chave2", "chave3"}, 
					new int[] { R.id.txtDisciplina, R.id.txtNota, R.id.txtFalta });  
			listView.setAdapter(simpleAdapter);
	        
		} catch (Exception e) {
			Toast.makeText(activity, "Error" + e.toString(), Toast.LENGTH_SHORT).show();
		} 
		
	
	}
	
    /**
     * Pairs the three keys, in order, with subject name, grade and absences.
     */
    private static HashMap<String, String> createBoletim(String chave1, String chave2, String chave3, String nomeDisciplin, String notabim, String faltas) {
        HashMap<String, String> Boletim = new HashMap<String, String>();
        Boletim.put(chave1, nomeDisciplin);
        Boletim.put(chave2, notabim);
        Boletim.put(chave3, faltas);
        return Boletim;
    }

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.boletim, menu);
        return true;
    }
    
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The about item only shows a fixed version text.
		if (id == R.id.action_about_boletim) {
			Toast.makeText(this, "Versão: 1.0", Toast.LENGTH_LONG).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	} 
	  
	
	/**
	 * True when the mobile or Wi-Fi network is CONNECTED or CONNECTING. Every other state returns
	 * false.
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
