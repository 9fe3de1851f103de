/*
 * Shows an array of Group objects in a spinner, rendering each position as a newly inflated row
 * whose text view holds the group's name, for both the closed and the drop-down view.
 */
package com.syvinor.q_tool.lib.business;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.data.Group;

public class GroupSpinnerAdapter extends ArrayAdapter<Group> {

	/**
	 * The adapter keeps its own reference to the array, and count and item lookup read it
	 * directly.
	 */
	private Group[] values;
	private Activity mActivity;

	public GroupSpinnerAdapter(Activity activity, int id, Group[] values) {
		super(activity, id, values);
		this.values = values;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Group getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay valid only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		View v;
		inflater = mActivity.getLayoutInflater();
		// convertView is ignored, so each call inflates a fresh row.
		v = inflater.inflate(R.layout.list_group_spinner_row, null);

		TextView tvGroupName = (TextView) v
				.findViewById(R.id.tv_spinner_list_group_name);

		// Guarded so a layout lacking that id yields an empty row instead of a crash.
		if (tvGroupName != null) {
			tvGroupName.setText(getItem(position).name);
		}

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		View v;
		inflater = mActivity.getLayoutInflater();
		v = inflater.inflate(R.layout.list_group_spinner_row, null);

		TextView tvGroupName = (TextView) v
				.findViewById(R.id.tv_spinner_list_group_name);

		if (tvGroupName != null) {
			tvGroupName.setText(getItem(position).name);
		}

		return v;

	}

}
