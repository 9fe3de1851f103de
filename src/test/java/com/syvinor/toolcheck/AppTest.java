package com.syvinor.toolcheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syvinor.q_tool.lib.business.Utility;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qtoolserver.QToolServer;

/**
 * Runs the app against the Q-Tool server stand-in, which the JVM's proxy settings point at.
 * Plays Android's part in starting the services the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected QToolServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new QToolServer("stubs/qtoolserver/data.json");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Saves what a login and a chosen home group leave behind. */
	protected void loggedIn(String user, String password, String userId, boolean admin, String home) {
		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putString("Company", "demo")
				.putString("Username", user).putString("Password", Utility.MD5(password))
				.putString("User ID", userId).putBoolean("User admin", admin).putString("Home", home)
				.putBoolean("First start", false).commit();
	}

	/** Runs the next service the app started, the way Android would. */
	@SuppressWarnings("unchecked")
	protected Service runNextService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		if (IntentService.class.isAssignableFrom(type)) {
			return Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create()
					.handleIntent().get();
		}
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Lets the main thread run until the condition holds (replies come from other threads); the
	 * clock moves as the real one does.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Presses a button of the dialog shown last and lets its click run. */
	protected static void pressDialogButton(int which) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last, or null. */
	protected static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
