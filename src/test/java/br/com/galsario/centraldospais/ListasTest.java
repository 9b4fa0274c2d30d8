/*
 * Robolectric tests of the student's list screens. Each test logs in first, then opens a screen
 * the way a user would, by pressing a menu button and building the activity from the intent the
 * menu started. It waits for the screen's list adapter, then checks row texts and where a tap
 * leads. Matricula 20231 has records on every screen and 20232 has none. Some tests feed replies
 * straight into the list methods to check the notice shown when the expected array is missing.
 * Also covered: the term choice for bimester and trimester schools, back navigation, the settings
 * item and a device with no mobile network info.
 */
package br.com.galsario.centraldospais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The list screens, each opened from the student menu against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {
	/** The menu buttons of the screens that fetch their list themselves, and those lists. */
	private static final int[] BOTOES = { R.id.btn_menu_avisos, R.id.btn_menu_apoio, R.id.btn_menu_fiap,
			R.id.btn_menu_provas, R.id.btn_menu_tarefas };
	/**
	 * Parallel to BOTOES: the list at index i belongs to the screen opened by button i. The report
	 * card is left out because its button opens the term choice first.
	 */
	private static final int[] LISTAS = { R.id.lv_Avisos, R.id.lv_Apoio, R.id.lv_Fiap, R.id.lv_Provas,
			R.id.lv_Tarefas };

	@Before
	public void entra() throws Exception {
		// Every test starts from a fresh login; trimesterSchoolsOfferThreeTrimesters logs in again
		// with 7.
		Servico.entra(1);
	}

	/** Presses a button of the student's menu and starts the screen that it opens. */
	private static Activity abre(int botao, String matricula) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
				.putExtra("matriculaPost", matricula).putExtra("nomeAlunoPost", "ALUNO " + matricula);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		menu.findViewById(botao).performClick();
		// Under Robolectric the click only records the intent, so the screen is built from it
		// here.
		Intent aberta = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(classe(aberta), aberta).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classe(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}

	/** Waits for the screen's reply and returns its list. */
	private static ListView lista(Activity tela, int id) throws Exception {
		ListView lista = tela.findViewById(id);
		// The adapter is set only when the screen handles its reply, so waiting on it waits for
		// the fetch.
		Servico.espera(() -> lista.getAdapter() != null);
		return lista;
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	private static void assertAbre(Activity tela, String endereco) {
		Intent aberta = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, aberta.getAction());
		assertEquals(endereco, aberta.getDataString());
	}

	@Test
	public void noticesOpenTheirAttachmentOrLinkAndToastWithoutOne() throws Exception {
		Activity tela = abre(R.id.btn_menu_avisos, "20231");
		ListView lista = lista(tela, R.id.lv_Avisos);
		assertEquals(3, lista.getAdapter().getCount());

		View anexo = lista.getAdapter().getView(0, null, lista);
		assertEquals("05", texto(anexo, R.id.tv_dia));
		assertEquals("MAR", texto(anexo, R.id.tv_mes));
		assertEquals("Reunião de pais", texto(anexo, android.R.id.text1));
		// The row has an attachment name, so the icon rule the notices' adapter shares leaves the
		// icon visible.
		assertEquals(View.VISIBLE, anexo.findViewById(R.id.imgAnexoAvisos).getVisibility());
		lista.performItemClick(anexo, 0, 0);
		// An attachment opens under LoginActivity.PATH_AVISOS with its file name appended.
		assertAbre(tela, LoginActivity.PATH_AVISOS + "circular_reuniao.pdf");

		View link = lista.getAdapter().getView(1, null, lista);
		// No attachment hides the icon; this row's tap opens its link instead.
		assertEquals(View.GONE, link.findViewById(R.id.imgAnexoAvisos).getVisibility());
		lista.performItemClick(link, 1, 1);
		assertAbre(tela, "http://www.example.com/calendario.html");

		// A row with neither attachment nor link starts nothing and only shows the toast.
		lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
		assertNull(shadowOf(tela).getNextStartedActivity());
		assertEquals("Não possui anexo!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supportMaterialOpensItsAttachmentUnderPathAnexos() throws Exception {
		Activity tela = abre(R.id.btn_menu_apoio, "20231");
		ListView lista = lista(tela, R.id.lv_Apoio);
		assertEquals(3, lista.getAdapter().getCount());
		View anexo = lista.getAdapter().getView(0, null, lista);
		assertEquals("MATEMATICA", texto(anexo, android.R.id.text1));
		assertEquals("Lista de exercícios de frações", texto(anexo, android.R.id.text2));
		lista.performItemClick(anexo, 0, 0);
		// Support material attachments use PATH_ANEXOS rather than PATH_AVISOS.
		assertAbre(tela, LoginActivity.PATH_ANEXOS + "lista_fracoes.pdf");
	}

	@Test
	public void reportCardShowsTheChosenTermAndReturnsToTheTermChoice() throws Exception {
		Activity escolha = abre(R.id.btn_menu_boletim, "20231");
		// After logging in with 1 the fourth button is shown, the bimester layout.
		assertEquals(View.VISIBLE, escolha.findViewById(R.id.btn_4bimestre).getVisibility());
		escolha.findViewById(R.id.btn_2bimestre).performClick();
		Intent intent = shadowOf(escolha).getNextStartedActivity();
		BoletimActivity boletim = Robolectric.buildActivity(BoletimActivity.class, intent).setup().get();
		assertEquals("2º Bimestre", texto(boletim.getWindow().getDecorView(), R.id.tv_rotulo_bimestre));
		ListView lista = lista(boletim, R.id.lv_Boletim);
		assertEquals(3, lista.getAdapter().getCount());

		View portugues = lista.getAdapter().getView(0, null, lista);
		// Subjects are shown with a leading space and in title case.
		assertEquals(" Lingua Portuguesa", texto(portugues, R.id.txtDisciplina));
		assertEquals("7.0", texto(portugues, R.id.txtNota));
		// A blank absence count shows as a single space.
		assertEquals(" ", texto(portugues, R.id.txtFalta));
		View historia = lista.getAdapter().getView(1, null, lista);
		assertEquals(" Historia do Brasil", texto(historia, R.id.txtDisciplina));
		assertEquals("3", texto(historia, R.id.txtFalta));
		assertEquals(" Educacao Fisica e Saude",
				texto(lista.getAdapter().getView(2, null, lista), R.id.txtDisciplina));

		// Feeding a reply straight into listaBoletim replaces the adapter. "ARTE  E MUSICA"
		// becomes " Arte  e Musica" with its double space kept, and the row with an empty materia
		// still counts, giving 2.
		BoletimActivity.listaBoletim(boletim, "{\"boletim\":[{\"materia\":\"ARTE  E MUSICA\"},{\"materia\":\"\"}]}");
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals(" Arte  e Musica", texto(lista.getAdapter().getView(0, null, lista), R.id.txtDisciplina));

		shadowOf(boletim).clickMenuItem(R.id.action_about_boletim);
		// The about item only shows the version toast.
		assertEquals("Versão: 1.0", ShadowToast.getTextOfLatestToast());
		// Back from the report card returns to the term choice, not the menu.
		boletim.onBackPressed();
		assertEquals(EscolheBimestre.class.getName(),
				shadowOf(boletim).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trimesterSchoolsOfferThreeTrimesters() throws Exception {
		Servico.entra(7);
		Activity escolha = abre(R.id.btn_menu_boletim, "20231");
		// After logging in with 7 the fourth button is gone and the third is labelled as a
		// trimester.
		assertEquals(View.GONE, escolha.findViewById(R.id.btn_4bimestre).getVisibility());
		assertEquals("3º Trimestre", texto(escolha.getWindow().getDecorView(), R.id.btn_3bimestre));
		escolha.findViewById(R.id.btn_3bimestre).performClick();
		Intent intent = shadowOf(escolha).getNextStartedActivity();
		// The term is passed as the text "3" in bimestrePost.
		assertEquals("3", intent.getStringExtra("bimestrePost"));
		BoletimActivity boletim = Robolectric.buildActivity(BoletimActivity.class, intent).setup().get();
		assertEquals("3º Trimestre", texto(boletim.getWindow().getDecorView(), R.id.tv_rotulo_bimestre));
		// Only waits for the list, showing the trimester report card still loads.
		lista(boletim, R.id.lv_Boletim);
	}

	@Test
	public void occurrencesAreListedAndBackReturnsToTheMenu() throws Exception {
		Activity tela = abre(R.id.btn_menu_fiap, "20231");
		ListView lista = lista(tela, R.id.lv_Fiap);
		assertEquals(2, lista.getAdapter().getCount());
		View linha = lista.getAdapter().getView(0, null, lista);
		assertEquals("ABR", texto(linha, R.id.tv_mes));
		assertEquals("Esqueceu o material", texto(linha, android.R.id.text2));
		assertEquals("Trazer o caderno na próxima aula.", texto(linha, R.id.line3));

		// The screen's own back button reopens the menu with the matricula it was given.
		tela.findViewById(R.id.btn_fiap_voltar).performClick();
		Intent menu = shadowOf(tela).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("20231", menu.getStringExtra("matriculaPost"));
	}

	@Test
	public void examsAreListedWithPaddedDayAndMonthName() throws Exception {
		Activity tela = abre(R.id.btn_menu_provas, "20231");
		ListView lista = lista(tela, R.id.lv_Provas);
		assertEquals(2, lista.getAdapter().getCount());
		View linha = lista.getAdapter().getView(0, null, lista);
		assertEquals("05", texto(linha, R.id.tv_dia));
		assertEquals("ABR", texto(linha, R.id.tv_mes));
		assertEquals("Frações e números decimais", texto(linha, android.R.id.text2));
		// The published line keeps two trailing spaces.
		assertEquals("Publicado em 01/03/2026  ", texto(linha, R.id.text4));
	}

	@Test
	public void homeworkWithoutDateHasNoPublishedLine() throws Exception {
		Activity tela = abre(R.id.btn_menu_tarefas, "20231");
		ListView lista = lista(tela, R.id.lv_Tarefas);
		View linha = lista.getAdapter().getView(1, null, lista);
		assertEquals("OUT", texto(linha, R.id.tv_mes));
		assertEquals("Redação sobre as férias", texto(linha, android.R.id.text2));
		assertEquals("", texto(linha, R.id.text4));
	}

	@Test
	public void studentWithoutRecordsGetsEachScreensNotice() throws Exception {
		String[] avisos = { "Aviso: Ainda não existem avisos para o seu segmento.",
				"Aviso: Ainda não existem materiais de apoio para o seu segmento.",
				"Aviso: Aluno(a) ainda não possui ocorrências", "Aviso: Ainda não possui provas agendadas",
				"Aviso: Ainda não possui tarefas agendadas" };
		for (int i = 0; i < BOTOES.length; i++) {
			// Matricula 20232 has no records: each screen sets an empty adapter and shows its own
			// notice.
			ListView lista = lista(abre(BOTOES[i], "20232"), LISTAS[i]);
			assertEquals(0, lista.getAdapter().getCount());
			assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void replyWithoutItsArrayGetsTheScreensNotice() throws Exception {
		Intent boletim = new Intent(RuntimeEnvironment.getApplication(), BoletimActivity.class)
				.putExtra("matriculaPost", "20231").putExtra("nomeAlunoPost", "ALUNO").putExtra("bimestrePost", "1");
		Activity[] telas = { abre(R.id.btn_menu_avisos, "20231"), abre(R.id.btn_menu_apoio, "20231"),
				abre(R.id.btn_menu_fiap, "20231"), Robolectric.buildActivity(BoletimActivity.class, boletim).setup().get() };
		int[] listas = { R.id.lv_Avisos, R.id.lv_Apoio, R.id.lv_Fiap, R.id.lv_Boletim };
		String[] avisos = { "Aviso: Ainda não existem avisos para o seu segmento.",
				"Aviso: Ainda não existem materiais de apoio para o seu segmento.",
				"Aviso: Aluno(a) ainda não possui ocorrências", "Aviso: Aluno(a) ainda não possui notas" };
		for (int i = 0; i < telas.length; i++) {
			ListView lista = lista(telas[i], listas[i]);
			// No URL is fetched: only the two callbacks run, on the test thread. onPreExecute must
			// come first because onPostExecute dismisses the dialog it creates.
			JsonReadTask resposta = new JsonReadTask(telas[i], null);
			resposta.onPreExecute();
			// "{}" parses but lacks the screen's array, so each screen falls back to an empty list
			// and its notice.
			resposta.onPostExecute("{}");
			assertEquals(0, lista.getAdapter().getCount());
			assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void deviceWithoutMobileRadioLogsInAndOpensEveryScreen() throws Exception {
		ConnectivityManager rede = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network info must not block login or any screen's fetch.
		shadowOf(rede).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The intent from entra must still lead to FilhosActivity.
		assertEquals(FilhosActivity.class.getName(), Servico.entra(1).getComponent().getClassName());
		for (int i = 0; i < BOTOES.length; i++) {
			assertTrue(lista(abre(BOTOES[i], "20231"), LISTAS[i]).getAdapter().getCount() > 0);
		}
		Activity escolha = abre(R.id.btn_menu_boletim, "20231");
		escolha.findViewById(R.id.btn_1bimestre).performClick();
		Intent boletim = shadowOf(escolha).getNextStartedActivity();
		assertEquals(3, lista(Robolectric.buildActivity(BoletimActivity.class, boletim).setup().get(),
				R.id.lv_Boletim).getAdapter().getCount());
	}

	@Test
	public void screenMenusConsumeTheSettingsItem() throws Exception {
		int[] botoes = { R.id.btn_menu_avisos, R.id.btn_menu_apoio, R.id.btn_menu_boletim, R.id.btn_menu_fiap,
				R.id.btn_menu_provas, R.id.btn_menu_tarefas };
		// 0 marks the report card button, whose term choice screen has no list to wait for.
		int[] listas = { R.id.lv_Avisos, R.id.lv_Apoio, 0, R.id.lv_Fiap, R.id.lv_Provas, R.id.lv_Tarefas };
		for (int i = 0; i < botoes.length; i++) {
			Activity tela = abre(botoes[i], "20240");
			// A PopupMenu supplies an empty Menu to inflate each screen's options into.
			Menu menu = new PopupMenu(tela, tela.getWindow().getDecorView()).getMenu();
			tela.onCreateOptionsMenu(menu);
			assertNotNull(menu.findItem(R.id.action_settings));
			// clickMenuItem returning true means the screen consumed the settings item.
			assertTrue(shadowOf(tela).clickMenuItem(R.id.action_settings));
			if (listas[i] != 0) {
				// Waiting for the list lets each screen's reply be handled before the next screen
				// opens.
				lista(tela, listas[i]);
			}
		}
	}
}
