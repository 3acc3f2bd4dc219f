package com.app.petster.event;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterEvents;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LoadingDialog;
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
 * List of events fetched page by page from the "event" endpoint into a list that supports pull to
 * refresh and load more.
 */
@SuppressLint("NewApi")
public class EventsFragment extends ListFragment {
	
	/** fragment variables **/
	private ProgressDialog Dialog;
	// Hashmap for ListView
	ArrayList<HashMap<String, String>> listRows;
	String Error = null;
	String DOM_NAME, timeStamp,hash_key; 
	LazyAdapterEvents adapter;
	ListView list;
	HmacSHA1 getHmacSHA1;
	JSONArray content = null;
	int countPage = 1;
	AlertDialogManager alert = new AlertDialogManager();
	LoadingDialog ld = new LoadingDialog();
	String maxPage;
	boolean isRunning = true;

	public static final String TAG_ID = "ID";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_START_DATE = "StartingDate";
	public static final String TAG_END_DATE = "EndingDate";
	public static final String TAG_VENUE = "Venue";
	public static final String TAG_DES = "Description";
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_URL = "FriendlyURL";
	public static final String TAG_THUMB_URL = "ImageURL";
	public static final String TAG_MAP_X ="MapX";
	public static final String TAG_MAP_Y ="MapY";
	public static final String TAG_BROCHURE_URL ="FileURL";
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	/** string go here **/
	String str_id, str_title, str_friendURL, str_start_date, str_end_date, str_venue, str_des, str_content, str_thumb;
	String str_mapX, str_mapY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.fragment_events, container, false);
		
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		listRows = new ArrayList<HashMap<String, String>>();
		Dialog = new ProgressDialog(getActivity());
		ld.ShowDialog(getActivity(), "Downloading Data..", true, Dialog);
		getHmacSHA1 = new HmacSHA1();
		/** get the Public Key(PUBLIC KEY + Timestamp).HmacSHA1(SECRET KEY) **/
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// If any of these throw, timeStamp and hash_key stay null and the request URL carries
			// the text "null" in their place. The same pair is reused for every later page and
			// refresh.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		/** get data from internet **/

		boolean isConnected = NetworkUtil.getConnectionStatus(getActivity());
		if (isConnected) {
			// The first load always starts from page 1.
			countPage = 1;
			new GetDataTask()
					.execute(new String[] {});
		} else {
			// Same call as after loading, with false, so the dialog opened above is closed before
			// the alert shows.
			ld.ShowDialog(getActivity(), "", false, Dialog);
			alert.showAlertDialog(getActivity(),
					"Failed..", "No Internet Connection.!", false);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onDestroy clears this flag and the tasks check it before parsing and before touching the
		// list. Resuming sets it again.
		isRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		ld.ShowDialog(getActivity(), "", false, Dialog);
	}
	// Async Task
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String[] jsonStr;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		private int statuCode;
		/**
		 * The URL is fixed when the task is constructed, so countPage must already hold the wanted
		 * page before new GetDataTask() runs.
		 */
		private String url = DOM_NAME+"event?page="+countPage+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
		
		@Override
		protected Void doInBackground(String... urls) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			statuCode = Integer.parseInt(jsonStr[1]);
			// The response is parsed only on HTTP 200 while the fragment is still alive. Otherwise
			// listRows is left as it was.
			if (statuCode == 200 && isRunning) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					
					// Getting JSON Array node
					maxPage = jsonObj.getString("Count");
					content = jsonObj.getJSONArray(TAG_CONTENT);

					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);
						// Stops parsing once the fragment is destroyed. Rows already added stay in
						// listRows.
						if (!isRunning) {
							System.out.println("break");
							break;
						}
						str_id = c.getString(TAG_ID);
						str_title = c.getString(TAG_TITLE);
						str_friendURL = c.getString(TAG_URL);
						str_start_date = c.getString(TAG_START_DATE);
						str_end_date = c.getString(TAG_END_DATE);
						str_venue = c.getString(TAG_VENUE);
						str_des = c.getString(TAG_DES);
						str_content = c.getString(TAG_CONTENT);
						str_thumb = c.getString(TAG_THUMB_URL);
						String brochure_url = c.getString(TAG_BROCHURE_URL);
						
						//replace String blank to 0
						str_mapX = c.getString(TAG_MAP_X).equals("") ? "0" : c.getString(TAG_MAP_X);
						// Blank map coordinates are stored as "0", so every row carries a numeric
						// string for MapX and MapY.
						str_mapY = c.getString(TAG_MAP_Y).equals("") ? "0" : c.getString(TAG_MAP_Y);
						
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, str_id);
						contact.put(TAG_TITLE, str_title);
						contact.put(TAG_START_DATE, str_start_date);
						contact.put(TAG_END_DATE, str_end_date);
						contact.put(TAG_VENUE, str_venue);
						contact.put(TAG_DES, str_des);
						contact.put(TAG_CONTENT, str_content);	
						contact.put(TAG_MAP_X, str_mapX);
						contact.put(TAG_MAP_Y, str_mapY);
						contact.put(TAG_THUMB_URL, str_thumb);
						contact.put(TAG_BROCHURE_URL, brochure_url);

						// adding contact to contact list
						rows.add(contact);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that isn't the expected JSON is a failed load, not an empty page.
					statuCode = 0;
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			/**
			 * After completing background task Dismiss the progress dialog **/
			ld.ShowDialog(getActivity(), "", false, Dialog);

			if (statuCode == 200 && isRunning) {
				listRows.addAll(rows);
				// listRows holds every page fetched since the last refresh, so the adapter count
				// is the total loaded. For example, with Count 25 and 10 rows per page, load more
				// stays enabled until the count reaches 25.
				if (countPage == 1) {
					adapter = new LazyAdapterEvents(getActivity(), listRows);
					// Updating data in ListView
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
								// Reset before the task is built, because the task reads countPage
								// into its URL at construction.
								countPage = 1;
								listRows.clear();
								adapter.notifyDataSetChanged();
								new GetDataTask().execute(new String[] {});
							}
						});

				 // When all page contents are added to listview 
				 if (adapter.getCount() == Integer.parseInt(maxPage)) {
					((PullAndLoadListView)getListView()).setOnLoadMoreListener(null);
				 } else {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							new GetDataTask().execute(new String[] {});
						}
					});
				 }

				((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The id is read from the row's view, not from listRows. It is passed
							// under "LinkID", the key ViewDetailEvents reads.
							String xtra_id = ((TextView) view.findViewById(R.id.id)).getText().toString();
							//send to detail using intent
							Intent in = new Intent(getActivity().getApplicationContext(), ViewDetailEvents.class);
							in.putExtra("LinkID", xtra_id);
							startActivity(in);
							getActivity().overridePendingTransition(R.anim.anim1,R.anim.anim2);
					}
				});
				// The page advances only after a successful response, so a failed load more asks
				// for the same page again.
				countPage++;
			}else{
				if(isRunning){
					// The refresh or load more that failed ends, so the list can be pulled or
					// loaded again.
					((PullAndLoadListView) getListView()).onRefreshComplete();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
					Toast.makeText(getActivity(), "No listing yet..", Toast.LENGTH_SHORT).show();
				}			
			}
		}
	}
}
