package com.app.petster.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists pet suppliers: the same rows as the NGO list (a supplier page has the NGO page's fields).
 */
public class LazyAdapterSuppliers extends LazyAdapterNgo {

	public LazyAdapterSuppliers(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}
}
