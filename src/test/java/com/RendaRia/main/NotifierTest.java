package com.RendaRia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotifierTest extends AppTestBase {

	private static final int NOTIFY_ID = 189021;

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts the service, fires its alarm with the given timestamps stored, and reads the notification. */
	private Notification alarmWith(String newsTs, String ordersTs) {
		Utils.setSettings(ctx, "news_ts", newsTs);
		Utils.setSettings(ctx, "orders_ts", ordersTs);
		Robolectric.buildService(NotifierService.class).create();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		return notifications().getNotification(NOTIFY_ID);
	}

	private static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void serviceSchedulesTheHourlyAlarmAndStoppingCancelsIt() {
		ServiceController<NotifierService> service = Robolectric.buildService(NotifierService.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(60 * 60 * 1000, alarm.interval);
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
		assertEquals(NotifierAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		service.destroy();
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals("Остановлен сервис проверки обновлений",
				notifications().getNotification(NOTIFY_ID).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void alarmNotifiesWhatIsNewerThanTheStoredTimestamps() {
		Notification news = alarmWith("1765150000", "1764300000");
		assertEquals("Появились новости...", news.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, opens(news).getIntExtra("STRT_MODE", -1));

		Notification orders = alarmWith("1765300000", "1764150000");
		assertEquals("Появились госзакупки...", orders.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, opens(orders).getIntExtra("STRT_MODE", -1));

		Notification both = alarmWith("1765150000", "1764150000");
		assertEquals("Появились новости, госзакупки...", both.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, opens(both).getIntExtra("STRT_MODE", -1));

		Utils.cancelNotify(ctx);
		assertNull(alarmWith("1765300000", "1764300000"));
	}

	@Test
	public void updateCountsAddUpOverAllEntries() {
		UpdateInfo info = new UpdateInfoParser().parse(new StringBuilder(
				"{\"newsupdates\":[{\"newcnt\":2},{\"newcnt\":0}],\"leadsupdates\":[{\"newcnt\":1},{\"newcnt\":3}]}"));
		assertEquals(2, info.newsUpdCnt);
		assertEquals(4, info.ordersUpdCnt);
	}

	@Test
	public void notificationOpensMainOnThatListReloaded() {
		Intent intent = opens(alarmWith("1765300000", "1764150000"));
		assertEquals(MainFrm.class.getName(), intent.getComponent().getClassName());
		MainFrm main = Robolectric.buildActivity(MainFrm.class, intent).setup().get();
		idle();
		assertEquals("ЗАКУПКИ", ((TextView) main.findViewById(R.id.headerText)).getText().toString());
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// the reload marks what came since the stored timestamp
		assertTrue(main.orders.orders.getFirst().state == 1);
	}

	@Test
	public void mainCancelsTheNotificationOnResume() {
		Utils.notify(ctx, "Есть обновления", "Появились новости...");
		assertEquals(1, notifications().size());
		Robolectric.buildActivity(MainFrm.class).setup();
		assertEquals(0, notifications().size());
	}
}
