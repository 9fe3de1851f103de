/*
 * Shared static helpers for the tool update services. update wraps the fetched tool and the
 * credentials in an UpdateToolRequest, overlays the location when one is given, serialises it with
 * Gson and posts it through Utility.UpdateTool. It returns the HTTP code, or -1 if the call throws
 * a parsing exception. encodeImage turns an image file into Base64 JPEG text for the request.
 */
package com.syvinor.q_tool.lib.services;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Base64;

import com.google.gson.Gson;
import com.syvinor.q_tool.lib.BitmapHelper;
import com.syvinor.q_tool.lib.business.Utility;
import com.syvinor.q_tool.lib.data.request.UpdateToolRequest;
import com.syvinor.q_tool.lib.data.response.ToolResponse;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

public class UpdateToolHelper {
	public static int update(ToolResponse tr, String company, String username,
			String password, Location location, SharedPreferences preferences) {
		int responseCode = -1;
		UpdateToolRequest updateTR = new UpdateToolRequest();
		updateTR.company = company;
		updateTR.user = username;
		updateTR.password = password;
		// The fetched tool object is reused, so the location fields below are written into the
		// caller's ToolResponse as well.
		updateTR.object = tr.tool;

		// With a null location the tool keeps the coordinates it was fetched with.
		if (location != null) {
			updateTR.object.latitude = "" + location.getLatitude();
			updateTR.object.longitude = "" + location.getLongitude();
			updateTR.object.altitude = "" + location.getAltitude();
			updateTR.object.accuracy = "" + location.getAccuracy();
		}
		updateTR.object.check_mark_set = tr.tool.check_mark_set;


		StringBuilder updateResponseBuilder = new StringBuilder();
		Gson gson = new Gson();
		String request = gson.toJson(updateTR);
		try {
			responseCode = Utility.UpdateTool(request, updateResponseBuilder);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCode;
	}

	public static String encodeImage(String path) {
		String encodedImage = "";
		// A null path, or a file that decodes to no bitmap, gives an empty string.
		if (path != null) {
			final int widthBox = 150; // box width
			final int heightBox = 266; // box height
			// Decodes against a 150 by 266 target size so that large photos are not sent at full
			// size.
			Bitmap bm = BitmapHelper.decodeBitmapFromFile(path, widthBox,
					heightBox);
			if (bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // bm is the bitmap object
				byte[] b = baos.toByteArray();
				// Base64.DEFAULT inserts line breaks into the output, and those become part of the
				// encoded field.
				encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
			}
		}
		return encodedImage;
	}
}
