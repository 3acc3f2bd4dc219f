package com.app.petster.myaddress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterMyAddress;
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

/**
 * Lists the member's addresses with pull-to-refresh and load-more. A context menu edits or deletes
 * an address, and the action bar button adds one, both through AddAddressActivity.
 */
@SuppressLint("NewApi") public class MyAddressActivity extends ListActivity {
	
	ListView list;
	String str_id, str_city, str_country, str_email, str_faxNo, str_main, str_phoneNo, str_postcode, str_public, str_state, str_street, str_street2, str_title;
	String Error = null;
	JSONArray content = null;
	
	EditText searchBox;
	HmacSHA1 getHmacSHA1;
	String DOM_NAME;
	int countPage = 1;
	String maxPage;
	
	LazyAdapterMyAddress adapter;
	
    ArrayList<HashMap<String, String>> searchResults;
	
	String timeStamp;
	
	private ProgressDialog Dialog;
    SessionManager session;
    boolean isLogin;
    String memberID;
	ArrayList<HashMap<String, String>> listRows;
	boolean isConnected;
    String hash_key;
    
    // All static variables
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	
    // JSON Node names
    public static final String TAG_CONTENT = "Content";
    public static final String TAG_ID = "ID";
    public static final String TAG_CITY = "City";
    public static final String TAG_COUNTRY = "Country";
    public static final String TAG_EMAIL = "Email";
    public static final String TAG_FAX = "FaxNo";
    public static final String TAG_MAIN = "Main";
    public static final String TAG_PHONE = "PhoneNo";
    public static final String TAG_POSTCODE = "Postcode";
    public static final String TAG_PUBLIC = "Public";
    public static final String TAG_STATE = "State";
    public static final String TAG_STREET = "Street";
    public static final String TAG_STREET2 = "Street2";
    public static final String TAG_TITLE = "Title";
    AlertDialogManager alert = new AlertDialogManager();
    boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_layout);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    int color = getResources().getColor(R.color.purple_profile);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">My Address</font><b>"));
		
		session = new SessionManager(getApplicationContext());
    	isLogin = session.isLoggedIn();
        HashMap<String, String> user = session.getUserDetails();
        memberID = user.get("id");
        listRows = new ArrayList<HashMap<String, String>>();
		
		Dialog = new ProgressDialog(MyAddressActivity.this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		getHmacSHA1 = new HmacSHA1();
		try {
			
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// Each request signs PUBLIC_KEY followed by the timestamp with SECRET_KEY, and sends
			// the timestamp and the hash.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		  // check network connection
        isConnected = NetworkUtil.getConnectionStatus(MyAddressActivity.this);
        if(isConnected){
    		// Loading Page
    		countPage = 1;
    		new GetDataTask().execute(String.valueOf(countPage));
        }else {
        	 // No task will run to dismiss the dialog, so it is closed here before the alert.
        	 Dialog.dismiss();
	        // Failed Connect...
	        alert.showAlertDialog(MyAddressActivity.this, "Failed..", "No Internet Connection.!", false);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	    
	    // Any RESULT_OK reloads from page one, whatever the request code, so adding and editing
	    // both refresh the list.
	    if (resultCode == Activity.RESULT_OK) {
	        if(isConnected){
	        	// The list is cleared and the adapter notified before the reload, so stale rows
	        	// are gone by the time new ones arrive.
	        	listRows.clear();
	        	if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	        	}
	        	
	        	// Loading Page
        		countPage = 1;
	        	new GetDataTask().execute(String.valueOf(countPage));
	        }else {
	        	 Dialog.dismiss();
		        // Failed Connect...
		        alert.showAlertDialog(MyAddressActivity.this, "Failed..", "No Internet Connection.!", false);
	        }
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.add_btn, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
		case android.R.id.home:
	    	 onBackPressed();
	    	break;

	    case R.id.add_btn:
	         addNewAddress();
	         break;
	         
	    default:
	    	 result = super.onOptionsItemSelected(item);
	    	 break;
	    }

	    return result;
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
       
       String[] menuItems = getResources().getStringArray(R.array.manage_market);
       // Only the first two entries of manage_market are shown. Their ids, 0 and 1, map to edit
       // and delete in onContextItemSelected, so the array needs at least two entries.
       int arraylength = 2;
       for (int i = 0; i< arraylength; i++) {
           menu.add(Menu.NONE, i, i, menuItems[i]);
       } 
         
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // list position is offset by one for the pull-to-refresh header
        final int post = info.position - 1;
		HashMap<String, String> row;
		// post indexes listRows directly, so the adapter's rows must stay in the same order as
		// listRows.
		row = listRows.get(post);
		
        int menuItemIndex = item.getItemId();
        switch(menuItemIndex){
       
        case 0 : 
        	EditAddress(row);
        	 break;
        case 1 : DeleteAddress(row.get("Title"), row.get("ID"), post);
       	 	break;
        	
      }
      
		return true;
	} 

	public void EditAddress(HashMap<String, String> row){
 		Intent in = new Intent(MyAddressActivity.this, AddAddressActivity.class);
		in.putExtra("action","edit");
 		in.putExtra("ID", row.get("ID"));
 		in.putExtra("Title", row.get("Title"));
 		in.putExtra("Street", row.get("Street"));
 		in.putExtra("Street2", row.get("Street2"));
 		in.putExtra("City", row.get("City"));
 		in.putExtra("Postcode", row.get("Postcode"));
 		in.putExtra("State", row.get("State"));
 		in.putExtra("Country", row.get("Country"));
 		in.putExtra("PhoneNo", row.get("PhoneNo"));
 		in.putExtra("FaxNo", row.get("FaxNo"));
 		in.putExtra("Email", row.get("Email"));
 		in.putExtra("Main", row.get("Main"));
 		in.putExtra("Public", row.get("Public"));
 		// Request code 1 is shared by add and edit. onActivityResult does not look at it.
 		startActivityForResult(in, 1);
 	}
	
	public void DeleteAddress(String title, final String address_id, final int post){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressActivity.this);
        builder.setMessage("Delete "+title+"?")
               .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   new DeleteAddressTask().execute(address_id);
                	   // The row is removed locally as soon as the delete task starts, without
                	   // waiting for the server's answer.
                	   adapter.removeRow(post);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {

                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
	}

	private void addNewAddress(){
    	Intent in = new Intent(MyAddressActivity.this, AddAddressActivity.class);
		in.putExtra("action","new");
        startActivityForResult(in, 1);
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tasks still in flight check this flag in onPostExecute.
		isRunning = false;
		if (Dialog.isShowing()) Dialog.dismiss();
	}
	
	private class DeleteAddressTask extends AsyncTask<String, Void, Void> {        
		
		private String jsonStr;
		private int statuCode;
		private String status;

		@Override
		protected Void doInBackground(String... id) {
	            
			try {
				
				String url = DOM_NAME+"memberaddress/delete/"+id[0]+"?&MemberID="+memberID+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
	            ServiceHandler sh = new ServiceHandler();
	            jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
	            statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);
				// The body is parsed before the status check, so both the success reply ("Status")
				// and the error reply ("Message") must be JSON objects.
				JSONObject jsonObj = new JSONObject(jsonStr);
				if(statuCode==200){
					status = jsonObj.getString("Status");
				}else{
					status = jsonObj.getString("Message");
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return null;
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			// Concatenation turns a null status, left when parsing failed, into the text "null"
			// instead of throwing.
			Toast.makeText(getApplicationContext(), status+"", Toast.LENGTH_LONG).show();
		}

	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {        
		
		private String jsonStr;
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		/**
		 * The URL is built once, when the task is created, from countPage (the page to load) and the
		 * timestamp and hash made in onCreate, so every reload and every load-more sends the same
		 * Timestamp and Hash.
		 */
		private String url = DOM_NAME+"memberaddress/memberindex/"+memberID+"?"+"page="+countPage+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
			
		@Override
		protected Void doInBackground(String... arg) {
	            
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);

			if(statuCode==200){
			
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);
					
					maxPage = jsonObj.getString("Count");
					
					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);
						// getString throws when a key is absent; the catch below fails the page.
						str_city = c.getString(TAG_CITY);
			            str_country = c.getString(TAG_COUNTRY);
			            str_email = c.getString(TAG_EMAIL);
			            str_faxNo = c.getString(TAG_FAX);
			            str_id = c.getString(TAG_ID);
			            str_main = c.getString(TAG_MAIN);
			            str_phoneNo = c.getString(TAG_PHONE);
			            str_postcode = c.getString(TAG_POSTCODE);
			            str_public = c.getString(TAG_PUBLIC);
			            str_state = c.getString(TAG_STATE);
			            str_street = c.getString(TAG_STREET);
			            str_street2 = c.getString(TAG_STREET2);
			            str_title = c.getString(TAG_TITLE);
			            
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
			            contact.put(TAG_CITY, str_city);
						contact.put(TAG_COUNTRY, str_country);
						contact.put(TAG_EMAIL, str_email);
						contact.put(TAG_FAX, str_faxNo);
						contact.put(TAG_ID, str_id);
						contact.put(TAG_MAIN, str_main);
						contact.put(TAG_PHONE, str_phoneNo);
						contact.put(TAG_POSTCODE, str_postcode);
						contact.put(TAG_PUBLIC, str_public);
						contact.put(TAG_STATE, str_state);
						contact.put(TAG_STREET, str_street);
						contact.put(TAG_STREET2, str_street2);
						contact.put(TAG_TITLE, str_title);

						// adding contact to contact list
						rows.add(contact);
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON fails the page like a non-200 one.
					statuCode = 0;
					e.printStackTrace();
				}
			} else {
				// A status other than 200 leaves listRows unchanged, and onPostExecute shows "No
				// Address Found!".
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			
			return null;
		}
	 
		@Override
		protected void onPostExecute(Void result) {
		
		    // dismiss the dialog
		    if (Dialog.isShowing()) Dialog.dismiss();
		     
	        // isRunning stops the list from being rebuilt after onDestroy. The progress dialog
	        // above is still dismissed either way.
	        if(statuCode==200 && isRunning){
	        	listRows.addAll(rows);
	        	/**
			     * Updating parsed JSON data into ListView
			     * */
			    // Page 1 builds the adapter; later pages notify the one the list shows.
			    if(countPage==1){
			    	adapter = new LazyAdapterMyAddress(MyAddressActivity.this, listRows);
			    }
			    
		        Log.d("Max Page ", "> "+maxPage);
		        Log.d("Adapter Count ", "> "+adapter.getCount());
			    
			    // The first page installs the adapter and ends a pull-to-refresh. Later pages only
			    // notify, because listRows already holds the earlier rows.
			    if(countPage==1){
			    	((PullAndLoadListView) getListView()).setAdapter(adapter);
				    // Call onRefreshComplete when the list has been refreshed.
				    ((PullAndLoadListView) getListView()).onRefreshComplete();
			    }else{
			    	adapter.notifyDataSetChanged();
    				((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
			    
				// Set a listener to be invoked when the list should be refreshed.
				((PullAndLoadListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							public void onRefresh() {
								    
							    	countPage = 1;
							    	// listRows is cleared and countPage is reset before the
							    	// reload, so the result replaces the rows instead of appending
							    	// to them, and a fresh adapter is set.
							    	listRows.clear();
							    	adapter.notifyDataSetChanged();
							    	new GetDataTask().execute();
							    }
						 });
					
					// Count is the server's total, not a page count, and must parse as an integer.
					// With Count "25" and 25 rows held, load-more is switched off; with 20 rows
					// held, it stays on.
					if(adapter.getCount()>=Integer.parseInt(maxPage)){
						((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
					}else{
						// Set a listener to be invoked when the list should be loaded from database.
						((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
									public void onLoadMore() {
										 // The new task's URL asks for countPage, the next page.
										 new GetDataTask().execute();
									}
						});
					}
				
	        	 // Add ContextMenu to the ListView Item
	             registerForContextMenu((PullAndLoadListView)getListView());
	   
             	// This only advances after a successful load, so the first result takes the
             	// setAdapter branch and later results take the notify and load-more branch.
             	countPage++;
	        }else{
	        	// A failed page still ends the refresh or load-more it answers.
	        	if(countPage==1){
	        		((PullAndLoadListView) getListView()).onRefreshComplete();
	        	}else{
	        		((PullAndLoadListView) getListView()).onLoadMoreComplete();
	        	}
				Toast.makeText(getApplicationContext(), "No Address Found!", Toast.LENGTH_SHORT).show();
	        }
	    
		}
	}

}
