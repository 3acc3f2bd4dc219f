/*
 * Shows a paged list of pet suppliers fetched from the server, letting the user sort it, filter it
 * through a separate search screen, pull to refresh and load more pages. onCreate signs the
 * requests once and starts GetDataTask, whose background half builds the query URL from shared
 * fields (countPage, search, Name, stateID, SortID) and parses one page of rows. Its UI-thread
 * half appends them to listRows, attaches the adapter on page 1 and installs the refresh,
 * load-more and click listeners. Every sort, reset or search result first calls ManageAdapter to
 * empty the list, then starts a new task at page 1.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterSuppliers;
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
public class PetSuppliersActivity extends ListActivity {
	/**
	 * Rows from every page loaded since the last clear; the adapter created on page 1 keeps a
	 * reference to this same list, so it is cleared rather than replaced.
	 */
	ArrayList<HashMap<String, String>> listRows;
	protected MenuItem itemNewest, itemOldest;
	ListView list;
	String stateID;
	
	// JSON Node names
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_NAME = "Name";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_MOBILE = "ContactNo";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_DES = "Description";
	public static final String TAG_THUMB_URL = "LogoURL";
	public static final String TAG_FB_URL = "FacebookURL";
	public static final String TAG_WEBSITE_URL = "WebsiteURL";
	
	// content JSONArray
	JSONArray content = null;
	/**
	 * Page number the next GetDataTask asks for; it moves to 2 after page 1 succeeds and goes back
	 * to 1 on every sort, reset, search or refresh.
	 */
	int countPage = 1;
	/**
	 * SortID is sent as the Sort parameter: "1" to "4" from the four sort methods, "" after Reset,
	 * null before either. search is "0" for plain listing and "1" once a search result supplies
	 * Name and stateID.
	 */
	String DOM_NAME, Name, Error = null, SortID, search;
	AlertDialogManager alert = new AlertDialogManager();
	LoadingDialog ld = new LoadingDialog();
	/**
	 * isRunning is shared with the background task: while false, doInBackground drops its rows and
	 * onPostExecute shows nothing.
	 */
	boolean isRunning = true, isAdapterSet;
	EditText searchBox;
	LazyAdapterSuppliers adapter;
	ArrayList<HashMap<String, String>> searchResults;
	GetDataTask mTask;
	String str_id,str_name,str_email,str_mobile,str_address,str_des,
	str_img,str_website,str_fb,str_gender_id;
	protected MenuItem item_AtoZ;
	protected MenuItem item_ZtoA;
	private ProgressDialog Dialog;
	/**
	 * Set once in onCreate and sent with every later request.
	 */
	String timeStamp, hash_key;
	HmacSHA1 getHmacSHA1;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";	
	/**
	 * Total listing count from the response's "Count" field, kept as a string and compared with
	 * the adapter's row count.
	 */
	String maxPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		
		// Set Home Button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Set Color ActionBar
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		
		// Set Action Bar Title
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Pet Suppliers</font><b>"));
		
		// Call domain name class
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		// List of loaded suppliers
		listRows = new ArrayList<HashMap<String, String>>();
		
		// The same ProgressDialog is passed to every ShowDialog call, so the show and hide calls
		// act on one dialog.
		Dialog = new ProgressDialog(this);
		ld.ShowDialog(this, "Downloading Data..",true,Dialog);
		
		getHmacSHA1 = new HmacSHA1();
    	try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// The hash is computed from the public key followed by the timestamp, with the secret
			// key as the key; if it throws, hash_key stays null.
			hash_key = getHmacSHA1.hmacSha1((PUBLIC_KEY + timeStamp), SECRET_KEY);
		} catch (InvalidKeyException e) { e.printStackTrace();
		} catch (UnsupportedEncodingException e) { e.printStackTrace();
		} catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
    	
		// Exececute AsyncTask
		mTask = new GetDataTask();
		// Without a connection no task runs and the alert is shown instead.
		boolean isConnected = NetworkUtil.getConnectionStatus(this);
		
		if (isConnected) {
			search = "0";
			mTask.execute();
		} else {
			ld.ShowDialog(this, "",false,Dialog);
			alert.showAlertDialog(this, "Failed..","No Internet Connection.!", false);
		}
	}
	
	// Search activity
	public void OpenSearch(){
		// Close Asynctask
		isRunning = false;
		// Both steps are needed: the flag stops a task already past its network call from adding
		// rows, and cancel asks the task itself to stop.
		mTask.cancel(true);
		Intent in = new Intent(this,PetSupplierActivitySearch.class);
		startActivityForResult(in, 1);
	}
	
	// Sort Date Oldest
	public void SortOldest(){
		itemNewest.setVisible(true);
		itemOldest.setVisible(false);
		// Each sort method shows only the opposite direction's menu item, so the pair toggles; it
		// then clears the list and reloads from page 1.
		SortID = "1";
		countPage = 1;
		search = "0";
		// Clearing before the new task runs keeps page 1 of the new order from being appended
		// after rows of the old one.
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(this, "Downloading Data..",true,Dialog);
	}

	// Sort Date newest
	public void SortNewest(){
		itemNewest.setVisible(false);
		itemOldest.setVisible(true);
		SortID = "2";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(this, "Downloading Data..",true,Dialog);
	}

	// Sort alphabetically A to Z
	public void SortAlphabetAtoZ(){
		item_ZtoA.setVisible(true);
		item_AtoZ.setVisible(false);
		SortID = "3";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(this, "Downloading Data..",true,Dialog);
	}

	// Sort alphabetically Z to A
	public void SortAlphabetZtoA(){
		item_ZtoA.setVisible(false);
		item_AtoZ.setVisible(true);
		SortID = "4";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(this, "Downloading Data..",true, Dialog);
	}
	
	// Reset btn
	public void Reset(){
		isRunning = true;
		// Reset drops the sort and the name filter and sets isRunning true again, so loads stopped
		// by OpenSearch show once more.
		SortID = "";
		Name = "";
		countPage = 1;
		search = "0";
		ManageAdapter();
		ld.ShowDialog(this, "Downloading Data..",true, Dialog);
		new GetDataTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A search result restarts at page 1 with Search=1 and the returned name and state as
		// filters.
		// Back from the search screen or not, its later loads are shown again.
		isRunning = true;
		if (resultCode == Activity.RESULT_OK) {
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
		}
		//========================================END ONACTIVITY RESULT===================================
	
	// Optional Menu Bar
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.findlocate_menu, menu);
		itemOldest = menu.findItem(R.id.sort_oldest);
		itemNewest = menu.findItem(R.id.sort_newest);
		item_AtoZ = menu.findItem(R.id.sort_az);
		item_ZtoA = menu.findItem(R.id.sort_za);
		// Popularity sorting is hidden here, and only one item of each sort pair starts visible:
		// newest and A to Z.
		menu.findItem(R.id.popular_asc).setVisible(false);
		menu.findItem(R.id.popular_desc).setVisible(false);
		itemOldest.setVisible(false);
		item_ZtoA.setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handled items return true; anything else goes to the superclass.
		boolean isMyOptions = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4,R.anim.anim3);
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
			
		default:
			isMyOptions = super.onOptionsItemSelected(item);
			break;
		}
		return isMyOptions;
	}
	
	// ================================================ MANAGE ADAPTER =========================================
	public void ManageAdapter(){
		// The adapter exists only after the first successful page, so notifying is skipped until
		// then.
		if (isAdapterSet) {
            listRows.clear();
            adapter.notifyDataSetChanged();
        } else {
            listRows.clear();
        }
	}
	
	public void onDestroy(){
		super.onDestroy();
		isRunning = false;
		// A loading dialog still showing goes with the activity's window.
		ld.ShowDialog(this, "", false, Dialog);
	}
	
	/**
	 * One page load; each sort, reset, refresh or load-more starts a new instance, since an
	 * AsyncTask runs only once.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		private int statuCode;
		StringBuilder sb;
		private String[] jsonStr;
		
		@Override
		protected Void doInBackground(String... urls) {
			// With countPage 1, search "0", Name "" and SortID "3", the query starts
			// page=1&Search=0&Name=&State=…&Sort=3, then adds key, timestamp and hash.
			sb = new StringBuilder(DOM_NAME + "memberpage/supplier?page=" + countPage);
			sb.append("&Search=" + search);
			sb.append("&Name=" + Uri.encode(Name));
			sb.append("&State=" + stateID);
			sb.append("&Sort=" + SortID);
			sb.append("&PublicKey=" + PUBLIC_KEY);
			sb.append("&Timestamp=" + timeStamp);
			sb.append("&Hash=" + hash_key);
			
			String url = sb.toString();
			System.out.println("URL Async " + url);
			ServiceHandler sh = new ServiceHandler();
			// The returned array holds the response body at index 0 and the HTTP status code as
			// text at index 1.
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			statuCode = Integer.parseInt(jsonStr[1]);
			
			// Rows are parsed only for status 200 while the activity still wants them.
			if (statuCode == 200 && isRunning) {
				try {
					// Getting JSON Array node
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// maxPage is read before the rows so the load-more check in onPostExecute has
					// it.
					maxPage = jsonObj.getString("Count");
					// Iterate through content
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);
						// Checked before each row, so a search screen opened mid-parse throws away
						// this page.
						if (!isRunning) {
                            rows.clear();
                            System.out.println("break");
                            return null;
                        }
						str_id = c.getString(TAG_ID);
						str_name = c.getString(TAG_NAME);
						str_email = c.getString(TAG_EMAIL);
						str_mobile = c.getString(TAG_MOBILE);
						str_address = c.getString(TAG_ADDRESS);
						str_des = c.getString(TAG_DES);
						str_img = c.getString(TAG_THUMB_URL);
						str_website = c.getString(TAG_WEBSITE_URL);
						str_fb = c.getString(TAG_FB_URL);

						
						// Adding value HashMap key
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
						
						// adding each child node to HashMap key => value
						rows.add(contact);

					}
				} catch (JSONException e) {
					// Rows parsed before the failing field are kept, and since the status was 200
					// they are still appended.
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void result) {
			ld.ShowDialog(PetSuppliersActivity.this, "",false,Dialog);
			
			// statuCode and isRunning are checked again on the UI thread because the flag may have
			// changed since doInBackground.
			if (isRunning && statuCode == 200) {
				listRows.addAll(rows);
				// The adapter wraps listRows, which keeps rows from all loaded pages until it is
				// cleared.
				isAdapterSet = true;
				
				// Page 1 attaches the adapter and ends the pull-to-refresh state. Later pages only
				// append to listRows and end the load-more state.
				if (countPage == 1) {
					// The adapter wraps listRows itself, so later pages only need
					// notifyDataSetChanged.
					adapter = new LazyAdapterSuppliers(PetSuppliersActivity.this, listRows);
                    ((PullAndLoadListView) getListView()).setAdapter(adapter);
                    ((PullAndLoadListView) getListView()).onRefreshComplete();
                } else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				
				// OnLoad Listener
				((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reload from the first page
						countPage=1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new GetDataTask().execute();

					}
				});
				
				// Example: Count "25" and 10 rows after page 1 gives 10 != 25, so load-more stays
				// on; once the third page brings the count to 25 the listener is removed.
				if (adapter.getCount() == Integer.parseInt(maxPage) ) {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
				} else {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Load the next page
						new GetDataTask().execute();
						}
					});
				}
				
				((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The supplier ID is read from the clicked row view's hidden text field,
						// not from listRows.
						String xtra_id = ((TextView) view.findViewById(R.id.id)).getText().toString();
						// Starting single contact activity
						Intent in = new Intent(getApplicationContext(),ViewDetailSupplier.class);
						in.putExtra("ID", xtra_id);
						startActivity(in);
						System.out.println(xtra_id);
						overridePendingTransition(R.anim.anim1,R.anim.anim2);
					}

				});
				// Done only after a successful page, so a failed load retries the same page.
				countPage ++;
			} else {
				if(isRunning) {
					Toast.makeText(getApplicationContext(), "No listings yet.", Toast.LENGTH_LONG).show();
					// A failed page ends the list's refresh or load-more state too, so it can be tried again.
					if (countPage == 1) ((PullAndLoadListView) getListView()).onRefreshComplete();
					else ((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
			}
		}
	}
}
