package com.app.petster.adapter;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists pet retailers: name, distance, rating, description and logo; the row id holds the ID.
 */
public class LazyAdapterRetailers extends LazyAdapterNgo {

	public LazyAdapterRetailers(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}

	@Override
	protected void describe(HashMap<String, String> row, TextView first, TextView second) {
		first.setText(row.get("Distance") + " km | ");
		second.setText("Rating " + row.get("TotalRate"));
	}
}
