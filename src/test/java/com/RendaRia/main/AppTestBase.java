package com.RendaRia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import stub.SiteServer;

/** Starts the site stub server for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected SiteServer server;
	protected Context ctx;

	@Before
	public void startServer() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = new SiteServer(Paths.get("stubs/server/site.tsv"));
		// The app keeps the platform's certificate checks; the tests trust the stub's certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(SiteServer.tls().getSocketFactory());
		Utils.setSettings(ctx, "server", "127.0.0.1:" + server.start(0));
		// DataManager's background work runs as soon as it is started; its result still waits
		// for the main looper, as on a device.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static MainFrm startMain(Intent intent) {
		MainFrm main = Robolectric.buildActivity(MainFrm.class, intent).setup().get();
		idle();
		return main;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the message that Utils.createMessage showed last. */
	protected static String alertText() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.body), R.id.alertText);
	}

	/** Taps the tool bar button at the given position. */
	protected static void tapTool(Activity a, int position) {
		idle();
		GridView toolBar = a.findViewById(R.id.toolBar);
		toolBar.getChildAt(position).findViewById(R.id.toolBtn).performClick();
		idle();
	}

	/** The row on screen at the given position, scrolled to when needed. */
	protected static View row(AdapterView<?> list, int position) {
		idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle();
		}
		return ((ViewGroup) list).getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row the way the list itself reports it. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}
}
