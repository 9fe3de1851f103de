/*
 * Lets the user choose a home group after signing in. onCreate reads the company and credentials
 * from preferences, queues a message that shows the progress dialog, and starts ListGroupsService
 * with a Messenger around mHandler and LIST_GROUPS_DONE as the reply code. The reply arrives in
 * mHandler as a GROUP message carrying the status in arg1 and the body as a StringBuilder in obj.
 * Status 200 fills the spinner from the parsed GroupsResponse, 0 shows a no-connection box, and
 * other codes toast the body's "message" field. The proceed button saves the chosen group, clears
 * the first-start flag and opens MainActivity.
 */
package com.syvinor.q_tool.lib.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.DialogHelper;
import com.syvinor.q_tool.lib.business.GroupSpinnerAdapter;
import com.syvinor.q_tool.lib.data.response.GroupsResponse;
import com.syvinor.q_tool.lib.services.ListGroupsService;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChooserActivity extends BaseActivity {

	private Context mContext;
	private Button btnProceed;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String username;
	private String password;
	private String company;
	private Spinner spnHome;
	private GroupSpinnerAdapter groupSpinnerAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Action codes carried in arg2 of GROUP messages. LIST_GROUPS_DONE is also handed to the
	 * service, and the handler reads the reply under that value.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 10;
	private static final int HIDE_PROGRESS_DIALOG = 11;
	private static final int LIST_GROUPS_DONE = 20;
	private int responseCode;
	private StringBuilder ListGroupsResponseBuilder;

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_groups);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mContext = this;
		mActivity = this;
		preferences = getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
		editor = preferences.edit();
		btnProceed = (Button) findViewById(R.id.btn_proceed);

		btnProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No group to choose while the groups load or after their request failed.
				if (spnHome.getSelectedItem() == null) {
					return;
				}
				// The spinner's selected position indexes the adapter built from the response.
				// commit writes the preferences before MainActivity starts.
				editor.putString(Constants.HOME, groupSpinnerAdapter.getItem(spnHome.getSelectedItemPosition()).obj_group_id);
				editor.putString(Constants.HOME_NAME, groupSpinnerAdapter.getItem(spnHome.getSelectedItemPosition()).name);
				// Clearing this flag records that the first-start group choice is done.
				editor.putBoolean(Constants.FIRST_START_PREFERENCE, false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		spnHome = (Spinner) findViewById(R.id.sp_home_group);

		company = preferences.getString(Constants.COMPANY, "");
		username = preferences.getString(Constants.USERNAME, "");
		password = preferences.getString(Constants.PASSWORD, "");

		mProgressDialog = DialogHelper.indeterminateProgressDialog(mContext, getString(R.string.downloading_data),
				getString(R.string.please_wait), false);

		// Send progress message; the handler acts on what 12 with the action in arg2
		Message m = mHandler.obtainMessage();
		// Queued rather than shown directly, so the dialog appears once the message is handled on
		// the main looper.
		m.what = Constants.GROUP;
		m.arg2 = SHOW_PROGRESS_DIALOG;
		mHandler.sendMessage(m);

		// Send request
		Messenger messenger = new Messenger(mHandler);
		// Credentials come from preferences and are empty strings if never saved.
		Intent intent = new Intent(mContext, ListGroupsService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.COMPANY, company);
		intent.putExtra(Constants.USERNAME, username);
		intent.putExtra(Constants.PASSWORD, password);
		intent.putExtra(Constants.RESPONSE_MESSAGE, LIST_GROUPS_DONE);

		startService(intent);
	}

	private final Handler mHandler = new Handler() {
		// Reused for the hide-progress message that the LIST_GROUPS_DONE branch queues.
		Message m;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.GROUP:

				switch (msg.arg2) {
				case SHOW_PROGRESS_DIALOG:
					mProgressDialog.show();
					break;
				case HIDE_PROGRESS_DIALOG:
					mProgressDialog.dismiss();
					break;

				case LIST_GROUPS_DONE:
					responseCode = msg.arg1;
					ListGroupsResponseBuilder = (StringBuilder) msg.obj;
					// Hide progress dialog
					m = mHandler.obtainMessage();
					m.what = Constants.GROUP;
					m.arg2 = HIDE_PROGRESS_DIALOG;
					mHandler.sendMessage(m);

					switch (responseCode) {
					// A status of 0 is treated as no connection; the message box text includes the
					// app name.
					case 0:
						String infoMessage = String.format(getString(R.string.info_no_internetconnection),
								getString(R.string.app_name));
						DialogHelper.OkMessageBox(mContext, infoMessage, true).show();
						break;
					case HttpURLConnection.HTTP_OK:
						Gson gson = new Gson();
						// Gson maps the body onto GroupsResponse, and its group list backs the
						// spinner adapter.
						GroupsResponse gr = gson.fromJson(ListGroupsResponseBuilder.toString(), GroupsResponse.class);
						groupSpinnerAdapter = new GroupSpinnerAdapter(mActivity, android.R.layout.simple_spinner_item,
								gr.group);
						spnHome.setAdapter(groupSpinnerAdapter);
						break;
					default:

						JSONObject jobj;

						try {
							// Error bodies are read as JSON with a "message" field. If parsing
							// fails, the trace is printed and nothing is shown to the user.
							jobj = new JSONObject(ListGroupsResponseBuilder.toString());
							Toast.makeText(mContext, jobj.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					break;
				}
				break;
			}
		}
	};

}
