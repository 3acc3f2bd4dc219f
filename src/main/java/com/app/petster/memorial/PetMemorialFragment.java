/*
 * Shows a paged list of memorial pets, fetched as JSON from the server and shown through a
 * pull-to-refresh, load-more list view. When the view is created it computes one timestamp and
 * HMAC-SHA1 hash, checks connectivity and starts the first GetDataTask. Each task fetches the page
 * in countPage on a background thread and parses it into rows. Back on the UI thread it appends
 * them to the shared listRows, binds or refreshes the adapter, and installs refresh, load-more and
 * item-click listeners. The isRunning flag, cleared in onDestroy, stops parsing and UI updates
 * once the fragment is gone.
 */
package com.app.petster.memorial;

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
import com.app.petster.adapter.LazyAdapterPets;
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
 * The NewApi lint suppression covers the whole class, including the framework ListFragment it
 * extends.
 */
@SuppressLint("NewApi") 
public class PetMemorialFragment extends ListFragment {
		String Error = null;
		JSONArray content = null;
		HmacSHA1 getHmacSHA1;
		/**
		 * Per-item scratch fields that the background parse overwrites for each JSON item. maxPage
		 * keeps the reply's Count value for the load-more check on the UI thread.
		 */
		String timeStamp,hash_key,str_id,str_type_id,str_name,str_gender_id,str_des,str_die,str_tag,str_lost,str_img,maxPage;
		/**
		 * This is the page number for the next request. It starts at 1, rises after each
		 * successful page and goes back to 1 on pull-to-refresh.
		 */
		int countPage = 1;
		public static final String TAG_CONTENT = "Content";
		public static final String TAG_ID = "ID";
		public static final String TAG_NAME = "Name";
		public static final String TAG_TYPE_ID = "TypeID";
		public static final String TAG_GENDER_ID = "GenderID";
		public static final String TAG_DES = "Description";
		public static final String TAG_DIE = "Die";
		public static final String TAG_LOST = "Lost";
		public static final String TAG_THUMB_URL = "ImageURLCover";
		public static final String TAG_TAG_NO = "PetsterTag";
		String DOM_NAME;
	    AlertDialogManager alert = new AlertDialogManager();
	    private ProgressDialog Dialog;
	    LoadingDialog ld = new LoadingDialog();
	    /**
	     * Set false in onDestroy. The background loop checks it for each item, and onPostExecute
	     * checks it before touching the list.
	     */
	    boolean isRunning = true;
		/**
		 * This is the one backing list for the adapter. Pages are appended to it, and a refresh
		 * clears it.
		 */
		ArrayList<HashMap<String, String>> listRows;
		LazyAdapterPets adapter;
		ListView list;
		   
        // Hashing info
		  public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
		  /**
		   * Used as the HMAC key over PUBLIC_KEY followed by the timestamp. The result is sent as
		   * the Hash parameter beside the PublicKey and Timestamp.
		   */
		  public static final String SECRET_KEY = "YOUR_SECRET_KEY";
			
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View rootView = inflater.inflate(R.layout.fragment_memorial_land, container, false);
	        
	        DomainName DOM = new DomainName();
	        DOM_NAME = DOM.getDomainName();
	        
	        listRows = new ArrayList<HashMap<String, String>>();
	        Dialog = new ProgressDialog(getActivity());
			// Shows the loading dialog before any request. Every outcome later calls ShowDialog
			// with false to hide it: no connection, onPostExecute, or onDestroy.
			ld.ShowDialog(getActivity() , "Downloading Data..", true,Dialog);
	        // Generate Time Stamp and Hash Key
	        getHmacSHA1 = new HmacSHA1();
			try {
				// The timestamp and hash are computed only here, once per view creation. Every
				// later task, including refresh and load-more, sends these same values.
				timeStamp = getHmacSHA1.getCurrentTimeStamp();
				hash_key = getHmacSHA1
						.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
				System.out.println("HashKey : " + hash_key);
				System.out.println("TImeStamp : " + timeStamp);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// Check Network Connectivity
			// This snippet for check internet connection of this device
			boolean isConnected = NetworkUtil.getConnectionStatus(getActivity());
			// A request starts only when a connection is reported. Without one, the dialog is
			// hidden at once and an alert is shown instead.
			if (isConnected) {
				new GetDataTask().execute();
			} else {
				ld.ShowDialog(getActivity() , "", false,Dialog);
				alert.showAlertDialog(getActivity(), "Failed..", "No Internet Connection.!", false);

			} // end else internet

	        return rootView;
	    }
		
		 @Override
		    public void onResume() {
		        super.onResume();
		        isRunning = true;
		    }
		 @Override
		    public void onDestroy() {
		        super.onDestroy();
		        // The flag is cleared before the dialog is hidden, so a task that finishes later
		        // skips every list update.
		        isRunning = false;
		        ld.ShowDialog(getActivity(), "", false, Dialog);
		    }
		 
		// Loads one page of memorial pets into the list.
			private class GetDataTask extends AsyncTask<String, Void, Void> {

				// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
				private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				private String jsonStr;
				private int statuCode;
				/**
				 * This field initializer runs when the task is constructed, so it captures
				 * countPage at that moment. For example, after page 1 succeeds, countPage is 2 and
				 * the next load-more task requests page=2.
				 */
				private String url = DOM_NAME + "pet/memorial?page=" + countPage+ "&PublicKey=" + PUBLIC_KEY+"&Timestamp="
						+ timeStamp + "&Hash=" + hash_key;	
					
