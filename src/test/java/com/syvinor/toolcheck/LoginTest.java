/*
 * Runs login from the login form. The helper fills company, user name and password, presses the
 * login item and runs the service it started. The tests check the saved preferences and the next
 * screen after a good login, the toast for wrong or empty input, the dialog when the server cannot
 * be reached, and the server's own message for any other code.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.presentation.GroupChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the login form's action-bar item. */
public class LoginTest extends AppTest {

	/**
	 * Returns the launcher so that a test can wait for it to finish. Waiting is needed because the
	 * reply is handled after the service has run.
	 */
	private MainActivity logIn(String company, String user, String password) throws Exception {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		((EditText) launcher.findViewById(R.id.et_company)).setText(company);
		((EditText) launcher.findViewById(R.id.et_username)).setText(user);
		((EditText) launcher.findViewById(R.id.et_password)).setText(password);
		shadowOf(launcher).clickMenuItem(R.id.action_login);
		runNextService();
		return launcher;
	}

	@Test
	public void rightLoginSavesTheUserAndOpensTheGroupChooser() throws Exception {
		MainActivity launcher = logIn("demo", "anna", "anna123");
		waitFor(() -> launcher.isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("Q-Tool Preferences", 0);
		assertEquals("demo", prefs.getString("Company", null));
		assertEquals("anna", prefs.getString("Username", null));
		// The password is stored as its MD5 hash, never as the typed text.
		assertEquals(Utility.MD5("anna123"), prefs.getString("Password", null));
		assertEquals("1", prefs.getString("User ID", null));
		assertTrue(prefs.getBoolean("User admin", false));
		assertEquals(GroupChooserActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// Letters beyond ASCII, and an MD5 that begins with 0.
		MainActivity carl = logIn("demo", "carl", "nøgle5");
		waitFor(() -> carl.isFinishing());
		// The second login saves a different user id, which proves that a hash with a leading 0
		// and a password with non-ASCII letters still match.
		assertEquals("3", prefs.getString("User ID", null));
	}

	@Test
	public void wrongOrEmptyLoginShowsTheWrongLoginToast() throws Exception {
		logIn("demo", "anna", "forkert");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Forkert firma, brugernavn eller adgangskode", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes sure the next wait is not satisfied by the toast from the
		// first failed login.
		ShadowToast.reset();
		logIn("", "", "");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Forkert firma, brugernavn eller adgangskode", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noServerShowsTheNoConnectionDialog() throws Exception {
		server.stop();
		logIn("demo", "anna", "anna123");
		waitFor(() -> dialogText() != null && dialogText().startsWith("ToolCheck kan ikke få forbindelse"));
	}

	@Test
	public void otherCodeShowsTheServersMessage() throws Exception {
		// answerAll points the proxy at a server that answers 500 with a message. The finally
		// block stops it even when an assertion fails.
		HttpServer failing = answerAll(500, "{\"code\":500,\"message\":\"Serveren er nede\"}");
		try {
			logIn("demo", "anna", "anna123");
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Serveren er nede", ShadowToast.getTextOfLatestToast());
		} finally {
			failing.stop(0);
		}
	}
}
