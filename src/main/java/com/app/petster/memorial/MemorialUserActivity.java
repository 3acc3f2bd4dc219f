/*
 * Shows a paged list of activity entries for one pet memorial, fetched from a signed web service,
 * and lets the user buy a gift for that pet. onCreate reads the pet and member IDs from the
 * launching intent and computes one timestamp and HMAC signature, which every later request
 * reuses. It then starts the first page load and a task that builds the gift list from the intent.
 * Each PetMemoriesTask fetches page countPage, appends its rows to the shared listRows on the UI
 * thread, advances countPage and re-sets the refresh, load-more and click listeners. A confirmed
 * gift is posted by SubmitGiftTask, and a 200 reply reloads the list from page one.
 */
package com.app.petster.memorial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterGift;
import com.app.petster.adapter.LazyAdapterMemorialActivity;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MemorialUserActivity extends ListActivity {
	/**
	 * Created by the first successful page load and reused after that, so it is null until then;
	 * SubmitGiftTask checks for that before notifying it.
	 */
	LazyAdapterMemorialActivity adapter;
	LazyAdapterGift adapterGiftType;
	/**
	 * Next page to request. It starts at 1, goes up only after a successful page, and goes back to
	 * 1 on pull-to-refresh or after a successful purchase.
	 */
	int countPage = 1;
	/**
	 * Shown in onCreate and dismissed by whichever page load finishes first; later loads call
	 * dismiss on it again.
	 */
	private ProgressDialog Dialog;
	Dialog listDialog;
	ListView list;
	/**
	 * maxPage holds the server's "Count" string. timeStamp and hash_key are set once in onCreate
	 * and then sent with every request.
	 */
	String petID, memberID, maxPage, timeStamp, hash_key;
	HmacSHA1 getHmacSHA1;
	String DOM_NAME;
	/**
	 * Cleared in onDestroy; task callbacks check it so they leave the UI alone once the activity
	 * is gone.
	 */
	boolean isRunning = true ;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Both fields are written from background threads: content by PetMemoriesTask, child1 by
	 * SubmitGiftTask.
	 */
	JSONArray content;
	JSONObject child1;

	// JSON Node names
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_MEMBER_NAME = "MemberName";
	public static final String TAG_ITEM_NAME = "ItemName";
	public static final String TAG_DATE_POST = "DatePosted";
	public static final String TAG_ID = "ID";
	public static final String TAG_IMG = "ProfileImageURL";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

	String str_id, str_memberName, str_itemName, str_datePost, str_img;

	// Hashmap for ListView
	ArrayList<HashMap<String, String>> listRows;
	ArrayList<HashMap<String, String>> GiftTypeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universal_custom_listview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">User Activity</font><b>"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f0b04f")));
		// Either extra is null if the intent lacks it. petID goes into the list URL path, and both
		// IDs go into the purchase body.
		Intent in = getIntent(); petID = in.getStringExtra("ID"); memberID = in.getStringExtra("MemberID");
		listRows = new ArrayList<HashMap<String, String>>();
		GiftTypeList = new ArrayList<HashMap<String, String>>();
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		getHmacSHA1 = new HmacSHA1();

		// Request signature: HMAC-SHA1 of public key plus timestamp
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

		// The dialog is shown before the connectivity check, so each branch has to dismiss it.
		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		boolean isConnected = NetworkUtil.getConnectionStatus(this);
		if (isConnected) {
			new PetMemoriesTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(MemorialUserActivity.this, "Failed..",
					"No Internet Connection.!", false);
		}

		// Runs whether or not there is a connection, because it reads only the intent.
		new GetAdapterGiftType().execute();

	}

	private class PetMemoriesTask extends AsyncTask<String, Void, Void> {
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		/**
		 * Built when the task object is created, so it captures countPage at that moment. After
		 * page 1 succeeds, countPage is 2, and the next task created by load-more requests
		 * "?page=2".
		 */
		private String url = DOM_NAME + "petmemorial/activity/" + petID
				+ "?page=" + countPage + "&PublicKey=" + PUBLIC_KEY
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
		private String jsonStr;
		private int statuCode;

		@Override
		protected Void doInBackground(String... arg0) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			// The status comes from a separate getStatusCode call with the same URL and method,
			// not from the body call above.
			statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);
			// Rows are parsed only for a 200 response while the activity is still alive. After
			// onDestroy, fetched data is dropped. A JSON error fails the whole page.
			if (statuCode == 200 && isRunning) {

				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						content = jsonObj.getJSONArray(TAG_CONTENT);
						// Kept as a string; onPostExecute parses it and compares it with the
						// adapter's row count.
						maxPage = jsonObj.getString("Count");
						// looping through All Contacts
						for (int i = 0; i < content.length(); i++) {
							JSONObject c = content.getJSONObject(i);

							// contact nodes
							str_memberName = c.getString(TAG_MEMBER_NAME);
							str_itemName = c.getString(TAG_ITEM_NAME);
							str_datePost = c.getString(TAG_DATE_POST);
							str_img = c.getString(TAG_IMG);

							// Hashmap for ListView
							HashMap<String, String> contact = new HashMap<String, String>();

							contact.put(TAG_MEMBER_NAME, str_memberName);
							contact.put(TAG_ITEM_NAME, str_itemName);
							contact.put(TAG_DATE_POST, str_datePost);
							contact.put(TAG_IMG, str_img);
							// Add contacts into the page's rows
							rows.add(contact);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// a reply that isn't the expected JSON is a failed load
						statuCode = 0;
					}

				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			if (statuCode == 200 && isRunning) {
				// Rows are merged here on the UI thread, not in doInBackground, because the
				// adapter reads this same list.
				listRows.addAll(rows);
				System.out.println(listRows);
				System.out.println(maxPage);
				System.out.println("adapter size " + listRows.size());
				System.out.println("url " + url);

				// First page: build and attach the adapter
				if (countPage == 1) {
					adapter = new LazyAdapterMemorialActivity(
							MemorialUserActivity.this, listRows);
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();

				} else {
					// If we just finished loading more items
					// Update the adapter to reflect what we just fetched
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					// The list is cleared and notified at once, so old rows disappear before the
					// new first page arrives.
					public void onRefresh() {
						countPage = 1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new PetMemoriesTask().execute();
					}
				});

				// Stop loading more once all items are shown
				if (adapter.getCount() >= Integer.parseInt(maxPage)) {

					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
				} else {

					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

									public void onLoadMore() {
										new PetMemoriesTask().execute();
									}
								});
				}

				((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String xtra_itemName = ((TextView) view
										.findViewById(R.id.short_des))
										.getText().toString();
								String xtra_name = ((TextView) view
										.findViewById(R.id.name)).getText()
										.toString();
								Toast.makeText(
										getApplicationContext(),
										xtra_itemName + " by " + xtra_name,
										Toast.LENGTH_SHORT).show();

							}
						});
				// Because the page number only goes up on success, a failed load-more asks for the
				// same page again next time.
				countPage++;
			} else {
				// A failed page still ends the refresh or load-more it answered.
				if (countPage == 1) {
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				// Shows the raw reply body, which prints as "null" when the service returned
				// nothing.
				Toast.makeText(MemorialUserActivity.this, "Status: " + jsonStr,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.buy_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();

			return true;
		// The buy item in the action bar opens the gift picker.
		case R.id.but_btn:
			BuyGift();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A new picker dialog is built on each call and backed by adapterGiftType, which
	 * GetAdapterGiftType sets once it finishes.
	 */
	public void BuyGift() {

		listDialog = new Dialog(MemorialUserActivity.this);
		listDialog.setTitle("Select Gifts");
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.simple_lv, null, false);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);

		ListView list = (ListView) listDialog.findViewById(R.id.simple_lv);
		list.setAdapter(adapterGiftType);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The gift ID, name and price are taken from the texts of the tapped row's views,
				// not from GiftTypeList; the R.id.date_post text is shown as the price.
				final String xtra_id = ((TextView) view.findViewById(R.id.id)).getText().toString();
				final String xtra_name = ((TextView) view.findViewById(R.id.name)).getText().toString();
				final String xtra_point = ((TextView) view.findViewById(R.id.date_post)).getText().toString();

				AlertDialog.Builder builder = new AlertDialog.Builder(MemorialUserActivity.this);
				builder.setTitle("Confirm Purchase");
				builder.setMessage( xtra_name + " for " + xtra_point + "?");
				builder.setPositiveButton("Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Toast.makeText(
										getApplicationContext(),
										"Selected: " + xtra_name,
										Toast.LENGTH_SHORT)
										.show();
								// The gift ID is the task's single argument, read back as arg0[0].
								new SubmitGiftTask().execute(xtra_id);
							}
						});
				builder.setNegativeButton("Cancel",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		listDialog.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the flag again in case the activity resumes; onDestroy is the only place that
		// clears it.
		isRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once this is cleared, onPostExecute in each task skips its UI updates. Closing the
		// progress dialog here keeps it from outliving the activity window.
		isRunning = false;
		if (Dialog.isShowing()) Dialog.dismiss();
	}
	
	/**
	 * Posts the chosen gift as a JSON body and sends the signature both in the query string and in
	 * the body. Its own ProgressDialog field hides the activity's Dialog inside this class.
	 */
	private class SubmitGiftTask extends AsyncTask<String, Void, Void> {

		int statusCode;
		private ProgressDialog Dialog = new ProgressDialog(MemorialUserActivity.this);
		/**
		 * Uses the timestamp and hash computed once in onCreate, not fresh ones.
		 */
		private String submitURL = DOM_NAME + "petmemorial/managepetprocess?PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(submitURL);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			try {
				child1 = new JSONObject();
				try {
					child1.put("MemberID", memberID);
					child1.put("PetID", petID);
					// Sends the gift ID passed to execute by the confirm button.
					child1.put("ItemID", arg0[0]);
					child1.put("PublicKey", PUBLIC_KEY);
					child1.put("Timestamp", timeStamp);
					child1.put("Hash", hash_key);
					StringEntity se = new StringEntity(
							child1.toString());
					httpPost.setEntity(se);
					HttpResponse response = httpClient
							.execute(httpPost, httpContext);
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils
							.toString(entity);
					// The status is read after the body has been consumed; onPostExecute relies on
					// it, and it stays 0 if no reply arrived.
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						System.out.println("status Code : " + statusCode);
					} else {
						System.out.println("status Code : " + statusCode);
					}
					Log.d("Send", child1.toString());
					Log.d("Res", jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				// Cancelling makes AsyncTask skip onPostExecute for this task.
				cancel(true);
			} catch (IOException e) {
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Dialog.dismiss();
			// On 200, the list reloads from page one so the new gift appears. Any other status,
			// including 0, shows the "Not enough points" message as long as the activity is alive.
			if (statusCode == 200 && isRunning) {
				alert.showAlertDialog(MemorialUserActivity.this, "Success",
						"Create pet gift success", true);
				countPage = 1;
				listRows.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new PetMemoriesTask().execute();
			} else if(isRunning) {
				alert.showAlertDialog(MemorialUserActivity.this,
						"Purchase Fail!", "Not enough points", false);
			}

		}
	}
	/**
	 * Reads the gift catalogue from the intent's serialized "arraylist" extra in the background,
	 * then builds the picker adapter on the UI thread.
	 */
	private class GetAdapterGiftType extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {

			// If the extra is missing, this replaces the empty list made in onCreate with null.
			GiftTypeList = (ArrayList<HashMap<String, String>>) getIntent()
					.getSerializableExtra("arraylist");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			System.out.println("item Gift Type " + GiftTypeList);

			adapterGiftType = new LazyAdapterGift(MemorialUserActivity.this,
					GiftTypeList);
		}
	}
}
