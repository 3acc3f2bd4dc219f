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

import com.app.petster.adapter.LazyAdapterMemberPost;
import com.app.petster.forum.AddForumTopicActivity;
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
 * Lists the logged-in member's forum posts one page at a time, with pull-to-refresh and load-more
 * on the list.
 */
@SuppressLint("NewApi") public class MyForumPosts extends ListActivity {
	
	String DOM_NAME;
	
	//Array list for search results
	ArrayList<HashMap<String, String>> searchResults;
	//=========================Hash Key
	HmacSHA1 getHmacSHA1;
	String timeStamp;		 
	String hash_key;

	private ProgressDialog Dialog;
	ListView list;
	LazyAdapterMemberPost adapter;
	EditText searchBox;
	String Error = null;
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_TOPIC_ID = "TopicID";
	public static final String TAG_TITLE = "Subject";
	public static final String TAG_MSG = "Message";
	public static final String TAG_TOPIC = "Topic";
	public static final String TAG_STATUS = "Status";
	public static final String TAG_DATE_POST = "DatePosted";
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY"; // Public key
	public static final String SECRET_KEY = "YOUR_SECRET_KEY"; // Secret key

	JSONArray content = null;
	String maxPage;

	// list rows
	ArrayList<HashMap<String, String>> listRows;
	int countPage= 1;
	String url;
	String str_id, str_ctg_id, str_ctg_name, str_des, str_img,
	str_update, str_enable, str_memberID, str_topic,str_topicID,
	str_date_post, str_status;
	String str_title, str_content;

	// Session Manager Class
	SessionManager session;

