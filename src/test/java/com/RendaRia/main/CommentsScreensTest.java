package com.RendaRia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentsScreensTest extends AppTestBase {

	/** Builds the screen that the activity started last, as the host would. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return a;
	}

	/** Opens the comments of the procurement row at the given position, from MainFrm. */
	private CommentsFrm openProcurementComments(int position) {
		MainFrm main = startMain(new Intent().putExtra("STRT_MODE", 1));
		tapRow((ListView) main.findViewById(android.R.id.list), position);
		return follow(main, CommentsFrm.class);
	}

	/** Hands the screen's result back to the one that started it. */
	private static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	private static void enterComment(String comment) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text)).setText(comment);
		dialog.findViewById(R.id.okButton).performClick();
		idle();
	}

	@Test
	public void newsItemShowsTheFullTextAndItsToolBar() {
		MainFrm main = startMain(new Intent().putExtra("STRT_MODE", 0));
		tapRow((ListView) main.findViewById(android.R.id.list), 2);
		ItemViewFrm item = follow(main, ItemViewFrm.class);
		View row = row((ListView) item.findViewById(android.R.id.list), 0);
		assertEquals("Жалобы на закупку томографов", text(row, R.id.label));
		assertTrue(text(row, R.id.text).endsWith("в конце текста."));
		assertTrue(text(row, R.id.time).matches("\\d\\d/\\d\\d/2025 \\d\\d:\\d\\d"));
		assertEquals("2", text(row, R.id.commentsCnt));

		tapTool(item, 1);
		Intent send = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Жалобы на закупку томографов: http://127.0.0.1:"));
		tapTool(item, 2);
		Intent source = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, source.getAction());
		assertTrue(source.getDataString().endsWith("/blog/101"));
		tapTool(item, 0);
		Intent comments = shadowOf(item).getNextStartedActivity();
		assertEquals(8, comments.getIntExtra("MODE", -1));
		assertEquals("101", comments.getStringExtra("ID"));
	}

	@Test
	public void commentsRunNewestFirstAndOpenInFull() {
		Utils.setSettings(ctx, "comments_limit", "0");
		CommentsFrm comments = openProcurementComments(2);
		assertEquals("Поставка легковых автомобилей", ((TextView) comments.findViewById(R.id.theme)).getText().toString());
		ListView list = comments.getListView();
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Комментарий номер 12 к закупке автомобилей", text(row(list, 0), R.id.text));
		assertEquals("maria", text(row(list, 0), R.id.user));

		tapRow(list, 0);
		ItemViewFrm full = follow(comments, ItemViewFrm.class);
		View fullRow = row((ListView) full.findViewById(android.R.id.list), 0);
		assertEquals("maria", text(fullRow, R.id.user));
		assertEquals("Комментарий номер 12 к закупке автомобилей", text(fullRow, R.id.text));

		Intent result = shadowOf(comments).getResultIntent();
		assertEquals("201", result.getStringExtra("ID"));
		assertEquals("12", result.getStringExtra("COUNT"));
	}

	@Test
	public void aShortLastPagePullsThePreviousOneAndTheFooterPagesDownToOne() {
		Utils.setSettings(ctx, "comments_limit", "5");
		CommentsFrm comments = openProcurementComments(2);
		ListView list = comments.getListView();
		// page 3 holds 2 comments, so page 2 follows at once
		assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("ЕЩЁ (5)...", ((TextView) list.findViewById(R.id.moreText)).getText().toString());

		tapRow(list, 7);
		assertEquals(1, comments.page);
		assertEquals(12, comments.comments.comments.size());
		assertEquals("Комментарий номер 1 к закупке автомобилей", comments.comments.comments.getLast().text);
		assertEquals(View.GONE, list.findViewById(R.id.moreText).getVisibility());
	}

	@Test
	public void addingACommentLogsInPostsItAndTheCountGoesBack() {
		MainFrm main = startMain(new Intent().putExtra("STRT_MODE", 0));
		ListView news = main.findViewById(android.R.id.list);
		tapRow(news, 2);
		ItemViewFrm item = follow(main, ItemViewFrm.class);
		tapTool(item, 0);
		CommentsFrm comments = follow(item, CommentsFrm.class);

		tapTool(comments, 0);
		assertEquals("Настройте переметры авторизации!", ShadowToast.getTextOfLatestToast());
		assertEquals(SettingsFrm.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		Utils.setSettings(ctx, "user", "ivan");
		Utils.setSettings(ctx, "password", "secret");
		tapTool(comments, 0);
		assertEquals("ivan", Utils.getSettings(ctx, "luser"));
		assertEquals("17", Utils.getSettings(ctx, "luserid"));
		assertTrue(Utils.getSettings(ctx, "cookie").startsWith("auth="));

		enterComment("  ");
		assertEquals("Надо хоть что-то ввести!", ShadowToast.getTextOfLatestToast());
		enterComment("Жду ответа службы");
		assertEquals("Комментарий добавлен...", ShadowToast.getTextOfLatestToast());
		assertEquals("Жду ответа службы", text(row(comments.getListView(), 0), R.id.text));
		assertEquals("ivan", text(row(comments.getListView(), 0), R.id.user));

		returnResult(comments, item);
		assertEquals("3", text(row((ListView) item.findViewById(android.R.id.list), 0), R.id.commentsCnt));
		returnResult(item, main);
		assertEquals("3", text(row(news, 2), R.id.commentsCnt));
	}

	@Test
	public void aFailedLoginShowsItsToast() {
		Utils.setSettings(ctx, "user", "ivan");
		Utils.setSettings(ctx, "password", "wrong");
		CommentsFrm comments = openProcurementComments(0);
		tapTool(comments, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Авторизация не удалась!"));
		assertNull(Utils.getSettings(ctx, "luser"));
	}

	@Test
	public void theServerRefusesACommentWithoutAValidLogin() {
		Utils.setSettings(ctx, "comments_limit", "10");
		Utils.setSettings(ctx, "user", "ivan");
		Utils.setSettings(ctx, "password", "secret");
		Utils.setSettings(ctx, "luser", "ivan");
		Utils.setSettings(ctx, "luserid", "17");
		Utils.setSettings(ctx, "cookie", "auth=expired");
		Intent intent = new Intent().putExtra("MODE", 5).putExtra("ID", "203").putExtra("COUNT", "1");
		CommentsFrm comments = Robolectric.buildActivity(CommentsFrm.class, intent).setup().get();
		idle();
		tapTool(comments, 0);
		enterComment("Поддерживаю");
		// The refusal carries no comment, so the app reports that no comment came back.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Сервер не прислал ответа!"));
		assertEquals(1, comments.comments.comments.size());
	}

	@Test
	public void commentsShareAndOpenADocsSourceThroughTheDriveDialog() {
		Utils.setSettings(ctx, "comments_limit", "10");
		CommentsFrm comments = openProcurementComments(0);

		tapTool(comments, 1);
		Intent send = shadowOf(comments).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Программное обеспечение", send.getStringExtra(Intent.EXTRA_TEXT).split(" - |: ")[1]);

		tapTool(comments, 2);
		assertNull(shadowOf(comments).getNextStartedActivity());
		Dialog drive = ShadowDialog.getLatestDialog();
		((CheckBox) drive.findViewById(R.id.doNotShow)).setChecked(true);
		drive.findViewById(R.id.okButton).performClick();
		assertEquals("https://docs.google.com/document/d/lead-203", shadowOf(comments).getNextStartedActivity().getDataString());

		tapTool(comments, 2);
		assertEquals(drive, ShadowDialog.getLatestDialog());
		assertEquals("https://docs.google.com/document/d/lead-203", shadowOf(comments).getNextStartedActivity().getDataString());
	}
}
