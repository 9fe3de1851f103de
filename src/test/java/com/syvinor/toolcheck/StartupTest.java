package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syvinor.q_tool.lib.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher shows the login form on a first start and the main screen later. The README's
 * start command runs this test: it starts the server stand-in and the app's launcher.
 */
public class StartupTest extends AppTest {

	@Test
	public void firstStartShowsLoginWithSavedCompanyThenMainScreen() {
		assertTrue(app instanceof MyApp);
		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putString("Company", "syvinor").commit();

		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		assertEquals("syvinor", ((EditText) launcher.findViewById(R.id.et_company)).getText().toString());

		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putBoolean("First start", false).commit();
		launcher = Robolectric.setupActivity(MainActivity.class);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(com.syvinor.q_tool.lib.presentation.MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}
}
