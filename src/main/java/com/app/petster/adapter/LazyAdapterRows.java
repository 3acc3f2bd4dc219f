package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the row adapters share: the activity, its rows (maps) and an inflater for each row's view.
 * An item and its id are the row's position.
 */
public abstract class LazyAdapterRows extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<HashMap<String, String>> mAllData;
	protected LayoutInflater inflater;

	public LazyAdapterRows(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		mAllData = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mAllData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
}
