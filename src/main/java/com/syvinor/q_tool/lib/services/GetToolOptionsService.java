/*
 * Looks up an id passed in the intent and tells the calling activity which action to offer, along
 * with the tool's details and the user's menu permission code. The id is first classed as a tool
 * or a person by a "-P" marker. The permission code then goes into arg2, the tool is fetched, and
 * on success its check group is fetched for the days between checks. Comparing the tool's current
 * group with the user's home group chooses BORROW or RETURN, and a 404 means CREATE. For a person
 * the action becomes FIND or null. Everything travels in one Message sent to the caller's
 * Messenger.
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
import com.syvinor.q_tool.lib.data.response.CheckGroupResponse;
import com.syvinor.q_tool.lib.data.response.ToolResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service used to get the Q-Tool information from the server
 * */
public class GetToolOptionsService extends IntentService {
	
	public static final String tag = GetToolOptionsService.class.getName();
	public GetToolOptionsService() {
		super("GetToolOptionsService");
	}
	
	private SharedPreferences preferences;
	private int responseCode;
	/**
	 * Set afresh for each intent; true unless the id carries the person marker.
	 */
	private boolean isATool; 
	
	@Override
	protected void onHandleIntent(Intent intent) {

        Log.d(tag, "onHandleIntent");

        Context c = this.getApplicationContext();
		preferences = c.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            String id = extras.getString(Constants.ID_EXTRA);
            isATool = true;

            // if contains "-P" then is a Person
            if(id.contains("-P")){
                isATool = false;
                // make it into a usable person id
                id = id.replace("-P", "");
            }

            Messenger messenger = (Messenger) extras.get(Constants.MESSENGER_EXTRA);
            Message msg = Message.obtain();
            msg.what = Constants.TOOL;
            Bundle data = new Bundle();
            data.putString(Constants.TOOL_ID, id);
            //1) Get Tool by id
            //2) send message to activity

            String company = preferences.getString(Constants.COMPANY, "");
            String username = preferences.getString(Constants.USERNAME, "");
            String password = preferences.getString(Constants.PASSWORD, "");
            // Determines which menu options the user may see
            int permissionsResponseCode = getUserPermissionsCode(company, username, password);

            msg.arg2 = permissionsResponseCode;
            StringBuilder responseBuilder = new StringBuilder();
            // Reset so that an exception in getTool leaves 0; the switch then falls to default and
            // the action stays null.
            responseCode = 0;

            try {
                responseCode = Utility.getTool(company, username, password, responseBuilder, id);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            msg.arg1 = responseCode;

            // A 200 fills in the tool details and a 404 offers CREATE, while 422 and every other
            // code leave msg.obj null, with only arg1 telling the caller what happened.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    Gson gson = new Gson();
                    ToolResponse tr = gson.fromJson(responseBuilder.toString(), ToolResponse.class);
                    //Get the check group of the tool

                    StringBuilder checkResponseBuilder = new StringBuilder();
                    int responseCodeForCheck;
                    // Any failure here is swallowed, so TOOL_DAYS_BTW_CHECK is simply absent from
                    // the bundle and the other details are still sent.
                    try {
                        responseCodeForCheck = Utility.getGroupCheck(company, username,password ,checkResponseBuilder ,tr.tool.check_group_id);
                        if(responseCodeForCheck == HttpURLConnection.HTTP_OK ){
                            CheckGroupResponse cresp = gson.fromJson(checkResponseBuilder.toString(), CheckGroupResponse.class);
                            data.putInt(Constants.TOOL_DAYS_BTW_CHECK, cresp.checkgroup.days_btw_check);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    data.putString(Constants.TOOL_NAME, tr.tool.name);
                    data.putString(Constants.TOOL_LAST_UPDATED_BY, tr.tool.update_user);
                    data.putString(Constants.TOOL_IMAGE, tr.tool.external_media);

                    data.putString(Constants.TOOL_COMMENT, tr.tool.comment);

                    data.putString(Constants.TOOL_DEFAULT_LOCATION, tr.tool.default_group_id);

                    data.putString(Constants.TOOL_CURRENT_LOCATION, tr.tool.obj_group_id);

                    data.putString(Constants.TOOL_SECURITY_CHECK_DATE, tr.tool.check_date);

                    // A tool outside the user's home group can be borrowed, and one already at
                    // home is offered for return, e.g. a tool in group "7" with home group "3"
                    // gives BORROW, and a tool in "3" gives RETURN.
                    String homeGroupID = preferences.getString(Constants.HOME, "");
                    if (!homeGroupID.equals(tr.tool.obj_group_id))
                        msg.obj = Constants.ToolActions.BORROW;
                    else
                        msg.obj = Constants.ToolActions.RETURN;
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    msg.obj = Constants.ToolActions.CREATE;
                    break;
                case 422:
                    break;
                default:
                    break;
            }
            // For a person this overrides whatever the switch set: FIND once the tool was found,
            // else no action, since the finder needs the tool's last user.
            if(!isATool)
                msg.obj = responseCode == HttpURLConnection.HTTP_OK ? Constants.ToolActions.FIND : null;

            msg.setData(data);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.w(getClass().getName(), "Exception sending message", e);
            }
        }
	}
	
