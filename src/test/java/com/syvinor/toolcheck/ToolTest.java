package com.syvinor.toolcheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.presentation.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Plays the scanner and the device for the tool jobs, which start from a scan. */
public abstract class ToolTest extends AppTest {

	protected MainActivity main;

	/** Opens the main screen as the user and scans the tag; the app looks the tool up. */
	protected void scan(String user, String password, String userId, boolean admin, String home, String tag)
			throws Exception {
		loggedIn(user, password, userId, admin, home);
		main = Robolectric.setupActivity(MainActivity.class);
		scanAgain(tag);
	}

	protected void scanAgain(String tag) throws Exception {
		scanInto(main, main.findViewById(R.id.btn_scan), tag);
	}

	protected void scanInto(Activity activity, android.view.View scanButton, String tag) throws Exception {
		if (scanButton != null) {
			scanButton.performClick();
		}
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				ScreensTest.scanResult("http://q.example/" + tag));
		runNextService();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The items of the tool options dialog that is showing. */
	protected List<String> options() {
		DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("ToolOptionsDialogFragment");
		ListAdapter items = ((AlertDialog) fragment.getDialog()).getListView().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			texts.add(items.getItem(i).toString());
		}
		return texts;
	}

	protected void pick(int item) {
		DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("ToolOptionsDialogFragment");
		((AlertDialog) fragment.getDialog()).getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device gets a GPS fix. */
	protected void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** No fix comes: the 14 s of the location timeout pass. */
	protected void noFix() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
	}

	/** The tool as the server has it now, asked through the app's own call. */
	protected JSONObject serverTool(String tag) throws Exception {
		StringBuilder reply = new StringBuilder();
		Utility.getTool("demo", "anna", Utility.MD5("anna123"), reply, tag);
		return new JSONObject(reply.toString()).getJSONObject("tool");
	}
}
