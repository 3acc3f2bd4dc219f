/*
 * Lists saved addresses in the lv_row_my_address layout, one string map per address. getView
 * builds a multi-line address string with newAddress. It then sets the Public and Main flags
 * through newLabel, and fills the remaining text fields straight from the map. removeRow removes
 * an entry from the caller's list and refreshes the view.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.petster.R;
import com.app.petster.listviewParser.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMyAddress extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> mAllData;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterMyAddress(Activity a,
			ArrayList<HashMap<String, String>> d) {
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

	// remove row
	public void removeRow(int position) {
		// Changes the list passed to the constructor, not a copy. The position must be in range,
		// otherwise ArrayList throws.
		mAllData.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		View vi = inflater.inflate(R.layout.lv_row_my_address, null);

		holder.id = (TextView) vi.findViewById(R.id.id); // id
		holder.title = (TextView) vi.findViewById(R.id.title_lbl); // title

		holder.address = (TextView) vi.findViewById(R.id.address_lbl); // address
		holder.phone = (TextView) vi.findViewById(R.id.phone_lbl); // phone
		holder.fax = (TextView) vi.findViewById(R.id.fax_lbl); // fax
		holder.email = (TextView) vi.findViewById(R.id.email_lbl); // email
		holder.public_lbl = (TextView) vi.findViewById(R.id.public_lbl);
		holder.primary_lbl = (TextView) vi.findViewById(R.id.primary_lbl);

		HashMap<String, String> row = mAllData.get(position);

		// The joined address is kept in the holder and then set on the address view further down.
		holder.newAddress = newAddress(row.get("Street"), row.get("Street2"),
				row.get("Postcode"), row.get("City"), row.get("State"),
				row.get("Country"));

		// Public and Main must both be present, because newLabel calls equals on the value.
		newLabel(row.get("Public"), holder.public_lbl);
		newLabel(row.get("Main"), holder.primary_lbl);

		// Setting all values in listview
		holder.id.setText(row.get("ID"));
		holder.title.setText(row.get("Title"));
		holder.address.setText(holder.newAddress);
		holder.phone.setText(row.get("PhoneNo"));
		holder.fax.setText(row.get("FaxNo"));
		holder.email.setText(row.get("Email"));

		return vi;
	}

	/**
	 * Joins the parts in four lines: street, street2, then postcode, city and state separated by
	 * spaces, then country. For example, parts "A", "B", "P", "C", "S", "N" give "A\nB\nP C S\nN".
	 * A missing part shows as the text "null", following Java string concatenation.
	 */
	public String newAddress(String street, String street2, String postcode,
			String city, String state, String country) {
		return street + "\n" + street2 + "\n" + postcode + " " + city + " "
				+ state + "\n" + country;
	}

	/**
	 * Only the exact string "1" gives "Yes" on the enable_yes background. Anything else, including
	 * "0" or "true", gives "No" on enable_no.
	 */
	public void newLabel(String value, TextView tv) {
		if (value.equals("1")) {
			tv.setBackgroundResource(R.drawable.enable_yes);
			tv.setText("Yes");
		} else {
			tv.setBackgroundResource(R.drawable.enable_no);
			tv.setText("No");
		}
	}

	private static class ViewHolder {
		TextView id;
		TextView title;
		TextView address;
		TextView phone;
		TextView fax;
		TextView email;
		TextView public_lbl;
		TextView primary_lbl;
		/**
		 * Holds the formatted address text, not a view.
		 */
		String newAddress;

	}

}
