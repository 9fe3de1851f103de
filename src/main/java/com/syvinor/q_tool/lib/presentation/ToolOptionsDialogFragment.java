package com.syvinor.q_tool.lib.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.syvinor.q_tool.lib.R;

/**
 * Displays actions for a tool given the permission code of the current user.
 */
public class ToolOptionsDialogFragment extends DialogFragment {
	private static final String PERMISSION = "PERMISSION";
	private static final String SECURITY_CHECK_EXPIRED = "SECURITY_CHECK_EXPIRED";

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. Each method
	 * passes the DialogFragment in case the host needs to query it.
	 */
	public interface NoticeDialogListener {
		public void onDialogCreateBorrowToolClick(DialogFragment dialog);

		public void onDialogUpdateToolClick(DialogFragment dialog);

		public void onDialogSecurityCheckClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	NoticeDialogListener mListener;

	public static ToolOptionsDialogFragment createInstance(int permission,
			String securityCheck) {
		ToolOptionsDialogFragment toolOptions = new ToolOptionsDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(PERMISSION, permission);
		bundle.putString(SECURITY_CHECK_EXPIRED, securityCheck);
		toolOptions.setArguments(bundle);

		return toolOptions;
	}

	// Override the Fragment.onAttach() method to instantiate the
	// NoticeDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the
			// host
			mListener = (NoticeDialogListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final int permission = getArguments().getInt(PERMISSION);
		final String securityCheckExpired = getArguments().getString(
				SECURITY_CHECK_EXPIRED);
		String[] elements = null;
		String title = getString(R.string.select_action);

		// Index of the security check item, which gets the expiry text; codes without that item
		// show the text as the title.
		int index = -1;
		if (permission == 111) {
			elements = getResources().getStringArray(R.array.tool_actions_111);
			index = elements.length - 1;
		} else if (permission == 110) {
			elements = getResources().getStringArray(R.array.tool_actions_110);
		} else if (permission == 101) {
			elements = getResources().getStringArray(R.array.tool_actions_101);
			index = elements.length - 1;
		} else if (permission == 100) {
			elements = getResources().getStringArray(R.array.tool_actions_100);
		} else {
			elements = getResources().getStringArray(
					R.array.tool_actions_below_100);
			title = getString(R.string.action_security_check_expired2) + " " + securityCheckExpired;
		}

		if (index != -1 && !TextUtils.isEmpty(securityCheckExpired)) {
			elements[index] = getString(R.string.action_security_check_expired)
					+ " " + securityCheckExpired + ")";
		} else if (!TextUtils.isEmpty(securityCheckExpired)) {
			title = getString(R.string.action_security_check_expired2) + " " + securityCheckExpired;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setItems(elements,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (permission == 111) {
							on111Action(which);
						} else if (permission == 110) {
							on110Action(which);
						} else if (permission == 101) {
							on101Action(which);
						} else if (permission == 100) {
							on100Action(which);
						} else {
							onBelow100Action(which);
						}
					}

				});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	private void onBelow100Action(int which) {
		switch (which) {
		case 0: // Borrow tool.
			mListener.onDialogCreateBorrowToolClick(ToolOptionsDialogFragment.this);
			break;
		}
	}
	
	
	private void on100Action(int which) {
		switch (which) {
		case 0: // Borrow tool.
			mListener.onDialogCreateBorrowToolClick(ToolOptionsDialogFragment.this);
			break;
		}
	}
	
	private void on101Action(int which) {
		switch (which) {
		case 0: // Borrow tool.
			mListener.onDialogCreateBorrowToolClick(ToolOptionsDialogFragment.this);
			break;
		case 1: // Security check.
			mListener.onDialogSecurityCheckClick(ToolOptionsDialogFragment.this);
			break;
		}
	}

	private void on110Action(int which) {
		switch (which) {
		case 0: // Borrow tool.
			mListener.onDialogCreateBorrowToolClick(ToolOptionsDialogFragment.this);
			break;
		case 1: // Update
			mListener.onDialogUpdateToolClick(ToolOptionsDialogFragment.this);
			break;
		}
	}

	private void on111Action(int which) {
		switch (which) {
		case 0: // Borrow tool.
			mListener.onDialogCreateBorrowToolClick(ToolOptionsDialogFragment.this);
			break;
		case 1: // Update
			mListener.onDialogUpdateToolClick(ToolOptionsDialogFragment.this);
			break;
		case 2: // Security check.
			mListener.onDialogSecurityCheckClick(ToolOptionsDialogFragment.this);
			break;
		}
	}
}
