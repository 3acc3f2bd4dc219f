package com.app.petster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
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

import com.app.petster.adapter.LazyAdapterMemberTopic;
import com.app.petster.forum.ForumPostActivity;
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
 * Lists the topics started by the member stored in the session. Pages load one at a time, with
 * pull-to-refresh and load-more.
 */
@SuppressLint("NewApi") public class MyForumTopic extends ListActivity {
	String DOM_NAME;
	
	//Array list for search results
	ArrayList<HashMap<String, String>> searchResults;
	//=========================Hash Key
	HmacSHA1 getHmacSHA1;
	String timeStamp;		 
	String hash_key;

	private ProgressDialog Dialog;
	ListView list;
	LazyAdapterMemberTopic adapter;
	EditText searchBox;
	String Error = null;
	public static final String TAG_FORUM = "ForumID";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_DATE_POST = "DatePosted";
	public static final String TAG_ENABLE = "EnabledID";
	public static final String TAG_VIEW_COUNT = "ViewCount";
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY"; // Public key
	public static final String SECRET_KEY = "YOUR_SECRET_KEY"; // Secret key

	JSONArray content = null;
	String maxPage;

	// list rows
	ArrayList<HashMap<String, String>> listRows;
	int countPage= 1;
	String url;
	String str_id, str_ctg_id, str_ctg_name, str_viewCount, str_img,
	str_update, str_enable, str_memberID, str_forumID, 
	str_date_post, str_status;
	String str_title, str_content;

	// Session Manager Class
	SessionManager session;
	
