/*
 * Shows a friends list in the lv_row_myfriend layout, one string map per friend, with ID,
 * username, gender and a profile thumbnail. The constructor keeps the caller's list. getView reads
 * it by position, and removeRow removes from it and refreshes. The thumbnail is loaded through
 * Picasso.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.R;
import com.app.petster.listviewParser.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMyFriend extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> mAllData;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterMyFriend(Activity a,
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

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// remove row
	public void removeRow(int position) {
		// Removes from the caller's list, because the constructor does not copy it, and then
		// triggers a redraw. The position must be in range.
		mAllData.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// A new row is inflated on every call, and convertView is not reused.
		View vi = inflater.inflate(R.layout.lv_row_myfriend, null);

		holder.id = (TextView) vi.findViewById(R.id.id); // id
		holder.title = (TextView) vi.findViewById(R.id.name); // name
		holder.gender = (TextView) vi.findViewById(R.id.gender_lbl); // gender
		holder.thumb = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> row = mAllData.get(position);

		// Setting all values in listview
		holder.id.setText(row.get("ID"));
		holder.title.setText(row.get("Username"));
		// GenderID is shown exactly as it is stored in the map.
		holder.gender.setText(row.get("GenderID"));

		// Shows thumb_placeholder while ProfileImageURL loads and thumb_img_failed if the load
		// fails.
		Picasso.with(activity)
		.load(row.get("ProfileImageURL"))
		.placeholder(R.drawable.thumb_placeholder)
		.error(R.drawable.thumb_img_failed)
		.into(holder.thumb);

		return vi;
	}

	private static class ViewHolder {
		TextView id;
		TextView title;
		TextView gender;
		ImageView thumb;

	}

}
