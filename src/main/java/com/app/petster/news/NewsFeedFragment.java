/*
 * Loads a paginated news feed into a pull-to-refresh, load-more list and opens a detail screen for
 * a tapped entry. onCreateView signs requests once, using an HMAC of the public key and a
 * timestamp, and then starts GetDataTask for page 1. Each task fetches and parses one page in the
 * background. On the UI thread it appends the rows to the shared listRows, binds or notifies the
 * adapter, re-registers the list's refresh, load-more and click listeners, and advances countPage.
 * Pull-to-refresh and an OK result from the post screen reset countPage to 1 and clear listRows
 * before fetching again. isRunning, cleared in onDestroy, stops a finishing task from touching the
 * views.
 */
package com.app.petster.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterNews;
import com.app.petster.classifieds.MarketPlaceActivity;
import com.app.petster.event.ViewDetailEvents;
import com.app.petster.findnlocate.ViewDetailPets;
import com.app.petster.forum.ForumPostActivity;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.listviewParser.ImageLoaderHD;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsFeedFragment extends ListFragment {
	/**
	 * Shown once when the view is created; it is dismissed by the first task to finish, or right
	 * away when there is no connection.
	 */
	private ProgressDialog Dialog;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	/**
	 * Computed once in onCreateView, so every page request built later reuses this same timestamp
	 * and hash.
	 */
	String hash_key, timeStamp;
	String Error = null;
	ListView list;
	LazyAdapterNews adapter;
	/**
	 * Rows behind the adapter: reloads clear them, and each successful task appends one page.
	 */
	ArrayList<HashMap<String, String>> listRows;
	ArrayList<HashMap<String, String>> searchResults;
	String DOM_NAME;
	HmacSHA1 getHmacSHA1;
	/**
	 * Set once a first page has bound an adapter, so ManageAdapter knows whether there is an
	 * adapter to notify.
	 */
	boolean isAdapterSet;
	EditText searchBox;
	/**
	 * Holds the banner array first, then the feed array, while a page is parsed.
	 */
	JSONArray content = null;
	ImageView adBanner;
	/**
	 * Taken from the first banner entry of the latest page; a null or empty link makes banner taps
	 * do nothing.
	 */
	String adImgURL;
	String adImgLink;

	// -----Json Tags
	public static final String TAG_ID = "ID";
	public static final String TAG_MEMBER_ID = "MemberID";
	public static final String TAG_MEMBER_PAGE_ID = "MemberPageID";
	public static final String TAG_MEMBER_PAGE_NAME = "MemberPageName";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_DES = "Description";
	public static final String TAG_USERNAME = "MemberName";
	public static final String TAG_DATE = "Date";
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_COMMENTS = "Comment";
	public static final String TAG_TYPE_ID = "TypeID";
	public static final String TAG_LINK_ID = "LinkID";
	public static final String TAG_URL_LINK = "Source";
	public static final String TAG_MEMBER_GENDER = "MemberGender";
	public static final String TAG_AVATAR_IMG = "MemberImage";
	public static final String TAG_COVER_IMG = "CoverImage";
	public static final String TAG_MEMBER_PAGE_TYPE = "MemberPageType";
	public static final String TAG_LOST_STATUS = "PetLostStatus";
	String str_id, str_memberID, str_memberPageID, str_memberPageName,
			str_typeID, str_linkID, str_date, str_title, str_des, str_thumb,
			str_username, str_linkUrl, str_coverImg, str_source, str_comment,
			str_friendURL, pet_lost_status;
	String str_content;
	/**
	 * Total count string from the last parsed page; load-more stays enabled only while the adapter
	 * reports fewer rows than this.
	 */
	String maxPage;
	SessionManager session;
	/**
	 * Next page to request. A GetDataTask reads it when it is constructed, so it must be set
	 * before execute, and it is incremented only after a page loads successfully.
	 */
	int countPage = 1;
	public ImageLoaderHD imageLoader;
	// alert dialog
	AlertDialogManager alert = new AlertDialogManager();
	boolean isConnected;
	/**
	 * Cleared in onDestroy and set again in onResume; tasks check it before they parse or show
	 * results.
	 */
	boolean isRunning = true;

	// Empty constructor required for fragment subclasses
	public NewsFeedFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container,
				false);
		// Session class instance
		session = new SessionManager(getActivity().getApplicationContext());
		imageLoader = new ImageLoaderHD(getActivity().getApplicationContext());
		listRows = new ArrayList<HashMap<String, String>>();
		Dialog = new ProgressDialog(getActivity());
		Dialog.setMessage("Downloading data..");
		Dialog.show();

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		getHmacSHA1 = new HmacSHA1();

		/** timestamp and request hash **/
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// If any of the exceptions below is thrown, hash_key stays null, and the request URL
			// then carries the text "null".
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// With no connection no task runs, so no list listeners are registered and the list stays
		// empty.
		isConnected = NetworkUtil.getConnectionStatus(getActivity());
		if (isConnected) {
			countPage = 1;
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			// Internet Connection is not present
			alert.showAlertDialog(getActivity(), "Failed..",
					"No Internet Connection.!", false);
		}

		// Post Feed module
		ImageView post = (ImageView) rootView.findViewById(R.id.post_btn);

		// Posting opens only for a logged-in session. Request code 1 routes the result to
		// onActivityResult, which reloads the feed.
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isLogin = session.isLoggedIn();
				if (isLogin == true) {
					Intent in = new Intent(getActivity(),
							NewsPostActivity.class);
					startActivityForResult(in, 1);
				}
			}
		});

		adBanner = (ImageView) rootView.findViewById(R.id.ad);
		adBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adImgLink != null && adImgLink.length() > 0) {
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(adImgLink));
				    getActivity().startActivity(browse);
				}
			}
		});
		
		return rootView;
	}

	/**
	 * Unlike onCreateView, this does not reset countPage, so the caller picks the page: load-more
	 * uses the current countPage, and reloads set it to 1 first.
	 */
	public void CheckConnectionGetDataTask() {
		isConnected = NetworkUtil.getConnectionStatus(getActivity());
		if (isConnected) {
			new GetDataTask().execute();
		} else {
			// Internet Connection is not present
			alert.showAlertDialog(getActivity(), "Failed..",
					"No Internet Connection.!", false);
		}
	}

	// call back from other activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MyAdapter", "onActivityResultresult code " + resultCode);
		// Any requestCode is accepted; only the result code decides whether to reload.
		if (resultCode == Activity.RESULT_OK) {
			// reloading page
			countPage = 1;
			ManageAdapter();
			CheckConnectionGetDataTask();

		}
	}

	// manage adapter
	public void ManageAdapter() {
		// Both branches clear the rows; only a bound adapter can be notified.
		if (isAdapterSet == true) {
			listRows.clear();
			adapter.notifyDataSetChanged();
		} else {
			listRows.clear();
		}
	}

	/**
	 * Fetches one page of the feed and binds it. Page 1 replaces the adapter, and later pages are
	 * appended to the same listRows. Each task instance can run only once, so every fetch builds
	 * a new one.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String[] jsonStr;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		/**
		 * Built when the task object is created, so it captures countPage at that moment. For
		 * example, once page 1 succeeds countPage is 2, and the next load-more requests page=2.
		 */
		private String url = DOM_NAME + "news/index?page=" + countPage
				+ "&PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp
				+ "&Hash=" + hash_key;
		/**
		 * HTTP status from the second element of the service response; the first element holds the
		 * body.
		 */
		private int statuCode;

		@Override
		protected Void doInBackground(String... urls) {
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			statuCode = Integer.parseInt(jsonStr[1]);

			// Parses only on HTTP 200 while the fragment is alive; otherwise rows stays empty.
			if (statuCode == HttpURLConnection.HTTP_OK && isRunning) {
				if (jsonStr != null) {
					// A JSONException at any point ends parsing. Rows added before it are kept and
					// shown, and a missing Banner object means no feed rows at all.
					try {
						JSONObject jsonObj = new JSONObject(jsonStr[0]);

						// retreiving banner image
						JSONObject objBanner = jsonObj.getJSONObject("Banner");
						content = objBanner.getJSONArray(TAG_CONTENT);

						// only the first banner entry is used
						JSONObject banner = content.getJSONObject(0);
						adImgURL = banner.getString("ImageURL");
						adImgLink = banner.getString("Link");

						// retreiving feed entries

						// Getting JSON Array node
						content = jsonObj.getJSONArray(TAG_CONTENT);
						// Kept as a string; onPostExecute parses it to decide whether more pages
						// exist.
						maxPage = jsonObj.getString("Count");

						// looping through All Contacts
						for (int i = 0; i < content.length(); i++) {
							// Each entry must carry every key read below; one missing key throws
							// and ends the loop.
							JSONObject c = content.getJSONObject(i);

							str_id = c.getString(TAG_ID);
							str_memberID = c.getString(TAG_MEMBER_ID);
							str_memberPageID = c.getString(TAG_MEMBER_PAGE_ID);
							str_memberPageName = c
									.getString(TAG_MEMBER_PAGE_NAME);
							str_title = c.getString(TAG_TITLE);
							str_username = c.getString(TAG_USERNAME);
							str_typeID = c.getString(TAG_TYPE_ID);
							str_linkID = c.getString(TAG_LINK_ID);
							str_date = c.getString(TAG_DATE);
							str_linkUrl = c.getString(TAG_URL_LINK);
							str_des = c.getString(TAG_DES);
							str_thumb = c.getString(TAG_AVATAR_IMG);
							str_coverImg = c.getString(TAG_COVER_IMG);
							pet_lost_status = c.getString(TAG_LOST_STATUS);

							// Comment JSON Object node
							JSONObject objComments = c
									.getJSONObject(TAG_COMMENTS);
							// Only the comment total is kept, stored under TAG_COMMENTS.
							str_comment = objComments.getString("total_count");
							String str_gender = c.getString(TAG_MEMBER_GENDER);
							String memberPageType = c
									.getString(TAG_MEMBER_PAGE_TYPE);

							// tmp hashmap for single contact
							HashMap<String, String> contact = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							contact.put(TAG_ID, str_id);
							contact.put(TAG_MEMBER_ID, str_memberID);
							contact.put(TAG_MEMBER_PAGE_ID, str_memberPageID);
							contact.put(TAG_MEMBER_PAGE_NAME,
									str_memberPageName);
							contact.put(TAG_TITLE, str_title);
							contact.put(TAG_USERNAME, str_username);
							contact.put(TAG_LINK_ID, str_linkID);
							contact.put(TAG_TYPE_ID, str_typeID);
							contact.put(TAG_DATE, str_date);
							contact.put(TAG_URL_LINK, str_linkUrl);
							contact.put(TAG_DES, str_des);
							contact.put(TAG_AVATAR_IMG, str_thumb);
							contact.put(TAG_COVER_IMG, str_coverImg);
							contact.put(TAG_LOST_STATUS, pet_lost_status);
							contact.put(TAG_COMMENTS, str_comment);
							contact.put(TAG_MEMBER_GENDER, str_gender);
							contact.put(TAG_MEMBER_PAGE_TYPE, memberPageType);

							// adding contact to contact list
							rows.add(contact);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes on any outcome, so the first page's dialog goes away even when the request
			// fails.
			if (Dialog.isShowing()) Dialog.dismiss();
			// The status and isRunning are checked again here because the fragment may have been
			// destroyed while the request ran.
			if (statuCode == HttpURLConnection.HTTP_OK && isRunning) {
				listRows.addAll(rows);

				// setting banner image
				imageLoader.DisplayImage(adImgURL, adBanner);

				// refresh list
				if (countPage == 1) {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					adapter = new LazyAdapterNews(getActivity(), listRows);

					// manage adapter
					isAdapterSet = true;

					// passing adapter
					((PullAndLoadListView) getListView()).setAdapter(adapter);

					((PullAndLoadListView) getListView()).onRefreshComplete();

				} else {
					// Rows from this page were just appended to listRows, so a notify is
					// enough to show them.
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

				// set listener
				((PullAndLoadListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							// Registered again after every successful page; a new listener
							// replaces the previous one.
							@Override
							public void onRefresh() {
								// reload from the first page
								countPage = 1;
								// Clearing and notifying first stops the list from showing stale
								// rows. The next task then runs with countPage 1 and builds a
								// fresh adapter.
								listRows.clear();
								adapter.notifyDataSetChanged();

								CheckConnectionGetDataTask();
							}
						});

				// list view load more; a first page read without Count loads no more
				if (maxPage == null || adapter.getCount() >= Integer.parseInt(maxPage))
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(null);
				else
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									// Uses the countPage already advanced by earlier successes,
									// for example 3 after pages 1 and 2 loaded.
									CheckConnectionGetDataTask();
								}
							});

				((PullAndLoadListView) getListView())
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// getting values from selected ListItem
								String[] idParts = ((TextView) view
										.findViewById(R.id.id)).getText()
										.toString().split("\\-");
								// The row's id view text is split on '-', and index 0 is ignored.
								// Text like "12-3-45-0" gives type 3, link 45 and status 0, which
								// opens the event screen. Fewer than four parts throws an index
								// exception.
								String typeID = idParts[1];
								String linkID = idParts[2];
								String lostStatus = idParts[3];

								System.out.println("TypeID " + typeID);
								System.out.println("LinkID " + linkID);

								// Forum Post
								if (typeID.equals("2")) {

									// Only types 2, 3, 5, 6, 7 and 8 open a screen; a tap on any
									// other type does nothing.
									Intent in = new Intent(getActivity()
											.getApplicationContext(),
											ForumPostActivity.class);
									in.putExtra("postID", linkID);
									startActivity(in);
									getActivity()
											.overridePendingTransition(
													R.anim.anim1, R.anim.anim2);
									System.out.println("Forum Post " + linkID);

								}
								// event
								if (typeID.equals("3")) {

									// The event screen gets the link id plus a "news" origin
									// marker, the same extras the marketplace branches send.
									Intent in = new Intent(getActivity()
											.getApplicationContext(),
											ViewDetailEvents.class);
									in.putExtra("LinkID", linkID);
									in.putExtra("view", "news");
									startActivity(in);
									getActivity()
											.overridePendingTransition(
													R.anim.anim1, R.anim.anim2);

								}
								// marketplace
								if (typeID.equals("7")) {

									Intent in = new Intent(getActivity()
											.getApplicationContext(),
											MarketPlaceActivity.class);
									in.putExtra("LinkID", linkID);
									in.putExtra("view", "news");
									startActivity(in);
									getActivity()
											.overridePendingTransition(
													R.anim.anim1, R.anim.anim2);

								}
								// marketplace
								if (typeID.equals("8")) {

									Intent in = new Intent(getActivity()
											.getApplicationContext(),
											MarketPlaceActivity.class);
									in.putExtra("LinkID", linkID);
									in.putExtra("view", "news");
									startActivity(in);
									getActivity()
											.overridePendingTransition(
													R.anim.anim1, R.anim.anim2);

								}
								// Found/Lost Group
								if (typeID.equals("5") || typeID.equals("6")) {

									// lost and found pets both open the pet
									// details
									if (lostStatus.equals("1")) {
										Intent in2 = new Intent(getActivity()
												.getApplicationContext(),
												ViewDetailPets.class);
										in2.putExtra("ID", linkID);
										startActivity(in2);
										getActivity().overridePendingTransition(
												R.anim.anim1, R.anim.anim2);
									} else {
										Intent in2 = new Intent(getActivity()
												.getApplicationContext(),
												ViewDetailPets.class);
										in2.putExtra("ID", linkID);
										startActivity(in2);
										getActivity().overridePendingTransition(
												R.anim.anim1, R.anim.anim2);
									}

								}

							}
						});

				// Advanced only on success, so a failed load-more requests the same page again.
				countPage++;
			} else {
				// After onDestroy, a failure shows nothing and leaves the list as it is.
				if (isRunning) {
					Toast.makeText(getActivity(), "Status: " + jsonStr,
							Toast.LENGTH_SHORT).show();
					// A failed refresh or load-more still ends the list's loading state.
					if (countPage == 1)
						((PullAndLoadListView) getListView()).onRefreshComplete();
					else
						((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Makes a task that is still running skip parsing and all view updates once the fragment
		// is gone.
		isRunning = false;
		if (Dialog.isShowing()) Dialog.dismiss();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables result handling when the fragment returns to the foreground.
		isRunning = true;
	}
}
