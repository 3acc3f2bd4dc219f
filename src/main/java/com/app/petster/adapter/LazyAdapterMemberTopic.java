/*
 * Turns a list of string maps, one map per forum topic, into rows of the lv_row_forum layout for a
 * list view. The constructor keeps a direct reference to the caller's list. getCount and getView
 * then read that same list, so changes the caller makes show up after notifyDataSetChanged.
 * getView inflates a new row on every call and does not reuse convertView.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.petster.R;
import com.app.petster.listviewParser.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMemberTopic extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> mAllData;
	/**
	 * Static, so all instances of this adapter share one inflater, and the most recently
	 * constructed adapter sets it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterMemberTopic(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		mAllData = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return mAllData.size();
	}

	/**
	 * Returns the position itself rather than the row map, so callers that need the data must
	 * index the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		View vi = inflater.inflate(R.layout.lv_row_forum, null);

		holder.id = (TextView) vi.findViewById(R.id.id); // id
		holder.title = (TextView) vi.findViewById(R.id.name); // title
		holder.date = (TextView) vi.findViewById(R.id.date_post); // date
		holder.comments = (TextView) vi.findViewById(R.id.ctg_name); // ctg
		holder.enable = (TextView) vi.findViewById(R.id.enable); // enable
		holder.enable_tv = (TextView) vi.findViewById(R.id.enable_tv); 
		// Both enable views are hidden on every row, even though the text and background of enable
		// are still set further down.
		holder.enable.setVisibility(View.GONE);
		holder.enable_tv.setVisibility(View.GONE);
		holder.des = (TextView) vi.findViewById(R.id.short_des); // des

		HashMap<String, String> row = mAllData.get(position);

		// Setting all values in listview

		holder.id.setText(row.get("ID"));
		holder.title.setText(row.get("Title"));
		// For example, a ViewCount of "12" shows as "Views: 12 | ".
		holder.date.setText("Views: "+row.get("ViewCount")+" | ");
		holder.comments.setText("Forum: "+row.get("ForumID"));
		holder.des.setText(row.get("DatePosted"));
		
		
		// Every row must contain EnabledID, because a missing key makes equals throw
		// NullPointerException. Only the exact string "1" gives "Yes" with the enable_yes
		// background, and any other value gives "No".
		if(row.get("EnabledID").equals("1")){
			holder.enable.setBackgroundResource(R.drawable.enable_yes);
			holder.enable.setText("Yes");
		}else{
			holder.enable.setBackgroundResource(R.drawable.enable_no);
			holder.enable.setText("No");
		}
		return vi;
	}

	/**
	 * Used only as a local bundle of views inside a single getView call, and never attached to the
	 * row as a tag.
	 */
	private static class ViewHolder {
		TextView id;
		TextView title;
		TextView date;
		TextView comments;
		TextView des;
		TextView enable;
		TextView enable_tv;

	}

}
