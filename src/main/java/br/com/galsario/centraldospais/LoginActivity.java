/*
 * Runs the login screen: the user picks a school from a spinner and types credentials, and the
 * choice can be remembered in preferences for the next launch. On a login tap, the spinner
 * position is mapped to a school code, name and city held in public static fields. A background
 * task then posts to a per-school parameters address and passes the reply to listaParametros,
 * which fills more static fields and starts TalkToServer with the username and password fields.
 * COLEGIO_COD must be set before the task runs, because doInBackground builds its URL from it.
 * validaUsuario is a static entry point that takes a response string and either opens
 * FilhosActivity or shows an alert.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Prefix of the parameters address: the school code and ".php" are appended, so code "04"
     * requests URL_BASE + "04.php". The field is not final, so the request uses whatever value it
     * holds when the task runs.
     */
    public static String URL_BASE = "https://www.service.example/wsmobile/parametros";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private EditText un, pw;
    private TextView error, msg;
    private Button bt_ok;
    /**
     * Overwritten with the username text on every login attempt that reaches the school switch.
     */
    public static String MATRICULA="000000"; // número da matricula do aluno logado
    /**
     * Static fields shared with other screens. The first three are set by the switch in
     * Logar_Click, and the rest by listaParametros from the server reply. All stay null until
     * assigned.
     */
    public static String COLEGIO_COD, COLEGIO_NOME, COLEGIO_CIDADE, DOMINIO, PATH_ANEXOS, FOTO_ALUNO, FACEBOOK, FACEBOOK_ID, TWITTER, YOUTUBE, PATH_AVISOS;
    /**
     * Static so that the static validaUsuario can show its alert; onCreate and Logar_Click each
     * replace it with a new instance.
     */
    private static Utils utils;

    private String colegio, username, password, myItem, url;
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    public static final String TAG = "Script";

    private String[] colegios ;
    /**
     * Preferences key under which the spinner position is stored as a decimal string, or as an
     * empty string once cleared.
     */
    private static final String KEY_COD_ITEM = "0";

    private Spinner spinner;

    /**
     * Current spinner index. Index 0 counts as no school chosen: the switch sends it to the alert
     * branch, and listaParametros checks myPosition > 0.
     */
    private int myPosition = 0;

    private CheckBox checkBox;
    private Boolean InternetAvailable =false;

    /**
     * Raw text from doInBackground. This can be the first line of the reply, "false : <code>" or
     * "Exception: <message>"; only the first can parse as JSON.
     */
    private String jsonResult;


    public LoginActivity() {

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        un=(EditText)findViewById(R.id.username);
        pw=(EditText)findViewById(R.id.password);
        checkBox = (CheckBox) findViewById(R.id.checkBox1);
        bt_ok=(Button)findViewById(R.id.btn_login);

        // Carrega lista de colégios
        colegios = getResources().getStringArray(R.array.colegios_list);
        spinner = (Spinner) findViewById(R.id.colegio_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(  // Spinner Drop down elements
                this, R.layout.my_spinner_style, colegios);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(adapter);

        utils = new Utils();

        // Carrega SharedMemory
        colegio = utils.getStringPreferences(KEY_COD_ITEM, LoginActivity.this);
        username = utils.getStringPreferences(KEY_USERNAME, LoginActivity.this);
        password = utils.getStringPreferences(KEY_PASSWORD, LoginActivity.this);

        // Assign SharedMemory
        if(!"".equals(colegio)) {
            // Logar_Click writes either Integer.toString(myPosition) or "" under this key, so the
            // empty check skips parsing for a cleared preference.
            myPosition = Integer.parseInt(colegio);
            // Restores the saved school; a stored "3" selects the fourth entry.
            spinner.setSelection(myPosition);
        }
        un.setText(username);
        pw.setText(password);



        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

                // Keeps myPosition in step with the user's choice, so Logar_Click reads the latest
                // selection.
                myPosition = position;

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



    }


    public void Logar_Click(View v){
        utils = new Utils();
        // With the box checked, position, username and password are saved. Otherwise all three are
        // blanked, so the next onCreate shows empty fields and leaves the spinner at its default.
        if ( (checkBox.isChecked()) ){
            myItem = Integer.toString(myPosition);
            utils.saveStringPreferences(KEY_COD_ITEM, myItem, LoginActivity.this);
            utils.saveStringPreferences(KEY_USERNAME, un.getText().toString(), LoginActivity.this);
            utils.saveStringPreferences(KEY_PASSWORD, pw.getText().toString(), LoginActivity.this);
        }else {
            utils.saveStringPreferences(KEY_COD_ITEM, "", LoginActivity.this);
            utils.saveStringPreferences(KEY_USERNAME, "", LoginActivity.this);
            utils.saveStringPreferences(KEY_PASSWORD, "", LoginActivity.this);

        }
        MATRICULA= un.getText().toString();

        // Maps the spinner index to a school. For example, position 4 gives code "10", so the
        // request ends in "10.php". Index 0, and any index above 10, falls to the default alert
        // and returns before any network call.
        switch (myPosition){
            case 1:
                COLEGIO_COD="04";
                COLEGIO_NOME="Centro Educacional Recanto Betânia";
                COLEGIO_CIDADE="EMBU-GUAÇU - SP";
                break;
            case 2:
                COLEGIO_COD="16";
                COLEGIO_NOME="Centro Educacional Santa Carmen Sallés";
                COLEGIO_CIDADE="BRASÍLIA - DF";
                break;
            case 3:
                COLEGIO_COD="12";
                COLEGIO_NOME="Colégio Imaculada Conceição";
                COLEGIO_CIDADE="MACHADO - MG";
                break;
            case 4:
                COLEGIO_COD="10";
                COLEGIO_NOME="Colégio Imaculada Conceição";
                COLEGIO_CIDADE="PASSOS - MG";
                break;
            case 5:
                COLEGIO_COD="13";
                COLEGIO_NOME="Colégio Me.Carmen Sallés";
                COLEGIO_CIDADE="BRASÍLIA - DF";
                break;
            case 6:
                COLEGIO_COD="14";
                COLEGIO_NOME="Colégio Maria Imaculada";
                COLEGIO_CIDADE="BRASÍLIA - DF";
                break;
            case 7:
                COLEGIO_COD="08";
                COLEGIO_NOME="Colégio Maria Imaculada";
                COLEGIO_CIDADE="MOCOCA - SP";
                break;
            case 8:
                COLEGIO_COD="15";
                COLEGIO_NOME="Colégio Maria Imaculada";
                COLEGIO_CIDADE="RIO DE JANEIRO - RJ";
                break;
            case 9:
                COLEGIO_COD="09";
                COLEGIO_NOME="Colégio Maria Imaculada";
                COLEGIO_CIDADE="SÃO PAULO - SP";
                break;
            case 10:
                COLEGIO_COD="03";
                COLEGIO_NOME="Escola Santa Carmen Sallés";
                COLEGIO_CIDADE="SÃO PAULO - SP";
                break;
            default:utils.showAlertDialog(LoginActivity.this, "Aviso", "Por favor informe a Unidade em que seu(sua) filho(a) estuda.", false);
                return;
        }

        //Valor da URL para os parâmetros do aplicativo
        url = URL_BASE+COLEGIO_COD+".php";
        // Built from the same two fields that doInBackground uses for its request.
        Log.v("GALSARIO", url);

        // ler dados da url e carregar campos
        if (checkInternetConenction()) {
            // The web call starts only when checkInternetConenction reports a mobile or Wi‑Fi
            // link.
            accessWebService();

        } else
        Toast.makeText(LoginActivity.this, " Desculpe, sem conexão no momento! ", Toast.LENGTH_LONG).show();
    }




    /**
     * Accepts exactly the string "1" as success. Any other value, including an empty one, shows
     * the invalid-data alert and leaves the caller open.
     */
    public static void validaUsuario(Activity callingActivity, String response){


        Log.e("Debug", "Response:" + response);

        if  (response.equals("1")){
            Intent intent = new Intent();
            intent.setClass(callingActivity, FilhosActivity.class);
            callingActivity.startActivity(intent);
            // Finishing the caller removes it from the back stack, so Back from FilhosActivity
            // does not return to this screen.
            callingActivity.finish();
        } else{
            Log.e("Debug", "Erro: Usuário Inválido" );
            utils.showAlertDialog(callingActivity, "Dados inválidos", "Por favor confira seus dados e tente novamente", false);
        }
    }


    public void onResume(){
        super.onResume();
    }


    /**
     * Returns true when mobile or Wi‑Fi is CONNECTED or CONNECTING, and only mobile info is
     * null-checked. Both later branches return false, so every other state gives false.
     */
    private boolean checkInternetConenction() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        // Check for network connections
        if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {

            // if connected with internet

            return true;

        } else if (
                connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ||
                        connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED  ) {

            return false;
        }
        return false;
    }



    public void accessWebService() {
        JsonReadTask task = new JsonReadTask();
        // passes values for the urls string array
        task.execute(new String[] { url });
    }

    // Async Task to access the web

    private class JsonReadTask extends AsyncTask<String, Void, String> {

        public JsonReadTask(){

        }

        /**
         * Created in onPreExecute and dismissed in onPostExecute. It is not cancelable, so the
         * user waits until the request returns or times out.
         */
        private ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Conectando ao servidor...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Toast.makeText(LoginActivity.this, "Erro de Conexão", Toast.LENGTH_LONG);

        }
        protected String doInBackground(String... urls) {
            String result = null;
            try {
                URL url = new URL(LoginActivity.URL_BASE+LoginActivity.COLEGIO_COD+".php");
                // postData has no keys, so getPostDataString returns "" and the POST body is
                // empty.
                JSONObject postData = new JSONObject();

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each allow 15 seconds. A timeout throws, and the catch below
                // turns it into an "Exception: ..." result.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();
                // The body must be written and the stream closed before this call, which sends the
                // request and waits for the status.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // only the first line of the response is used
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        // The JSON reply must therefore fit on one line. A reply spread over
                        // several lines would be cut short and fail to parse in listaParametros.
                        break;
                    }
                    in.close();
                    result = sb.toString();

                } else {
                    // A non-200 status becomes a plain string such as "false : 404".
                    // listaParametros cannot parse it, so the toast in its catch appears.
                    result = "false : "+responseCode;
                }


            }
            catch(Exception e){
                // Any failure, such as a bad URL, an I/O error or a timeout, is returned as text
                // rather than thrown, so onPostExecute always runs.
                return "Exception: " + e.getMessage();
            }

            return result;
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread, so listaParametros may show toasts, alerts and start tasks.
            jsonResult = result;
            pDialog.dismiss();
            listaParametros();
        }


        /**
         * Builds a form-encoded body: each key and value is URL-encoded as UTF-8 and written as
         * key=value. For example, {"a":"b c","d":1} gives "a=b+c&d=1", with pair order following
         * the JSONObject's key iterator.
         */
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while(itr.hasNext()){

                String key= itr.next();
                Object value = params.get(key);

                // The first flag puts "&" only between pairs, never before the first one.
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


    void listaParametros() {

        try {
            JSONObject jsonObj = new JSONObject(jsonResult);
            // Reads the "parametros" array from the top-level object of the reply.
            JSONArray parametros = jsonObj.optJSONArray("parametros");

            for (int i = 0; i < parametros.length(); i++) {
                JSONObject jsonBase = parametros.getJSONObject(i);

                // Each element overwrites the same static fields, so with several elements the
                // last one's values remain. optString yields "" for a missing key.
                DOMINIO = jsonBase.optString("DOMINIO");
                PATH_ANEXOS = jsonBase.optString("PATH_ANEXOS");
                FOTO_ALUNO = jsonBase.optString("FOTO_ALUNO");

                FACEBOOK = jsonBase.optString("FACEBOOK");
                FACEBOOK_ID = jsonBase.optString("FACEBOOK_ID");
                TWITTER = jsonBase.optString("TWITTER");
                YOUTUBE = jsonBase.optString("YOUTUBE");
                PATH_AVISOS = jsonBase.optString("PATH_AVISOS");




                // This sits inside the loop, so one TalkToServer request starts per array element;
                // an empty array sends none.
                if (myPosition>0){
                    if (checkInternetConenction()) {
                        new TalkToServer(LoginActivity.this, un, pw).execute();
                    } else
                        utils.showAlertDialog(LoginActivity.this, "Sem Conexão com a Internet", "É preciso uma conexão com a internet para continuar", false);

                    }

            }


        } catch (JSONException e) {
            // Replies that are not a JSON object, such as "false : 500" or "Exception: ...", end
            // here with a short toast instead of a login attempt.
            Toast.makeText(getApplicationContext(),
                    "Desculpe: Sem conexão no momento! ", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
