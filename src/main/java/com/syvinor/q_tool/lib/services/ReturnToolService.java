/*
 * Marks a tool as returned after first trying to attach the device's location. onStartCommand
 * keeps the intent extras in mExtras and starts single-shot listening with this service as its own
 * listener. Either a fix or the timeout calls returnTool, which runs returnToolHelper on an
 * AsyncTask thread. There it fetches the tool by ID using stored credentials, writes the location
 * into it, moves it to its default group, posts the update, replies through the Messenger and then
 * stops the service. START_NOT_STICKY keeps the system from restarting it with a null intent.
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
import android.util.Log;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.data.request.UpdateToolRequest;
import com.syvinor.q_tool.lib.data.response.ToolResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class ReturnToolService extends LocationService implements LocationService.OnLocationListener{
	private SharedPreferences preferences;
	private int responseCode;
	private Bundle mExtras;

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mExtras = intent.getExtras();
			// Listening starts only for a non-null intent, so mExtras is set before any location
			// callback can run returnTool.
			startLocationListening(this);
		}
		return START_NOT_STICKY;
	}
	
	private class LoadTask extends AsyncTask<Location, Void, Void> {
	    protected Void doInBackground(Location... location) {
	        returnToolHelper(location[0]);
	        // Stops the service only after the reply has been sent; onDestroy then removes any
	        // remaining listener and timeout.
	        stopSelf();

	        return null;
	    }

	}

	private void returnTool(Location location){
		new LoadTask().execute(location);
	}
	
	protected void returnToolHelper(Location location) {
		Context c = getApplicationContext();
		preferences = c.getSharedPreferences(Constants.PREFERENCES,
				Context.MODE_PRIVATE);

		if (mExtras != null) {
			// Get data from intent parameters
			String id = mExtras.getString(Constants.ID_EXTRA);

			Messenger messenger = (Messenger) mExtras.get(Constants.MESSENGER_EXTRA);

			Message msg = Message.obtain();
			Bundle data = new Bundle();

			String company = preferences.getString(Constants.COMPANY, "");
			String username = preferences.getString(Constants.USERNAME, "");
			String password = preferences.getString(Constants.PASSWORD, "");

			StringBuilder responseBuilder = new StringBuilder();
			// Reset so that if getTool throws, the reply carries 0 in arg1 and msg.obj stays null,
			// with no ERROR action.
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

				UpdateToolRequest updateTR = new UpdateToolRequest();

				updateTR.company = company;
				updateTR.user = username;
				updateTR.password = password;
				// The request wraps the fetched tool object itself, so the edits below change
				// tr.tool too.
				updateTR.object = tr.tool;
				// A null location, as a timeout without a cached fix can give, keeps the
				// coordinates already stored on the server.
				if (location != null) {
					// Coordinates are sent as strings, for example latitude 59.9 becomes "59.9".
					updateTR.object.latitude = "" + location.getLatitude();
					updateTR.object.longitude = "" + location.getLongitude();
					updateTR.object.altitude = "" + location.getAltitude();
					updateTR.object.accuracy = "" + location.getAccuracy();
				}
				// Setting the group to the tool's default group is what marks it as returned in
				// this request.
				updateTR.object.obj_group_id = tr.tool.default_group_id;

				StringBuilder updateResponseBuilder = new StringBuilder();
				String request = gson.toJson(updateTR);
				try {
					responseCode = Utility.UpdateTool(request,
							updateResponseBuilder);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The update counts as successful only on HTTP 201, not 200; arg1 then carries the
				// update's code instead of the fetch's.
				if (responseCode == HttpURLConnection.HTTP_CREATED) {
					data.putString(Constants.TOOL_ID, tr.tool.tag_id);
					data.putString(Constants.TOOL_NAME, tr.tool.name);
					msg.obj = Constants.ToolActions.IS_RETURNED;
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
		returnTool(loc);
	}

	@Override
	public void onAddressGeocoded(String address) {
	}

	@Override
	public void onLocationTimeOut(Location loc) {
		// A timeout still returns the tool, using the cached fix or no location at all.
		returnTool(loc);
	}
}
