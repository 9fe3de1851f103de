package com.syvinor.q_tool.lib.business;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import com.syvinor.q_tool.lib.Constants;

public class Utility {

	/**
	 * Calculates MD5 of string
	 * 
	 * @param original
	 *            Original string
	 * @return MD5 at string
	 */
	public static String MD5(String original) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		md.update(original.getBytes());
		String MD5 = String.format("%032x", new BigInteger(1, md.digest()));

		return MD5;
	}

	/**
	 * Does login at the server.
	 * 
	 * @param compagny
	 *            Unique account name
	 * @param username
	 *            User username
	 * @param password
	 *            User password
	 * @param response
	 *            Return JSON
	 * @return Response code
	 * @throws JSONException
	 */
	public static int login(String compagny, String username, String password,
			StringBuilder response) throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, MD5(password), response,
				Constants.LOGIN_URL);
	}

	/**
	 * Gets tool from the server
	 * 
	 * @param compagny
	 * @param username
	 * @param password
	 * @param response
	 *            Return JSON
	 * @param id
	 *            Tool id
	 * @return Response code
	 * @throws JSONException
	 */
	public static int getTool(String compagny, String username,
			String password, StringBuilder response, String id)
			throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, password, response,
				Constants.GET_TOOL_URL.replace("$id", id));
	}

	/**
	 * Gets the check of a group
	 * 
	 * @param compagny
	 * @param username
	 * @param password
	 * @param response
	 * @param id
	 * @return
	 * @throws NumberFormatException
	 * @throws JSONException
	 */
	public static int getGroupCheck(String compagny, String username,
			String password, StringBuilder response, String id)
			throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, password, response,
				Constants.CHECK_GROUP.replace("$id", id));
	}

	/**
	 * Test user permissions
	 * 
	 * @param compagny
	 *            Unique account name
	 * @param username
	 *            User username
	 * @param password
	 *            User password
	 * @param response
	 *            Return JSON
	 * @return Repsonse code
	 * @throws NumberFormatException
	 * @throws JSONException
	 */
	public static int getUserPermissions(String compagny, String username,
			String password, StringBuilder response)
			throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, password, response,
				Constants.USER_PERMISSIONS + compagny);
	}

	public static int getUser(String compagny, String username,
			String password, StringBuilder response, String id)
			throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, password, response,
				Constants.GET_USER_URL.replace("$id", id));
	}

	public static int getGroup(String compagny, String username,
			String password, StringBuilder response, String id)
			throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, password, response,
				Constants.FIND_GROUP_URL.replace("$id", id));
	}

	public static int listGroups(String compagny, String username,
			String password, StringBuilder response)
			throws NumberFormatException, JSONException {
		return makeRequest(compagny, username, password, response,
				Constants.LIST_GROUPS_URL);
	}

	public static int CreateTool(String request, StringBuilder response)
			throws NumberFormatException, JSONException {
		return makeRequest(request, response, Constants.CREATE_TOOL_URL);
	}

	public static int UpdateTool(String request, StringBuilder response)
			throws NumberFormatException, JSONException {
		return makeRequest(request, response, Constants.UPDATE_TOOL_URL);
	}

	/**
	 * Make request to the Q-Tool server, using login
	 * 
	 * @param compagny
	 * @param username
	 * @param password
	 * @param response
	 * @param url
	 * @return
	 * @throws JSONException
	 */
	private static int makeRequest(String compagny, String username,
			String password, StringBuilder response, String url)
			throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("company", compagny);
		jobj.put("user", username);
		jobj.put("password", password);
		return makeRequest(jobj.toString(), response, url);
	}

	/**
	 * Make request to the Q-Tool server
	 * 
	 * @param request
	 *            JSON string
	 * @param response
	 * @param url
	 * @return the "code" field of the JSON response
	 * @throws NumberFormatException
	 * @throws JSONException
	 */
	private static int makeRequest(String request, StringBuilder response,
			String url) throws NumberFormatException, JSONException {
		response.append(new HttpHandler().getData(request, url, false));
		return Integer.parseInt(new JSONObject(response.toString()).getString(
				"code"));
	}

}
