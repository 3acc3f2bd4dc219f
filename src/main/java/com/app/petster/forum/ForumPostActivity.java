package com.app.petster.forum;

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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterForumPost;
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
public class ForumPostActivity extends ListActivity {

	ListView list;
	LazyAdapterForumPost adapter;

	private ProgressDialog Dialog;
	ArrayList<HashMap<String, String>> listRows;
	ArrayList<HashMap<String, String>> authorRows;
	ArrayList<HashMap<String, String>> searchResults;

	EditText searchBox;

	String Error = null;

	// content JSONArray
	JSONArray content = null;
	SessionManager session;
	boolean isLogin;
	
	String hash_key;
	String timeStamp;
	
	String DOM_NAME;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	// Hashing HMAC_SHA1
	HmacSHA1 getHmacSHA1;

	// JSON Node names
	public static final String TAG_ID = "ID";
	public static final String TAG_TITLE = "Subject";
	public static final String TAG_DATE_POST = "DatePosted";
	public static final String TAG_MSG = "Message";
	public static final String TAG_AUTHOR = "Username";
	public static final String TAG_USERID = "UserID";
	public static final String TAG_POST_NO = "PostNumber";
	public static final String TAG_CONTENT = "Content";

	// variables
	String str_id;
	String str_title;
	String str_des;
	String str_memberID;
	String str_status;
	String str_reply;
	String str_author;
	String str_date_post;
	String str_postNo;
	String userID;

	String maxPage;
	String postID;
	int countPage = 1;
	
	boolean isConnected;
	
	AlertDialogManager alert = new AlertDialogManager();
	
	boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_layout);
				
		// display the up button at actionbar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3785da")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Forum Posts</font><b>"));
		
		Intent intent = getIntent();
		postID = intent.getStringExtra("postID");

		// session class instance
		session = new SessionManager(getApplicationContext());
		isLogin = session.isLoggedIn();
		
		HashMap<String, String> user = session.getUserDetails();

		// get member id
		str_memberID = user.get("id");

		listRows = new ArrayList<HashMap<String, String>>();
		authorRows = new ArrayList<HashMap<String, String>>();
		
		Dialog = new ProgressDialog(ForumPostActivity.this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
	
		//Get Domain Name
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		// Hashing key
		getHmacSHA1 = new HmacSHA1();
		
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// The hash signs PUBLIC_KEY followed by the timestamp; the same timestamp goes in the
			// query so the server can recompute it.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		
		isConnected = NetworkUtil.getConnectionStatus(ForumPostActivity.this);
		if (isConnected) {
			
			countPage = 1;
			new GetDataTask().execute("1");
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(ForumPostActivity.this, "Failed..",
					"No Internet Connection.!", false);
		}
	}

	/**
	 * Loads the topic's posts and appends them to listRows. Each call adds rows, so a full reload
	 * must clear the list first.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		
		String actionBar_title;
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		
		/**
		 * Built when the task is created, so each request reuses the timestamp and hash computed
		 * once in onCreate, and the postID, member id and page (countPage) as they were then.
		 */
		private String url = DOM_NAME + "forumpost/index/" + postID + "?page=" + countPage + "&MemberID=" + str_memberID + "&PublicKey=" + PUBLIC_KEY 
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
		private String jsonStr;

		@Override
		protected void onPreExecute() {
			isRunning = true;
			Dialog.setMessage("Authenticating..");
			Dialog.show();
			
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Making a request to url and getting response
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);
			
			Log.d("Status Code: ", "> " + statuCode);
			if (statuCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Count and ForumTopicTitle are read before the array. If either is missing,
					// the JSONException stops parsing before any row is added.
					maxPage = jsonObj.getString("Count");
					actionBar_title = jsonObj.getString("ForumTopicTitle");
					
					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);

					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);

						String id = c.getString(TAG_ID);
						// These fields keep the values of the last row parsed; replyPost sends
						// str_title as the subject.
						str_id = id;
						String title = c.getString(TAG_TITLE);
						str_title = title;
						String des = c.getString(TAG_MSG);
						str_des = des;
						String author = c.getString(TAG_AUTHOR);
						str_author = author;
						String date_post = c.getString(TAG_DATE_POST);
						str_date_post = date_post;
						String postNo = c.getString(TAG_POST_NO);
						str_postNo = postNo;
						String usrID = c.getString(TAG_USERID);
						userID = usrID;
						
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, id);
						contact.put(TAG_TITLE, title);
						contact.put(TAG_MSG, des);
						contact.put(TAG_AUTHOR, author);
						contact.put(TAG_DATE_POST, date_post);
						contact.put(TAG_POST_NO, postNo);
						contact.put(TAG_USERID, usrID);

						// adding contact to contact list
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
	protected void onPostExecute(Void Result) {
		if (Dialog.isShowing()) Dialog.dismiss();
		System.out.println(listRows);
		System.out.println("Max Page " + maxPage);
		// isRunning is false after onDestroy, so a task that finishes late leaves the views alone.
		if (statuCode == 200 && isRunning) {
				listRows.addAll(rows);
				getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">" + "[ Topic ] " + actionBar_title + "</font><b>"));

				// Check first load or not; later pages notify the adapter the list shows
				if (countPage == 1) {
					adapter = new LazyAdapterForumPost(ForumPostActivity.this,
							listRows, str_memberID, isLogin);
					// Binding resources Array to ListAdapter
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

				((PullAndLoadListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							@Override
							public void onRefresh() {
								// Do work to refresh the list here.
								countPage = 1;
								// Cleared so the refreshed response replaces the rows instead of
								// adding to them.
								listRows.clear();
								adapter.notifyDataSetChanged();
								new GetDataTask().execute();
							}
						});

				// Stops loading more once the rows shown reach Count; for example, with Count "25"
				// and 25 rows there is no load-more listener. A reply without Count loads no more.
				if (maxPage == null || adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(null);
				} else {
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									// Do the work to load more items at the end of list
									// here
									new GetDataTask().execute();
								}
							});
				}
				// Counts successful loads, so any later load takes the load-more branch until a
				// reset to 1.
				countPage = countPage + 1;
			} else {
				Toast.makeText(getApplicationContext(), "No posts yet.",
						Toast.LENGTH_SHORT).show();
				// A failed refresh or load-more still ends the list's loading state.
				if (countPage == 1) {
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
			}
		}
}

	/**
	 * Shows only the author's post in authorRows with its own adapter; listRows keeps its rows
	 * until the all-posts item reloads it.
	 */
	private class GetDataTaskAuthorPost extends AsyncTask<String, Void, Void> {

		private int statuCode;
		// The author's row; it joins authorRows, which a shown author adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		private String url = DOM_NAME + "forumpost/author/" + postID + "?PublicKey=" + PUBLIC_KEY
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
		private String jsonStr;

		@Override
		protected void onPreExecute() {
			// Empties the previous author result so a repeat request shows one row, not two.
			authorRows.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
						
			isRunning = true;
			Dialog.setMessage("Authenticating..");
			Dialog.show();
			
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Making a request to url and getting response
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);
			Log.d("Response: ", "> " + jsonStr);
			Log.d("Status Code: ", "> " + statuCode);
			if (statuCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					maxPage = jsonObj.getString("Count");
					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);
					
					// only the first entry is the author's post
					for (int i = 0; i < 1; i++) {
						JSONObject c2 = content.getJSONObject(i);

						String id = c2.getString(TAG_ID);
						str_id = id;
						String title = c2.getString(TAG_TITLE);
						str_title = title;
						String des = c2.getString(TAG_MSG);
						str_des = des;
						String author = c2.getString(TAG_AUTHOR);
						str_author = author;
						String postNo = c2.getString(TAG_POST_NO);
						str_postNo = postNo;
						String date_post = c2.getString(TAG_DATE_POST);
						str_date_post = date_post;
						
						// This response names the poster MemberID; it is stored under TAG_USERID
						// so the adapter reads the same key as for the full list.
						String usrID = c2.getString("MemberID");
						userID = usrID;
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, id);
						contact.put(TAG_TITLE, title);
						contact.put(TAG_MSG, des);
						contact.put(TAG_AUTHOR, author);
						contact.put(TAG_DATE_POST, date_post);
						contact.put(TAG_POST_NO, postNo);
						contact.put(TAG_USERID, usrID);

						// adding contact to contact list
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
		protected void onPostExecute(Void Result) {
			if (Dialog.isShowing()) Dialog.dismiss();
			if (statuCode == 200 && isRunning) {
				authorRows.addAll(rows);
				adapter = new LazyAdapterForumPost(ForumPostActivity.this,
						authorRows,str_memberID, isLogin);

				((PullAndLoadListView) getListView()).setAdapter(adapter);
				
				// Raises countPage, so a refresh listener set earlier still resets it to 1 first.
				countPage = countPage + 1;
			} else {
				Toast.makeText(getApplicationContext(), "Status: " + jsonStr,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reply screen is started with request code 1; on RESULT_OK the list reloads from page
		// one. isConnected is the value read in onCreate.
		if (resultCode == RESULT_OK) {
			if (isConnected) {
				
				listRows.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				countPage = 1;
				new GetDataTask().execute("1");
			} else {
				Dialog.dismiss();
				alert.showAlertDialog(ForumPostActivity.this, "Failed..",
						"No Internet Connection.!", false);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forum_post_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.reply:
			replyPost();

			break;
		case R.id.author_post:
			new GetDataTaskAuthorPost().execute("1");
			break;

		// Clears and resets to page one so the full list replaces the author view.
		case R.id.all_post:
			listRows.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			countPage = 1;
			new GetDataTask().execute("1");
			
			break;
			
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	/**
	 * Opens the reply screen for this topic. The subject is the title of the last row parsed.
	 */
	private void replyPost(){
		// Create new AddForumTopicActivity activity
		Intent in = new Intent(ForumPostActivity.this,
				AddForumTopicActivity.class);
		// Sending reply details to AddForumTopicActivity activity
		in.putExtra("view", "reply");
		in.putExtra("postID", postID);
		in.putExtra("subject", str_title);
		// Starting AddForumTopicActivity activity
		 startActivityForResult(in, 1);
	}
	
	@Override
	public void onDestroy()
	{	
		super.onDestroy();
		// Tells pending tasks not to touch the views after the activity is gone.
		isRunning = false;
		if (Dialog.isShowing()) Dialog.dismiss();
	}
}
