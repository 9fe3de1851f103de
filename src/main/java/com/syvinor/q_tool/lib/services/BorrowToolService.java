/*
 * Records a borrow of a tool by moving it to the user's home group and stamping it with the device
 * location, then reports the result back through the caller's Messenger. onStartCommand keeps the
 * intent extras in mExtras and starts listening for a location. Both the new-fix callback and the
 * timeout callback call loanTool, which runs the network work on an AsyncTask. The background step
 * fetches the tool, posts an update, sends the message and then stops the service.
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

public class BorrowToolService extends LocationService implements LocationService.OnLocationListener{

    public static final String tag = BorrowToolService.class.getName();

    private SharedPreferences preferences;

    /**
     * Extras of the latest start request, read later on the background thread, so a newer start
     * replaces the tool id and Messenger that a still pending loan will use.
     */
    private Bundle mExtras;
	/**
	 * Status of the most recent server call; 0 means a call threw before returning a code.
	 */
	private int responseCode;
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
		if (intent != null) {
			mExtras = intent.getExtras();
			startLocationListening(this);
		}

		// Not sticky: a killed process is not restarted for this request, so the borrow is then
		// not sent.
		return START_NOT_STICKY;
	}

	private void loanTool(Location location) {
		// do this work on a background thread
		new LoadTask().execute(location);
	}
	
	private class LoadTask extends AsyncTask<Location , Void , Void> {

		@Override
		protected Void doInBackground(Location... location) {
            loanToolHelper(location[0]);
            // The service ends only after the helper has sent its message.
            stopSelf();
			return null;
		}
		
	}

    private void loanToolHelper(Location location) {

		Context c = this.getApplicationContext();

		preferences = c.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);

		if (mExtras != null) {			
			String id = mExtras.getString(Constants.ID_EXTRA);
			Messenger messenger = (Messenger) mExtras.get(Constants.MESSENGER_EXTRA);
			Message msg = Message.obtain();
            Bundle data = new Bundle();
			//1) Get Tool by id
			//2) update location and group to the home group
            //3) send message to activity
			
			String company = preferences.getString(Constants.COMPANY, "");
			String username = preferences.getString(Constants.USERNAME, "");
			String password = preferences.getString(Constants.PASSWORD, "");
			StringBuilder responseBuilder = new StringBuilder();
			// Reset so that a thrown parse error leaves 0 rather than a code from an earlier run,
			// and the caller sees 0 in arg1.
			responseCode = 0;

			try {
				responseCode = Utility.getTool(company, username ,password, responseBuilder ,id);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only a 200 from the lookup leads to an update; on any other code msg.obj stays null
			// and arg1 carries that code.
			if (responseCode == HttpURLConnection.HTTP_OK){
				Gson gson = new Gson();
				ToolResponse tr = gson.fromJson(responseBuilder.toString(), ToolResponse.class);
				
				UpdateToolRequest updateTR = new UpdateToolRequest();
				updateTR.company =company;
				updateTR.user = username;
				updateTR.password = password;
				// The fetched tool object is reused as the update body, so every field the server
				// returned is sent back with only location and group changed.
				updateTR.object = tr.tool;
                // A null location leaves the tool's stored coordinates unchanged.
                if (location != null) {
                    // Coordinates are sent as strings, e.g. a latitude of 59.91 becomes "59.91".
                    updateTR.object.latitude = "" + location.getLatitude();
                    updateTR.object.longitude = "" + location.getLongitude();
                    updateTR.object.altitude = "" + location.getAltitude();
                    updateTR.object.accuracy = "" + location.getAccuracy();
                }
				// Moving the tool into the user's home group is what marks it as borrowed here.
				updateTR.object.obj_group_id = preferences.getString(Constants.HOME, "");
				
				//Update Tool group to the home group
				StringBuilder updateResponseBuilder = new StringBuilder();
				String request = gson.toJson(updateTR);
				try {
					responseCode = Utility.UpdateTool(request	, updateResponseBuilder);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The update counts as success only on 201 Created; any other code, even 200, is
				// reported as ERROR.
				if (responseCode == HttpURLConnection.HTTP_CREATED){
					data.putString(Constants.TOOL_ID, tr.tool.tag_id);
                    data.putString(Constants.TOOL_NAME, tr.tool.name);
					msg.obj = Constants.ToolActions.IS_BORROWED;
				}
				else
					msg.obj = Constants.ToolActions.ERROR;
			}
			msg.what = Constants.TOOL;
			// arg1 carries the last status seen: the update's code when the lookup succeeded,
			// otherwise the lookup's.
			msg.arg1 = responseCode;
            msg.setData(data);
			
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
                Log.w(getClass().getName(), "Exception sending message", e);
			}
		}
	}

    @Override
    public void onNewLocationReceived(Location location){
        loanTool(location);
    }

    @Override
    public void onAddressGeocoded(String locationAddress) {

    }

    @Override
    public void onLocationTimeOut(Location location) {
        loanTool(location);
    }
}
