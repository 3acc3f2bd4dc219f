package com.app.petster.mypet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterPetImage;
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

/*
 * Get List of image in pet
 */

@SuppressLint("NewApi")
public class PetImageActivity extends ListActivity {

	/**
	 * PUBLIC_KEY is sent in plain text in every request; SECRET_KEY never leaves the device and
	 * only feeds the hash computed in onCreate.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	String Error=null;

	// JSON Node names
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_COVER = "Cover";
	public static final String TAG_ENABLE = "Enabled";
	public static final String TAG_IMG_URL = "ImageURL";
	public static final String TAG_CAPTION = "Caption";
	public static final String TAG_POSITION = "Position";
	public static final String TAG_ID = "ID";

	String q_title,q_caption,q_enable,petName;

	// Get Domain name
	String DOM_NAME;

	// content JSONArray
	JSONArray content = null;

	// Hashmap for ListView
	ArrayList<HashMap<String, String>> listRows;
	ArrayList<HashMap<String, String>> searchResults;
	ListView list;
	LazyAdapterPetImage adapter;

	// request and parsed values
	String str_petID,timeStamp,hash_key,str_id, str_title,str_cover,
	str_enable,str_imgUrl,str_caption,str_position,str_memberID,maxPage;

	// progress dialog
	private ProgressDialog Dialog;

	// Session Manager Class
	SessionManager session;

	String action,search;

	// page count
	int countPage = 1;

	//Animation
	Animation anim;

	// create getHmacSHA1 object
	HmacSHA1 getHmacSHA1;

	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	EditText searchBox;
	
	// boolean for connected internet or not
	boolean isConnected,isAdapterSet;
	
	// boolean for state in on actions
	boolean isRunning = true;
	/**
	 * The timestamp and hash are computed once here and reused by every list and delete request
	 * this activity makes. If signing throws, both stay null and are appended to URLs as the text
	 * "null".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true); 

		Intent in = getIntent();
		str_petID = in.getStringExtra("petID");
		petName = in.getStringExtra("petName");

		Log.v("Log","Petid "+str_petID);

		// Actionbar code
		int color = getResources().getColor(R.color.green_mypet);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">" + petName + "</font><b>"));

		// Get Domain Name from DomainName model class
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		// Initialize
		listRows = new ArrayList<HashMap<String, String>>();		

		// initialize dilogue
		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		// This dialog is dismissed by GetDataTask.onPostExecute, or by CheckIntenetConnection when
		// there is no connection.
		Dialog.show();

		// session manager
		session = new SessionManager(getApplicationContext());

		// get user data from session
		HashMap<String, String> user = session.getUserDetails();

		// ID
		str_memberID = user.get("id");

		getHmacSHA1 = new HmacSHA1();
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp,
					SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// "0" marks list requests as unfiltered until a search result arrives.
		search="0";

		CheckIntenetConnection();
	}
	/*
	 * Check Internet Connection
	 */
	public void CheckIntenetConnection() {
		// Every load path (create, search result, reset, pull-to-refresh excepted) passes through
		// here; when offline no task runs, so the already shown dialog must be dismissed here.
		isConnected = NetworkUtil.getConnectionStatus(this);
		if(isConnected){
			ManageAdapter();			
			// Calling async task to get json
			new GetDataTask().execute();
		}else{
			Dialog.dismiss();

			// show alert dialog
			alert.showAlertDialog(this, "Failed..", "No Internet Connection.!", false);
		}
	}
	/**
	 * Get Dialog result
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only RESULT_OK reloads. Extras mean the search form returned filters and switch to
		// search mode; a result without data reloads page 1 and keeps whatever search state is
		// set. requestCode is not checked.
		if(resultCode == RESULT_OK && data != null){ 
			q_title  = data.getStringExtra("title");
			q_caption = data.getStringExtra("caption");
			q_enable  = data.getStringExtra("enable");

			// countPage 1 makes onPostExecute build a new adapter instead of appending.
			countPage = 1;
			search = "1";
			Dialog.setMessage("Searching..");
			Dialog.show();
			CheckIntenetConnection();
		}else if(resultCode == RESULT_OK){
			countPage=1;
			Dialog.setMessage("Downloading data..");
			Dialog.show();
			CheckIntenetConnection();
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids are the array indexes, so 0 is Edit and 1 is Delete, matching
		// onContextItemSelected.
		String[] menuItems = {"Edit","Delete"};
		for (int i = 0; i<menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// list position includes the pull-to-refresh header row
		final int post = info.position-1;
		// post indexes listRows and is also passed to removeRow, so both must use the same
		// offset.
		HashMap<String, String> row = listRows.get(post);

		int menuItemIndex = item.getItemId();

		switch (menuItemIndex) {
		case 0://Edit
			EditImage(row);
			break;
		case 1://Delete
			DeleteImage(row.get(TAG_TITLE), row.get(TAG_ID),post);
			break;
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pet_medical_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:			
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			break;
		case R.id.search_btn:
			PetImageSearch();
			break;
		case R.id.add_btn:
			addNewImage();
			break;
		case R.id.reset_btn:
			Reset();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);

		}

		return returnVal;
	}
	/*
	 * Clear the list before loading data
	 */
	public void ManageAdapter(){
		// An adapter exists only after the first successful load, so notify only then.
		if(isAdapterSet){
			listRows.clear();
			adapter.notifyDataSetChanged();
		}else {			
			listRows.clear();
		}
	}

