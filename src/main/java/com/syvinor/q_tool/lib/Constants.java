/*
 * Shared string keys and fixed values for the app: Intent extra keys, preference keys, tool and
 * user field names, server endpoint addresses and two action enums. ToolHelper uses the extra keys
 * to hand requests to background services. Utility builds request URLs from the endpoint strings,
 * either by replacing the literal $id or by appending the company name.
 */
package com.syvinor.q_tool.lib;

public class Constants {

	public static final String APP_TAG = "Q-TOOL";

	/**
	 * These values serve only as lookup keys, so each one must stay distinct from any other key
	 * put into the same Intent or preference file.
	 */
	public final static String URL_EXTRA = "url extra";
	public final static String MESSENGER_EXTRA = "messenger extra";
	public final static String ID_EXTRA = "id extra";
	public final static String TOOL_NAME_EXTRA = "Tool name extra";
	public final static String TOOL_COMMENT_EXTRA = "Tool comment extra";
	public final static String TOOL_IMAGE_EXTRA = "Tool image extra";
	public final static String PREFERENCE_KEY_EXTRA = "preference key extra";

	public final static String ACCURACY_PREFERENCE = "Accuracy";
	public final static String LATITUDE_PREFERENCE = "Latitude";
	public final static String LONGITUDE_PREFERENCE = "Longitude";
	public final static String ALTITUDE_PREFERENCE = "Altitude";
	public final static String USER_ADMIN_PREFERENCE = "User admin";
	public final static String INTERNET_AVAILABLE_PREFERENCE = "Internet available";
	public final static String FIRST_START_PREFERENCE = "First start";
	
	public final static String TOOL_DEFAULT_LOCATION = "TOOL_DEFAULT_LOCATION";
	public final static String TOOL_CURRENT_LOCATION = "TOOL_CURRENT_LOCATION";

	public final static String BARCODE_PACKAGE = "com.google.zxing.client.android";

	/**
	 * ToolHelper.updateTool stores name, comment and image under these keys, while createTool uses
	 * the *_EXTRA keys above, so a receiving service must read the set its sender wrote.
	 */
	public static final String TOOL_NAME = "Tool name";
	public static final String TOOL_COMMENT = "TOOL_COMMENT";
	public static final String TOOL_ID = "Tool ID";
	public static final String TOOL_IMAGE = "Tool image";
	public static final String TOOL_DAYS_BTW_CHECK = "days_btw_check";
	public static final String TOOL_LAST_UPDATED_BY = "Tool last updated by";
	public static final String TOOL_CHECK_MARK_SET = "TOOL_CHECK_MARK_SET";
	public static final String TOOL_SECURITY_CHECK_DATE = "TOOL_SECURITY_CHECK_DATE";

	public static final int TOOL = 11;
	public static final int USER = 10;
	public static final int GROUP = 12;

	public static final String HOME = "Home";

	public static final String USER_NAME = "User name";
	public static final String USER_ID = "User ID";
	public static final String COMPANY = "Company";
	public static final String HOME_NAME = "Home name";
	public static final String USER_PHONE = "User phone";

	public static final String LOGIN_RESPONSE_STRING_PREFERENCE = "Login response string";

	/**
	 * Utility fills $id with String.replace, which substitutes every occurrence of the
	 * placeholder.
	 */
	public static final String FIND_GROUP_URL = "http://api.example/rest/toolcheck/group/$id";
	public static final String LIST_GROUPS_URL = "http://api.example/rest/toolcheck/group/list";
	public static final String CHECK_GROUP = "http://api.example/rest/toolcheck/check/group/$id";

	public static final String IMAGE_URL = "http://images.example";
	/**
	 * Utility.login sends the MD5 hex of the password to this address, while the other calls pass
	 * the password string as given.
	 */
	public static final String LOGIN_URL = "http://api.example/rest/user";
	/**
	 * Ends in a slash because Utility.getUserPermissions appends the company name directly.
	 */
	public static final String USER_PERMISSIONS = "http://api.example/rest/company/";
	public static final String GET_USER_URL = "http://api.example/rest/user/$id";
	public static final String GET_TOOL_URL = "http://api.example/rest/toolcheck/tool/$id";
	public static final String CREATE_TOOL_URL = "http://api.example/rest/toolcheck/tool/create";
	public static final String UPDATE_TOOL_URL = "http://api.example/rest/toolcheck/tool/update";

	public static final String LAST_USER_PREFS_CALL_PREFERENCE = "LAST_USER_PREFS_CALL_PREFERENCE";

	public static final String USERNAME = "Username";
	public static final String PASSWORD = "Password";

	public static final String USER_PREFS_CODE = "USER_PREFS_CODE";

	public static final String PREFERENCES = "Q-Tool Preferences";

	public static final String RESPONSE_MESSAGE = "Response message";

	/**
	 * Holds request verbs, the matching result states, ERROR and UPDATED; ordinal() follows
	 * declaration order, so reordering constants changes those values.
	 */
	public static enum ToolActions {
		FIND, BORROW, RETURN, CREATE,
		IS_FOUND, IS_BORROWED, IS_RETURNED, IS_CREATED,
		ERROR,
		UPDATED
	}

	public static enum UserActions {
		FOUND,
		GOT
	}
}
