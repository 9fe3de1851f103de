/*
 * Loads the group list from a background service and lets the user pick a home group from it,
 * saving the pick in shared preferences. onCreate builds the list preference, queues a message to
 * show the progress dialog, then starts ListGroupsService with credentials from shared preferences
 * and a Messenger that wraps mHandler. The handler receives the reply on the UI thread, hides the
 * dialog, and fills the list, shows an offline notice or shows the server's message, depending on
 * the response code. onPreferenceChange then saves each new pick's id and name.
 */
package com.syvinor.q_tool.lib.presentation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.DialogHelper;
import com.syvinor.q_tool.lib.data.response.GroupsResponse;
import com.syvinor.q_tool.lib.services.ListGroupsService;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	/**
	 * Stays disabled until a successful load fills its entries.
	 */
	ListPreference home_group;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private String[] entries;
	private String[] entryValues;
	/**
	 * Maps each group id to its display name; set only on an HTTP_OK reply.
	 */
	private HashMap<String, String> entriesMap;

	private String username;
	private String password;
	private String company;
	private Context mContext;

	/** Id for ProgressDialog */
	private static final int SHOW_PROGRESS_DIALOG = 10;
	private static final int HIDE_PROGRESS_DIALOG = 11;

	private static final int LIST_GROUPS_DONE = 20;

	private ProgressDialog mProgressDialog;

	private StringBuilder mResponseBuilder;

	private int responseCode;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		mContext = this;

		// Get the SharedPrefs
		preferences = this.getSharedPreferences(Constants.PREFERENCES,
				Context.MODE_PRIVATE);
		editor = preferences.edit();

		home_group = (ListPreference) findPreference("home_group");
		// Disabled so it can't be opened before the service reply arrives.
		home_group.setEnabled(false);
		home_group.setTitle(String.format(getString(R.string.home_group),
				preferences.getString(Constants.HOME_NAME, "")));

		home_group.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Display toast if no values found.
				if ((home_group.getEntryValues().length == 1)
						&& TextUtils.isEmpty(home_group.getEntryValues()[0])) {
					Toast.makeText(mContext, getString(R.string.no_values),
							Toast.LENGTH_SHORT).show();
					// Returning true consumes the click, so the empty list does not open;
					// returning false lets the preference open its list as usual.
					return true;
				}
				return false;
			}
		});

		// Get the company, username and password from Shared Preferences.
		company = preferences.getString(Constants.COMPANY, "");
		username = preferences.getString(Constants.USERNAME, "");
		password = preferences.getString(Constants.PASSWORD, "");

		// Create ProgresDialog
		mProgressDialog = DialogHelper.indeterminateProgressDialog(mContext,
				getString(R.string.downloading_data),
				getString(R.string.please_wait), false);

		// Show the ProgressDialog
		Message m = mHandler.obtainMessage();
		// Only arg2 is set; msg.what keeps its default, and the arg2 switch at the end of
		// handleMessage shows the dialog.
		m.arg2 = SHOW_PROGRESS_DIALOG;
		mHandler.sendMessage(m);

		// Get a Messenger with handler for handling the response message.
		Messenger messenger = new Messenger(mHandler);

		// Make ListGroupsService, given the company, username, password.
		final Intent intent = new Intent(mContext, ListGroupsService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.COMPANY, company);
		intent.putExtra(Constants.USERNAME, username);
		intent.putExtra(Constants.PASSWORD, password);
		// The handler expects this value back in the reply's arg2.
		intent.putExtra(Constants.RESPONSE_MESSAGE, LIST_GROUPS_DONE);

		// Execute ListGroupsService.
		startService(intent);
		Toast.makeText(mContext, getString(R.string.loading_groups),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// An empty value returns false, which rejects the change and leaves the stored home group
		// untouched.
		if (!TextUtils.isEmpty(newValue.toString())) {
			// Get the ID and name of the newly selected item.
			final String id = (String) newValue;
			// entriesMap is non-null here because this listener is only registered after a
			// successful load.
			final String name = entriesMap.get(newValue);
			// Place the values into the SharedPrefs (update current values and
			// save)
			if (preference == home_group) {
				editor.putString(Constants.HOME, id);
				editor.putString(Constants.HOME_NAME, name);
				home_group.setTitle(String.format(
						getString(R.string.home_group), name));

				// and index.
				boolean found = false;
				// The found flag stops the loop at the first matching entry.
				for (int i = 0; i < entryValues.length && !found; i++) {
					if (entryValues[i].matches(id)) {
						home_group.setValueIndex(i);
						found = true;
					}
				}
			}
			// commit writes synchronously; returning true also lets the ListPreference store the
			// new value itself.
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Used to 'catch' messages from the different threads. Can themselves
	 * communicate and ask the UI-Thread to do something if needed.
	 */
	private final Handler mHandler = new Handler() {
		Message m;

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// A service reply is handled only when msg.what equals Constants.GROUP and arg2 equals
			// LIST_GROUPS_DONE.
			switch (msg.what) {
			case Constants.GROUP:
				switch (msg.arg2) {
				case SHOW_PROGRESS_DIALOG:
					mProgressDialog.show();
					break;
				case HIDE_PROGRESS_DIALOG:
					mProgressDialog.dismiss();
					break;
				// ----------------- LIST_GROUPS ----------------- //
				case LIST_GROUPS_DONE:
					// arg1 carries the HTTP status code, and obj carries the response body as a
					// StringBuilder.
					responseCode = msg.arg1;
					mResponseBuilder = (StringBuilder) msg.obj;
					// Queued rather than dismissed inline; the arg2 switch at the end handles it
					// on a later pass.
					m = mHandler.obtainMessage();
					m.arg2 = HIDE_PROGRESS_DIALOG;
					mHandler.sendMessage(m);

					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// Make a new GSON object and create custom object from
						// JSON.
						Gson gson = new Gson();
						final GroupsResponse gr = gson.fromJson(
								mResponseBuilder.toString(),
								GroupsResponse.class);

						// Display the groups in the spinner.
						entries = new String[gr.group.length];
						entryValues = new String[gr.group.length];
						entriesMap = new HashMap<String, String>();
						// The index of the one that matches the old value.
						int h = 0;
						// Fills names and ids in parallel, so index i in entries and entryValues
						// refers to the same group.
						for (int i = 0; i < gr.group.length; i++) {
							entries[i] = gr.group[i].name;
							entryValues[i] = gr.group[i].obj_group_id;
							entriesMap.put(gr.group[i].obj_group_id,
									gr.group[i].name);

							// Match the values from Shared Preferences
							if (entryValues[i].equals(preferences.getString(
									Constants.HOME, ""))) {
								// If several ids match, the last one wins; if none matches, h
								// stays 0 and the first group is selected. For example, stored id
								// "7" with ids ["3","7"] gives h = 1.
								h = i;
							}
						}
						// With zero groups the preference stays disabled and no change listener is
						// set.
						if (entries.length > 0) {
							home_group.setEntries(entries);
							home_group.setEntryValues(entryValues);
							// Choose the one that matches in Shared Preferences
							home_group.setValueIndex(h);
							// Registered only here, so changes cannot be made before the list is
							// loaded.
							home_group.setOnPreferenceChangeListener(SettingsActivity.this);
							home_group.setEnabled(true);
						}

						break;
					// A code of 0 is treated as no internet connection.
					case 0:
						final String infoMessage = String
								.format(getString(R.string.info_no_internetconnection),
										getString(R.string.app_name));
						DialogHelper.OkMessageBox(mContext, infoMessage, true)
								.show();
						break;
					default:
						// Any other code expects a JSON body with a "message" field; if parsing
						// fails, only the stack trace is printed.
						try {
							final JSONObject jobj = new JSONObject(
									mResponseBuilder.toString());
							Toast.makeText(mContext,
									jobj.getString("message"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					break;
				}
				break;
			}

			// ----------------- PROGRESS DIALOG ----------------- //
			switch (msg.arg2) {
			// This switch runs for every message whatever its what value; for the LIST_GROUPS_DONE
			// reply itself, arg2 matches neither case.
			case SHOW_PROGRESS_DIALOG:
				mProgressDialog.show();
				break;
			case HIDE_PROGRESS_DIALOG:
				mProgressDialog.dismiss();
				break;
			}
		}
	};
}