	/**
	 * Open add image screen
	 */
	private void addNewImage() {
		Intent in = new Intent(this, AddImageActivity.class);
		in.putExtra("petID", str_petID);
		in.putExtra("petName", petName);
		in.putExtra("view", "addNew");
		// Add, edit and search all use request code 1; onActivityResult tells them apart only by
		// whether data comes back.
		startActivityForResult(in, 1);
	}
	/*
	 * Edit Image selected from context menu
	 */
	private void EditImage(HashMap<String, String> row) {
		Intent in = new Intent(this, AddImageActivity.class);
		in.putExtra("adapter", row);
		in.putExtra("petName", petName);
		in.putExtra("petID",row.get(TAG_ID));
		in.putExtra("view", "edit");
		startActivityForResult(in,1);
	}
	/*
	 * Delete Image selected from context menu
	 */
	public void DeleteImage(String title,final String del_id,final int post){
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage("Delete "+title+"?")
		.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			// The row is removed at once, before the server replies; the toast from
			// DeleteImageTask reports the outcome.
			public void onClick(DialogInterface dialog, int id) {
				// Delete function
				new DeleteImageTask().execute(del_id);
				adapter.removeRow(post);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {


			}
		});
		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/*
	 * Click on Search menu
	 */
	private void PetImageSearch() {
		// While false, a finishing GetDataTask shows "No results found!" instead of updating the
		// list; onResume sets it back to true.
		isRunning = false;
		Intent in = new Intent(this, PetImageActivitySearch.class);
		startActivityForResult(in,1);	

	}
	/*
	 * Click on Reset
	 */
	public void Reset(){
		Toast.makeText(getApplicationContext(), "Reset Searching", Toast.LENGTH_LONG).show();
		isRunning = true;
		// restore to orginal state
		search="0";
		// Empty strings, unlike the initial null fields, are appended as empty parameter values.
		q_title  = ""; q_caption  = ""; q_enable  = "";
		countPage = 1;
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		CheckIntenetConnection();
	}
	// when Activity destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Keeps a task that finishes after destroy from touching the list.
		isRunning = false;
		if (Dialog.isShowing()) Dialog.dismiss();
	}
	// when Activity resume
	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;

	}
	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private  String[] jsonStr;
		private int statuCode;
		private String url; 
		StringBuilder sb = new StringBuilder();
		// the page's rows, put in listRows (the adapter's list) on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		@Override
		protected Void doInBackground(String... urls) {
			// Fields are read when the task runs, so the countPage, search and filter values in
			// effect then choose the page, e.g. "page=2&...&Search=0".
			sb.append(DOM_NAME+"petimage/memberindex/"+str_petID+"?");
			sb.append("page="+countPage);
			sb.append("&MemberID="+str_memberID);
			sb.append("&Search="+search);
			sb.append("&Title="+Uri.encode(q_title));
			sb.append("&Caption="+Uri.encode(q_caption));
			sb.append("&Enabled="+q_enable);
			sb.append("&PublicKey="+PUBLIC_KEY);
			sb.append("&Timestamp="+timeStamp);
			sb.append("&Hash="+hash_key);
			url = sb.toString();

			System.out.println(url);
			// Making a request to url and getting response			
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCallArray(url,ServiceHandler.GET, null);

			// jsonStr[0] holds the body and jsonStr[1] the status code as text.
			statuCode = Integer.parseInt(jsonStr[1]);

			if (statuCode == 200) {

				try {					
					JSONObject jsonObj = new JSONObject(jsonStr[0]);

					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// "Count" is the total number of matches, compared with adapter rows below:
					// with Count 25 and 20 rows, load-more stays on; at 25 rows it is removed.
					maxPage = jsonObj.getString("Count");

					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);

						str_id = c.getString(TAG_ID);
						str_caption = c.getString(TAG_CAPTION);
						str_cover = c.getString(TAG_COVER);
						str_enable = c.getString(TAG_ENABLE);
						str_imgUrl = c.getString(TAG_IMG_URL);
						str_position = c.getString(TAG_POSITION);
						str_title = c.getString(TAG_TITLE);

						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, str_id); 
						contact.put(TAG_CAPTION, str_caption);
						contact.put(TAG_COVER, str_cover);
						contact.put(TAG_ENABLE, str_enable);
						contact.put(TAG_IMG_URL, str_imgUrl);
						contact.put(TAG_POSITION, str_position);
						contact.put(TAG_TITLE, str_title);

						// adding contact to the page's rows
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
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// dismiss progress dilog
			Dialog.dismiss();

			System.out.println("count "+countPage);
			System.out.println("status Code "+statuCode);
			// On failure, or once isRunning is false, only the toast shows and countPage is
			// unchanged, so the next load asks for the same page.
			if(statuCode == 200 && isRunning){
				listRows.addAll(rows);

				((PullAndLoadListView)getListView()).setVisibility((listRows.size() > 0) ? View.VISIBLE : View.GONE);

				// Page 1 replaces the adapter and ends pull-to-refresh; later pages reuse it and
				// end load-more.
				if(countPage==1){
					// Updating parsed JSON data into ListView
					adapter = new LazyAdapterPetImage(PetImageActivity.this, listRows);
					isAdapterSet = true;

					((PullAndLoadListView)getListView()).setAdapter(adapter);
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
						// Resetting to 1 and clearing makes onPostExecute rebuild the adapter from
						// a fresh first page.
						countPage = 1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new GetDataTask().execute();
					}
				});

				// if total results <= current adapter size
				if(adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
				}else {
					// Set a listener to be invoked when the list should be loadmore.
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							// Do the work to load more items at the end of list
							// here
							new GetDataTask().execute();
						}
					});
				}				

				// Register the ListView for Context menu
				registerForContextMenu(((PullAndLoadListView) getListView()));
				// Advanced only after a successful load: after page 1 it is 2, so the next
				// load-more requests page=2.
				countPage++;			

			}else{
				// A failed page still ends the refresh or load-more it answered.
				if(countPage==1){
					((PullAndLoadListView) getListView()).onRefreshComplete();
				}else{
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(), "No results found!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Async task class to delete data By making HTTP call
	 * */	
	private class DeleteImageTask extends AsyncTask<String, Void, Void> {
		// progress dialog
		private ProgressDialog Dialog = new ProgressDialog(PetImageActivity.this);
		/**
		 * This dialog shadows the activity's Dialog, so showing or dismissing it leaves the
		 * list-loading dialog alone.
		 */
		private String jsonStr,status;
		private int statusCode;
		String url;
		@Override
		protected void onPreExecute() {
			// show dialog
			Dialog.setMessage("Sending data..");
			Dialog.show();
		}
		@Override
		protected Void doInBackground(String...urls) {

			try {
				url =  DOM_NAME+"petimage/delete/"+urls[0]+"?PublicKey="+PUBLIC_KEY+
						"&Timestamp="+timeStamp+"&Hash="+hash_key;	
				ServiceHandler sh = new ServiceHandler();
				jsonStr = sh.makeServiceCall(url,
						ServiceHandler.GET);

				statusCode = sh.getStatusCode(url, ServiceHandler.GET,null);

				JSONObject jsonObj = new JSONObject(jsonStr);

				// Non-200 replies read "Message" instead of "Status"; either becomes the toast
				// text. If the body is not JSON, status stays null and the toast reads "null".
				if(statusCode == 200){
					status = jsonObj.getString("Status"); 
					System.out.println("status Code : "+ statusCode);
				} else {
					// Showing Error message					
					System.out.println("status Code : "+ statusCode);
					status = jsonObj.getString("Message");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}		
		@Override
		protected void onPostExecute(Void result) {
			// dismiss Dialog
			Dialog.dismiss();
			// Show result status
			Toast.makeText(getApplicationContext(), ""+status, Toast.LENGTH_LONG).show();

		}
	}
}
