/*
 * Builds one row per admin map. Each getView call inflates a fresh lv_row_myfriend row and fills
 * in the ID, name and GenderID text. It then loads ProfileImageURL with Picasso, with a
 * placeholder while loading and a failure image on error. The data list and the inflater come from
 * LazyAdapterRows.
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
 * Lists the admins of a page from maps keyed MemberID, MemberName, GenderID and
 * ProfileImageURL.
 */
public class LazyAdapterAdminPage extends LazyAdapterRows {

	public LazyAdapterAdminPage(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no view state carries over
		// between positions.
		View vi = inflater.inflate(R.layout.lv_row_myfriend, null);

		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView gender = (TextView) vi.findViewById(R.id.gender_lbl);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> row = mAllData.get(position);

		id.setText(row.get("MemberID"));
		name.setText(row.get("MemberName"));
		// GenderID is shown exactly as it arrives, with no mapping to a label.
		gender.setText(row.get("GenderID"));
		Picasso.with(activity)
				.load(row.get("ProfileImageURL"))
				.placeholder(R.drawable.thumb_placeholder)
				.error(R.drawable.thumb_img_failed)
				.into(thumb);

		return vi;
	}

}
