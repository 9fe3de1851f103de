/*
 * Checks what a scan on the main screen leads to, through ToolTest's scan, scanAgain and options
 * helpers. A known tag opens the tool options dialog, whose entries depend on the user. An unknown
 * tag starts the create screen with the tag. A user whose stored code is below 100 gets a warning
 * dialog and fewer options. A scan that carries no tag, or a lookup once the server is stopped,
 * leaves the progress bar hidden.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.presentation.CreateActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Scanning a tool offers what the user may do with it. */
public class ScanTest extends ToolTest {

	@Test
	public void scanOffersTheUsersOptionsWithTheExpiredCheckAndUnknownTagsOpenCreate() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T100");
		// Checked 2025-01-10 with 365 days between checks: ran out 2026-01-10.
		long expired = ChronoUnit.DAYS.between(LocalDate.of(2026, 1, 10), LocalDate.now());
		// The day count is taken from today, so the expected entry follows the clock; ten days
		// after expiry it ends "10 dage siden".
		assertEquals(Arrays.asList("Lån / aflever", "Sikkerhedstjek (udløbet 2026-01-10 " + expired + " dage siden)"),
				options());

		// This reuses the same main activity, which the assertions expect to start creation rather
		// than show options.
		scanAgain("T999");
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
		// Only the bare tag reaches the create screen under "Tool ID", not the scanned URL.
		assertEquals("T999", create.getStringExtra("Tool ID"));
	}

	@Test
	public void usersBelowCode100AreWarnedOfAnExpiredCheckAndFailedOrToollessScansAreRejected() throws Exception {
		// The code and the last-call time are written before scan sets up the main screen.
		app.getSharedPreferences("Q-Tool Preferences", 0).edit().putInt("USER_PREFS_CODE", 11)
				.putLong("LAST_USER_PREFS_CALL_PREFERENCE", System.currentTimeMillis()).commit();
		scan("bo", "bo456", "2", false, "3", "T100");
		long expired = ChronoUnit.DAYS.between(LocalDate.of(2026, 1, 10), LocalDate.now());
		// The warning is a dialog of its own, separate from the options fragment that options()
		// reads.
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Sikkerhedstjek udløbet 2026-01-10 " + expired + " dage siden", shadowOf(warning).getTitle());
		// For this user the safety-check entry is left out of the options.
		assertEquals(Arrays.asList("Lån / aflever"), options());

		main.findViewById(R.id.btn_scan).performClick();
		// The scanned URL has no path after the host, so it carries no tag.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				ScreensTest.scanResult("http://q.example"));
		shadowOf(Looper.getMainLooper()).idle();
		// The assertion expects that no service starts for a result without a tag.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());

		// Stops the server the tests talk to, so the next lookup cannot get an answer.
		server.stop();
		sameInstance = true;
		scanAgain("T100");
		// After the failed lookup the progress bar must be hidden again.
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
	}
}
