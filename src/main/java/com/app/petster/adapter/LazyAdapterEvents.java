/*
 * Turns each event map into an lv_row_pets row. getView fills in ID, Title, the date range, Venue
 * and Description, and passes ImageURL to an ImageLoader. The constructor creates that loader from
 * the application context. The data list and the inflater come from LazyAdapterRows.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.R;
import com.app.petster.listviewParser.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists events: title, dates, venue, description and image; the row id holds the event ID.
 */
public class LazyAdapterEvents extends LazyAdapterRows {

	/**
	 * There is one loader per adapter, shared by all of its rows.
	 */
	public ImageLoader imageLoader;

	public LazyAdapterEvents(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_pets, null);

		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView title = (TextView) vi.findViewById(R.id.name);
		TextView date = (TextView) vi.findViewById(R.id.date_post);
		TextView venue = (TextView) vi.findViewById(R.id.ctg_name);
		TextView des = (TextView) vi.findViewById(R.id.short_des);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> row = mAllData.get(position);

		id.setText(row.get("ID"));
		title.setText(row.get("Title"));
		// For StartingDate S and EndingDate E the text is "S - E | ", and a missing value appears
		// as "null".
		date.setText(row.get("StartingDate") + " - " + row.get("EndingDate") + " | ");
		venue.setText(row.get("Venue"));
		des.setText(row.get("Description"));
		imageLoader.DisplayImage(row.get("ImageURL"), thumb);

		return vi;
	}

}
