/*
 * Edits a tool and tags the edit with the device's location. It follows the same flow as
 * ReturnToolService: the extras are kept in onStartCommand, single-shot listening runs until a fix
 * or the timeout arrives, and the work then runs on an AsyncTask thread. That work fetches the
 * tool with stored credentials and overlays the optional name, comment, check mark and image from
 * the extras. It posts the result through UpdateToolHelper.update and replies UPDATED or ERROR
 * through the Messenger before stopping.
 */
package com.syvinor.q_tool.lib.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.data.response.ToolResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class UpdateToolService extends LocationService implements
		LocationService.OnLocationListener {
	public static final String tag = UpdateToolService.class.getName();
	private SharedPreferences preferences;
	private int responseCode;
	private Bundle mExtras;

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mExtras = intent.getExtras();
			startLocationListening(this);
		}
		return START_NOT_STICKY;
	}

	private class LoadTask extends AsyncTask<Location, Void, Void> {
		@Override
		protected Void doInBackground(Location... location) {
			updateToolHelper(location[0]);
			stopSelf();

			return null;
		}
	}

	private void updateTool(Location location) {
		new LoadTask().execute(location);
	}

	private void updateToolHelper(Location location) {
		Context c = getApplicationContext();
		preferences = c.getSharedPreferences(Constants.PREFERENCES,
				Context.MODE_PRIVATE);

		if (mExtras != null) {
			// Get data from intent parameters
			String id = mExtras.getString(Constants.ID_EXTRA);
			String name = mExtras.getString(Constants.TOOL_NAME);
			String comment = mExtras
					.getString(Constants.TOOL_COMMENT);
			String image = mExtras.getString(Constants.TOOL_IMAGE);
			// getInt returns 0 for a missing key, and 0 is treated below as meaning no change.
			int checkMarkSet = mExtras
					.getInt(Constants.TOOL_CHECK_MARK_SET);

			Messenger messenger = (Messenger) mExtras.get(Constants.MESSENGER_EXTRA);

			Message msg = Message.obtain();
			Bundle data = new Bundle();

			String company = preferences.getString(Constants.COMPANY, "");
			String username = preferences.getString(Constants.USERNAME, "");
			String password = preferences.getString(Constants.PASSWORD, "");

			StringBuilder responseBuilder = new StringBuilder();
			// Reset so that a throwing getTool reports 0 in arg1, with msg.obj left null.
			responseCode = 0;
			try {
				responseCode = Utility.getTool(company, username, password,
						responseBuilder, id);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {
				Gson gson = new Gson();
				ToolResponse tr = gson.fromJson(responseBuilder.toString(),
						ToolResponse.class);
				// Null or empty text extras keep the server's values, so these fields cannot be
				// cleared through this service.
				if (!TextUtils.isEmpty(name)) {
					tr.tool.name = name;
				}
				if (!TextUtils.isEmpty(comment)) {
					tr.tool.comment = comment;
				}
				// A check mark value of 0 cannot be sent; it leaves the fetched value in place.
				if (checkMarkSet != 0) {
					tr.tool.check_mark_set = checkMarkSet;
				}
				if (!TextUtils.isEmpty(image)) {
					// The image extra is a file path; it is replaced by the Base64 JPEG, or by an
					// empty string if the file cannot be decoded.
					tr.tool.image_data_encoded = UpdateToolHelper
							.encodeImage(image);
				}

				// Returns -1 if the update throws, and that value then reaches arg1 together with
				// the ERROR action.
				responseCode = UpdateToolHelper.update(tr, company, username,
						password, location, preferences);
				// HTTP 201 is the only code treated as success here.
				if (responseCode == HttpURLConnection.HTTP_CREATED) {
					data.putString(Constants.TOOL_ID, tr.tool.tag_id);
					data.putString(Constants.TOOL_NAME, tr.tool.name);
					msg.obj = Constants.ToolActions.UPDATED;
				} else {
					msg.obj = Constants.ToolActions.ERROR;
				}
			}
			msg.what = Constants.TOOL;
			msg.arg1 = responseCode;
			msg.setData(data);
			try {
				messenger.send(msg);
			} catch (RemoteException e1) {
				Log.w(getClass().getName(), "Exception sending message", e1);
			}
		}
	}

	@Override
	public void onNewLocationReceived(Location loc) {
		updateTool(loc);
	}

	@Override
	public void onAddressGeocoded(String address) {
	}

	@Override
	public void onLocationTimeOut(Location loc) {
		// On timeout the edit is still sent, with the cached fix or with no new location.
		updateTool(loc);
	}
}
