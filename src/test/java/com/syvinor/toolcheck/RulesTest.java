/*
 * Checks the rules the tool jobs rest on. The permission code comes from a directly run options
 * service and its reply message. The options list and title are checked for each code. The
 * location service must deliver only one fix, or report a timeout with the last known position.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.syvinor.q_tool.lib.presentation.MainActivity;
import com.syvinor.q_tool.lib.presentation.ToolOptionsDialogFragment;
import com.syvinor.q_tool.lib.services.GetToolOptionsService;
import com.syvinor.q_tool.lib.services.LocationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the tool jobs rest on: permission codes, the options per code, and location. */
public class RulesTest extends ToolTest {

	/**
	 * Runs the options service on this thread and then drains the main looper so that the handler
	 * receives the reply. The permission code is the reply's arg2.
	 */
	private int permissionCode() {
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept
				// instead of the original.
				reply[0] = Message.obtain(msg);
			}
		};
		Intent intent = new Intent(app, GetToolOptionsService.class).putExtra("id extra", "T100")
				.putExtra("messenger extra", new Messenger(handler));
		Robolectric.buildIntentService(GetToolOptionsService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		return reply[0].arg2;
	}

	@Test
	public void permissionCodeIs111ForAdminsElseTheCompanysSettingsCachedThreeMinutes() {
		loggedIn("anna", "anna123", "1", true, "2");
		// An admin always gets 111, whatever the company's settings are.
		assertEquals(111, permissionCode());

		loggedIn("bo", "bo456", "2", false, "3");
		assertEquals(101, permissionCode());
		// A saved code is used while the last fetch is recent. Here the written 100 replaces the
		// 101 that the server sent.
		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putInt("USER_PREFS_CODE", 100).commit();
		assertEquals(100, permissionCode());
		app.getSharedPreferences("Q-Tool Preferences", 0).edit()
				.putLong("LAST_USER_PREFS_CALL_PREFERENCE", System.currentTimeMillis() - 181000).commit();
		assertEquals(101, permissionCode());
	}

	@Test
	public void optionsPerCodeCarryTheExpiredTextOnTheirCheckItemOrElseInTheTitle() {
		loggedIn("bo", "bo456", "2", false, "3");
		main = Robolectric.setupActivity(MainActivity.class);
		String expired = "Sikkerhedstjek (udløbet 2026-01-10 5 dage siden)";
		String title = "Sikkerhedstjek udløbet 2026-01-10 5 dage siden";
		// Each code's options are read from its digits. A code with a check entry shows the expiry
		// text on that entry and keeps the generic title. A code without one, such as 110, 100 or
		// 11, moves the expiry text into the title instead.
		int[] codes = { 111, 110, 101, 100, 11 };
		List<List<String>> items = Arrays.asList(Arrays.asList("Lån / aflever", "Ret værktøj", expired),
				Arrays.asList("Lån / aflever", "Ret værktøj"), Arrays.asList("Lån / aflever", expired),
				Arrays.asList("Lån / aflever"), Arrays.asList("Lån / aflever"));
		List<String> titles = Arrays.asList("Vælg handling", title, "Vælg handling", title, title);
		for (int i = 0; i < codes.length; i++) {
			ToolOptionsDialogFragment.createInstance(codes[i], "2026-01-10 5 dage siden")
					.show(main.getSupportFragmentManager(), "ToolOptionsDialogFragment");
			// Showing the fragment only queues the work on the main looper, so the looper is
			// drained before the options are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(items.get(i), options());
			AlertDialog dialog = (AlertDialog) ((ToolOptionsDialogFragment) main.getSupportFragmentManager()
					.findFragmentByTag("ToolOptionsDialogFragment")).getDialog();
			assertEquals(titles.get(i), shadowOf(dialog).getTitle());
		}
	}

	@Test
	public void locationGivesOneFixOrTheLastKnownAfter14Seconds() {
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		final List<Location> fixes = new ArrayList<Location>();
		final List<Location> timeOuts = new ArrayList<Location>();
		LocationService.OnLocationListener listener = new LocationService.OnLocationListener() {
			public void onNewLocationReceived(Location location) {
				fixes.add(location);
			}

			public void onAddressGeocoded(String address) {
			}

			public void onLocationTimeOut(Location loc) {
				timeOuts.add(loc);
			}
		};
		assertEquals(true, service.startLocationListening(listener));
		fix(55.0, 12.0);
		// The second fix is not delivered to the listener, which has already had its one fix, but
		// it still becomes the last known position.
		fix(56.0, 13.0);
		noFix();
		assertEquals(1, fixes.size());
		assertEquals(55.0, fixes.get(0).getLatitude(), 0);
		assertEquals(0, timeOuts.size());

		assertEquals(true, service.startLocationListening(listener));
		noFix();
		assertEquals(1, fixes.size());
		// When listening restarts and no fix comes, the timeout passes the last known position,
		// 56.0, from the second fix of the earlier round.
		assertEquals(56.0, timeOuts.get(0).getLatitude(), 0);
	}
}
