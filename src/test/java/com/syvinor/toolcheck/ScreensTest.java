/*
 * Checks the registration screen, the main screen's check for a barcode scanner app, and the
 * question asked before quitting. The registration screen shows the scanned text in a dialog. Back
 * or the finish button closes it. The main screen offers an install link only while no activity
 * answers the scanner's SCAN action. The static helpers scanResult and backKey are also used by
 * ToolTest and ScanTest.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.presentation.MainActivity;
import com.syvinor.q_tool.lib.presentation.RegistryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The registration screen, the scanner check and quitting. */
public class ScreensTest extends AppTest {

	/**
	 * Builds the result intent that the scanner would return, with its contents and a QR_CODE
	 * format, for receiveResult to deliver.
	 */
	static Intent scanResult(String contents) {
		return new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
	}

	/**
	 * Sends both halves of a back press, a down event and then an up event.
	 */
	static void backKey(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void registrationConfirmsAScanAndLeavesWhileNothingIsRegistered() {
		RegistryActivity registry = Robolectric.setupActivity(RegistryActivity.class);
		registry.findViewById(R.id.bt_Scan).performClick();
		// The click starts the scanner activity, and this hands its result back to the same
		// activity.
		shadowOf(registry).receiveResult(shadowOf(registry).getNextStartedActivity(), Activity.RESULT_OK,
				scanResult("http://q.example/T100"));
		// The confirmation quotes the whole scanned text, URL included.
		assertEquals("Nummer http://q.example/T100 er nu registreret...", dialogText());
		backKey(registry);
		assertTrue(registry.isFinishing());

		// A fresh registry screen with nothing scanned also finishes when Finish is pressed.
		registry = Robolectric.setupActivity(RegistryActivity.class);
		registry.findViewById(R.id.bt_Finish).performClick();
		assertTrue(registry.isFinishing());
	}

	@Test
	public void mainScreenOffersTheScannerOnlyWhenMissingAndAsksBeforeQuitting() {
		loggedIn("bo", "bo456", "2", false, "3");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// No activity is registered for the scanner action yet, so the install notice shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_Install).getVisibility());
		main.findViewById(R.id.bt_Install).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=com.google.zxing.client.android", market.getDataString());

		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		// Registers an activity for the SCAN action, so the package manager now finds a scanner.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
		// A new main screen is needed because the check is made when the activity is set up.
		main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.bt_Install).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_Install).getVisibility());

		backKey(main);
		assertEquals("Vil du afslutte ToolCheck?", dialogText());
		// Back only asks the question; the activity keeps running until the positive button is
		// pressed.
		assertFalse(main.isFinishing());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
