/*
 * Runs the two places where a user picks a home group: the chooser shown on first start, and the
 * list in settings. Both fill their lists from the server's three groups through a service the
 * test runs. The tests then check that the chosen group's id and name are saved in the
 * preferences.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.widget.Spinner;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.presentation.GroupChooserActivity;
import com.syvinor.q_tool.lib.presentation.MainActivity;
import com.syvinor.q_tool.lib.presentation.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choosing the home group from the server's groups. */
public class GroupsTest extends AppTest {

	@Test
	public void groupChooserListsTheGroupsAndProceedSavesTheHomeGroup() throws Exception {
		loggedIn("bo", "bo456", "2", false, "");
		// First start must be true for the chooser to run its first-start flow.
		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putBoolean("First start", true).commit();
		GroupChooserActivity chooser = Robolectric.setupActivity(GroupChooserActivity.class);
		chooser.findViewById(R.id.btn_proceed).performClick();
		// Proceed before the groups have loaded does nothing, and the chooser stays open.
		assertFalse(chooser.isFinishing());
		runNextService();
		Spinner spinner = (Spinner) chooser.findViewById(R.id.sp_home_group);
		waitFor(() -> spinner.getAdapter() != null);
		assertEquals(3, spinner.getAdapter().getCount());

		// Index 2 is the third group, whose id is 3. That id is saved as Home, with the group's
		// name as Home name.
		spinner.setSelection(2);
		chooser.findViewById(R.id.btn_proceed).performClick();
		SharedPreferences prefs = app.getSharedPreferences("Q-Tool Preferences", 0);
		assertEquals("3", prefs.getString("Home", null));
		assertEquals("Servicebil", prefs.getString("Home name", null));
		// Proceeding clears First start and opens the main screen.
		assertEquals(false, prefs.getBoolean("First start", true));
		assertEquals(MainActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

		// The list fails after a success on the same service.
		server.stop();
		sameInstance = true;
		GroupChooserActivity offline = Robolectric.setupActivity(GroupChooserActivity.class);
		runNextService();
		waitFor(() -> dialogText() != null && dialogText().startsWith("ToolCheck kan ikke få forbindelse"));
		offline.findViewById(R.id.btn_proceed).performClick();
		assertFalse(offline.isFinishing());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsFillsTheHomeGroupListAndSavesTheChoice() throws Exception {
		loggedIn("bo", "bo456", "2", false, "1");
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference home = (ListPreference) settings.findPreference("home_group");
		// The list stays disabled until the service has filled it, so a choice cannot be made from
		// an empty list.
		assertFalse(home.isEnabled());
		runNextService();
		waitFor(() -> home.isEnabled());
		assertArrayEquals(new CharSequence[] { "Lager", "Værksted", "Servicebil" }, home.getEntries());

		// The listener returns true to accept the new value. Choosing id 2 saves Værksted as the
		// home name and puts it into the list's title.
		assertTrue(home.getOnPreferenceChangeListener().onPreferenceChange(home, "2"));
		SharedPreferences prefs = app.getSharedPreferences("Q-Tool Preferences", 0);
		assertEquals("2", prefs.getString("Home", null));
		assertEquals("Værksted", prefs.getString("Home name", null));
		assertEquals("Hjemmegruppe: Værksted", home.getTitle().toString());
	}
}
