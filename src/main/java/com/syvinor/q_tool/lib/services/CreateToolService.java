/*
 * Creates a new tool record on the server from the tag id, name, comment and image path passed in
 * the intent, then tells the caller the outcome through its Messenger. It runs on the
 * IntentService worker thread, reads credentials from shared preferences and serialises a
 * CreateToolRequest with Gson. A 201 reply maps to IS_CREATED and anything else to ERROR.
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
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.data.QToolObject;
import com.syvinor.q_tool.lib.data.request.CreateToolRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;

 public class CreateToolService extends IntentService {
	
	private SharedPreferences preferences;

	public CreateToolService() {
		super("CreateToolService");
	}
	
	private int responseCode;
	
	@Override
	protected void onHandleIntent(Intent intent) {

		Context c = this.getApplicationContext();
		preferences = c.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);

		Bundle extras = intent.getExtras();
		
		if (extras != null) {	
			String id = extras.getString(Constants.ID_EXTRA);
			String toolName = extras.getString(Constants.TOOL_NAME_EXTRA);
			String toolComment = extras.getString(Constants.TOOL_COMMENT_EXTRA);
			String filePath = extras.getString(Constants.TOOL_IMAGE_EXTRA);
			
			// The image is encoded before the request is built; an empty or null result is sent as
			// an empty string below.
			String encode = UpdateToolHelper.encodeImage(filePath);
			
			Messenger messenger = (Messenger) extras.get(Constants.MESSENGER_EXTRA);
			Message msg = Message.obtain();
			
			//1) Create Tool info
			//2) Return message to calling Activity
			
			String company = preferences.getString(Constants.COMPANY, "");
			String username = preferences.getString(Constants.USERNAME, "");
			String password = preferences.getString(Constants.PASSWORD, "");
			
			Gson gson = new Gson();
			CreateToolRequest ctr = new CreateToolRequest();
			ctr.company = company;
			ctr.user = username;
			ctr.password = password;
			QToolObject qto = new QToolObject();
			qto.tag_id = id;
			qto.name = toolName;
			// Fixed product id sent with every new tool.
			qto.product_id = "1";
			qto.comment = toolComment;
			qto.image_data_encoded =TextUtils.isEmpty(encode) ? "" : encode;
			ctr.object = qto;
			
			StringBuilder responseBuilder = new StringBuilder();
			String request = gson.toJson(ctr);
			// Reset so that an exception from the call leaves 0, which the switch below reports as
			// ERROR.
			responseCode = 0;
			try {
				responseCode = Utility.CreateTool(request, responseBuilder);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			msg.what = Constants.TOOL;

			// Only 201 Created means success; any other code, including 200 or 0, becomes ERROR,
			// and arg1 carries the raw code for the caller.
			switch (responseCode) {
			case HttpURLConnection.HTTP_CREATED: msg.obj = Constants.ToolActions.IS_CREATED;

				break;
			default:
				msg.obj = Constants.ToolActions.ERROR;
				break;

			}
			msg.arg1 = responseCode;

			try {
				messenger.send(msg);
			} catch (RemoteException e) {
                Log.w(getClass().getName(), "Exception sending message", e);
			}
		}
	}
}
