/*
 * Student menu: reads the matriculaPost and nomeAlunoPost extras, shows the name and forwards both
 * extras to the screen behind each of six buttons, finishing itself each time. The voltar button
 * and Back both reopen FilhosActivity without extras.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Student menu: one button per screen, each started with the student extras.
 */
public class MenuActivity extends Activity {
	String matriculaPost;
	String nomeAlunoPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		Bundle extras = getIntent().getExtras();
		// Must be started with extras, as FilhosActivity does; otherwise getExtras() returns null
		// and this line throws.
		matriculaPost = extras.getString("matriculaPost");
		nomeAlunoPost = extras.getString("nomeAlunoPost");
		((TextView) findViewById(R.id.tv_menu_nomealuno)).setText("Aluno(a): " + nomeAlunoPost);

		abreAoClicar(R.id.btn_menu_avisos, AvisosActivity.class);
		abreAoClicar(R.id.btn_menu_apoio, ApoioActivity.class);
		// Boletim goes first to EscolheBimestre, where the term is chosen.
		abreAoClicar(R.id.btn_menu_boletim, EscolheBimestre.class);
		abreAoClicar(R.id.btn_menu_fiap, FiapActivity.class);
		abreAoClicar(R.id.btn_menu_provas, ProvasActivity.class);
		abreAoClicar(R.id.btn_menu_tarefas, TarefasActivity.class);

		findViewById(R.id.btn_menu_voltar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				voltar();
			}
		});
	}

	private void abreAoClicar(int botao, final Class<?> tela) {
		findViewById(botao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, tela);
				intent.putExtra("matriculaPost", matriculaPost);
				intent.putExtra("nomeAlunoPost", nomeAlunoPost);
				startActivity(intent);
				finish();
			}
		});
	}

	/** Returns to the list of children. */
	public void voltar() {
		Intent intent = new Intent();
		intent.setClass(MenuActivity.this, FilhosActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		voltar();
	}
}
