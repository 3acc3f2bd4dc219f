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
 * Lists NGOs: name, address, contact number, description and logo; the row id holds the ID.
 */
public class LazyAdapterNgo extends LazyAdapterRows {

	public ImageLoader imageLoader;

	public LazyAdapterNgo(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_pets, null);

		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView first = (TextView) vi.findViewById(R.id.date_post);
		TextView second = (TextView) vi.findViewById(R.id.ctg_name);
		TextView des = (TextView) vi.findViewById(R.id.short_des);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> row = mAllData.get(position);

		id.setText(row.get("ID"));
		name.setText(row.get("Name"));
		describe(row, first, second);
		des.setText(row.get("Description"));
		imageLoader.DisplayImage(row.get("LogoURL"), thumb);

		return vi;
	}

	/** The row's two detail lines: address and contact number. */
	protected void describe(HashMap<String, String> row, TextView first, TextView second) {
		first.setText(row.get("Address") + " | ");
		second.setText(row.get("ContactNo"));
	}
}
