package com.syvinor.q_tool.lib.presentation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.DialogHelper;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.data.response.UserResponse;
import com.syvinor.q_tool.lib.services.LoginService;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends ActionBarActivity {

	private boolean mFirstTime;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context mContext;

	private String username;
	private String password;
	private String company;

	/** Id for ProgressDialog */
	private static final int SHOW_PROGRESS_DIALOG = 10;
	private static final int HIDE_PROGRESS_DIALOG = 11;

	private static final int LOGIN_DONE = 20;

	private ProgressDialog mProgressDialog;

	private StringBuilder loginResponseBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Get SharedPrefs.
		preferences = this.getSharedPreferences(Constants.PREFERENCES,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	public void onResume() {
		super.onResume();

		mFirstTime = preferences.getBoolean(Constants.FIRST_START_PREFERENCE, true);
		company = preferences.getString(Constants.COMPANY, "");

		// If first time, then show login screen, else go straight to the app.
		if (mFirstTime) {
			setContentView(R.layout.login);

			((EditText) findViewById(R.id.et_company)).setText(company);
		} else {
			startApp();
		}
	}

	private void startApp() {

		final Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);

		startActivity(intent);
		finish();
	}

	/**
	 * OnClick listener for critical buttons.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			login();
		}
	};

	private void login() {
		// Create ProgresDialog
		mProgressDialog = DialogHelper.indeterminateProgressDialog(mContext,
				getString(R.string.Logging_in),
				getString(R.string.please_wait), false);

		// Show the ProgressDialog
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_PROGRESS_DIALOG;
		mHandler.sendMessage(msg);

		loginResponseBuilder = new StringBuilder();
		company = ((EditText) findViewById(R.id.et_company)).getText()
				.toString();
		username = ((EditText) findViewById(R.id.et_username)).getText()
				.toString();
		password = ((EditText) findViewById(R.id.et_password)).getText()
				.toString();

		// Get a Messenger with handler for handling the response message.
		final Messenger messenger = new Messenger(mHandler);

		// Make LoginService, given the company, username, password.
		final Intent intent = new Intent(mContext, LoginService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.COMPANY, company);
		intent.putExtra(Constants.USERNAME, username);
		intent.putExtra(Constants.PASSWORD, password);
		intent.putExtra(Constants.RESPONSE_MESSAGE, LOGIN_DONE);

		// Execute LoginService.
		startService(intent);

	}

	private int responseCode;

	/**
	 * Used to 'catch' messages from the different threads. Can themselves
	 * communicate and ask the UI-Thread to do something if needed.
	 */
	private final Handler mHandler = new Handler() {
		Intent intent;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// ----------------- PROGRESS DIALOG ----------------- //
			case SHOW_PROGRESS_DIALOG:
				mProgressDialog.show();
				break;
			case HIDE_PROGRESS_DIALOG:
				mProgressDialog.dismiss();
				break;
			// ----------------- LOGIN ----------------- //
			case LOGIN_DONE:
				responseCode = msg.arg1;
				loginResponseBuilder = (StringBuilder) msg.obj;
				// Dismiss ProgressDialog
				Message m = mHandler.obtainMessage();
				m.what = HIDE_PROGRESS_DIALOG;
				mHandler.sendMessage(m);

				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					// Saves the user information into Shared Preferences.
					editor.putString(Constants.COMPANY, company);
					editor.putString(Constants.USERNAME, username);
					editor.putString(Constants.PASSWORD,
							Utility.MD5(password));
					// Make a new GSON object and create custom object from
					// JSON.
					final Gson gson = new Gson();
					final UserResponse lr = gson.fromJson(
							loginResponseBuilder.toString(), UserResponse.class);
					// Put the ID and admin boolean in Shared Pres.
					editor.putString(Constants.USER_ID, lr.user.user_id);
					editor.putBoolean(Constants.USER_ADMIN_PREFERENCE,
							Integer.parseInt(lr.user.admin) > 0);
					editor.commit();

					// Dismiss ProgressDialog.
					m = mHandler.obtainMessage();
					m.what = HIDE_PROGRESS_DIALOG;
					mHandler.sendMessage(m);

					// Go to group chooser activity.
					intent = new Intent();
					intent.setClass(mContext, GroupChooserActivity.class);
					startActivity(intent);
					finish();
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					// Wrong login credentials.
					Toast.makeText(
							mContext,
							getString(R.string.login_wrong_compagny_user_or_password),
							Toast.LENGTH_SHORT).show();
					Log.d(Constants.APP_TAG,
							getString(R.string.login_wrong_compagny_user_or_password));
					break;
				case 0:
					final String infoMessage = String
							.format(getString(R.string.info_no_internetconnection),
									getString(R.string.app_name));
					DialogHelper.OkMessageBox(mContext, infoMessage).show();
					break;
				default:
					try {
						final JSONObject jobj = new JSONObject(
								loginResponseBuilder.toString());
						Toast.makeText(mContext, jobj.getString("message"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}

				break;
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean result = false;
		int id = item.getItemId();

		if (id == R.id.action_login) {
			login();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
