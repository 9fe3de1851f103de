/*
 * Sends one HTTP request and returns the response body as a string. A GET reads the body through
 * getResponse, and a POST writes data as a form-encoded UTF-8 body, then reads it through
 * convertStreamToString. On IOException both branches read the error stream, so a server's error
 * body still comes back. Utility calls getData with isGet false and parses the returned text as
 * JSON.
 */
package com.syvinor.q_tool.lib.business;

import android.text.TextUtils;
import android.util.Log;

import com.syvinor.q_tool.lib.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

	public HttpHandler() {
	}

	/**
	 * data is used only by the POST branch; the result may be null when neither a body nor an
	 * error body was read.
	 */
	public String getData(String data, String url, boolean isGet) {

		URL connectURL;
		HttpURLConnection conn = null;
		String returnString = null;

		if (isGet) { // GET method

			try {
				connectURL = new URL(url);
				conn = (HttpURLConnection) connectURL.openConnection();
				// getResponse catches its own read failures and returns an empty string, so a
				// failed GET read usually yields "" rather than the error stream.
				returnString = getResponse(conn);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				try {
					// getErrorStream can return null, and convertStreamToString then returns "".
					returnString = convertStreamToString(conn.getErrorStream());
				} catch (IOException e) {
					e.printStackTrace();
					conn.disconnect();
				}
			} catch (Exception ex) {
				if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
					Log.v(Constants.APP_TAG, ex.getMessage());
				}
				ex.printStackTrace();
				conn.disconnect();
			}

		} else { // POST method

			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				if (data != "") {
					conn.setRequestProperty(
							"Content-Length",
							""
									+ Integer.toString(data.getBytes().length));
				} else {
					conn.setRequestProperty("Content-Length",
							"" + Integer.toString(0));
				}

				conn.setRequestProperty("Content-Language", "en-US");
				// Asks the server to close the connection once the response is sent.
				conn.setRequestProperty("Connection", "close");

				conn.setUseCaches(false);
				// Output must be enabled before getOutputStream so the request can carry a body.
				conn.setDoOutput(true);
				conn.setDoInput(true);

				byte[] outputBytes = data.getBytes("UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(outputBytes);
				// Forces the request to complete; for a 4xx or 5xx status getInputStream then
				// throws IOException, which sends control to the error-stream branch.
				conn.getResponseCode();

				returnString = convertStreamToString(conn.getInputStream());
				conn.disconnect();

			} catch (IOException ioex) {
				ioex.printStackTrace();
				try {
					returnString = convertStreamToString(conn.getErrorStream());
				} catch (IOException e) {
					e.printStackTrace();
					conn.disconnect();
				}
			} catch (Exception ex) {
				if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
					Log.v(Constants.APP_TAG, ex.getMessage());
				}
				ex.printStackTrace();
				conn.disconnect();
			}

		}

		return returnString;

	}

	// Reads the whole response body of the connection into a String
	private String getResponse(HttpURLConnection met) {
		StringBuffer sb = new StringBuffer();
		InputStream response = null;
		try {

			response = met.getInputStream();
			InputStreamReader reader = new InputStreamReader(response, "UTF-8");
			int chr;

			// Reads one character at a time and keeps line breaks exactly as sent.
			while ((chr = reader.read()) != -1) {
				sb.append((char) chr);
			}

			return sb.toString();

		} catch (Exception e) {
			Log.e(Constants.APP_TAG, "biffed it getting HTTPResponse" + met.getURL());
			e.printStackTrace();

		} finally {
			try {
				if (response != null) {
					response.close();
				}
			} catch (Exception e) {

			}
		}

		// Reached only after a failure, so callers get "" instead of null.
		return "";
	}

	/**
	 * Reads UTF-8 lines and appends "\n" after each, so "a\r\nb" becomes "a\nb\n". Read errors are
	 * logged and the text read so far is returned; the stream is closed in every case.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		String returnString = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					if (line != "}") {
						sb.append(line).append("\n");
					}
				}
			} catch (Exception ex) {
				Log.e(Constants.APP_TAG, "" + ex.getMessage());
			} finally {
				is.close();
			}
			returnString = sb.toString();
		}

		return returnString;
	}
}
