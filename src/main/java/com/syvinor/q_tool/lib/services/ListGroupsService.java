/*
 * Requests the list of groups with the stored credentials and sends the result to the caller's
 * Messenger as a GROUP message. Every reply carries the status in arg1 and the caller's
 * RESPONSE_MESSAGE tag in arg2, and the raw response body is attached only on a 200.
 */
package com.syvinor.q_tool.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.business.Utility;

import java.net.HttpURLConnection;

import org.json.JSONException;

/**
 * Service used to list the groups
 */
public class ListGroupsService extends IntentService {

	public ListGroupsService() {
		super("ListGroupsService");
	}
	
	private SharedPreferences preferences;
	private int responseCode;
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Context c = this.getApplicationContext();
		preferences = c.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);

		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			Messenger messenger = (Messenger) extras.get(Constants.MESSENGER_EXTRA);
			Message msg = Message.obtain();
			
			String company = preferences.getString(Constants.COMPANY, "");
			String username = preferences.getString(Constants.USERNAME, "");
			String password = preferences.getString(Constants.PASSWORD, "");
			StringBuilder responseBuilder = new StringBuilder();
			responseCode = 0;

			try {
				responseCode = Utility.listGroups(company, username ,password, responseBuilder);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			msg.what = Constants.GROUP;
			msg.arg1 = responseCode;
			// Echoed back for every reply, unlike in GetUserService, so the caller can match even
			// failed replies; if the tag is absent it is 0.
			msg.arg2 = extras.getInt(Constants.RESPONSE_MESSAGE);
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// The StringBuilder itself is sent rather than a String, so the receiver gets the
				// unparsed body text.
				msg.obj = responseBuilder;
				break;
			// A 404 is reported as CREATE; 422, 0 and all other codes leave msg.obj null.
			case HttpURLConnection.HTTP_NOT_FOUND: msg.obj = Constants.ToolActions.CREATE;
				break;
			case 422:
				break;
			default:
				break;
			}

			try {
				messenger.send(msg);
			} catch (RemoteException e) {
                Log.w(getClass().getName(), "Exception sending message", e);
			}
		}
	}
}
