/*
 * Shows a paged, pull-to-refresh list of one member page's photos from the server, with search,
 * add, edit and delete. onCreate reads the member id and page id, signs a timestamp once, and
 * calls CheckIntenetConnection, which clears listRows and starts a GetDataTask. That task builds a
 * query from countPage, the search flag and the filter fields, then parses the reply's Content
 * array into row maps off the UI thread. In onPostExecute it appends them to listRows and either
 * builds the adapter (page 1) or notifies it (later pages). The search and add/edit screens come
 * back through onActivityResult, which resets countPage to 1 and reloads.
 */
package com.app.petster.mypage;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.app.petster.adapter.LazyAdapterPageImage;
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
public class PageImageActivity extends ListActivity{
	
	String Error = null;
	private ProgressDialog Dialog;
	ListView list;
	LazyAdapterPageImage adapter;
	String DOM_NAME;
	
	//session manager
	SessionManager session;
	 
	// JSON array of images
	JSONArray content = null;
	
	//Hash keys
    HmacSHA1 getHmacSHA1;
    /**
     * Computed once in onCreate together with timeStamp and reused by every fetch and delete
     * request.
     */
    String hash_key;
    String timeStamp;
    /**
     * Sent as the Search parameter: "1" after a search result arrives, "0" after onCreate or
     * Reset.
     */
    String search, action;
    Animation anim;
    
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";	
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    EditText searchBox;
    
    /**
     * Backing list of the adapter; cleared on reload or refresh and appended to once per
     * successful page.
     */
    ArrayList<HashMap<String, String>> listRows;
    ArrayList<HashMap<String, String>> searchResults;
    /**
     * Next page number to request; it only advances after a successful page, so a failed load-more
     * asks for the same page again.
     */
    int countPage = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pets_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        int color = getResources().getColor(R.color.red);
        getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Page Images</font><b>"));
        
       //Server base URL
   		DomainName DOM = new DomainName();
   		DOM_NAME = DOM.getDomainName();
   		
   		listRows = new ArrayList<HashMap<String, String>>();
   		
   		//Progress Dialog
   		Dialog = new ProgressDialog(this);
   		Dialog.setMessage("Downloading data..");
   		Dialog.show();
   			
   		// session manager
		session = new SessionManager(getApplicationContext());
			
		// get user data from session
		HashMap<String, String> user = session.getUserDetails();
		// member id
		str_memberID = user.get("id");
		
   		// Hashkey
		getHmacSHA1 = new HmacSHA1();
   			
   		try {
   			timeStamp = getHmacSHA1.getCurrentTimeStamp();
   			// The signature covers the public key followed by the timestamp, keyed with the secret
   			// key; if signing throws, only the stack trace is printed and hash_key keeps its
   			// previous value.
   			hash_key = getHmacSHA1.hmacSha1(String.format("%s%s",PUBLIC_KEY,timeStamp),SECRET_KEY);
   		} catch (InvalidKeyException e1) {
   			e1.printStackTrace();
   		} catch (UnsupportedEncodingException e) {
   			e.printStackTrace();
   		} catch (NoSuchAlgorithmException e) {
   			e.printStackTrace();
   		}
   		
   		Intent in = getIntent();
		// The page id becomes the last path segment of the fetch URL.
		str_pageID = in.getStringExtra("pageID");
		pageName = in.getStringExtra("pageName");
   		
