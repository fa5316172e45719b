package com.RendaRia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainListsTest extends AppTestBase {

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void newsRowsShowTheirFieldsAndOpenItemOrComments() {
		Utils.setSettings(ctx, "news_ts", "1765150000");
		MainFrm main = startMain(new Intent());
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());

		View newest = row(list, 0);
		assertEquals("Новая версия сайта", text(newest, R.id.label));
		assertTrue(shown(newest, R.id.newstate));
		assertTrue(!shown(newest, R.id.addInfo));
		assertTrue(text(newest, R.id.time).matches("\\d\\d/\\d\\d/2025 \\d\\d:\\d\\d"));
		assertTrue(!shown(row(list, 1), R.id.label));
		View longOne = row(list, 2);
		assertTrue(text(longOne, R.id.text).startsWith("Эксперты проекта разобрали"));
		assertTrue(text(longOne, R.id.text).endsWith("..."));
		assertTrue(shown(longOne, R.id.addInfo));
		assertTrue(!shown(longOne, R.id.newstate));
		assertEquals("2", text(longOne, R.id.commentsCnt));

		tapRow(list, 2);
		Intent item = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemViewFrm.class.getName(), item.getComponent().getClassName());
		assertEquals("101", item.getStringExtra("ID"));
		tapRow(list, 0);
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsFrm.class.getName(), comments.getComponent().getClassName());
		assertEquals(8, comments.getIntExtra("MODE", -1));
		// a percent-encoded url is taken as it is
		assertEquals("http://" + Utils.getSettings(ctx, "server") + "/blog/%D1%81%D0%B0%D0%B9%D1%82", comments.getStringExtra("LINK"));
	}

	@Test
	public void procurementsShowTheirFieldsAndOpenComments() {
		MainFrm main = startMain(new Intent());
		tapTool(main, 1);
		assertEquals("ЗАКУПКИ", ((TextView) main.findViewById(R.id.headerText)).getText().toString());
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("Программное обеспечение", text(row, R.id.label));
		assertEquals("48 млн руб", text(row, R.id.summ));
		assertEquals("Министерство связи", text(row, R.id.organ));
		assertEquals("Неясное техзадание", text(row, R.id.reason));
		assertEquals("Закупка отменена", text(row, R.id.status));
		assertEquals("https://docs.google.com/document/d/lead-203", text(row, R.id.url));
		assertEquals("1", text(row, R.id.commentsCnt));
		assertTrue(!shown(row(list, 1), R.id.status));

		tapRow(list, 0);
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals(5, comments.getIntExtra("MODE", -1));
		assertEquals("203", comments.getStringExtra("ID"));
	}

	@Test
	public void resultsGroupsExpandAndChildOpensItsLink() {
		MainFrm main = startMain(new Intent());
		tapTool(main, 2);
		assertEquals("1520000000 руб", ((TextView) main.findViewById(R.id.stopped)).getText().toString());
		ExpandableListView exList = main.findViewById(R.id.exList);
		View group = row(exList, 0);
		assertEquals("Остановлено закупок", text(group, R.id.label));
		assertEquals("2 шт", text(group, R.id.value));

		tapRow(exList, 0);
		assertTrue(exList.isGroupExpanded(0));
		ImageView state = row(exList, 0).findViewById(R.id.stateImg);
		assertEquals(R.drawable.ex_item_expanded_real, shadowOf(state.getDrawable()).getCreatedFromResId());
		View child = row(exList, 1);
		assertEquals("Автомобили для мэрии", text(child, R.id.label));
		child.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://zakupki.example/201", open.getDataString());
	}

	@Test
	public void reportsStartFromTheIntentNewestFirstWithTotals() {
		MainFrm main = startMain(new Intent().putExtra("STRT_MODE", 3));
		assertEquals("ОТЧЕТЫ", ((TextView) main.findViewById(R.id.headerText)).getText().toString());
		assertEquals("250000 руб", ((TextView) main.findViewById(R.id.collected)).getText().toString());
		assertEquals("47000 руб", ((TextView) main.findViewById(R.id.spended)).getText().toString());
		ListView list = main.findViewById(android.R.id.list);
		View first = row(list, 0);
		assertEquals("Печать материалов", text(first, R.id.label));
		assertEquals("5000 руб", text(first, R.id.value));
		assertTrue(text(first, R.id.date).matches("\\d\\d/\\d\\d/2025"));
		assertEquals("Оплата хостинга", text(row(list, 2), R.id.label));
	}

	@Test
	public void projectListsAboutAndSharesTheAppLink() {
		MainFrm main = startMain(new Intent());
		tapTool(main, 3);
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.label).startsWith("Проект собирает"));
		main.findViewById(R.id.share).performClick();
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.RendaRia.main"));
	}

	@Test
	public void headerTapReloadsAndALoadErrorShowsAMessage() {
		Utils.setSettings(ctx, "news_limit", "1");
		MainFrm main = startMain(new Intent());
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		Utils.setSettings(ctx, "news_limit", "0");
		main.findViewById(R.id.headerLLyaout).performClick();
		idle();
		assertEquals(3, list.getAdapter().getCount());

		server.stop();
		main.findViewById(R.id.headerLLyaout).performClick();
		idle();
		assertTrue(alertText().startsWith("Не удалось разобрать данные"));
	}

	@Test
	public void ordersLimitTrimsTheList() {
		Utils.setSettings(ctx, "orders_limit", "2");
		MainFrm main = startMain(new Intent().putExtra("STRT_MODE", 1));
		assertEquals(2, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void newMarkersFollowTheirOwnTimestamps() {
		Utils.setSettings(ctx, "news_ts", "1765150000");
		Utils.setSettings(ctx, "orders_ts", "1764150000");
		MainFrm main = startMain(new Intent());
		tapTool(main, 1);
		ListView list = main.findViewById(android.R.id.list);
		assertTrue(shown(row(list, 0), R.id.newstate));
		assertTrue(!shown(row(list, 1), R.id.newstate));
		assertTrue(!shown(row(list, 2), R.id.newstate));
	}

	@Test
	public void unreadableReplyGivesTheMessageAndAnEmptyList() {
		// The news request lands on the "about" function, whose reply holds no news.
		Utils.setSettings(ctx, "server", Utils.getSettings(ctx, "server") + "/a/?f=about&x=");
		MainFrm main = startMain(new Intent());
		assertTrue(alertText().startsWith("Не удалось разобрать данные"));
		assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void resultsLinksLandUnderTheirGroup() {
		MainFrm main = startMain(new Intent().putExtra("STRT_MODE", 2));
		ExpandableListView exList = main.findViewById(R.id.exList);
		assertEquals(2, exList.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, exList.getExpandableListAdapter().getChildrenCount(1));
		Results.Order docs = (Results.Order) exList.getExpandableListAdapter().getChild(1, 0);
		assertTrue(docs.url.contains("docs.google.com"));
	}
}
