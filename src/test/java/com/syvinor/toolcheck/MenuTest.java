/*
 * Runs the main screen's menu: the about box, logout, and the create item that only admins get.
 * Logout must clear the saved credentials and set First start again, while keeping the company for
 * the next login form.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.presentation.CreateActivity;
import com.syvinor.q_tool.lib.presentation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's menu. */
public class MenuTest extends AppTest {

	@Test
	public void aboutShowsTheVersionAndLogoutLeadsBackToTheLoginForm() throws Exception {
		loggedIn("bo", "bo456", "2", false, "3");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_about_menu);
		// The about box's title carries the version, and its message lists the menu entries by
		// name.
		assertEquals("ToolCheck Version: 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(dialogText().contains("\"Opret værktøj\""));

		shadowOf(main).clickMenuItem(R.id.menu_logout);
		assertEquals("Vil du logge ud?", dialogText());
		// Confirming logout empties the user name and password, sets First start and closes the
		// main screen.
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		SharedPreferences prefs = app.getSharedPreferences("Q-Tool Preferences", 0);
		assertEquals("", prefs.getString("Username", null));
		assertEquals("", prefs.getString("Password", null));
		assertTrue(prefs.getBoolean("First start", false));
		assertTrue(main.isFinishing());

		com.syvinor.toolcheck.MainActivity launcher = Robolectric.setupActivity(com.syvinor.toolcheck.MainActivity.class);
		// The company survives logout, so the login form opens with it already filled in.
		assertEquals("demo", ((EditText) launcher.findViewById(R.id.et_company)).getText().toString());
	}

	@Test
	public void onlyTheAdminMenuOffersCreate() throws Exception {
		loggedIn("bo", "bo456", "2", false, "3");
		RoboMenu menu = new RoboMenu(app);
		Robolectric.setupActivity(MainActivity.class).onCreateOptionsMenu(menu);
		// A non-admin's menu has no create item at all, rather than a hidden or disabled one.
		assertNull(menu.findItem(R.id.menu_add));

		loggedIn("anna", "anna123", "1", true, "2");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		menu = new RoboMenu(app);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_add));
		shadowOf(main).clickMenuItem(R.id.menu_add);
		// For an admin, the create item opens the create screen.
		assertEquals(CreateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
