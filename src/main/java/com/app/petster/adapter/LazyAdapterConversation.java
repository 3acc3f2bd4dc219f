/*
 * Draws each message map as a chat bubble. getView fills in the sender, text and date, then
 * compares UnformattedMemberID with the memberID given to the constructor. That comparison decides
 * the bubble's side and colour, and which of the two image slots shows the MemberIDCover picture
 * while the other is hidden. The data list and the inflater come from LazyAdapterRows.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.petster.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the messages of one conversation. "MemberID"/"UnformattedMemberID" is the sender of a
 * message; the sender's own messages (UnformattedMemberID equal to memberID) sit on the right
 * in green with the cover on the right, the other member's on the left in white.
 */
public class LazyAdapterConversation extends LazyAdapterRows {

	/**
	 * This is the ID of the member viewing the conversation; rows whose UnformattedMemberID equals
	 * it are drawn as that member's own messages.
	 */
	private String memberID;

	public LazyAdapterConversation(Activity a,
			ArrayList<HashMap<String, String>> d, String ID) {
		super(a, d);
		memberID = ID;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.lv_row_conversation, null);

		LinearLayout bubble = (LinearLayout) vi.findViewById(R.id.bubble);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView msg = (TextView) vi.findViewById(R.id.short_des);
		TextView date = (TextView) vi.findViewById(R.id.date_post);
		ImageView otherImg = (ImageView) vi.findViewById(R.id.list_image);
		ImageView ownImg = (ImageView) vi.findViewById(R.id.own_image);

		HashMap<String, String> row = mAllData.get(position);

		name.setText(row.get("MemberID"));
		msg.setText(row.get("Message"));
		date.setText(row.get("Date"));

		// Own message: right side, green bubble, cover on the right
		ImageView thumb;
		// equals is called on the row's value, so every row needs an UnformattedMemberID; a null
		// memberID places every message on the left.
		if (row.get("UnformattedMemberID").equals(memberID)) {
			bubble.setGravity(Gravity.RIGHT);
			bubble.setBackgroundColor(Color.parseColor("#DCF8C6"));
			// INVISIBLE, unlike GONE, keeps the hidden image slot's space in the layout.
			otherImg.setVisibility(View.INVISIBLE);
			thumb = ownImg;
		} else {
			bubble.setGravity(Gravity.LEFT);
			bubble.setBackgroundColor(Color.parseColor("#FFFFFF"));
			ownImg.setVisibility(View.INVISIBLE);
			thumb = otherImg;
		}
		Picasso.with(activity).load(row.get("MemberIDCover"))
				.placeholder(R.drawable.thumb_placeholder)
				.error(R.drawable.thumb_img_failed)
				.into(thumb);

		return vi;
	}

}
