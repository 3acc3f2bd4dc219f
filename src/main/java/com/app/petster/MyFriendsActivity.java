/*
 * Loads the signed-in member's friends from a web service one page at a time and shows them in a
 * list that supports pull-to-refresh and load-more. onCreate reads the member id from the session
 * and computes a timestamp and hash once. It then starts a GetDataTask if the device is online, or
 * dismisses the progress dialog and shows an alert. Each task fetches and parses one page in the
 * background. Back on the UI thread, it appends the rows to listRows, creates the adapter on page
 * one, sets the refresh, load-more and click listeners, and advances countPage. isRunning is
 * cleared in onDestroy and set again in onResume; a task that finishes while it is false changes
 * no list state.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.adapter.LazyAdapterMyFriend;
import com.app.petster.findnlocate.ViewDetailOwner;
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

@SuppressLint("NewApi")
public class MyFriendsActivity extends ListActivity {

	/**
	 * Shown in onCreate before any request. It is dismissed by the offline branch, by
	 * onPostExecute, or by onDestroy.
	 */
	private ProgressDialog Dialog;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	EditText searchBox;
	/**
	 * Comes from the session's "id" entry and becomes part of the request path.
	 */
	String str_memberID;
	ListView list;
	LazyAdapterMyFriend adapter;
	Animation anim;
	/**
	 * The list the adapter reads. In this class it is changed only by onPostExecute, the refresh
	 * listener and ManageAdapter.
	 */
	ArrayList<HashMap<String, String>> listRows;
	ArrayList<HashMap<String, String>> searchResults;
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_GENDER = "GenderID";
	public static final String TAG_USERNAME = "Username";
	public static final String TAG_IMG_URL = "ProfileImageURL";
	String Error = null;
	String DOM_NAME;
	JSONArray content = null;
	boolean isAdapterSet, isConnected;
	/**
	 * The 1-based number of the next page to request. After page 1 loads it becomes 2, so the next
	 * load-more sends page=2.
	 */
	int countPage = 1;
	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;
	HmacSHA1 getHmacSHA1;
	String timeStamp;
	String hash_key;
	/**
	 * Holds the response's "Count" string. onPostExecute compares it with the adapter's row count
	 * to decide whether load-more stays enabled.
	 */
	String maxPage;
	boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.purple_profile);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">My Friends</font><b>"));

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		listRows = new ArrayList<HashMap<String, String>>();
		Dialog = new ProgressDialog(MyFriendsActivity.this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();

		session = new SessionManager(getApplicationContext());

		HashMap<String, String> user_id = session.getUserDetails();
		str_memberID = user_id.get("id");

		getHmacSHA1 = new HmacSHA1();
		try {
			// Computed once per activity creation, so every page request and refresh sends this
			// same timestamp and hash. If one of the caught exceptions is thrown, both fields stay
			// null.
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Must run after str_memberID and hash_key are set, because doInBackground reads them.
		CheckIntenetConnection();

	}

	/**
	 * Decides from NetworkUtil's status whether to fetch the first page or report that there is no
	 * connection.
	 */
	public void CheckIntenetConnection() {
		isConnected = NetworkUtil.getConnectionStatus(MyFriendsActivity.this);

		if (isConnected)

		{
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(MyFriendsActivity.this, "Failed..",
					"No Internet Connection.!", false);

		}
	}

	/**
	 * Fetches one page per instance. An AsyncTask instance can execute only once, so each refresh
	 * or load-more creates a new one.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {

		private String url;

		StringBuilder sb = new StringBuilder();
		private int statuCode;
		private String[] jsonStr;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(String... str) {

			// The URL takes the form DOM_NAME +
			// "member/friends/<id>?page=<countPage>&PublicKey=...&Timestamp=...&Hash=...".
			sb.append(DOM_NAME + "member/friends/" + str_memberID + "?");
			sb.append("page=" + countPage);
			sb.append("&PublicKey=" + PUBLIC_KEY);
			sb.append("&Timestamp=" + timeStamp);
			sb.append("&Hash=" + hash_key);
			url = sb.toString();

			ServiceHandler sh = new ServiceHandler();

			// Judging by its use here, index 0 holds the response body and index 1 the status code
			// as text, which parseInt needs to be numeric.
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);

			statuCode = Integer.parseInt(jsonStr[1]);

			if (statuCode == 200) {

				try {

					JSONObject jsonObj = new JSONObject(jsonStr[0]);

					// If parsing fails partway, the catch below turns the page into a failure, so
					// none of its rows are shown.
					content = jsonObj.getJSONArray(TAG_CONTENT);

					maxPage = jsonObj.getString("Count");

					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);

						String str_id = c.getString(TAG_ID);
						String str_gender = c.getString(TAG_GENDER);
						String str_username = c.getString(TAG_USERNAME);
						String str_imgUrl = c.getString(TAG_IMG_URL);

						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value

						contact.put(TAG_ID, str_id);
						contact.put(TAG_IMG_URL, str_imgUrl);
						contact.put(TAG_GENDER, str_gender);
						contact.put(TAG_USERNAME, str_username);

						rows.add(contact);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Setting the code to 0 sends onPostExecute into its failure branch.
					statuCode = 0;
				}

			} else {
				// A non-200 response leaves rows empty and keeps the failing code, so
				// onPostExecute reports failure.
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The dialog is dismissed whatever the outcome (onDestroy may have dismissed it already).
			if (Dialog.isShowing()) Dialog.dismiss();

			// Rows are used only if the fetch and parse succeeded and the activity has not been
			// destroyed since.
			if (statuCode == 200 && isRunning) {
				listRows.addAll(rows);
				// The first page creates the adapter over listRows. Later pages append to that
				// same list, so a change notification is enough.
				if (countPage == 1) {
					adapter = new LazyAdapterMyFriend(MyFriendsActivity.this,
							listRows);
					isAdapterSet = true;
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();

					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

				((PullAndLoadListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							public void onRefresh() {
								// Refresh restarts at page 1 and empties the list first, so the
								// new first page replaces the old rows instead of adding to them.
								// Notifying at once lets the list show empty while the fetch runs.
								countPage = 1;

								listRows.clear();
								adapter.notifyDataSetChanged();

								new GetDataTask().execute();
							}
						});
				
				
				// Example: if Count is "25" and pages hold 10 rows, load-more stays on at 10 and
				// 20 rows and is removed at 30.
				if(adapter.getCount() >=  Integer.parseInt(maxPage)){
					
					((PullAndLoadListView) getListView())
					.setOnLoadMoreListener(null);
					
				}else{

				((PullAndLoadListView) getListView())
						.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
							public void onLoadMore() {

								// Uses countPage as already advanced by the last successful page.
								new GetDataTask().execute();

							}
						});
				}
				((PullAndLoadListView) getListView())
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								HashMap<String, String> row;

								// the list view has a header row, so positions start at 1
								row = listRows.get(position - 1);

								Intent in = new Intent(getApplicationContext(),
										ViewDetailOwner.class);
								// The id is sent under "MemberID" rather than TAG_ID. The other
								// fields keep their TAG_ names as keys.
								in.putExtra("MemberID", row.get(TAG_ID));
								in.putExtra(TAG_USERNAME, row.get(TAG_USERNAME));

								in.putExtra(TAG_GENDER, row.get(TAG_GENDER));

								in.putExtra(TAG_IMG_URL,
										row.get(TAG_IMG_URL));
								startActivity(in);
								overridePendingTransition(R.anim.anim1,
										R.anim.anim2);
							}
						});

				// Advanced only after success, so a failed page is requested again under the same
				// number by the next load-more.
				countPage++;

			} else {
				// A failed page still ends the refresh or load-more it was.
				if (countPage == 1) {
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				// Shown for every failed outcome, including network errors, parse errors and a
				// task that ends after onDestroy.
				Toast.makeText(getApplicationContext(), "No results found!",
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar Up button behaves like Back, with its own exit animation.
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Empties listRows. It notifies the adapter only once isAdapterSet shows the adapter exists,
	 * because it is null until the first successful page.
	 */
	public void ManageAdapter() {

		if (isAdapterSet) {

			listRows.clear();
			adapter.notifyDataSetChanged();
		} else {
			listRows.clear();

		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the dialog with the activity. Clearing isRunning makes a pending task skip its list
		// updates.
		Dialog.dismiss();
		isRunning = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Lets tasks finishing after a resume update the list again.
		isRunning = true;
	
	}

}
