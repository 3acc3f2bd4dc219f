/*
 * Fills one lv_row_news row per feed map with the packed hidden id, the poster's name, date,
 * title, description, comment count and source link. The member thumbnail and the optional cover
 * both load through the adapter's ImageLoader. Tapping the comment count opens CommentActivity
 * with the item's ID, separately from the row's own click.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.R;
import com.app.petster.listviewParser.ImageLoader;
import com.app.petster.news.CommentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists news feed entries. The hidden row id holds "ID-TypeID-LinkID-PetLostStatus", which the
 * feed's click handler splits on "-".
 */
public class LazyAdapterNews extends LazyAdapterRows {

	public ImageLoader imageLoader;

	public LazyAdapterNews(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_news, null);

		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView date = (TextView) vi.findViewById(R.id.date_post);
		TextView title = (TextView) vi.findViewById(R.id.news_title);
		TextView des = (TextView) vi.findViewById(R.id.short_des);
		TextView comment = (TextView) vi.findViewById(R.id.comment_lbl);
		TextView link = (TextView) vi.findViewById(R.id.link_lbl);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);
		ImageView cover = (ImageView) vi.findViewById(R.id.cover_image);

		// row is final so the comment click listener can still read it after getView returns.
		final HashMap<String, String> row = mAllData.get(position);

		// For example, ID 12, TypeID 3, LinkID 45 and PetLostStatus 0 give "12-3-45-0". None of
		// the parts may contain "-", or splitting on "-" yields the wrong fields.
		id.setText(row.get("ID") + "-" + row.get("TypeID") + "-"
				+ row.get("LinkID") + "-" + row.get("PetLostStatus"));
		// MemberPageID "0" marks a member's own post, otherwise the page posted it
		if (row.get("MemberPageID").equals("0"))
			name.setText(row.get("MemberName"));
		else
			name.setText(row.get("MemberPageName"));
		date.setText(row.get("Date"));
		title.setText(row.get("Title"));
		des.setText(row.get("Description"));
		// Comment holds the count, so "4" shows as "4 Comments".
		comment.setText(row.get("Comment") + " Comments");
		// The comments line opens the item's comments, as a comment notification does
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, CommentActivity.class).putExtra("ID", row.get("ID")));
			}
		});
		// The post's link opens in the browser; the link view isn't focusable, so a tap on the rest
		// of the row still opens the item
		link.setText(row.get("Source"));
		link.setFocusable(false);
		// link.length() is the length of the text just set, so a post with an empty Source hides
		// the link view.
		if (link.length() == 0)
			link.setVisibility(View.GONE);

		// The member image always loads, while the cover depends on CoverImage; every row needs a
		// CoverImage value, which is empty when there is no picture.
		imageLoader.DisplayImage(row.get("MemberImage"), thumb);
		// A post without a picture shows no cover
		if (row.get("CoverImage").length() > 0)
			imageLoader.DisplayImage(row.get("CoverImage"), cover);
		else
			cover.setVisibility(View.GONE);

		return vi;
	}

}
