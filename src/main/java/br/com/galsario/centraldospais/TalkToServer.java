package br.com.galsario.centraldospais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Tarefa assincrona que envia usuario e senha ao servidor
 * e repassa a resposta para LoginActivity.validaUsuario.
 */
public class TalkToServer extends AsyncTask<String, Void, String> { 
		private Activity activity;
		private EditText un;
		private EditText pw;
		private TextView msg;
		private TextView error;
		private String resposta;
		private ProgressDialog pDialog;
		private Utils utils;
		
		//CONSTRUTOR DA TAREFA ASSINCRONA
		public TalkToServer(Activity act, EditText user, EditText password) 
		{
			
			activity = act;
			un = user;
			pw = password;
		}

		//RETURNA PARA CHAMADA
		public boolean getResposta(){
			if(resposta.equals("1")){return true;}else{return false;}
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();			
			pDialog = new ProgressDialog(this.activity);
			pDialog.setMessage("Conectando ao servidor...");
			pDialog.setIndeterminate(false);
			// The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		//TAREFA ASSINCRONA EM SEGUNDO PLANO
		protected String doInBackground(String... params) {
			String data="";
			String webAddress = LoginActivity.DOMINIO+"/wsmobile/auth.php";
			
			try
			{
				
				URL url = new URL(webAddress);
				Log.d("url", url.toString());
				// CARREGA OS DADOS DA PAGINA
				// define o post
				JSONObject postDataParams = new JSONObject();
				// The credentials are sent as form fields, not JSON, because getPostDataString
				// encodes them.
				postDataParams.put("username", un.getText().toString());
				postDataParams.put("password", pw.getText().toString());
				// open the connection
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Connect and read each wait up to 15 seconds, so an unresponsive server fails
				// after about 30 seconds.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// get the output stream
				OutputStream outputStream = connection.getOutputStream();
				// create a BufferedWriter to write to the page
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				// get the parameters ready from the postDataParams object
				// write them to the writer
				writer.write(getPostDataString(postDataParams));
				// The body must be complete before getResponseCode sends the request and waits for
				// the reply.
				writer.flush();
				writer.close();
				outputStream.close();
				// get the reponse ready to be read
				int responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					// Only the first line of the body is kept, so the server's answer, e.g. "1",
					// must fit on it.
					String line = in.readLine();
					if (line != null) {
						sb.append(line);
					}
					in.close();
					data = sb.toString();
				} else {
					// A non-200 status becomes text such as "false : 404" and still reaches
					// validaUsuario.
					data = "false : " + responseCode;
				}
			}
			catch (Exception e)
			{
				 	// Errors become text too, so onPostExecute never receives null.
				 	data = "Exception: " + e.getMessage();
			}
			 return data;
		}

		//Avisa da progressão da tarefa
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Toast.makeText(activity, "Erro:" + error.toString(),Toast.LENGTH_LONG);
		}
		
		// APOS CONCLUSÃO DA TAREFA ASSINCRONA, CARREGA PARA PROXIMA VIEW
		protected void onPostExecute(String result) 
		{
			// Only the exact reply "1" shows the success toast, and every result goes on to
			// validaUsuario.
			resposta = result;
			if(result.equals("1")){Toast.makeText(activity, "Login efetuado com sucesso", Toast.LENGTH_SHORT).show();};
			pDialog.dismiss(); //Finaliza progress Dialog
			Log.v("resultado XXXX =",result);
			LoginActivity.validaUsuario(activity,result); 
 		}
		
		//PREPARA BUFFER DE CODIFICACAO UTF-8
	    public String getPostDataString(JSONObject params) throws Exception 
	    {
	        // Pairs are joined with "&", with each key and value URL-encoded as UTF-8. Username
	        // "ana" and password "a b&c" give "username=ana&password=a+b%26c", with pair order
	        // following JSONObject's key order.
	        StringBuilder result = new StringBuilder();
	        boolean first = true;
	        Iterator<String> itr = params.keys();
	        while (itr.hasNext()) 
	        {
	            String key = itr.next();
	            Object value = params.get(key);
	            
		            if (first)
		                first = false;
		            else
		                result.append("&");
		            result.append(URLEncoder.encode(key, "UTF-8"));
		            result.append("=");
		            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        	}
	        return result.toString();
	    }		
}
