/*
 * Static entry points that pack a request into an Intent and start one of several background
 * services. Each passes the caller's Messenger so the service can report back. getToolOption first
 * turns a scanned URL into a tool id through parseScan, and when none is found it replies at once
 * with an empty Message instead of starting a service.
 */
package com.syvinor.q_tool.lib.business;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.services.BorrowToolService;
import com.syvinor.q_tool.lib.services.CreateToolService;
import com.syvinor.q_tool.lib.services.GetToolOptionsService;
import com.syvinor.q_tool.lib.services.GetUserService;
import com.syvinor.q_tool.lib.services.ReturnToolService;
import com.syvinor.q_tool.lib.services.UpdateToolService;

import java.net.MalformedURLException;
import java.net.URL;

public class ToolHelper {

	/**
	 * Full class name, used as the log tag.
	 */
	public static final String tag = ToolHelper.class.getName();

	public static void createTool(Context context, Messenger messenger,
			String ID, String toolName, String toolComment, String filePath) {
		Intent intent = new Intent(context, CreateToolService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.ID_EXTRA, ID);
		intent.putExtra(Constants.TOOL_NAME_EXTRA, toolName);
		intent.putExtra(Constants.TOOL_COMMENT_EXTRA, toolComment);
		intent.putExtra(Constants.TOOL_IMAGE_EXTRA, filePath);
		context.startService(intent);
	}

	/**
	 * Starts GetUserService and passes the caller's response code under RESPONSE_MESSAGE together
	 * with both location strings.
	 */
	public static void findTool(Context context, Messenger messenger,
			String ID, int response, String defaultLoc, String currentLoc) {
		Intent intent = new Intent(context, GetUserService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.ID_EXTRA, ID);
		intent.putExtra(Constants.RESPONSE_MESSAGE, response);
		intent.putExtra(Constants.TOOL_DEFAULT_LOCATION, defaultLoc);
		intent.putExtra(Constants.TOOL_CURRENT_LOCATION, currentLoc);
		context.startService(intent);
	}

	/**
	 * Uses the TOOL_NAME, TOOL_COMMENT and TOOL_IMAGE keys rather than the *_EXTRA keys used by
	 * createTool, and adds the check-mark flag as an int.
	 */
	public static void updateTool(Context context, Messenger messenger,
			String ID, String toolName, String toolComment, String filePath,
			int toolCheckMarkSet) {
		Intent intent = new Intent(context, UpdateToolService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.ID_EXTRA, ID);
		intent.putExtra(Constants.TOOL_NAME, toolName);
		intent.putExtra(Constants.TOOL_COMMENT, toolComment);
		intent.putExtra(Constants.TOOL_IMAGE, filePath);
		intent.putExtra(Constants.TOOL_CHECK_MARK_SET, toolCheckMarkSet);
		context.startService(intent);
	}

	public static void borrowTool(Context context, Messenger messenger,
			String ID) {

		Log.d(tag, "borrowTool");

		Intent intent = new Intent(context, BorrowToolService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.ID_EXTRA, ID);
		context.startService(intent);
	}

	public static void returnTool(Context context, Messenger messenger,
			String ID) {

		Log.d(tag, "returnTool");

		Intent intent = new Intent(context, ReturnToolService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.ID_EXTRA, ID);
		context.startService(intent);
	}

	public static void getToolOption(Context context, Messenger messenger,
			String scanResult) {

		// A scan whose URL path is /ABC123 gives the tool id ABC123.
		String ToolID = parseScan(scanResult);
		Log.d(tag, "getToolOption");

		// A scan that names no tool is rejected; the empty reply lets the caller reset its screen.
		if (ToolID == null) {
			try {
				// Message.obtain returns a blank message with what set to 0, which is the only
				// reply on this path.
				messenger.send(Message.obtain());
			} catch (RemoteException e) {
				Log.w(tag, "Exception sending message", e);
			}
			return;
		}

		Intent intent = new Intent(context, GetToolOptionsService.class);
		intent.putExtra(Constants.MESSENGER_EXTRA, messenger);
		intent.putExtra(Constants.ID_EXTRA, ToolID);
		context.startService(intent);
	}

	/**
	 * Returns null for text that is not a valid URL and for an empty or "/" path. Only the leading
	 * slash is removed, so a path of /a/b gives "a/b".
	 */
	private static String parseScan(String scanResult) {

		String returnString = null;

		try {
			URL url = new URL(scanResult);
			// getPath excludes the query string, and the length check rules out both "" and "/".
			if (url.getPath().length() > 1) {
				returnString = url.getPath().substring(1);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return returnString;
	}
}
