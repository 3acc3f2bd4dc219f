package com.app.petster.classifieds;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterMarket;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marketplace listings, paged. Started with "view" = "news" and "LinkID" it shows only that listing.
 */
@SuppressLint("NewApi")
public class MarketPlaceActivity extends ListActivity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	// JSON Node names, also the keys LazyAdapterMarket reads
	public static final String[] TAGS = {"CategoryID", "Title", "Date", "MemberID",
			"MemberPageName", "Username", "Description", "Price", "CoverImage"};

	AlertDialogManager alert = new AlertDialogManager();
	private ProgressDialog Dialog;
	ArrayList<HashMap<String, String>> songsList;
	LazyAdapterMarket adapter;
	HmacSHA1 getHmacSHA1;
	String DOM_NAME, timeStamp, hash_key, linkID, view, maxPage;
	int countPage = 1;
	boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6ebfc3")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Marketplace</font><b>"));

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		Intent in = getIntent();
		linkID = in.getStringExtra("LinkID");
		view = in.getStringExtra("view");
		songsList = new ArrayList<HashMap<String, String>>();

		getHmacSHA1 = new HmacSHA1();
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		if (NetworkUtil.getConnectionStatus(this)) {
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(MarketPlaceActivity.this, "Failed..", "No Internet Connection.!", false);
		}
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

	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String[] jsonStr;
		private int statuCode;

		@Override
		protected Void doInBackground(String... urls) {
			// From the news feed only the one listing is asked for; otherwise the page of all listings.
			String url;
			if ("news".equals(view)) {
				url = DOM_NAME + "marketplace/view/" + linkID + "?PublicKey=" + PUBLIC_KEY;
			} else {
				url = DOM_NAME + "marketplace?page=" + countPage + "&PublicKey=" + PUBLIC_KEY;
			}
			url += "&Timestamp=" + timeStamp + "&Hash=" + hash_key;

			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCallArray(url, 1, null);
			statuCode = Integer.parseInt(jsonStr[1]);

			if (statuCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					JSONArray contacts = jsonObj.getJSONArray("Content");
					maxPage = jsonObj.getString("Count");
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);
						HashMap<String, String> contact = new HashMap<String, String>();
						for (String tag : TAGS) {
							contact.put(tag, c.getString(tag));
						}
						songsList.add(contact);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			if (statuCode == 200 && isRunning) {
				if (countPage == 1) {
					adapter = new LazyAdapterMarket(MarketPlaceActivity.this, songsList);
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

				((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						countPage = 1;
						songsList.clear();
						new GetDataTask().execute();
					}
				});

				// Count is the total number of listings (1 for a single listing)
				if (maxPage == null || adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
				} else {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							new GetDataTask().execute();
						}
					});
				}
				countPage++;
			} else if (isRunning) {
				Toast.makeText(getApplicationContext(), "No listings found!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
}