	AlertDialogManager alert = new AlertDialogManager();
	boolean isConnected ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forum_layout);
		
		// setting header for application
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.purple_profile);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		// The HTML renders the title in bold white over the purple action bar.
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">My Forum Posts</font><b>"));
	
		listRows = new ArrayList<HashMap<String, String>>();
		// Set the Loading Dialog Box
		this.Dialog = new ProgressDialog(MyForumPosts.this);
		this.Dialog.setMessage("Downloading data..");
		// The dialog stays up until onPostExecute runs or the offline branch below dismisses it.
		this.Dialog.show();


		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		//=============Generate Key Hash===================
				getHmacSHA1 = new HmacSHA1();
				try {
					timeStamp = getHmacSHA1.getCurrentTimeStamp();
					// The hash is PUBLIC_KEY plus timeStamp, signed with SECRET_KEY. It is made
					// once here, so every page request from this screen sends the same timestamp
					// and hash.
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

				str_memberID = user.get("id");

				// check login
				session.checkLogin();

				boolean isLogin = session.isLoggedIn();
				System.out.println("IsLogin : "+ isLogin);

				// Posts are only fetched for a logged-in member. Otherwise the activity closes.
				if(isLogin == true){
					isConnected = NetworkUtil.getConnectionStatus(MyForumPosts.this);
					if (isConnected){
						// Starting at 1 makes onPostExecute build and bind a new adapter rather
						// than append to one.
						countPage = 1;
						new GetDataTask().execute("1");
					} else {
						Dialog.dismiss();
						alert.showAlertDialog(MyForumPosts.this, "Failed..", "No Internet Connection.!", false);
					}
				} else {
					finish();
				}
				
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reload the list after a successful edit or view
		if (resultCode == Activity.RESULT_OK) {
			// This reload uses the connection state read in onCreate.
			if(isConnected) {
				// Rows are cleared and the adapter told before countPage goes back to 1, so old
				// rows are gone before page 1 is fetched again.
				this.listRows.clear();
				adapter.notifyDataSetChanged();
				countPage = 1;
				new GetDataTask().execute();
			} else {
				Dialog.dismiss();
				alert.showAlertDialog(MyForumPosts.this, "Failed..", "No Internet Connection.!", false);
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
		      // Each item id is its index in menuItems, so 0 is Edit and 1 is View. Reordering the
		      // array changes which action the switch in onContextItemSelected runs.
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
	    	EditForumPost(row);
	        break;
	    case 1:
	    	ViewForumTopic(row);
	    	break;
	    }
	    
		return true;
	}
	
	public void EditForumPost(HashMap<String,String> row){
		Intent in = new Intent(MyForumPosts.this, AddForumTopicActivity.class);
		in.putExtra("view", "edit");
		in.putExtra("postID", row.get(TAG_ID));
		in.putExtra("subject", row.get(TAG_TITLE));
		in.putExtra("msg", row.get(TAG_MSG));
		// Any RESULT_OK from this screen reloads the list, whatever the request code.
		startActivityForResult(in, 1);
		
	}
	
	public void ViewForumTopic(HashMap<String,String> row){
		Intent in = new Intent(MyForumPosts.this, ForumPostActivity.class);
		// The extra is named postID but carries the row's TopicID.
		in.putExtra("postID", row.get(TAG_TOPIC_ID));
		
		startActivityForResult(in, 1);
		
	}
	
	/**
	 * The URL is built when the task object is created, so it captures countPage at that moment.
	 * The task does not read countPage again.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		// string for url
		private String url = DOM_NAME + "forumpost/memberindex?page=" + countPage+"&MemberID="+str_memberID
				+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
		// string array for json string
		private String[] jsonStr;
		// initialize status code
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		/**
		 * Runs off the UI thread and only fills the page's rows. They join listRows, and all
		 * view updates happen, in onPostExecute.
		 */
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
					// Count is the total number of posts across all pages. It is compared with the
					// loaded row count to stop load-more.
					maxPage = jsonObj.getString("Count");
					// looping through all posts
					for(int i = 0; i < content.length(); i++){

						// convert every post in json object
						JSONObject c = content.getJSONObject(i);

						// getString throws JSONException if a key is missing. That ends the loop,
						// but rows added before the bad entry are still shown.
						str_id = c.getString(TAG_ID);
						str_topicID = c.getString(TAG_TOPIC_ID);
						str_title = c.getString(TAG_TITLE);
						str_des = c.getString(TAG_MSG);
						str_topic = c.getString(TAG_TOPIC);
						str_status = c.getString(TAG_STATUS);
						str_date_post = c.getString(TAG_DATE_POST);

						// putting the data in hash map
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding data to hash map key value pair
						contact.put(TAG_ID,str_id);
						contact.put(TAG_TITLE, str_title);
						contact.put(TAG_MSG, str_des);
						contact.put(TAG_TOPIC, str_topic);
						contact.put(TAG_STATUS, str_status);
						contact.put(TAG_DATE_POST, str_date_post);
						contact.put(TAG_TOPIC_ID, str_topicID);


						// add hashMap to the page's rows
						rows.add(contact);
					}
				} catch (JSONException e) {
					// statuCode is still 200 here, so onPostExecute treats the page as loaded and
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
				// Page 1, either the first load or a refresh, binds a new adapter. Later pages
				// only notify the existing one.
				if(countPage == 1){
					adapter = new LazyAdapterMemberPost(MyForumPosts.this, listRows);
					((PullAndLoadListView)getListView()).setAdapter(adapter);
					((PullAndLoadListView)getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView)getListView()).onLoadMoreComplete();
				}

				((PullAndLoadListView)getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					public void onRefresh() {

						// Resetting to page 1 and clearing first makes the next onPostExecute
						// rebind a fresh adapter.
						countPage = 1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new GetDataTask().execute();
					}
				});
				// Load-more is switched off only when the loaded rows exactly equal Count, for
				// example 25 rows with Count 25, or when the reply had no Count.
				if(maxPage == null || adapter.getCount() == Integer.parseInt(maxPage)) {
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
					// position is one ahead of the listRows index, as in onContextItemSelected.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// selected item 
						HashMap<String, String> row;
						// getting list item data
						row = listRows.get(position - 1);

						// sending data to the forum post activity
						Intent in = new Intent(MyForumPosts.this, ForumPostActivity.class);
						in.putExtra("postID", row.get(TAG_TOPIC_ID));
						
						startActivityForResult(in, 1);

					}
				});
				
				//Register Context Menu
				registerForContextMenu((PullAndLoadListView)getListView());
				

				// The page number advances only after a 200 response, so a failed load retries the
				// same page next time.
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
