/*
 * Each time the alarm broadcast arrives, it starts a silent DataManager task in update-check mode
 * that posts the stored news and orders timestamps as "newsts" and "leadsts".
 */
package com.RendaRia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifierAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context cont, Intent inte) {
		final DataManager data = new DataManager(cont, Utils.MODE_CHECK_UPDATES);
		data.silent = true;
		data.addParam(new DataManager.Post("newsts", Utils.getSettings(cont, "news_ts")));
		data.addParam(new DataManager.Post("leadsts", Utils.getSettings(cont, "orders_ts")));
		data.execute((Void) null);
	}
}
