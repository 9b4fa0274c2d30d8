/*
 * Lets the user pick a grading period for one student and then opens BoletimActivity for that
 * period. The student's registration and name arrive as the extras "matriculaPost" and
 * "nomeAlunoPost". Each period button forwards both extras with "bimestrePost" set to "1" through
 * "4" and then finishes this screen. Going back, by the on-screen button or the system key,
 * reopens MenuActivity with the same two extras instead of returning through the stack.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class EscolheBimestre extends Activity {

private Button bt_1bimestre;
private Button bt_2bimestre;
private Button bt_3bimestre;
private Button bt_4bimestre;
private String url;
private Button btn_escolhebim_voltar;
/**
 * Set from the launching intent in onCreate and passed on unchanged by every button and by voltar.
 */
String matriculaPost;
String nomeAlunoPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_escolhe_bimestre);
		
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with both values present or onCreate throws.
		Bundle extras = getIntent().getExtras();
		matriculaPost = extras.getString("matriculaPost");
		nomeAlunoPost = extras.getString("nomeAlunoPost");
		
		bt_1bimestre = (Button) findViewById(R.id.btn_1bimestre); 
		bt_2bimestre = (Button) findViewById(R.id.btn_2bimestre); 
		bt_3bimestre = (Button) findViewById(R.id.btn_3bimestre); 
		bt_4bimestre = (Button) findViewById(R.id.btn_4bimestre);
        if (LoginActivity.COLEGIO_COD == "08" || LoginActivity.COLEGIO_COD == "11" || LoginActivity.COLEGIO_COD == "15") {
            // In this branch the labels switch to three trimesters and the fourth button is
            // hidden, so only "1" to "3" can be sent.
            bt_1bimestre.setText("1º Trimestre");
            bt_2bimestre.setText("2º Trimestre");
            bt_3bimestre.setText("3º Trimestre");
            bt_4bimestre.setVisibility(View.GONE);
        }
		btn_escolhebim_voltar = (Button) findViewById(R.id.btn_escolhebim_voltar);		
		url = LoginActivity.DOMINIO + "/wsmobile/boletim.php?matricula=" + matriculaPost;		
		
		btn_escolhebim_voltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					voltar();
				} catch (Exception e) {
					Toast.makeText(EscolheBimestre.this, "Erro:" + e, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		bt_1bimestre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
				    intent.setClass(EscolheBimestre.this, BoletimActivity.class);
				    // toString throws a NullPointerException if either extra was missing; the
				    // catch turns that into a toast and the screen stays open.
				    intent.putExtra("matriculaPost", matriculaPost.toString());
				    intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
				    intent.putExtra("bimestrePost", "1");
				    startActivityForResult(intent, 1);		
				    
				    // Finishing right after the launch takes this screen off the stack, so leaving
				    // BoletimActivity does not land here.
				    EscolheBimestre.this.finish();
				} catch (Exception e) {
					Toast.makeText(EscolheBimestre.this, "Erro:" + e, Toast.LENGTH_LONG).show();
				}
				
			}
		});	
		
		bt_2bimestre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(EscolheBimestre.this, BoletimActivity.class);
                    intent.putExtra("matriculaPost", matriculaPost.toString());
                    intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
                    // Same flow as the first button; only the period value differs.
                    intent.putExtra("bimestrePost", "2");
                    startActivityForResult(intent, 1);

                    EscolheBimestre.this.finish();
                } catch (Exception e) {
                    Toast.makeText(EscolheBimestre.this, "Erro:" + e, Toast.LENGTH_LONG).show();
                }

            }
        });

        bt_3bimestre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(EscolheBimestre.this, BoletimActivity.class);
                    intent.putExtra("matriculaPost", matriculaPost.toString());
                    intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
                    intent.putExtra("bimestrePost", "3");
                    startActivityForResult(intent, 1);

                    EscolheBimestre.this.finish();
                } catch (Exception e) {
                    Toast.makeText(EscolheBimestre.this, "Erro:" + e, Toast.LENGTH_LONG).show();
                }

            }
        });

        bt_4bimestre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(EscolheBimestre.this, BoletimActivity.class);
                    intent.putExtra("matriculaPost", matriculaPost.toString());
                    intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
                    intent.putExtra("bimestrePost", "4");
                    startActivityForResult(intent, 1);

                    EscolheBimestre.this.finish();
                } catch (Exception e) {
                    Toast.makeText(EscolheBimestre.this, "Erro:" + e, Toast.LENGTH_LONG).show();
                }

            }
        });
	}
	
	public void voltar(){
		
		Intent intent = new Intent();
        intent.setClass(EscolheBimestre.this, MenuActivity.class);
        // Sends back the same two extras this screen received, so MenuActivity gets the same
        // student.
        intent.putExtra("matriculaPost", matriculaPost.toString());
        intent.putExtra("nomeAlunoPost", nomeAlunoPost.toString());
        startActivity(intent);
		
        EscolheBimestre.this.finish();
	}
	
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behavior, so the system key also opens MenuActivity and
		// finishes this screen.
		voltar();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.escolhe_bimestre, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled, although no action is taken.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
