/*
 * Schedules a repeating wake-up alarm when created, and cancels it and posts a notification when
 * destroyed. The alarm broadcasts to NotifierAlarm first after FIRST_RUN and then every INTERVAL.
 * Binding is not supported, since onBind returns null.
 */
package com.RendaRia.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class NotifierService extends Service {

	/**
	 * 1000 × 60 × 60 = 3,600,000 ms, one hour between checks.
	 */
	public final static int INTERVAL = 1000 * 60 * 60;
	/**
	 * 5,000 ms, so the first check runs five seconds after scheduling.
	 */
	public final static int FIRST_RUN = 5 * 1000;
	
	AlarmManager alarmMgr;
	/**
	 * Both getBroadcast calls use this code with an equal intent, so onDestroy gets a matching
	 * PendingIntent and cancel removes the same alarm.
	 */
	int REQUEST_CODE = 11223344;
	
	@Override
	public void onCreate() {
		super.onCreate();
		startService();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// alarmMgr is null only if startService never ran, so the cancel is skipped; the
		// notification is posted either way.
		if (alarmMgr != null) {
			Intent intent = new Intent(this, NotifierAlarm.class);
			PendingIntent alarmIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, 0);
			alarmMgr.cancel(alarmIntent);
		}
		Utils.notify(this, "останов сервиса", "Остановлен сервис проверки обновлений");
	}

	private void startService() {


		Intent intent = new Intent(this, NotifierAlarm.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, 0);

		alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Elapsed-realtime time counts from boot, including sleep, and the WAKEUP type wakes the
		// device to deliver the broadcast.
		alarmMgr.setRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP, 
				SystemClock.elapsedRealtime() + FIRST_RUN, 
				INTERVAL, 
				alarmIntent);
	}
}
