package com.syvinor.toolcheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvinor.q_tool.lib.business.Utility;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

	/** Starts a server that gives every call the same reply, and points the proxy at it. */
	protected static HttpServer answerAll(int code, String reply) throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		other.start();
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		return other;
	}

	/** Saves what a login and a chosen home group leave behind. */
	protected void loggedIn(String user, String password, String userId, boolean admin, String home) {
		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putString("Company", "demo")
				.putString("Username", user).putString("Password", Utility.MD5(password))
				.putString("User ID", userId).putBoolean("User admin", admin).putString("Home", home)
				.putBoolean("First start", false).commit();
	}

	/**
	 * Set, the next services run on the instance that ran the last one of their class, as Android
	 * does while that one still runs.
	 */
	protected boolean sameInstance;
	private final Map<Class<?>, Object> ran = new HashMap<Class<?>, Object>();

	/** Runs the next service the app started, the way Android would. */
	@SuppressWarnings("unchecked")
	protected void runNextService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		Object last = sameInstance ? ran.get(type) : null;
		if (last instanceof IntentService) {
			ReflectionHelpers.callInstanceMethod(last, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		} else if (IntentService.class.isAssignableFrom(type)) {
			last = Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create()
					.handleIntent().get();
		} else {
			last = (last == null ? Robolectric.buildService(type, intent).create()
					: ((ServiceController<?>) last).withIntent(intent)).startCommand(0, 1);
		}
		ran.put(type, last);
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
