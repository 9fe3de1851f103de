package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvinor.q_tool.lib.presentation.CreateActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Test;

/** J4: scanning a tool offers what the user may do with it. */
public class ScanTest extends ToolTest {

	@Test
	public void scanOffersTheUsersOptionsWithTheExpiredCheckAndUnknownTagsOpenCreate() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T100");
		// Checked 2025-01-10 with 365 days between checks: ran out 2026-01-10.
		long expired = ChronoUnit.DAYS.between(LocalDate.of(2026, 1, 10), LocalDate.now());
		assertEquals(Arrays.asList("Lån / aflever", "Sikkerhedstjek (udløbet 2026-01-10 " + expired + " dage siden)"),
				options());

		scanAgain("T999");
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("T999", create.getStringExtra("Tool ID"));
	}
}
