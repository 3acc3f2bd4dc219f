package com.app.petster.classifieds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterManageMarket;
import com.app.petster.loadmoreListview.PagedListActivity;

/**
 * Marketplace listings of one page ("action" = "pageindex", "pageID"), paged.
 */
@SuppressLint("NewApi")
public class ManageMarketActivity extends PagedListActivity {

	// JSON Node names, also the keys LazyAdapterManageMarket reads
	public static final String[] TAGS = {"ID", "Title", "Date", "CategoryName",
			"Description", "Price", "CoverImage", "RepostStatus"};

	String action, pageID, memberID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.red);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Manage Marketplace</font><b>"));

		Intent in = getIntent();
		action = in.getStringExtra("action");
		pageID = in.getStringExtra("pageID");
		memberID = new SessionManager(getApplicationContext()).getUserDetails().get("id");

		startPaging(TAGS, "No listings found!", Toast.LENGTH_LONG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// e.g. marketplace/pageindex/5?page=1&MemberID=..
	@Override
	protected String pageUrl() {
		return DOM_NAME + "marketplace/" + action + "/" + pageID + "?page=" + countPage
				+ "&MemberID=" + memberID + "&PublicKey=" + PUBLIC_KEY
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new LazyAdapterManageMarket(this, listRows);
	}
}
