/*
 * Lists pages in the lv_row_mypage layout, one string map per page. getView builds each row:
 * SetTitle turns the paid value into a label, and SetDeleteStatus formats the deletion notice and
 * may hide its view. GetMaxLine sets the description and, once layout is done, shows a Read More
 * toggle when the text needs more lines than the view allows. removeRow changes the caller's list
 * and refreshes.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMyPage extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> mAllData;
	private static LayoutInflater inflater = null;

	public LazyAdapterMyPage(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		mAllData = d;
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

	// remove row
	public void removeRow(int position) {
		// Removes from the list given to the constructor. The position must be within 0 to size-1.
		mAllData.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		View vi = inflater.inflate(R.layout.lv_row_mypage, null);

		holder.id = (TextView) vi.findViewById(R.id.id); // id
		holder.name_lbl = (TextView) vi.findViewById(R.id.name); // name
		holder.sub_name = (TextView) vi.findViewById(R.id.sub_name); // sub_name

		holder.paid = (TextView) vi.findViewById(R.id.paid); // paid
		holder.msg = (TextView) vi.findViewById(R.id.msg); // msg

		holder.delete_lbl = (TextView) vi.findViewById(R.id.delete); // delete
		holder.thumb_img = (ImageView) vi.findViewById(R.id.list_image); // thumb
		holder.shor_des = (TextView) vi.findViewById(R.id.short_des);
		holder.readMore = (TextView) vi.findViewById(R.id.readMore_btn);

		HashMap<String, String> row = mAllData.get(position);

		// MemberNamePayPage must be present, because SetTitle calls equals on it.
		holder.newSubName = SetTitle(row.get("MemberNamePayPage"));
		// SetDeleteStatus can hide delete_lbl as a side effect, besides returning the text set on
		// the next line.
		holder.deleteStatus = SetDeleteStatus(row, holder.delete_lbl);
		holder.delete_lbl.setText(holder.deleteStatus);

		// Setting all values in listview
		holder.id.setText(row.get("ID"));
		holder.name_lbl.setText(row.get("Name"));
		// For example, TypeID "Gold" and Credit "5" give "( Gold | Credit: 5 )".
		holder.sub_name.setText("( " + row.get("TypeID") + " | "
				+ "Credit: " + row.get("Credit") + " )");
		holder.paid.setText(holder.newSubName);
		holder.msg.setText(row.get("UnreadMessage"));
		Picasso.with(activity)
				.load(row.get("LogoURL"))
				.placeholder(R.drawable.thumb_placeholder)
				.error(R.drawable.thumb_img_failed)
				.into(holder.thumb_img);

		// Passing false creates a one-element Boolean array. The Read More listener uses it as a
		// mutable expanded flag that starts collapsed.
		GetMaxLine(holder.shor_des, holder.readMore,
				row.get("Description"), false);

		// Toast when the unread message count is tapped
		holder.msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAllData.get(position).get("Description")
						.equals("0"))
					Toast.makeText(activity.getApplicationContext(),
							"No messages yet!", Toast.LENGTH_LONG).show();
			}
		});

		return vi;
	}

	// newSubName
	public String SetTitle(String paid) {
		// "0" gives "Page Free Account ". Any other value, for example "Sam", gives "Page Paid
		// Account by Sam".
		String newPaidStatus = "";

		if (paid.equals("0"))
			newPaidStatus = "Page Free Account ";
		else
			newPaidStatus = "Page Paid Account by " + paid;

		return newPaidStatus;
	}

	public Spanned SetDeleteStatus(HashMap<String, String> row, TextView tv) {
		Spanned newDeleteStatus = null;
		// DeleteStatus must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException on null or non-numeric text.
		String del = row.get("DeleteStatus");
		String del_date = row.get("DeleteDate");

		switch (Integer.parseInt(del)) {
		case 0:
			tv.setVisibility(View.GONE);
		case 1:
			// The notice is HTML with the deletion label in one colour and the DeleteDate value
			// after it in another.
			newDeleteStatus = Html
					.fromHtml("<font color=\"#EB2A37\"> ( Page already deleted )</font><font color=\"#343434\"> - "
							+ del_date + "</font>");
			break;
		default:
			// Any status other than 0 or 1, for example 2, hides the view and returns empty styled
			// text.
			tv.setVisibility(View.GONE);
			newDeleteStatus = Html.fromHtml("");
			break;
		}

		return newDeleteStatus;
	}

	// get Max line
	public void GetMaxLine(final TextView tv, final TextView readMore,
			final String des, final Boolean... expanded) {
		// Sets the text first so that the deferred check below measures the laid-out description.
		tv.setText(Html.fromHtml(des));

		// post runs the check after the view has been laid out. Before that, getLineCount has no
		// laid-out text to count.
		tv.post(new Runnable() {
			@Override
			public void run() {
				int lineCnt = tv.getLineCount();
				int maxLine = tv.getMaxLines();

				// For example, with 8 lines of text and a limit of 5 lines, Read More becomes
				// visible. When the text fits, the toggle keeps whatever visibility the layout
				// gives it.
				if (lineCnt > maxLine) {
					readMore.setVisibility(View.VISIBLE);

					readMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// expanded[0] is shared between clicks, so each click switches between
							// showing every line and returning to 5 lines.
							if (!expanded[0]) {
								tv.setMaxLines(Integer.MAX_VALUE);
								tv.setText(Html.fromHtml(des));
								expanded[0] = true;
								readMore.setText("Collapse");
							} else {
								// The collapsed limit is fixed at 5 here, whatever limit the
								// layout first set.
								tv.setMaxLines(5);
								tv.setText(Html.fromHtml(des));
								expanded[0] = false;
								readMore.setText("Read More");
							}
						}
					});
				}
			}
		});
	}

	private static class ViewHolder {
		TextView id;
		TextView name_lbl;
		TextView sub_name;
		TextView paid;
		TextView msg;
		TextView delete_lbl;
		ImageView thumb_img;
		TextView shor_des;
		TextView readMore;
		Spanned deleteStatus;
		String newSubName;

	}

}
