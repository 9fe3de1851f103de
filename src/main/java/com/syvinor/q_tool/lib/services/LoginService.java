/*
 * Runs a login on the IntentService worker thread with the company, username and password taken
 * from the intent extras, and returns the outcome to the Messenger in those extras. The reply's
 * what is the caller's RESPONSE_MESSAGE value, arg1 the response code and obj the StringBuilder
 * that Utility.login filled. An intent without extras gets no reply.
 */
package com.syvinor.q_tool.lib.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.business.Utility;

import org.json.JSONException;

public class LoginService extends IntentService {

	/**
	 * An instance field, set to 0 before each login: if login throws, arg1 carries 0.
	 */
	private int responseCode = 0;

	public LoginService() {
		super("LoginService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// get data from intent parameters
			String company = extras.getString(Constants.COMPANY);
			String username = extras.getString(Constants.USERNAME);
			String password = extras.getString(Constants.PASSWORD);

			Messenger messenger = (Messenger) extras.get(Constants.MESSENGER_EXTRA);

			Message msg = Message.obtain();
			StringBuilder responseBuilder = new StringBuilder();
			responseCode = 0;
			try {
				responseCode = Utility.login(company, username, password,
						responseBuilder);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// getInt yields 0 when the caller gave no RESPONSE_MESSAGE, so the caller should
			// always supply it to tell replies apart.
			msg.what = extras.getInt(Constants.RESPONSE_MESSAGE);
			msg.arg1 = responseCode;

			// The StringBuilder itself is sent, not a String copy of it.
			msg.obj = responseBuilder;

			try {
				messenger.send(msg);
			} catch (RemoteException e1) {
				Log.w(getClass().getName(), "Exception sending message", e1);
			}
		}
	}
}
