/*
 * A subclass calls startPaging with the JSON keys to copy and a message for pages that fail. That
 * call signs one timestamp/hash pair, shows the progress dialog and starts page 1. Each PageTask
 * takes its URL from pageUrl() when it is built, fetches and parses on a background thread, and
 * then on the main thread appends rows to listRows. It also installs a new adapter or notifies the
 * existing one, re-arms the refresh and load-more listeners and advances countPage. isRunning,
 * cleared in onDestroy, stops a task that finishes after the screen is gone from touching its
 * views.
 */
package com.app.petster.loadmoreListview;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.helper.AlertDialogManager;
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
 * A ListActivity whose PullAndLoadListView shows a list one page at a time. Each page's URL
 * answers {"Count", "Content": [...]}; the given keys of every Content item become a row of
 * listRows. Page 1 puts a new adapter on the list, later pages are added to it; pulling the
 * header reloads page 1 and the footer loads the next page until Count rows are shown. A row
 * tap reaches onListItemClick, whose positions run one ahead of listRows (the list header).
 */
@SuppressLint("NewApi")
public abstract class PagedListActivity extends ListActivity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * timeStamp and hash_key are computed once in startPaging and reused for every page, and
	 * maxPage holds the latest Count string.
	 */
	protected String DOM_NAME, timeStamp, hash_key, maxPage;
	protected ProgressDialog Dialog;
	protected BaseAdapter adapter;
	protected ArrayList<HashMap<String, String>> listRows = new ArrayList<HashMap<String, String>>();
	/**
	 * The number of the next page to fetch. pageUrl reads it, reload and refresh reset it to 1,
	 * and it rises by one after each successful page.
	 */
	protected int countPage = 1;
	protected boolean isRunning = true;
	protected AlertDialogManager alert = new AlertDialogManager();
	private String[] keys;
	private String noRows;
	private int toastLength;

	/** The URL of page countPage, with the auth triple. */
	protected abstract String pageUrl();

	/** The adapter over listRows that page 1 puts on the list. */
	protected abstract BaseAdapter newAdapter();

	/**
	 * Reads the domain and the auth triple, shows the progress dialog and loads page 1; a page
	 * that can't be had toasts noRows for toastLength.
	 */
	protected void startPaging(String[] keys, String noRows, int toastLength) {
		this.keys = keys;
		this.noRows = noRows;
		this.toastLength = toastLength;
		DOM_NAME = new DomainName().getDomainName();

		HmacSHA1 getHmacSHA1 = new HmacSHA1();
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// If signing throws, hash_key stays null and page 1 still loads.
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
		// The dialog must exist before loadFirstPage, which dismisses it when offline.
		loadFirstPage();
	}

	/** Loads page 1 again, or tells that there is no connection. */
	protected void loadFirstPage() {
		// Every path dismisses the dialog: here when offline, and otherwise in
		// PageTask.onPostExecute.
		if (NetworkUtil.getConnectionStatus(this)) {
			reload();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(this, "Failed..", "No Internet Connection.!", false);
		}
	}

	/** Empties the list and loads page 1. */
	protected void reload() {
		listRows.clear();
		if (adapter != null) {
			// Notifying at once clears the rows on screen before the reload returns.
			adapter.notifyDataSetChanged();
		}
		countPage = 1;
		// Only page 1 is loaded here; later pages come through the load-more listener that each
		// successful page sets.
		new PageTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	/** The URL captures countPage when the task is built. */
	private class PageTask extends AsyncTask<String, Void, Void> {
		/**
		 * Field initialisers run when the task is constructed, so the URL reflects countPage at
		 * that moment, which is already incremented by the time the load-more listener builds a
		 * task.
		 */
		private String url = pageUrl();
		private int statuCode;
		// the page's rows, put in listRows (the adapter's list) on the UI thread
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(String... params) {
			String[] jsonStr = new ServiceHandler().makeServiceCallArray(url, ServiceHandler.GET, null);
			// jsonStr[1] is the status as text and jsonStr[0] is the body.
			statuCode = Integer.parseInt(jsonStr[1]);
			if (statuCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					JSONArray content = jsonObj.getJSONArray("Content");
					maxPage = jsonObj.getString("Count");
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);
						HashMap<String, String> contact = new HashMap<String, String>();
						for (String key : keys) {
							// Each key must be present in every item. A missing one throws
							// JSONException, and the items parsed before it are still shown
							// because statuCode stays 200.
							contact.put(key, c.getString(key));
						}
						rows.add(contact);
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
			// A task that ends after onDestroy neither touches the list nor shows a toast.
			if (statuCode == 200 && isRunning) {
				listRows.addAll(rows);
				final PullAndLoadListView list = (PullAndLoadListView) getListView();
				// countPage is still the number of the page just loaded, because it is incremented
				// only at the end of this method.
				if (countPage == 1) {
					// Page 1 always gets a new adapter, which newAdapter builds over listRows.
					adapter = newAdapter();
					list.setAdapter(adapter);
					list.onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					list.onLoadMoreComplete();
				}

				// The listener is set again after every page. It clears the rows and fetches page
				// 1 directly, without the connection check that loadFirstPage makes.
				list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						countPage = 1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new PageTask().execute();
					}
				});
				// adapter.getCount() counts adapter rows, not the list's header or footer. For
				// example, Count "45" with pages of 20 keeps load-more after 20 and 40 rows and
				// removes it at 45. A Count that is not an integer makes parseInt throw here.
				if (maxPage == null || adapter.getCount() >= Integer.parseInt(maxPage)) {
					list.setOnLoadMoreListener(null);
				} else {
					list.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						public void onLoadMore() {
							new PageTask().execute();
						}
					});
				}
				// Advanced only on success, so the next PageTask built asks pageUrl for the
				// following page.
				countPage++;
			} else if (isRunning) {
				// Any page that is not 200 shows noRows for toastLength.
				Toast.makeText(getApplicationContext(), noRows, toastLength).show();
			}
		}
	}
}
