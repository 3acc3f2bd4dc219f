/*
 * Fills one lv_row_pets row per page map, using that layout's date_post view for TypeID. LogoURL
 * is loaded through Picasso with a placeholder while loading and a failure image on error. The
 * data list and the inflater come from LazyAdapterRows.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists a member's pages from maps keyed ID, Name, TypeID, Description and LogoURL.
 */
public class LazyAdapterMemberPage extends LazyAdapterRows {

	public LazyAdapterMemberPage(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_pets, null);

		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView type = (TextView) vi.findViewById(R.id.date_post);
		TextView des = (TextView) vi.findViewById(R.id.short_des);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> row = mAllData.get(position);

		id.setText(row.get("ID"));
		name.setText(row.get("Name"));
		// TypeID is shown as raw text in the view that the events list uses for dates.
		type.setText(row.get("TypeID"));
		des.setText(row.get("Description"));
		Picasso.with(activity)
				.load(row.get("LogoURL"))
				.placeholder(R.drawable.thumb_placeholder)
				.error(R.drawable.thumb_img_failed)
				.into(thumb);

		return vi;
	}

}
