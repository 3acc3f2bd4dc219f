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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists pet retailers: name, distance, rating, description and logo; the row id holds the ID.
 */
public class LazyAdapterRetailers extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> mAllData;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterRetailers(Activity a, ArrayList<HashMap<String, String>> d) {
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

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_pets, null);

		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView distance = (TextView) vi.findViewById(R.id.date_post);
		TextView rate = (TextView) vi.findViewById(R.id.ctg_name);
		TextView des = (TextView) vi.findViewById(R.id.short_des);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> song = mAllData.get(position);

		id.setText(song.get("ID"));
		name.setText(song.get("Name"));
		distance.setText(song.get("Distance") + " km | ");
		rate.setText("Rating " + song.get("TotalRate"));
		des.setText(song.get("Description"));
		imageLoader.DisplayImage(song.get("LogoURL"), thumb);

		return vi;
	}

}
