/*
 * Loads a paged list of NGOs from a signed web request and shows it in a list that supports
 * pull-to-refresh and load-more, with sort, search and reset actions in the action bar. onCreate
 * computes a timestamp and an HMAC-SHA1 hash of the public key plus that timestamp once, then
 * starts GetDataTask if the device is online. Every load goes through a GetDataTask. It builds its
 * query from the shared fields countPage, search, Name, stateID and SortID and parses the Content
 * array into rows. On the UI thread it then appends those rows to listRows, re-arms the refresh,
 * load-more and click listeners, and advances countPage. Sorting, resetting and a search result
 * clear listRows through ManageAdapter and restart from page 1, while isRunning decides whether a
 * finished load is shown.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterNgo;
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

@SuppressLint("NewApi")
public class NGOsActivity extends ListActivity {
	/**
	 * These are the JSON field names read from each item, and they are also the keys of each row
	 * map in listRows.
	 */
	public static final String TAG_ID = "ID";
	public static final String TAG_NAME = "Name";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_FB_URL = "FacebookURL";

	public static final String TAG_WEBSITE_URL = "WebsiteURL";
	public static final String TAG_MOBILE = "ContactNo";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_THUMB_URL = "LogoURL";

	public static final String TAG_DES = "Description";
	public static final String TAG_CONTENT = "Content";

	
	/**
	 * timeStamp and hash_key are computed only in onCreate, and the same pair is sent with every
	 * later request, including further pages and re-sorts.
	 */
	String timeStamp;
	HmacSHA1  getHmacSHA1;
	String hash_key;

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";


	String Error = null;
	JSONArray content = null;

	/**
	 * The next page number to request. Sort, reset, search and refresh set it back to 1, and it is
	 * incremented after each successful load. A value of 1 also tells onPostExecute to build a new
	 * adapter.
	 */
	int countPage = 1;

	/**
	 * The single list the adapter is built over. It is cleared and refilled in place, so an
	 * adapter already attached keeps reading the current rows.
	 */
	ArrayList<HashMap<String, String>> listRows;

	ListView list;
	LazyAdapterNgo adapter;

	/**
	 * These hold the fields of the item being parsed and are overwritten on each loop pass.
	 * maxPage keeps the response's "Count" value.
	 */
	String str_id, str_name, str_email, str_mobile, str_address, str_des, str_website, str_fb, str_img,
	str_gender_id, maxPage;

	protected MenuItem itemOldest;
	protected MenuItem itemNewest;
	
	protected MenuItem item_AtoZ;
	protected MenuItem item_ZtoA;

	/**
	 * Name and stateID come from the search screen's result and are sent as the Name and State
	 * parameters. DOM_NAME is the prefix of every request URL.
	 */
	String stateID, Name, DOM_NAME;

	private ProgressDialog Dialog;

	AlertDialogManager alert = new AlertDialogManager();
	LoadingDialog ld = new LoadingDialog();

	/**
	 * Becomes true after the first successful load. ManageAdapter uses it to know whether there is
	 * an adapter to notify.
	 */
	boolean isAdapterSet;

	/**
	 * SortID is "1" to "4" depending on the chosen sort and "" after a reset. search is "1" only
	 * for loads started by a search result and "0" otherwise.
	 */
	String SortID, search;

	/**
	 * While false, a running task stops parsing and onPostExecute shows nothing.
	 */
	boolean isRunning = true;
	
	/**
	 * Only the task started in onCreate or from a search result is kept here, so that OpenSearch
	 * can cancel it. Tasks started by sort, reset, refresh and load-more are not stored.
	 */
	GetDataTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		{ 
			getActionBar().setDisplayHomeAsUpEnabled(true); 
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">NGOs</font><b>"));
		}


		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		listRows = new ArrayList<HashMap<String, String>>();



		Dialog = new ProgressDialog(this);

		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
		getHmacSHA1 = new HmacSHA1();
		// If any of these exceptions is thrown, the stack trace is printed and loading goes on
		// with whatever was assigned: hash_key stays null if only the hashing failed.
		try {

			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		mTask = new GetDataTask();
		// When offline, the progress dialog is closed and an alert is shown, no task is started,
		// and the list stays empty.
		boolean isConnected = NetworkUtil.getConnectionStatus(this);
		if (isConnected) {
			search = "0";
			mTask.execute();
		} else {
			ld.ShowDialog(this, "", false, Dialog);// Close progress
			alert.showAlertDialog(this, "Failed..",
					"No Internet Connection.!", false);
		}


	}

	/**
	 * Clearing isRunning makes any task still in flight drop its page, including tasks not held in
	 * mTask. cancel(true) also keeps mTask's onPostExecute from running. The rows already shown
	 * stay until a result comes back.
	 */
	public void OpenSearch() {
		isRunning = false;
		mTask.cancel(true);
		
		Intent in = new Intent(NGOsActivity.this,
				PetSupplierActivitySearch.class);
		startActivityForResult(in, 1);
	}
	
	
	

	/**
	 * Each sort hides its own menu item and shows the opposite one; for example, after SortOldest,
	 * Newest is offered and Oldest is hidden. It then clears the rows and loads page 1 again with
	 * search off.
	 */
	public void SortOldest() {
		itemNewest.setVisible(true);
		itemOldest.setVisible(false);
		SortID = "1";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();

		// Showing the dialog after execute still works, because onPostExecute, which closes it, is
		// posted to this same UI thread and cannot run before this method returns.
		ld.ShowDialog(this, "Downloading Data..", true, Dialog);

	}

	public void SortNewest() {
		itemNewest.setVisible(false);
		itemOldest.setVisible(true);
		
		SortID = "2";
		countPage = 1;
		search = "0";

		ManageAdapter();
		new GetDataTask().execute();

		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
	}


	public void SortAlphabetAtoZ() {
		item_ZtoA.setVisible(true);
		item_AtoZ.setVisible(false);
		SortID = "3";
		countPage = 1;
		search = "0";

		ManageAdapter();

		new GetDataTask().execute();

		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
	}

	public void SortAlphabetZtoA() {
		item_ZtoA.setVisible(false);
		item_AtoZ.setVisible(true);
		SortID = "4";
		countPage = 1;
		search = "0";
		ManageAdapter();

		new GetDataTask().execute();

		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
	}

	/**
	 * Clears SortID and Name and turns search off, while stateID keeps its last value and is still
	 * sent as State.
	 */
	public void Reset() {
		isRunning = true;
		SortID = "";
		Name = "";
		countPage = 1;
		search = "0";
		ManageAdapter();

		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
		new GetDataTask().execute();

	}


	/**
	 * The request code is not checked. Only RESULT_OK reloads, using the "name" and "stateID"
	 * extras from page 1 with search set to "1"; otherwise the current rows are left as they are.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the search screen or not, its later loads are shown again.
		isRunning = true;
		if( resultCode == RESULT_OK ){

			System.out.println("listRows On activity result" + listRows);

			ld.ShowDialog(this, "Searching..", true, Dialog);
			ManageAdapter();
			Name = data.getStringExtra("name");
			stateID = data.getStringExtra("stateID");

			countPage = 1;
			search = "1";


			mTask = new GetDataTask();
			mTask.execute();


		}

	}; 



	/**
	 * Each load uses a new instance, because an AsyncTask can be executed only once. It reads the
	 * shared query fields when it runs, not when it is created.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		ServiceHandler sh;
		String[] jsonStr;

		private int statuCode;
		StringBuilder sb;

		@Override
		protected Void doInBackground(String... params) {

			// For example, after a search for "Paws Trust" in state "5" with SortID "3", this
			// builds memberpage/ngo?page=1&Search=1&Name=Paws%20Trust&State=5&Sort=3, followed by
			// PublicKey, Timestamp and Hash.
			sb =  new StringBuilder(DOM_NAME+"memberpage/ngo?page="+countPage);

			sb.append("&Search=" + search);

			sb.append("&Name="+Uri.encode(Name));
			sb.append("&State="+stateID);
			sb.append("&Sort="+SortID);

			sb.append("&PublicKey=" + PUBLIC_KEY);
			sb.append("&Timestamp=" + timeStamp);
			sb.append("&Hash=" + hash_key);  



			String url = sb.toString();
			System.out.println("URL Async "+url);

			// Making a request to url and getting response
			sh = new ServiceHandler();
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);

			// Slot 0 of the returned array is read as the response body and slot 1 as the HTTP
			// status in text form.
			statuCode = Integer.parseInt(jsonStr[1]);


			// Only a 200 response that arrives while the screen is still running gets parsed; in
			// every other case rows stays empty.
			if (statuCode == 200 && isRunning) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr[0]);

					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// Count is later compared with the adapter's row count to decide whether more
					// pages exist.
					maxPage = jsonObj.getString("Count");
					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);

						// Cancel Async if finish activity
						if (isRunning == false) {
							rows.clear();
							System.out.println("break");
							break;
						}
						
						// getString throws JSONException if a field is missing, which ends the
						// loop. rows then keeps the items parsed before it, and onPostExecute
						// still appends them because the status was 200.
						str_id = c.getString(TAG_ID);
						str_name = c.getString(TAG_NAME);
						str_email = c.getString(TAG_EMAIL);
						str_mobile = c.getString(TAG_MOBILE);
						str_address = c.getString(TAG_ADDRESS);
						str_des = c.getString(TAG_DES);
						str_img = c.getString(TAG_THUMB_URL);
						str_website = c.getString(TAG_WEBSITE_URL);
						str_fb = c.getString(TAG_FB_URL);

						HashMap<String, String> contact = new HashMap<String, String>();

						contact.put(TAG_ID, str_id);
						contact.put(TAG_NAME, str_name);
						contact.put(TAG_EMAIL, str_email);
						contact.put(TAG_MOBILE, str_mobile);
						contact.put(TAG_ADDRESS, str_address);
						contact.put(TAG_DES, str_des);
						contact.put(TAG_THUMB_URL, str_img);
						contact.put(TAG_FB_URL, str_fb);
						contact.put(TAG_WEBSITE_URL, str_website);

						rows.add(contact);
					}
					
					Log.d("Max Page ", "> " + maxPage);

					System.out.println("Res: "+  rows);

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
			// The progress dialog is closed in every case, even when the result is not shown.
			ld.ShowDialog(NGOsActivity.this, "", false, Dialog);// Close progress

			if (isRunning) {
				if (statuCode == 200) {
					listRows.addAll(rows);
					isAdapterSet = true;
					
					// Page 1 attaches the adapter and ends the pull-to-refresh state; later pages
					// grow listRows in place and end the load-more state.
					if (countPage == 1) {
						adapter = new LazyAdapterNgo(NGOsActivity.this, listRows);
						((PullAndLoadListView) getListView()).setAdapter(adapter);
						((PullAndLoadListView) getListView()).onRefreshComplete();
					} else {
						adapter.notifyDataSetChanged();
						((PullAndLoadListView) getListView()).onLoadMoreComplete();
					}
					

					((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// Reload from the first page
							countPage = 1;
							listRows.clear();
							adapter.notifyDataSetChanged();

							new GetDataTask().execute();
						}
					});
					
					
					// For example, if Count is "45" and each page has 15 items, the counts differ
					// after pages 1 and 2, so load-more stays armed. After page 3 the adapter
					// holds 45 rows and the listener is removed.
					if(adapter.getCount() == Integer.parseInt(maxPage)){
						((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
					}else{
						((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								new GetDataTask().execute();
								
							}
						});
					}

					// ListView Onclick Listeners... This listener to go details page of the place that you clicked
					((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
							// The ID is read from the row view's R.id.id text, not from listRows,
							// so this relies on the row layout showing the ID in that view.
							String xtra_id = ((TextView) v.findViewById(R.id.id)).getText().toString();

							final Intent in = new Intent(getApplicationContext(), ViewDetailNgo.class);

							in.putExtra("ID", xtra_id);

							startActivity(in);
							overridePendingTransition(R.anim.anim1, R.anim.anim2);
						}
					});
					
					// The page number is advanced last, after the listeners are set. A later
					// load-more call therefore asks for the following page.
					countPage++;
					

				} else if (isRunning) {
					// A failed page shows a toast, and countPage is left unchanged, so the same
					// page is requested on the next attempt.
					Toast.makeText(getApplicationContext(),
							"No listings yet.", Toast.LENGTH_LONG).show();
					// A failed page ends the list's refresh or load-more state too, so it can be tried again.
					if (countPage == 1) ((PullAndLoadListView) getListView()).onRefreshComplete();
					else ((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}


			}



		}

	}



	/**
	 * Both popularity sorts are hidden. At first only Newest and A to Z are offered, and the sort
	 * methods swap these items later, which needs these fields to be set here first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.findlocate_menu, menu);


		itemOldest = menu.findItem(R.id.sort_oldest);
		itemNewest = menu.findItem(R.id.sort_newest);
		
		item_AtoZ = menu.findItem(R.id.sort_az);
		item_ZtoA = menu.findItem(R.id.sort_za);
		menu.findItem(R.id.popular_asc).setVisible(false);
		menu.findItem(R.id.popular_desc).setVisible(false);
		
		itemOldest.setVisible(false);
		item_ZtoA.setVisible(false);
		
				
		return true;
	}

	// action bar
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {

		// Going back also applies the reverse animation pair to the forward transition used when
		// opening details.
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			break;

		case R.id.search_btn:
			OpenSearch();
			break;

		case R.id.sort_az:
			SortAlphabetAtoZ();
			break;

		case R.id.sort_oldest:
			SortOldest();
			break;
			
		case R.id.sort_newest:
			SortNewest();
			break;
			
		case R.id.sort_za:
			SortAlphabetZtoA();
			break;
		


		case R.id.reset:
			Reset();
			break;

		default: retVal = super.onOptionsItemSelected(item);
		break;
		}
		return retVal;
	}

	/**
	 * Empties listRows in place. The adapter is notified only once it exists, because before the
	 * first successful load there is no adapter to notify.
	 */
	public void ManageAdapter() {
		if (isAdapterSet){
			listRows.clear();
			adapter.notifyDataSetChanged();

		} else {
			listRows.clear();

		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing isRunning makes any running task stop parsing and skip showing its result after
		// the activity is gone.
		isRunning = false;
		// A loading dialog still showing goes with the activity's window.
		ld.ShowDialog(this, "", false, Dialog);
	}


}
