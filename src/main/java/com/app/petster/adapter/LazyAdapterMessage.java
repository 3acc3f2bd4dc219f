/*
 * Shows a list of conversations, one string map per row, in the lv_row_message layout. Each row
 * shows the member on the other side from the session member. The constructor keeps the caller's
 * list and the session member ID. getView compares each row against that ID to choose which
 * member's name, ID and cover image to show. removeSelection changes the same list and tells the
 * list view to refresh.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMessage extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> mAllData;
	private static LayoutInflater inflater = null;
	/**
	 * Compared with UnformattedMemberID to decide which side of a conversation is the current
	 * user.
	 */
	private String sessionID;

	public LazyAdapterMessage(Activity a,
			ArrayList<HashMap<String, String>> d, String ID) {
		activity = a;
		mAllData = d;
		sessionID = ID;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

	// Remove row at position
	public void removeSelection(int position) {
		// Removes from the caller's own list, because the constructor stores it without copying,
		// and then asks the view to redraw. The position must be within 0 to size-1, otherwise
		// ArrayList throws IndexOutOfBoundsException.
		mAllData.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		View vi = inflater.inflate(R.layout.lv_row_message, null);

		holder.id = (TextView) vi.findViewById(R.id.id); // id
		holder.title = (TextView) vi.findViewById(R.id.name); // title
		holder.date = (TextView) vi.findViewById(R.id.date_post); // date
		holder.img_url = (TextView) vi.findViewById(R.id.content); // content
		holder.thumb_img = (ImageView) vi.findViewById(R.id.list_image);
		holder.short_des = (TextView) vi.findViewById(R.id.short_des); // des

		// UnformattedMemberID must be present, because equals is called on it. If it matches
		// sessionID, say both are "7", then the row shows MemberID2 and its cover; otherwise it
		// shows MemberID and its cover.
		HashMap<String, String> row = mAllData.get(position);

		// Show the other member of the conversation
		if (row.get("UnformattedMemberID").equals(sessionID)) {
			holder.title.setText(row.get("MemberID2"));
			holder.id.setText(row.get("UnformattedMemberID2"));
			// Picasso shows thumb_placeholder while the cover loads and thumb_img_failed if
			// loading fails.
			Picasso.with(activity).load(row.get("MemberID2Cover"))
					.placeholder(R.drawable.thumb_placeholder)
					.error(R.drawable.thumb_img_failed)
					.into(holder.thumb_img);
		} else {
			holder.title.setText(row.get("MemberID"));
			holder.id.setText(row.get("UnformattedMemberID"));
			Picasso.with(activity).load(row.get("MemberIDCover"))
					.placeholder(R.drawable.thumb_placeholder)
					.error(R.drawable.thumb_img_failed)
					.into(holder.thumb_img);
		}
		holder.date.setText(row.get("DatePosted"));
		holder.short_des.setText(row.get("Message"));
		// The content view gets the MemberIDCover URL in both branches, whichever member is shown
		// as the title.
		holder.img_url.setText(row.get("MemberIDCover"));

		return vi;
	}

	private static class ViewHolder {
		TextView id;
		TextView title;
		TextView date;
		TextView img_url;
		TextView short_des;
		ImageView thumb_img;

	}

}
