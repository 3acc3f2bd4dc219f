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
 * Lists memorial wishes from maps keyed "MemberName", "Message", "DatePosted" and
 * "ProfileImageURL".
 */
public class LazyAdapterWishesActivity extends LazyAdapterRows {

	public ImageLoader imageLoader;

	public LazyAdapterWishesActivity(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_wish_useractivity, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView date_post = (TextView) vi.findViewById(R.id.date_post);
		TextView msg = (TextView) vi.findViewById(R.id.short_des);
		ImageView img = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> row = mAllData.get(position);

		name.setText(row.get("MemberName"));
		date_post.setText(row.get("DatePosted"));
		msg.setText(row.get("Message"));
		imageLoader.DisplayImage(row.get("ProfileImageURL"), img);

		return vi;
	}

}