	boolean isConnected = false;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forum_layout);
		
		// setting header for application
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.purple_profile);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">My Forum Topics</font><b>"));
		
		listRows = new ArrayList<HashMap<String, String>>();
		// Set the Loading Dialog Box
		this.Dialog = new ProgressDialog(MyForumTopic.this);
		this.Dialog.setMessage("Downloading data..");
		this.Dialog.show();


		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		//=============Generate Key Hash===================
				getHmacSHA1 = new HmacSHA1();
				try {
					timeStamp = getHmacSHA1.getCurrentTimeStamp();
					// The hash is PUBLIC_KEY plus timeStamp, signed with SECRET_KEY. It is made
					// once, so every page and every reload from this screen sends the same
					// timestamp and hash.
					hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp,SECRET_KEY);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}

				session = new SessionManager(getApplicationContext());

				// get user data from session
				HashMap<String, String> user = session.getUserDetails();

				// The member ID is read straight from the session. No login check happens on this
				// screen.
				str_memberID = user.get("id");
				
				isConnected = NetworkUtil.getConnectionStatus(MyForumTopic.this);
				if (isConnected){
					// Starting at 1 makes onPostExecute bind a new adapter instead of appending.
					countPage = 1;
					new GetDataTask().execute("1");
				} else {
					Dialog.dismiss();
					alert.showAlertDialog(MyForumTopic.this, "Failed..", "No Internet Connection.!", false);
				}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reload the list after a successful edit or view
		if (resultCode == Activity.RESULT_OK) {
			// This reload uses the connection state read in onCreate.
			if (isConnected) {
				// Rows are cleared and the adapter notified before resetting to page 1, so the
				// reload starts from an empty list.
				this.listRows.clear();
				adapter.notifyDataSetChanged();
				countPage = 1;
				new GetDataTask().execute();
			} else {
				Dialog.dismiss();
				alert.showAlertDialog(MyForumTopic.this, "Failed..", "No Internet Connection.!", false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		  String[] menuItems = {"Edit","View"};
		    for (int i = 0; i<menuItems.length; i++) {
		      // Item ids equal their array index, 0 for Edit and 1 for View, and the switch in
		      // onContextItemSelected relies on that.
		      menu.add(Menu.NONE, i, i, menuItems[i]);
		    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); //gets the position of touched item
		// List positions run one ahead of listRows indices. Position 1 maps to listRows.get(0).
		int id = info.position -1;
		HashMap<String,String> row;
		
		// getting list data by item list
		row = listRows.get(id);
		
	    int menuItemIndex = item.getItemId();
	    switch(menuItemIndex){
	    case 0:
	    	EditForumTopic(row);
	        break;
	    case 1:
	    	ViewForumTopic(row);
	    	break;
	    }
	    
		return true;
	}
	
	public void EditForumTopic(HashMap<String,String> row){
		System.out.println(row);
		Intent in = new Intent(MyForumTopic.this, EditForumTopic.class);
		// The edit screen receives the topic's ID, ForumID, Title and EnabledID. The keys must
		// match what EditForumTopic reads.
		in.putExtra("topicID", row.get(TAG_ID));
        in.putExtra("forumName", row.get(TAG_FORUM));
        in.putExtra("topicName", row.get(TAG_TITLE));
        in.putExtra("enable", row.get(TAG_ENABLE));
        
		// A RESULT_OK from the edit screen triggers a full reload in onActivityResult.
		startActivityForResult(in, 1);
		
		
	}
	
	public void ViewForumTopic(HashMap<String,String> row){
		Intent in = new Intent(MyForumTopic.this, ForumPostActivity.class);
		// The topic ID is sent under the extra name postID.
		in.putExtra("postID", row.get(TAG_ID));
		
		startActivityForResult(in, 1);
		
	}
	
	/**
	 * The URL is fixed when the task is constructed, capturing the current countPage. Build a new
	 * task for each page.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		// string for url
		private String url = DOM_NAME + "forumtopic/memberindex?page=" + countPage+"&MemberID="+str_memberID
				+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
		// string array for json string
		private String[] jsonStr;
		// initialize status code
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(String... params)  {

			// initialize service handler class
			ServiceHandler sh = new ServiceHandler();

			// get json object
			jsonStr = sh.makeServiceCallArray(url,ServiceHandler.GET,null);
			// get the status code
			statuCode = Integer.parseInt(jsonStr[1]);

			
			// check if status code is 200 not else give error message
			if(statuCode == 200) {
				try{
					//making string to json object
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
	
					// initialize json array
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// Count is the total number of topics on the server, used below to decide
					// whether more pages exist.
					maxPage = jsonObj.getString("Count");
					// looping through all topics
					for(int i = 0; i < content.length(); i++){

						// convert every topic in json object
						JSONObject c = content.getJSONObject(i);

						// A missing key throws JSONException and stops the loop. Topics parsed
						// before it are still shown.
						str_id = c.getString(TAG_ID);
						str_title = c.getString(TAG_TITLE);
						str_date_post = c.getString(TAG_DATE_POST);
						str_forumID = c.getString(TAG_FORUM);
						str_enable = c.getString(TAG_ENABLE);
						str_viewCount = c.getString(TAG_VIEW_COUNT);

						// putting the data in hash map
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding data to hash map key value pair
						contact.put(TAG_ID,str_id);
						contact.put(TAG_TITLE, str_title);
						contact.put(TAG_DATE_POST, str_date_post);
						contact.put(TAG_FORUM, str_forumID);
						contact.put(TAG_ENABLE, str_enable);
						contact.put(TAG_VIEW_COUNT, str_viewCount);


						// add hashMap to the page's rows
						rows.add(contact);
					}
				} catch (JSONException e) {
					// The status is still 200, so onPostExecute binds the partial page and
					// advances countPage.
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// close Progress Dialog
			if (Dialog.isShowing()) Dialog.dismiss();

			// check if status code is 200 not else give error message
			if(statuCode == 200 ){
				listRows.addAll(rows);
				// Page 1 creates and binds the adapter. Later pages reuse it and only notify.
				if(countPage == 1){
					adapter = new LazyAdapterMemberTopic(MyForumTopic.this, listRows);
					((PullAndLoadListView)getListView()).setAdapter(adapter);
					((PullAndLoadListView)getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView)getListView()).onLoadMoreComplete();
				}

				((PullAndLoadListView)getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					public void onRefresh() {

						// Resetting before clearing makes the next result rebind from page 1.
						countPage = 1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new GetDataTask().execute();
					}
				});
				// With >=, load-more also stops if more rows are loaded than Count, for example 30
				// rows against Count 25.
				if(maxPage == null || adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView)getListView()).setOnLoadMoreListener(null);
				} else {
					((PullAndLoadListView)getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						public void onLoadMore() {

							new GetDataTask().execute();	
						}
					});
				}

				// listening to single list item on click
				((PullAndLoadListView)getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// position is one ahead of the listRows index, so position 3 opens
					// listRows.get(2).
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// selected item 
						HashMap<String, String> row;
						// getting list item data
						row = listRows.get(position - 1);

						// open the selected topic
						ViewForumTopic(row);

					}
				});
				
				//Register Context Menu
				registerForContextMenu((PullAndLoadListView)getListView());
				

				// The page advances only on a 200 response, so the next task asks for the
				// following page.
				countPage++;

			} else {
				// Any non-200 status ends here: the rows shown stay (none after a refresh, which
				// cleared them), and a failed refresh or load-more still ends the list's loading state.
				Toast.makeText(getApplicationContext(), "No results found!",Toast.LENGTH_SHORT).show();		  
				if(countPage == 1){
					((PullAndLoadListView)getListView()).onRefreshComplete();
				} else {
					((PullAndLoadListView)getListView()).onLoadMoreComplete();
				}

			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running when the screen goes leaves no dialog behind.
		if (Dialog.isShowing()) Dialog.dismiss();
	}
}