   		// Start unfiltered; q_caption and q_enable are still null here.
   		search = "0";
   		CheckIntenetConnection();
    }
    
    //Check connection
  	boolean isConnected;
  	/**
  	 * Every call clears listRows through ManageAdapter before fetching, so it always starts from
  	 * an empty list. Load-more starts GetDataTask directly so that it appends instead.
  	 */
  	public void CheckIntenetConnection(){
  		// With no connection, no task starts, so the dialog the caller showed must be dismissed
  		// here.
  		isConnected = NetworkUtil.getConnectionStatus(PageImageActivity.this);
  		
  		if(isConnected){
  			ManageAdapter();
  			new GetDataTask().execute();
  		}else{
  			Dialog.dismiss();
  			alert.showAlertDialog(PageImageActivity.this, "Failed..","No Internet Connection.!", false);
  		}
  	}
  	
   //JSON keys
  	public static final String TAG_ID = "ID";
  	/**
  	 * These keys are read from each Content element and reused as the row map keys;
  	 * onContextItemSelected reads "ID" back.
  	 */
  	public static final String TAG_CAPTION = "Caption";
  	public static final String TAG_ENABLE = "Enabled";
  	public static final String TAG_IMG_URL = "ImageURL";
  	public static final String TAG_CONTENT = "Content";
  	public static final String TAG_COVER = "Cover";
  	public static final String TAG_POSITION = "Position";

  //Count posts
  	String maxPage;
  	
  	/**
  	 * A new instance runs per page, because an AsyncTask executes only once; the StringBuilder is
  	 * per instance, so URLs don't pile up across pages.
  	 */
  	private class GetDataTask extends AsyncTask<String, Void, Void>{
  		private String url;
  		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
  		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
  		StringBuilder sb = new StringBuilder();
  		private String[] jsonStr;
  		private int statuCode;
  		
  		@Override
  		protected Void doInBackground(String... params) {
  			
  			// For page 2 with no search this yields
  			// ".../memberpageindex/<pageID>?page=2&MemberID=<id>&Search=0&Caption=...&Enabled=..."
  			// followed by the signed keys.
  			sb.append(DOM_NAME + "memberpagephoto/memberpageindex/"
  									+ str_pageID+"?");
  			sb.append("page="+countPage);
  			sb.append("&MemberID="+str_memberID);
  			sb.append("&Search="+search);
  			// The caption is free text typed on the search screen, so it is URL-encoded; Enabled
  			// is "", "0" or "1" from the same screen.
  			sb.append("&Caption="+Uri.encode(q_caption));
  			sb.append("&Enabled="+q_enable);
  			//Secured keys
  			sb.append("&PublicKey="+PUBLIC_KEY);
  			sb.append("&Timestamp="+timeStamp);
  			sb.append("&Hash="+hash_key);
  			
  			url = sb.toString();
			System.out.println(url);
			
  			// Creating service handler class instance
  			ServiceHandler sh = new ServiceHandler();
  			// Index 0 of the result is used as the body and index 1 is parsed as the HTTP status
  			// code.
  			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null); 
  			
  			statuCode = Integer.parseInt(jsonStr[1]);
  			if (statuCode == 200){
  				try { JSONObject jsonObj = new JSONObject(jsonStr[0]); // Getting JSON Array node
  				content = jsonObj.getJSONArray(TAG_CONTENT);
  				// maxPage is only updated by a successful reply, so a failed page leaves the
  				// previous total in place.
  				maxPage = jsonObj.getString("Count");
  				
  				// looping through All Contacts
  				for (int i = 0; i < content.length(); i++) {
 					JSONObject c = content.getJSONObject(i);
 					// Any missing key makes getString throw, which sends the whole page to the
 					// catch below.
 					str_id = c.getString(TAG_ID);
 					str_caption = c.getString(TAG_CAPTION);
 					str_cover = c.getString(TAG_COVER);
 					str_enable = c.getString(TAG_ENABLE);
 					str_imgUrl = c.getString(TAG_IMG_URL);
 					str_position = c.getString(TAG_POSITION);
 						
 					// tmp hashmap for single contact
 					HashMap<String, String> contact = new HashMap<String, String>();
	 						
 					// adding each child node to HashMap key => value
 					contact.put(TAG_ID, str_id);
 					contact.put(TAG_CAPTION, str_caption);
 					contact.put(TAG_COVER, str_cover);
 					contact.put(TAG_ENABLE, str_enable);
 					contact.put(TAG_IMG_URL, str_imgUrl);
 					contact.put(TAG_POSITION, str_position);
	 						
 					// adding contact to contact list
 					rows.add(contact);
  				}
  				} catch (JSONException e) {
  					// A reply that is not the expected JSON fails the page like a non-200 one.
  					statuCode = 0;
  					rows.clear();
  					e.printStackTrace();
  				}
  				} else{
  					Log.e("ServiceHandler", "Couldn't get any data from the url"); 
  				}
  			return null;
   		}
  		
  		
  		@Override
  		protected void onPostExecute(Void result) {
  			// The dialog may already be closed, for example during a load-more that showed none.
  			if (Dialog.isShowing()) Dialog.dismiss();
  			// On failure rows is empty, so listRows stays as it was.
  			listRows.addAll(rows);
  			System.out.println("count "+countPage);
  			System.out.println("status Code "+statuCode);

  			((PullAndLoadListView) getListView()).setVisibility(
  					listRows.size() > 0 ? View.VISIBLE
  							: View.GONE);

  			// updating listview
  			if(statuCode == 200 && isRunning){
  				// Page 1 builds a new adapter over listRows and sets isAdapterSet. Later pages
  				// have already been appended to listRows above, so they only need a
  				// notify.
  				if (countPage == 1) {
  					// The adapter wraps listRows itself, so later appends to listRows only need a
  					// notify.
  					adapter = new LazyAdapterPageImage(PageImageActivity.this, listRows);
  					isAdapterSet = true;
  					((PullAndLoadListView) getListView())
  					.setAdapter(adapter);
  					((PullAndLoadListView) getListView()).onRefreshComplete();
  				} else {
  					adapter.notifyDataSetChanged();
  					((PullAndLoadListView) getListView()).onLoadMoreComplete();
  				}

  				((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

  					// Pull-to-refresh goes back to page 1 and empties the list before fetching;
  					// the new task then builds a fresh adapter.
  					public void onRefresh() {
  						countPage = 1;
  						listRows.clear();
  						adapter.notifyDataSetChanged();
  						new GetDataTask().execute();
  					}
  				});

  				// For example, with Count "25", once the adapter holds 25 rows the load-more
  				// listener is removed and the list stops asking for pages.
  				if (adapter.getCount() >= Integer.parseInt(maxPage)) {
  					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
  				} else {
  					((PullAndLoadListView) getListView())
  					.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
  						public void onLoadMore() {
  							new GetDataTask().execute();

  						}
  					});
  				}

  				// Long-pressing a row opens the Edit/Delete menu built in onCreateContextMenu.
  				registerForContextMenu((PullAndLoadListView) getListView());
  				countPage++;
  			}else{
  				// A failed page still ends the refresh or load-more it answers.
  				if (countPage == 1) {
  					((PullAndLoadListView) getListView()).onRefreshComplete();
  				} else {
  					((PullAndLoadListView) getListView()).onLoadMoreComplete();
  				}
  				// Also shown when isRunning is false, even if the reply was good.
  				Toast.makeText(getApplicationContext(), "No results found!", Toast.LENGTH_SHORT).show();
  			}
  		}
  	}

  	String str_pageID, pageName;
  	/**
  	 * Scratch fields that the background loop overwrites for each item.
  	 */
  	String str_id, str_caption, str_cover, str_enable, str_imgUrl, str_position;
  	String str_memberID;
  	AlertDialogManager alert = new AlertDialogManager();
  	/**
  	 * Filter values from the search screen; Reset sets both to "".
  	 */
  	String q_caption, q_enable;
  	/**
  	 * Set once page 1 has built an adapter; ManageAdapter checks it before calling notify.
  	 */
  	boolean isAdapterSet;
  	
  	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("Log", "result code "+resultCode);
		// A result with data comes from PageImageActivitySearch and switches to search mode. Both
		// screens use request code 1, so only the data tells them apart.
		if (resultCode == Activity.RESULT_OK && data != null) {
			q_caption = data.getStringExtra("caption");
			q_enable = data.getStringExtra("enable");
			countPage = 1;
			search = "1";
			Dialog.setMessage("Searching..");
			Dialog.show();
			CheckIntenetConnection();
		} else if(resultCode == Activity.RESULT_OK){
			countPage = 1;
			Dialog.setMessage("Downloading data..");
			Dialog.show();
			CheckIntenetConnection();
		}
	}
	
	//Context Menu
  	@Override
  	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
  		String[] menuItems = {"Edit", "Delete"};
  		
  		for (int i = 0; i<menuItems.length; i++) {
  			// The item ids 0 and 1 are the values onContextItemSelected switches on.
  			menu.add(Menu.NONE, i, i, menuItems[i]);
  		}
  		

  	}
  	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// list position includes the pull-to-refresh header
		int post = info.position - 1;
		// With the header at list position 0, long-pressing the first photo gives position 1,
		// which is listRows index 0.
		HashMap<String, String> row = listRows.get(post);
		
		int menuItemIndex = item.getItemId();
		
		switch (menuItemIndex) {
		case 0:
			EditImage(row);
			break;
		case 1:
			// The row's server ID goes into the delete URL; post is the row index that the adapter
			// removes.
			DeleteImage("", row.get("ID"), post);
			break;
		}
	
		return true;
	}
  	
	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pet_medical_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
	    break;
	    case R.id.search_btn:
 	    	PageImageSearch();
 	    break;
 	    case R.id.add_btn:
 	    	addNewImage();
 	    break;
 	    case R.id.reset_btn:
 	    	Reset();
 	    break;
	    default:
	    	// Items not handled above fall through to the framework, which decides the return
	    	// value.
	    	handled = super.onOptionsItemSelected(item);
	        break;
	    }
	    return handled;
	}
	
	//Notify data
	public void ManageAdapter(){
		// Notifying is only possible once an adapter exists; before the first page arrives,
		// clearing the list is enough.
		if(isAdapterSet){
			Log.v("LOG", "notify");
			listRows.clear();
			adapter.notifyDataSetChanged();
		}else{
			Log.v("LOG", "clear without notify");
			listRows.clear();
		}	
	}
	
	//Add new photo
	private void addNewImage() {
		Intent in = new Intent(PageImageActivity.this, AddPagePhotoActivity.class);
		in.putExtra("pageID", str_pageID);
		in.putExtra("view", "addNew");
		// The result comes back through onActivityResult.
		startActivityForResult(in, 1);
	}
	
	//Edit Photo
  	private void EditImage(HashMap<String, String> row) {
		Intent in = new Intent(PageImageActivity.this, AddPagePhotoActivity.class);
		// HashMap is Serializable, so the whole row map travels as a single extra.
		in.putExtra("adapter", row);
		// The row's image ID is sent under the "pageID" key.
		in.putExtra("pageID", row.get("ID"));
		in.putExtra("view", "edit");
		startActivityForResult(in, 1);
  	}
  	
  	// Method to delete image
  	public void DeleteImage(String title, final String del_id, final int post) {
  		AlertDialog.Builder builder = new AlertDialog.Builder(PageImageActivity.this);
  			builder.setMessage("Delete "+ title+ "?")
  					.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog,	int id) {
  							//send request
  							new DeleteImageTask().execute(del_id);
  							// The row leaves the list as soon as the request starts; the server's
  							// answer only appears as a toast.
  							adapter.removeRow(post);
  						}
  					})
  					.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog,	int id) {
  							// User cancelled the dialog
  						}
  					});

  			// Create the AlertDialog
  			AlertDialog dialog = builder.create();
  			dialog.show();
  	}
  	
  	//Delete task
  	private class DeleteImageTask extends AsyncTask<String, Void, Void>{
   		/**
   		 * A separate dialog that hides the activity's Dialog field inside this task.
   		 */
   		private ProgressDialog Dialog = new ProgressDialog(PageImageActivity.this);
   		private String jsonStr;
 		private String status;
 		private int statusCode;

   		protected void onPreExecute() {
   			Dialog.setMessage("Sending data..");
   			Dialog.show();
   		}
   		
   		@Override
   		protected Void doInBackground(String... params) {
   			String url = DOM_NAME + "memberpagephoto/delete/" + params[0] + "?PublicKey=" + PUBLIC_KEY
   							+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
			
   			try {
   				// Creating service handler class instance
   				ServiceHandler sh = new ServiceHandler();
   				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
   				// The status code comes from a separate getStatusCode call on the same URL.
   				statusCode = sh.getStatusCode(url, ServiceHandler.GET, null);
   				JSONObject jsonObj = new JSONObject(jsonStr);	
   				if(statusCode == 200){
   					// A 200 reply shows its "Status" text and any other reply shows its "Message".
   					// If the body isn't JSON, status stays null and the toast reads "null".
   					status = jsonObj.getString("Status");
   					System.out.println("status Code : "+statusCode);
   				} else{
   					System.out.println("status Code : "+statusCode);
   					status = jsonObj.getString("Message");
   				}
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
   			return null;
   		}
   		
   		
   		@Override
   		protected void onPostExecute(Void result) {
   			Dialog.dismiss();
   			Toast.makeText(getApplicationContext(), ""+status, Toast.LENGTH_LONG).show();
   		}
   	}
	
	//Search Records
	private void PageImageSearch(){
	  	// Stops a fetch that finishes while the search screen is open from changing the list.
	  	isRunning = false;
		Intent in = new Intent(PageImageActivity.this, PageImageActivitySearch.class);
		startActivityForResult(in, 1);
	}
	
	public void Reset(){
		Toast.makeText(getApplicationContext(), "Reset Searching", Toast.LENGTH_LONG).show();
		isRunning = true;
		// Reset clears the filters and search flag and goes back to page 1, so the next fetch is
		// the unfiltered first page.
		search = "0";
		q_caption= "";
		q_enable= "";
		countPage = 1;
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		ManageAdapter();
		CheckIntenetConnection();
	}
  	
  	/**
  	 * Gates list updates in onPostExecute: true on resume, false when search opens or the activity
  	 * is destroyed.
  	 */
  	boolean isRunning = true;
  	@Override
	public void onDestroy() {
	    super.onDestroy();
	    isRunning = false;
	    // Closes the loading dialog if it is still up when the activity goes away.
	    if (Dialog.isShowing()) Dialog.dismiss();
	    
	}
  	
  	@Override
  	protected void onResume() {
  		 super.onResume();
  		 isRunning = true;
  	}
	
}