				@Override
				protected Void doInBackground(String... urls) {
					ServiceHandler sh = new ServiceHandler();
					// The body comes from one service call. The status code comes from a second
					// call to the same URL with GET, and parsing depends only on that second
					// result.
					jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);		
					statuCode = sh.getStatusCode(url,ServiceHandler.GET,null);					
					// Rows are parsed only for a 200 reply while the fragment is alive. Any other
					// status leaves listRows unchanged.
					if (statuCode == 200 && isRunning) {
						try {	
							JSONObject jsonObj = new JSONObject(jsonStr);
								content = jsonObj.getJSONArray(TAG_CONTENT);	
								// Read as a string here. It is parsed with Integer.parseInt on the
								// UI thread in the load-more check.
								maxPage = jsonObj.getString("Count");									
								
								// looping through All Contacts
								for (int i = 0; i < content.length(); i++) {
									JSONObject c = content.getJSONObject(i);
									// If the fragment is destroyed mid-loop, parsing breaks off.
									// The rows gathered so far are never added, because
									// onPostExecute also requires isRunning.
									if(isRunning == true){	
									// Storing each json item in variable
										str_id = c.getString(TAG_ID);
										str_name = c.getString(TAG_NAME);
										str_type_id = c.getString(TAG_TYPE_ID);
										str_gender_id = c.getString(TAG_GENDER_ID);
										str_des = c.getString(TAG_DES);
										str_die = c.getString(TAG_DIE);
										str_lost = c.getString(TAG_LOST);
										str_tag = c.getString(TAG_TAG_NO);
										str_img = c.getString(TAG_THUMB_URL);

									// Adding each child node to HashMap key => value
									HashMap<String, String> contact = new HashMap<String, String>();
									contact.put(TAG_ID, str_id);
									contact.put(TAG_NAME, str_name);
									contact.put(TAG_TYPE_ID, str_type_id);
									contact.put(TAG_GENDER_ID, str_gender_id);
									contact.put(TAG_DES, str_des);
									contact.put(TAG_DIE, str_die);
									contact.put(TAG_LOST, str_lost);
									contact.put(TAG_TAG_NO, str_tag);
									contact.put(TAG_THUMB_URL, str_img);
	
									// Adding contact to contact list
									rows.add(contact);
									}else{
										System.out.println("break");
										break;
						         	}

								}
						
						} catch (JSONException e) {
							e.printStackTrace();
							// a reply that isn't the expected JSON is a failed load
							statuCode = 0;
						}
					} else {
						Log.e("ServiceHandler", "Couldn't get any data from the url");
					}	
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
										
					// The dialog is hidden first, whether the load succeeded or failed.
					ld.ShowDialog(getActivity(), "" , false, Dialog);
					
					if (statuCode == 200 && isRunning) {
						// The page's rows join listRows here on the UI thread, not in
						// doInBackground, so the adapter's list only changes where it is
						// displayed.
						listRows.addAll(rows);
						if(countPage == 1){
							// The first page creates the adapter over listRows and ends a pending
							// refresh. Later pages reuse that adapter and only notify it.
							adapter = new LazyAdapterPets(getActivity(), listRows);
							((PullAndLoadListView) getListView()).setAdapter(adapter);
							((PullAndLoadListView) getListView()).onRefreshComplete();
						}else{
							adapter.notifyDataSetChanged();
							((PullAndLoadListView) getListView()).onLoadMoreComplete();
						}
						
						// Set a listener to be invoked when the list should be refreshed.
						((PullAndLoadListView) getListView())
								.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
									@Override
									public void onRefresh() {
										// Reload from the first page
										countPage = 1;
										// Clearing and notifying before the new task makes the
										// list empty during the reload. The new task captures
										// countPage 1, so its onPostExecute builds a fresh
										// adapter.
										listRows.clear();
										adapter.notifyDataSetChanged();
										new GetDataTask().execute();
										
									}
								});
					
						// Check for LoadMore
		            	if(adapter.getCount() == Integer.parseInt(maxPage) ){	     
			            	((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
			            }else {
			            	((PullAndLoadListView) getListView()).setOnLoadMoreListener( new PullAndLoadListView.OnLoadMoreListener() {
								
								@Override
								public void onLoadMore() {
									new GetDataTask().execute();
								}
							});
			        	}
						
						((PullAndLoadListView) getListView())
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										// The pet ID is read from the clicked row's TextView with
										// id R.id.id, not from listRows. It is passed to the
										// detail screen under the "ID" extra.
										String xtra_id = ((TextView) view.findViewById(R.id.id))
												.getText().toString();

										Intent in = new Intent(getActivity(), ViewDetailPetMemorial.class);
										in.putExtra("ID", xtra_id);
										startActivity(in);
										getActivity().overridePendingTransition(R.anim.anim1,R.anim.anim2);
										System.out.println("ID " + xtra_id);
									}
								});
					// countPage advances only after a successful page. Just above, load-more is
					// switched off once the adapter's row count equals the reply's Count. For
					// example, Count 25 with 25 rows loaded sets the load-more listener to null,
					// while 20 of 25 keeps it.
					countPage++;
					
					}else if(isRunning){
						// A failed page still ends the refresh or load-more it answered.
						if(countPage == 1){
							((PullAndLoadListView) getListView()).onRefreshComplete();
						}else{
							((PullAndLoadListView) getListView()).onLoadMoreComplete();
						}
						// Shown for any failed load, but only while the fragment is alive.
						Toast.makeText(getActivity(), "No listing yet..", Toast.LENGTH_SHORT).show();
					}
				}
			} 
			
	}
