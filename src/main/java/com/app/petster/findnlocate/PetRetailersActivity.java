/*
 * Shows a paged list of retailers fetched by a signed HTTP GET, and lets the user search, sort,
 * reset, pull to refresh, load more and open a retailer's detail screen. onCreate reads a location
 * fix, computes one timestamp and HMAC-SHA1 hash, and starts the first GetDataTask. Every later
 * reload sets the shared query fields (countPage, search, SortID and the q_ filters) and starts a
 * fresh task. Each task builds its URL from those fields in the background and parses one page
 * into its own rows; on the UI thread it appends them to listRows, binds or refreshes the adapter,
 * rewires the list listeners and advances countPage. isRunning is the shared flag that makes a
 * task drop its results after OpenSearch or onDestroy.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterRetailers;
import com.app.petster.gpstracker.GPSTracker;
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
public class PetRetailersActivity extends ListActivity {
			
	// Sort menu items
    protected MenuItem item_AtoZ;
    /**
     * These fields stay null until onCreateOptionsMenu runs, and the sort methods that use them
     * are only reached from menu selections. Each sort method hides the item just chosen and shows
     * its opposite.
     */
    protected MenuItem item_ZtoA;  
    protected MenuItem itemOldest;
    protected MenuItem itemNewest;
    protected MenuItem itemPopularUp;
    protected MenuItem itemPopularDown;
    
    /**
     * The progress dialog shared by every load: it is passed to ld.ShowDialog with true before a
     * load and with false in onPostExecute, and onActivityResult replaces it with a new one.
     */
    private ProgressDialog Dialog;
    /**
     * Holds only the task started in onCreate, so OpenSearch can cancel only that one; later tasks
     * live in local variables.
     */
    GetDataTask mTask;
    GPSTracker gps;
    LazyAdapterRetailers adapter;
	HmacSHA1 getHmacSHA1;
	EditText searchBox;
	
	// Alert dialog helper
    AlertDialogManager alert = new AlertDialogManager();
    
    /**
     * isRunning is false while the search screen is open or after destroy. isAdapterSet becomes
     * true after the first successful page, which tells ManageAdapter that adapter is no longer
     * null.
     */
    boolean isRunning = true, isAdapterSet;
    /**
     * Stay 0.0 if no location was available in onCreate, and are sent as they are in every
     * request.
     */
    double gLat, gLong;
    /**
     * Query state that doInBackground reads each time a task runs: search is "0" for a plain
     * listing and "1" after a search or reset. maxPage holds the last response's "Count" value,
     * which is compared with the number of rows shown.
     */
    String SortID, search, q_name, q_boardingID, q_groomingID,
    		q_brandID, q_vetID, q_stateID, hash_key, timeStamp, maxPage; 
    
    LoadingDialog ld = new LoadingDialog();
    String DOM_NAME;
	String Error = null;
	JSONArray content = null;
	/**
	 * listRows is the single backing list for the adapter, and every page appends to it.
	 */
	ArrayList<HashMap<String, String>> listRows, searchResults;
	
	// Current page
	int countPage = 1;

	ListView list;

	// JSON Node names 
	public static final String TAG_CONTENT = "Content";
	/**
	 * Keys of each object in the response's Content array, reused as the HashMap keys for the
	 * adapter; TAG_ID is also the intent extra key for the detail screen.
	 */
	public static final String TAG_ID = "ID";
	public static final String TAG_NAME = "Name";
	public static final String TAG_VIEW = "TotalView";
	public static final String TAG_RATE = "TotalRate";
	public static final String TAG_DISTANCE = "Distance";
	public static final String TAG_SERVICE = "Services";
	public static final String TAG_DES = "Description";
	public static final String TAG_THUMB_URL = "LogoURL";

	/**
	 * Scratch fields, overwritten for each item by the background parsing loop.
	 */
	String str_id, str_name, str_distance, str_view, str_rating, str_service, str_des, str_img, str_gender_id;

	// Hmac
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	/**
	 * Used only as the HMAC key in onCreate and never put in a URL, unlike PUBLIC_KEY, which every
	 * request carries.
	 */
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	/**
	 * Sets up the action bar, location, signature and list storage, then starts the first load, or
	 * shows an alert when offline.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout's list must be a PullAndLoadListView, because onPostExecute casts
		// getListView() to that type.
		setContentView(R.layout.pets_layout);

		// Action Bar
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    //Action Bar Color
        getActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor("#f0b04f")));
        //Action Bar Title
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Pet Retailers</font><b>"));
        
		// Get Domain Name from other class
        DomainName DOM = new DomainName();
        // Every request URL is this prefix directly followed by "memberpage/retailer", so the
        // prefix has to end with a path separator.
        DOM_NAME = DOM.getDomainName();
        
        gps = new GPSTracker(this);
        // check if GPS enabled     
        if(gps.canGetLocation()){             
            // Location is read only here; later loads keep sending these same coordinates.
            gLat = gps.getLatitude();
            gLong = gps.getLongitude();
            System.out.println(gLat + " - " + gLong);
        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        } 

		// Initiating
		listRows = new ArrayList<HashMap<String, String>>();
		    
		// MessageBox/ProgressDialog
		Dialog = new ProgressDialog(this);
		// The dialog is shown before the connectivity check, so the offline branch has to hide it
		// again.
		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
		
		// get an instance of HmacSHA1
		getHmacSHA1 = new HmacSHA1();
		// sign Public Key + Time Stamp with the Secret Key
		try {
			// The timestamp and hash are computed once and reused by every request this activity
			// makes. If signing throws, the fields stay null.
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}    
    
		// Download Async-Task
        mTask = new GetDataTask();
        // check if you are connected or not
        boolean isConnected = NetworkUtil.getConnectionStatus(this);
        // The filters start empty and search starts at "0", so the first request is an unfiltered
        // listing; SortID is still unset.
        if(isConnected){            
			// Download Function
            search = "0";
			q_name = "";
			q_boardingID = "";
			q_groomingID = "";
			q_brandID = "";
			q_vetID = ""; 
			q_stateID = "";
			mTask.execute();
        }else{
    		ld.ShowDialog(this, "", false, Dialog);
        	// Failed To Connect
            alert.showAlertDialog(PetRetailersActivity.this, "Failed..", 
					"No Internet Connection.!", false);
        }	
	}

	/**
	 * Receives the filters from PetRetailersActivitySearch and starts page 1 of a search; the
	 * request code is not checked.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// OpenSearch left isRunning false, so it is set back to true whatever the result,
		// or the results of later loads would be discarded.
		isRunning = true;
		// check whether the result is ok
		if (resultCode == RESULT_OK) {
			
			// Replaces the shared dialog, so the ShowDialog(false) call in onPostExecute now gets
			// this instance.
			Dialog = new ProgressDialog(this);
            Dialog.setMessage("Searching..");
            Dialog.show();
            
            // Clears the old rows first so search results don't mix with pages already shown.
            ManageAdapter();

			// getStringExtra returns null for any extra the search screen did not put.
			q_name = data
					.getStringExtra("name");
			q_boardingID = data
					.getStringExtra("boardingID");
			q_groomingID = data
					.getStringExtra("groomingID");
			q_brandID = data 
					.getStringExtra("brandID");
			q_vetID = data
					.getStringExtra("vetID");
			q_stateID = data 
					.getStringExtra("stateID");
			// Setting the page to 1 makes onPostExecute build a new adapter instead of notifying
			// the old one.
			countPage = 1;		
			search = "1";
			GetDataTask gT = new GetDataTask();
			gT.execute();
        }
	}
	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.findlocate_menu, menu);
	        itemOldest = menu.findItem(R.id.sort_oldest);
	        itemNewest = menu.findItem(R.id.sort_newest);
	        item_AtoZ = menu.findItem(R.id.sort_az);
	        item_ZtoA = menu.findItem(R.id.sort_za);
	        itemPopularUp = menu.findItem(R.id.popular_asc);
	        itemPopularDown = menu.findItem(R.id.popular_desc);
	        // At start only Newest and A to Z are offered from their pairs; both popularity items
	        // stay visible until one is chosen.
	        itemOldest.setVisible(false);
	        item_ZtoA.setVisible(false);
	        return true;
	      }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = true;
	
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                // Leaves the screen and then overrides the exit animation.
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
	            case R.id.popular_asc:
	            	SortPopularityASC();
	                break;
	            case R.id.popular_desc:
	            	SortPopularityDESC();
	                break;       
	            case R.id.reset:
	            	Reset();
	                break;
	            default:
	            	result = super.onOptionsItemSelected(item);
	        }
	
	        return result;
	    }
	    
	    // Method of Searching Activity
	    public void OpenSearch() {
	    	// Setting the flag to false makes any running task clear its rows and skip the list
	    	// update. cancel(true) also stops onPostExecute for mTask only; tasks started later
	    	// rely on the flag alone.
	    	isRunning = false;
	    	mTask.cancel(true);
    	 	Intent in = new Intent(this,
						PetRetailersActivitySearch.class);
    	  // onActivityResult sets isRunning back to true whatever the result.
    	  startActivityForResult(in, 1);
	    }
	    
	    public void Reset()
	    {
	    	// Clears the sort and every filter, then reloads from page 1 with search "1" and empty
	    	// filters.
	    	isRunning = true;
	    	SortID = "";
			q_name = "";
			q_boardingID = "";
			q_groomingID = "";
			q_brandID = "";
			q_vetID = "";
			q_stateID = "";
			countPage = 1;
	    	search = "1";
	    	
			ManageAdapter();
    		
    	   	ld.ShowDialog(this, "Downloading Data..", true, Dialog);
    	   	GetDataTask gT = new GetDataTask();
    	   	gT.execute();	
	    }
	    
	    // Method of Sorting OLDEST
	    public void SortOldest() 
	    {  
	      // Each sort method swaps the visible menu item, restarts from page 1 and sets search
	      // back to "0". The q_ filter fields keep their last values and are still sent.
	      itemNewest.setVisible(true);
	      itemOldest.setVisible(false);
	      
	      // The six sort methods send SortID "1" to "6" in the order they appear here.
	      SortID = "1";
	      countPage = 1;
	      search = "0";
	      
	      ManageAdapter();
	      
	   	  ld.ShowDialog(this, "Downloading Data..", true, Dialog);
	   	  GetDataTask gT = new GetDataTask();
	   	  gT.execute();
	    }
	    
	    // Method of Sorting NEWEST
	    public void SortNewest() 
	    {    
	      itemNewest.setVisible(false);
	      itemOldest.setVisible(true);
	      
	      SortID = "2";
	      countPage = 1;
	      search = "0";
	      
	      ManageAdapter();
	      
		  ld.ShowDialog(this, "Downloading Data..", true, Dialog);
		  GetDataTask gT = new GetDataTask();
		  gT.execute();
	    }
	    
	    // Method of Sorting AlphabetA-Z
	    public void SortAlphabetAtoZ() 
	    {    
	      item_ZtoA.setVisible(true);
	      item_AtoZ.setVisible(false);
	      
	      SortID = "3";
	      countPage = 1;
	      search = "0";
	      
	      ManageAdapter();
	      
	      ld.ShowDialog(this, "Downloading Data..", true, Dialog);
	      GetDataTask gT = new GetDataTask();
	      gT.execute();
	    }
	    
	    // Method of Sorting Alphebet Z-A
	    public void SortAlphabetZtoA() 
	    {    
	      item_ZtoA.setVisible(false);
	      item_AtoZ.setVisible(true);
	      
	      SortID = "4";
	      countPage = 1;
	      search = "0";
	      
	      ManageAdapter();
	      
  	  	  ld.ShowDialog(this, "Downloading Data..", true, Dialog);
  	  	  GetDataTask gT = new GetDataTask();
  	  	  gT.execute();
	    }
	    
	    // Method of Sorting Popularity ASC
	    public void SortPopularityASC() 
	    {    
	      // Hides the direction just chosen, so the menu next offers the other one.
	      itemPopularUp.setVisible(false);
	      itemPopularDown.setVisible(true);
	      
	      SortID = "5";
	      countPage = 1;
	      search = "0";
	      
	      ManageAdapter();
	      
  	  	  ld.ShowDialog(this, "Downloading Data..", true, Dialog);
  	  	  GetDataTask gT = new GetDataTask();
  	  	  gT.execute();
	    }
	    
	    // Method of Sorting Popularity DESC
	    public void SortPopularityDESC() 
	    {    
	      itemPopularUp.setVisible(true);
	      itemPopularDown.setVisible(false);
	      
	      SortID = "6";
	      countPage = 1;
	      search = "0";
	      
	      ManageAdapter();
	      
  	  	  ld.ShowDialog(this, "Downloading Data..", true, Dialog);
  	  	  GetDataTask gT = new GetDataTask();
  	  	  gT.execute();
	    }


	// Using AsyncTask to get URL
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		
		/**
		 * Kept only so onPostExecute can print the URL that was requested.
		 */
		private String url;
		/**
		 * Index 0 is parsed as the JSON body and index 1 as the numeric HTTP status.
		 */
		private String[] jsonStr;
		private int statusCode;
		
		StringBuilder sb;
		  		
		/**
		 * The urls argument is unused; the activity fields are read when the task runs. For
		 * example, countPage 2, search "0" and SortID "3" give
		 * "...memberpage/retailer?page=2&Lat=...&Search=0&...&Sort=3&PublicKey=...&Timestamp=...&Hash=...".
		 */
		@Override
		protected Void doInBackground(String... urls) {
			// build request URL
			sb = new StringBuilder(DOM_NAME + "memberpage/retailer?page=" + countPage);
	    	sb.append("&Lat=" + gLat);
	    	sb.append("&Lng=" + gLong);
		    sb.append("&Search=" + search);
	    	// Only the name is URI-encoded; the other filters are appended as they are.
	    	sb.append("&Name=" + Uri.encode(q_name));
			sb.append("&PetBoardingSerivce=" + q_boardingID);
			sb.append("&PetGroomingService=" + q_groomingID);
			sb.append("&SupplierID=" + q_brandID);
			sb.append("&VetService=" + q_vetID);
			sb.append("&State=" + q_stateID);
			sb.append("&Sort=" + SortID);
			// add public key & timestamp & hmac code
			sb.append("&PublicKey=" + PUBLIC_KEY);
	    	sb.append("&Timestamp=" + timeStamp);
	    	sb.append("&Hash=" + hash_key);

			url = sb.toString(); 
			
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
		
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
		
			// The status decides between parsing the body and only logging.
			statusCode = Integer.parseInt(jsonStr[1]);  
			
			if (statusCode == 200) {
				// Getting JSON Array node
				try {
					JSONObject jsonObj = new JSONObject(
							jsonStr[0]);
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// Read as a string and parsed in onPostExecute to decide whether more pages
					// can be loaded.
					maxPage = jsonObj.getString("Count"); 
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);
						
						// Checked for each item, so opening the search screen stops parsing
						// mid-page and drops the rows already built.
						if(isRunning == false)
						{
							rows.clear();
							System.out.println("break");
							break;
						}

						// A missing key throws JSONException and ends the loop; rows built before
						// it are kept, and the status is still 200, so they are shown.
						str_id = c.getString(TAG_ID);
						str_name = c.getString(TAG_NAME);
						str_view = c.getString(TAG_VIEW);
						str_distance = c.getString(TAG_DISTANCE);
						str_rating = c.getString(TAG_RATE);
						str_service = c.getString(TAG_SERVICE);
						str_des = c.getString(TAG_DES);
						str_img = c.getString(TAG_THUMB_URL);

						// tmp hash map for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, str_id);
						contact.put(TAG_NAME, str_name);
						contact.put(TAG_VIEW, str_view);
						contact.put(TAG_RATE, str_rating);
						contact.put(TAG_DISTANCE, str_distance);
						contact.put(TAG_SERVICE, str_service);
						contact.put(TAG_DES, str_des);
						contact.put(TAG_THUMB_URL, str_img);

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
		
		/**
		 * Runs on the UI thread; the dialog is hidden first, whatever the outcome or the flag.
		 */
		@Override
		protected void onPostExecute(Void result) {
			ld.ShowDialog(PetRetailersActivity.this, "", false, Dialog);

			System.out.println("URL " + url);
			
			// check Error
			if (isRunning == true)
			{
				if (statusCode == 200) {
					// After ManageAdapter's clear, page 1 leaves listRows holding only this
					// result; later pages add to the end.
					listRows.addAll(rows);
					isAdapterSet = true;
					
					// Binding Data to ListView
					if (countPage == 1) {
						// Global Arraylist listRows -> Adapter
						adapter = new LazyAdapterRetailers(PetRetailersActivity.this,
								listRows);
						((PullAndLoadListView) getListView())
								.setAdapter(adapter);
						((PullAndLoadListView) getListView()).onRefreshComplete();
					} else {
						adapter.notifyDataSetChanged();
						((PullAndLoadListView) getListView()).onLoadMoreComplete();
					}
					((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
									
						@Override
						public void onRefresh() {
							// set page count to 1
							countPage = 1;
							
							// Clear Arraylist
							listRows.clear();
							adapter.notifyDataSetChanged();
							
							// create new task
							GetDataTask mTask = new GetDataTask();
							mTask.execute();
									
						}
					});
									
					// Equality ends paging. For example, with Count "25", pages of 10, 10 and 5
					// rows reach 25 and the load-more listener is removed; at 20 it is set again.
					if (adapter.getCount() == Integer.parseInt(maxPage)) {
						((PullAndLoadListView) getListView())
								.setOnLoadMoreListener(null);
					} else {
						((PullAndLoadListView) getListView())
								.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
									
									@Override
									public void onLoadMore() {
										// create new task
										GetDataTask mTask = new GetDataTask();
										// The new task requests the current countPage, which was
										// already raised after the last page.
										mTask.execute();
									}
								});
					}
					
					((PullAndLoadListView) getListView())
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
								@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
									
									// getting values from selected ListItem
									String xtra_id = ((TextView) view
											.findViewById(R.id.id)).getText().toString();
								
								// Starting new intent
								Intent in = new Intent(
										getApplicationContext(),
										ViewDetailRetailer.class);
								// sending retailer ID to next activity
								in.putExtra(TAG_ID, xtra_id);
								// starting new activity
								startActivity(in);
										
										System.out.println("ID " + xtra_id);
										overridePendingTransition(R.anim.anim1, R.anim.anim2);
								}
							});
					// The page number goes up only on success, so a failed page is requested again
					// with the same number.
					countPage++;
				}else if (isRunning == true) {
					// Any status other than 200 shows this message, including server errors.
					Toast.makeText(getApplicationContext(), "No retailers found!", Toast.LENGTH_LONG).show();
					// A failed page ends the list's refresh or load-more state too, so it can be tried again.
					if (countPage == 1) ((PullAndLoadListView) getListView()).onRefreshComplete();
					else ((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
			}
		}
	}
	
	/**
	 * Empties the shared list before a new query; adapter is null until the first successful page,
	 * so it is notified only after isAdapterSet becomes true.
	 */
	public void ManageAdapter()
	{
		if(isAdapterSet == true)
		{
			listRows.clear();
			adapter.notifyDataSetChanged();
		}else
		listRows.clear();
			
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// A task still running stops parsing, and after hiding the dialog it skips every list
    	// update.
    	isRunning = false;
    	// A loading dialog still showing goes with the activity's window.
    	ld.ShowDialog(this, "", false, Dialog);
    }
}
