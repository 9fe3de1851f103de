/*
 * Runs the lookup that says who holds a scanned tool, and the admin-only creation of a tool. Both
 * flows are checked on success and on a failure that comes after an earlier success on the same
 * service instance.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.presentation.CreateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Finding who has a tool, and creating one. */
public class FindCreateTest extends ToolTest {

	@Test
	public void findNamesWhoHasTheToolWithACallButtonOrSaysItIsHome() throws Exception {
		scan("anna", "anna123", "1", true, "2", "T200-P");
		runNextService();
		waitFor(() -> "Bo Hansen har Vinkelsliber".equals(dialogText()));
		// The neutral button is the call button, so pressing it should start the dialer with the
		// holder's phone number.
		pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:22334455", dial.getDataString());

		scanAgain("T100-P");
		runNextService();
		waitFor(() -> "Værktøjet står på sin faste plads".equals(dialogText()));

		// The user lookup fails after a success on the same service; a failed tool lookup finds no one.
		scanAgain("T200-P");
		// The server stops before the service runs. With sameInstance set, the lookup runs on the
		// instance that answered the earlier lookups.
		server.stop();
		sameInstance = true;
		runNextService();
		// The failed lookup shows no dialog, so the test waits for the progress bar to be hidden
		// instead.
		waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		scanAgain("T200-P");
		// Scanning the same tag again after the failed lookup starts no new service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void adminCreatesAToolFromTheMenuAndAScan() throws Exception {
		loggedIn("anna", "anna123", "1", true, "2");
		com.syvinor.q_tool.lib.presentation.MainActivity main = Robolectric
				.setupActivity(com.syvinor.q_tool.lib.presentation.MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_add);
		CreateActivity create = Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Creating a tool requires a scanned tag first. The name field being visible afterwards
		// shows that the scan was accepted.
		scanInto(create, null, "T300");
		EditText name = (EditText) create.findViewById(R.id.et_tool_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		name.setText("Stiksav");
		((EditText) create.findViewById(R.id.et_tool_comment)).setText("Ny klinge");
		shadowOf(create).clickMenuItem(R.id.action_create_new_tool);
		runNextService();
		waitFor(() -> create.isFinishing());
		assertEquals("Værktøjet er oprettet", ShadowToast.getTextOfLatestToast());
		assertEquals("Stiksav", serverTool("T300").getString("name"));
		assertEquals("Ny klinge", serverTool("T300").getString("comment"));
		// The new tool lands in group 1, not in the admin user's home group 2.
		assertEquals("1", serverTool("T300").getString("obj_group_id"));

		// Creating fails after a success on the same service.
		shadowOf(main).clickMenuItem(R.id.menu_add);
		CreateActivity again = Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		scanInto(again, null, "T301");
		server.stop();
		sameInstance = true;
		// This create has the server stopped and runs on the instance that handled the earlier
		// successful create.
		shadowOf(again).clickMenuItem(R.id.action_create_new_tool);
		runNextService();
		waitFor(() -> "Der er sket en fejl!".equals(dialogText()));
		// On the error dialog the create screen stays open, so what the user typed is kept.
		assertFalse(again.isFinishing());
	}
}
