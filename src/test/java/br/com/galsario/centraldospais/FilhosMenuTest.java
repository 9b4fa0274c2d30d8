/*
 * Robolectric tests of the children list and the student menu. After logging in, the list shows
 * two children with names and a downloaded photo, a tap opens MenuActivity with that child's
 * matricula and name, and the settings item opens ConfigActivity. Each of the menu's seven buttons
 * opens its screen and finishes the menu, passing the student extras to every screen except the
 * children list.
 */
package br.com.galsario.centraldospais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilhosMenuTest {

	@Test
	public void childrenAreListedWithPhotoAndATapOpensTheirMenu() throws Exception {
		// Servico.entra(1) supplies the intent that starts the screen.
		FilhosActivity filhos = Robolectric.buildActivity(FilhosActivity.class, Servico.entra(1)).setup().get();
		ListView lista = filhos.findViewById(R.id.lv_Filhos);
		// The adapter appears only once JsonReadTask's reply has reached listaFilhos.
		Servico.espera(() -> lista.getAdapter() != null);
		assertEquals(2, lista.getAdapter().getCount());

		View linha = lista.getAdapter().getView(1, null, lista);
		assertEquals("PEDRO HENRIQUE SOUZA", ((TextView) linha.findViewById(android.R.id.text1)).getText().toString());
		ImageView foto = linha.findViewById(R.id.img_foto);
		// The photo is set later by DownloadTask, so the test waits for a drawable before checking
		// the saved file.
		Servico.espera(() -> foto.getDrawable() != null);
		assertTrue(new File(FilhosActivity.IMAGE_DIR, "aluno.jpg").exists());

		// Clicking row 1 hands its HashMap to the click listener, which reads matricula and nome.
		lista.performItemClick(linha, 1, 1);
		Intent menu = shadowOf(filhos).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("20232", menu.getStringExtra("matriculaPost"));
		assertEquals("PEDRO HENRIQUE SOUZA", menu.getStringExtra("nomeAlunoPost"));

		shadowOf(filhos).clickMenuItem(R.id.action_config);
		assertEquals(ConfigActivity.class.getName(), shadowOf(filhos).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachMenuButtonOpensItsScreenWithTheStudentAndBackReturnsToTheChildren() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
				.putExtra("matriculaPost", "20231").putExtra("nomeAlunoPost", "ANA BEATRIZ SOUZA");
		int[] botoes = { R.id.btn_menu_avisos, R.id.btn_menu_apoio, R.id.btn_menu_boletim, R.id.btn_menu_fiap,
				R.id.btn_menu_provas, R.id.btn_menu_tarefas, R.id.btn_menu_voltar };
		Class<?>[] telas = { AvisosActivity.class, ApoioActivity.class, EscolheBimestre.class, FiapActivity.class,
				ProvasActivity.class, TarefasActivity.class, FilhosActivity.class };
		for (int i = 0; i < botoes.length; i++) {
			// A new menu is built per button, since each click finishes the one that was used.
			MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
			menu.findViewById(botoes[i]).performClick();
			Intent aberta = shadowOf(menu).getNextStartedActivity();
			assertEquals(telas[i].getName(), aberta.getComponent().getClassName());
			// voltar starts FilhosActivity without the student extras, so they are not checked for
			// it.
			if (telas[i] != FilhosActivity.class) {
				assertEquals("20231", aberta.getStringExtra("matriculaPost"));
				assertEquals("ANA BEATRIZ SOUZA", aberta.getStringExtra("nomeAlunoPost"));
			}
			assertTrue(menu.isFinishing());
		}
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// Back behaves as the voltar button.
		menu.onBackPressed();
		assertEquals(FilhosActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(menu);
	}
}
