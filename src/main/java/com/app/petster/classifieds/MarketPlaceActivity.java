package com.app.petster.classifieds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterMarket;
import com.app.petster.loadmoreListview.PagedListActivity;

/**
 * Marketplace listings, paged. Started with "view" = "news" and "LinkID" it shows only that listing.
 */
@SuppressLint("NewApi")
public class MarketPlaceActivity extends PagedListActivity {

	// JSON Node names, also the keys LazyAdapterMarket reads
	public static final String[] TAGS = {"CategoryID", "Title", "Date", "MemberID",
			"MemberPageName", "Username", "Description", "Price", "CoverImage"};

	String linkID, view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6ebfc3")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Marketplace</font><b>"));

		Intent in = getIntent();
		linkID = in.getStringExtra("LinkID");
		view = in.getStringExtra("view");

		startPaging(TAGS, "No listings found!", Toast.LENGTH_LONG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// From the news feed only the one listing is asked for (Count 1); otherwise the page of all
	// listings.
	@Override
	protected String pageUrl() {
		String url;
		if ("news".equals(view)) {
			url = DOM_NAME + "marketplace/view/" + linkID + "?PublicKey=" + PUBLIC_KEY;
		} else {
			url = DOM_NAME + "marketplace?page=" + countPage + "&PublicKey=" + PUBLIC_KEY;
		}
		return url + "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new LazyAdapterMarket(this, listRows);
	}
}