	/**
	 * Returns the user's menu permission code: 111 for admins, otherwise
	 * built from the company UI settings and cached for three minutes.
	 */
	private int getUserPermissionsCode(String company, String username,
			String password) {
		// -1 is what the caller gets when the server reply cannot be parsed.
		int response =-1;
		// Admins skip the network call and always get 111, with all three menu digits set.
		boolean isAdmin = preferences.getBoolean(Constants.USER_ADMIN_PREFERENCE, false);
		if (isAdmin)
			response = 111;
		else {
		    // The default is one day in milliseconds (86,400,000), so with no stored time the gap
		    // to now is far over the limit and the first call always fetches.
		    long lastCallTime = preferences.getLong(Constants.LAST_USER_PREFS_CALL_PREFERENCE, 24L*60L*60L*1000L);
		    // Cache window of 180,000 ms: a call 2 minutes after the last successful fetch returns
		    // the stored code, and a call at 4 minutes fetches again.
		    if (System.currentTimeMillis() - lastCallTime > 3L * 60L * 1000L) {
		        StringBuilder responseBuilder = new StringBuilder();

		        try {
		            // The returned status is not checked; the body is parsed directly, and any
		            // JSON or number error leaves response at -1.
		            Utility.getUserPermissions(company, username, password,
		                    responseBuilder);
                    String json = responseBuilder.toString();
                    JSONObject obj = new JSONObject(json);
                    obj = obj.getJSONObject("company");
                    // ui_settings holds a JSON document inside a string with escaped quotes;
                    // turning \" back into " lets it be parsed as its own object.
                    String strUi =  obj.getString("ui_settings").replace("\\\"", "\"");
                    JSONObject ui_json = new JSONObject(strUi);
                    JSONObject mobile_app = ui_json.getJSONObject("toolcheck")
                            .getJSONObject("mobile_app");
                    String showMenu = mobile_app.getString("all_user_menu");
                    String showMenuChange = mobile_app
                            .getString("show_menu_change");
                    String showMenuCheck = mobile_app
                            .getString("show_menu_check");

                    // The three settings are joined as digits and read as one number, e.g. "1",
                    // "0" and "1" give 101, while a leading "0" is dropped, so "0", "1", "1" gives
                    // 11.
                    response = Integer.parseInt(showMenu + showMenuChange
                            + showMenuCheck);

                    // Time and code are saved only after a full parse, so a failed fetch is
                    // retried on the next call instead of being cached.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(Constants.LAST_USER_PREFS_CALL_PREFERENCE, System.currentTimeMillis());
                    editor.putInt(Constants.USER_PREFS_CODE, response);
                    editor.commit();
		        } catch (NumberFormatException e) {
		            e.printStackTrace();
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
		    else {
		        // Within the window the cached code is used; if none was ever stored it reads as
		        // 0.
		        response = preferences.getInt(Constants.USER_PREFS_CODE, 0);
		    }
		}
		return response;
	}
}
