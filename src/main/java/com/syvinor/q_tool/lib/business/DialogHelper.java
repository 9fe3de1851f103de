/*
 * Builds the app's standard dialogs: a spinner progress dialog, a message box with OK, and a
 * message box with OK and a dial button. Each method only creates and returns the dialog, so the
 * caller must still call show() on it.
 */
package com.syvinor.q_tool.lib.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syvinor.q_tool.lib.R;

public class DialogHelper {

	public static ProgressDialog indeterminateProgressDialog(Context context, String title, String message,
			boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Indeterminate mode shows a spinning indicator with no progress value, so callers never
		// have to set a percentage.
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static AlertDialog OkMessageBox(Context context, String message) {
		// The two-argument form passes false, so OK only closes the box and the screen stays open.
		return OkMessageBox(context, message, false);
	}

	/**
	 * With mustFinish, OK also closes the screen that shows the message.
	 */
	public static AlertDialog OkMessageBox(final Context context, String message, final boolean mustFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Without cancelable set to false, Back could close the box, and the finish step that OK
		// runs when mustFinish is true would be skipped.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// With mustFinish true, context must be an Activity, or this cast throws
						// ClassCastException when OK is clicked.
						if (mustFinish) {
							((Activity) context).finish();
						}
					}
				});
		return builder.create();
	}

	/**
	 * Shows the message with OK and a button that opens the dialer on the phone number.
	 */
	public static AlertDialog ShowAndCallUser(final Context context, String message, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setPositiveButton(R.string.ok, null)
				.setNeutralButton(R.string.call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// ACTION_DIAL opens the dialer with the number already filled in but does
						// not place the call.
						context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					}
				});
		return builder.create();
	}
}
