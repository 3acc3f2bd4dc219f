package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;

/**
 * A supplier page: same fields and memberpage/view reply as an NGO page, with its own title.
 */
public class ViewDetailSupplier extends ViewDetailNgo {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Supplier Profile</font><b>"));
	}
}
