/*
 * Runs the borrow, return and security-check jobs end to end against the test server. Each test
 * checks both the dialog the user ends up seeing and the tool record the server holds afterwards.
 * Most tests pick a list entry by index, run the service that the pick started, and then feed
 * either a location fix or none before waiting for the result dialog.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;
import com.syvinor.q_tool.lib.services.BorrowToolService;
import com.syvinor.q_tool.lib.services.ReturnToolService;
import com.syvinor.q_tool.lib.services.UpdateToolService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Borrowing, returning and checking a tool, each after a location fix or its timeout. */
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
		// With no fix, the position sent is the one fetched with the tool, so the server's
		// latitude stays 55.6761 while the group still changes to the user's home group 3.
		assertEquals("55.6761", serverTool("T100").getString("latitude"));
	}

	@Test
	public void borrowingAToolThatAnotherHasShowsItIsInUse() throws Exception {
		scan("anna", "anna123", "1", true, "2", "T200");
		pick(0);
		runNextService();
		fix(55.0, 12.0);
		waitFor(() -> "Værktøjet  er i brug hos en anden".equals(dialogText()));
		// The tool is still in group 3, where another user holds it, so the refused borrow leaves
		// the server record unchanged.
		assertEquals("3", serverTool("T200").getString("obj_group_id"));
	}

	@Test
	public void returnMovesTheToolToItsDefaultGroup() throws Exception {
		scan("bo", "bo456", "2", false, "3", "T200");
		pick(0);
		runNextService();
		fix(55.4, 10.4);
		waitFor(() -> "Vinkelsliber er nu afleveret".equals(dialogText()));
		// The return puts the tool in group 1 even though the returning user's home group is 3.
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

		// After the check is recorded, scanning the same tag again shows the plain check entry at
		// index 1, with no expiry text on it.
		scanAgain("T100");
		assertEquals("Sikkerhedstjek", options().get(1));
	}

	@Test
	public void aFetchThatFailsAfterAnEarlierOneOnTheSameServiceIsReportedAsNoConnection() throws Exception {
		loggedIn("bo", "bo456", "2", false, "3");
		List<Integer> codes = new ArrayList<Integer>();
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.arg1);
			}
		});
		// With sameInstance set, the second start of each service runs on the instance that
		// handled the first, so anything that first fetch left behind is still present.
		sameInstance = true;
		for (Class<?> type : new Class<?>[] { BorrowToolService.class, ReturnToolService.class, UpdateToolService.class }) {
			Intent intent = new Intent(app, type).putExtra("id extra", "T100").putExtra("messenger extra", messenger);
			// The tool is fetched, but its update answers 200, not 201.
			HttpServer fetchOnly = answerAll(200, "{\"code\":200,\"tool\":{\"tag_id\":\"T100\"}}");
			app.startService(intent);
			runNextService();
			noFix();
			// Each run sends one message, so an odd count means the first run has replied and an
			// even count means the second one has.
			waitFor(() -> codes.size() % 2 == 1);
			// answerAll pointed the proxy at this server, so once it stops, the second run's fetch
			// reaches nothing and fails to connect.
			fetchOnly.stop(0);
			app.startService(intent);
			runNextService();
			noFix();
			waitFor(() -> codes.size() % 2 == 0);
		}
		// For each of borrow, return and update, the first run reports 200 and the second reports
		// 0, the code for no connection.
		assertEquals(Arrays.asList(200, 0, 200, 0, 200, 0), codes);
	}
}
