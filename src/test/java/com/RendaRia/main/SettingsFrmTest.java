package com.RendaRia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsFrmTest extends AppTestBase {

	private static final int SERVER = 0, USER = 1, PASSWORD = 2, NEWS_LIMIT = 3, ORDERS_LIMIT = 4,
			COMMENTS_LIMIT = 5, TEXT_LIMIT = 6, NOTIFY = 7;

	private SettingsFrm settings;

	@Before
	public void openSettings() {
		settings = Robolectric.buildActivity(SettingsFrm.class).setup().get();
		idle();
	}

	private ListView list() {
		return settings.getListView();
	}

	private void typeInto(int position, String value) {
		tapRow(list(), position);
		EditTextPreference pref = (EditTextPreference) list().getItemAtPosition(position);
		pref.getEditText().setText(value);
		((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void choose(int position, String value) {
		tapRow(list(), position);
		ListPreference pref = (ListPreference) list().getItemAtPosition(position);
		tapRow(((AlertDialog) pref.getDialog()).getListView(), pref.findIndexOfValue(value));
	}

	private String summary(int position) {
		return ((DialogPreference) list().getItemAtPosition(position)).getSummary().toString();
	}

	@Test
	public void serverNameWithSpecialCharactersIsRefused() {
		String old = Utils.getSettings(ctx, "server");
		typeInto(SERVER, "bad/name:80");
		assertEquals("В имени сервера не следует указывать спецсимволы!", alertText());
		assertEquals(old, Utils.getSettings(ctx, "server"));
		typeInto(SERVER, "news.example.org");
		assertEquals("news.example.org", Utils.getSettings(ctx, "server"));
		assertEquals("news.example.org", summary(SERVER));
	}

	@Test
	public void newUserIsSavedAndDropsTheStoredLoginWhilePasswordIsMasked() {
		Utils.setSettings(ctx, "luser", "ivan");
		Utils.setSettings(ctx, "luserid", "17");
		Utils.setSettings(ctx, "cookie", "auth=abc");
		typeInto(USER, "maria");
		assertEquals("maria", Utils.getSettings(ctx, "user"));
		assertEquals("maria", summary(USER));
		assertNull(Utils.getSettings(ctx, "luser"));
		assertNull(Utils.getSettings(ctx, "luserid"));
		assertNull(Utils.getSettings(ctx, "cookie"));
		typeInto(PASSWORD, "qwerty");
		assertEquals("qwerty", Utils.getSettings(ctx, "password"));
		assertEquals("**********", summary(PASSWORD));
	}

	@Test
	public void limitsAreSavedAndTheCommentsLimitPagesTheComments() {
		choose(NEWS_LIMIT, "20");
		assertEquals("20", Utils.getSettings(ctx, "news_limit"));
		assertEquals("20", summary(NEWS_LIMIT));
		choose(ORDERS_LIMIT, "0");
		assertEquals("0", Utils.getSettings(ctx, "orders_limit"));
		assertEquals("Все", summary(ORDERS_LIMIT));
		choose(COMMENTS_LIMIT, "5");
		assertEquals("5", Utils.getSettings(ctx, "comments_limit"));

		Intent intent = new Intent().putExtra("MODE", 5).putExtra("ID", "201").putExtra("COUNT", "12");
		CommentsFrm comments = Robolectric.buildActivity(CommentsFrm.class, intent).setup().get();
		idle();
		assertEquals(7, comments.comments.comments.size());
	}

	@Test
	public void turningTextLimitOnShowsTheHint() {
		tapRow(list(), TEXT_LIMIT);
		assertTrue(Utils.getSettingsBoolean(ctx, "text_limit"));
		assertTrue(alertText().startsWith("Если текст обрезан"));
	}

	@Test
	public void notifyStartsAndStopsTheNotifierService() {
		tapRow(list(), NOTIFY);
		assertTrue(Utils.getSettingsBoolean(ctx, "notify"));
		assertEquals(NotifierService.class.getName(),
				shadowOf(settings.getApplication()).getNextStartedService().getComponent().getClassName());
		tapRow(list(), NOTIFY);
		assertTrue(!Utils.getSettingsBoolean(ctx, "notify"));
		assertEquals(NotifierService.class.getName(),
				shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
