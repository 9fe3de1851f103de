/*
 * Fetches a user by the id in the intent and sends the name and phone to the caller's Messenger as
 * a USER message. On a 200 it also copies the default and current tool locations from the incoming
 * extras into the reply, so the caller gets them back together with the user. A 404 is marked
 * ERROR, and other codes send only the status in arg1.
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

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.data.response.UserResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;

/**
 * Service used to get the User
 */
public class GetUserService extends IntentService {

	public GetUserService() {
		super("GetUserService");
	}
	
	private SharedPreferences preferences;
	/**
	 * Status of the latest lookup, reset to 0 for each intent.
	 */
	private int responseCode = 0;
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Context c = this.getApplicationContext();
		preferences = c.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);

		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			String id = extras.getString(Constants.ID_EXTRA);
			// The caller's tag is echoed back in arg2, only when the user was found, so it can match
			// the reply. If the tag is absent it defaults to 0.
			int responseMessage = extras.getInt(Constants.RESPONSE_MESSAGE);
			Messenger messenger = (Messenger) extras.get(Constants.MESSENGER_EXTRA);
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			//1) Get User by id
			//2) send message to activity
			
			String company = preferences.getString(Constants.COMPANY, "");
			String username = preferences.getString(Constants.USERNAME, "");
			String password = preferences.getString(Constants.PASSWORD, "");
			
			StringBuilder responseBuilder = new StringBuilder();
			responseCode = 0;

			try {
				responseCode = Utility.getUser(company, username ,password, responseBuilder ,id);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			msg.what = Constants.USER;
			// arg1 always carries the lookup status, 0 when the call threw.
			msg.arg1 = responseCode;


			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				msg.arg2 = responseMessage;
				Gson gson = new Gson();
				UserResponse ur = gson.fromJson(responseBuilder.toString(), UserResponse.class);
				data.putString(Constants.USER_NAME, ur.user.name);
				data.putString(Constants.USER_PHONE, ur.user.phone);
				
				// These values pass through unchanged from the request extras and are null if the
				// caller did not set them.
				data.putString(Constants.TOOL_DEFAULT_LOCATION, extras.getString(Constants.TOOL_DEFAULT_LOCATION));
				data.putString(Constants.TOOL_CURRENT_LOCATION, extras.getString(Constants.TOOL_CURRENT_LOCATION));

				break;
			// Only a 404 sets an action; other failures leave msg.obj null.
			case HttpURLConnection.HTTP_NOT_FOUND: msg.obj = Constants.ToolActions.ERROR;
				break;

			default:
				break;
			}
			msg.setData(data);
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
                Log.w(getClass().getName(), "Exception sending message", e);
			}
		}
	}
}
