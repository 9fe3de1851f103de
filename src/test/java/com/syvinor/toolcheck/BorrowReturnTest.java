package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J5-J7: borrowing, returning and checking a tool, each after a location fix or its timeout. */
public class BorrowReturnTest extends ToolTest {

	@Test
	public void borrowMovesTheToolHomeWithThePosition() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T100");
		pick(0);
		runNextService();
		fix(56.1, 10.2);
		waitFor(() -> "Du har nu lånt Boremaskine".equals(dialogText()));
		assertEquals("3", serverTool("T100").getString("obj_group_id"));
		assertEquals("56.1", serverTool("T100").getString("latitude"));
	}

	@Test
	public void borrowWithoutAFixKeepsTheFetchedPosition() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T100");
		pick(0);
		runNextService();
		noFix();
		waitFor(() -> "Du har nu lånt Boremaskine".equals(dialogText()));
		assertEquals("3", serverTool("T100").getString("obj_group_id"));
		assertEquals("55.6761", serverTool("T100").getString("latitude"));
	}

	@Test
	public void borrowingAToolThatAnotherHasShowsItIsInUse() throws Exception {
		scan("anna", "anna123", "1", true, "2", "T200");
		pick(0);
		runNextService();
		fix(55.0, 12.0);
		waitFor(() -> "Værktøjet  er i brug hos en anden".equals(dialogText()));
		assertEquals("3", serverTool("T200").getString("obj_group_id"));
	}

	@Test
	public void returnMovesTheToolToItsDefaultGroup() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T200");
		pick(0);
		runNextService();
		fix(55.4, 10.4);
		waitFor(() -> "Vinkelsliber er nu afleveret".equals(dialogText()));
		assertEquals("1", serverTool("T200").getString("obj_group_id"));
	}

	@Test
	public void securityCheckIsRecordedAndNoLongerShownExpired() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T100");
		pick(1);
		runNextService();
		fix(55.7, 12.6);
		waitFor(() -> "Sikkerhedstjek af Boremaskine er registreret".equals(dialogText()));
		assertEquals("2", serverTool("T100").getString("check_user"));

		scanAgain("T100");
		assertEquals("Sikkerhedstjek", options().get(1));
	}
}
