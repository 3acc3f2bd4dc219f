/*
 * Shows a page's videos in a paged list that supports pull-to-refresh, load-more, search, add,
 * edit and delete. onCreate reads the member ID from the session and computes one timestamp and
 * HMAC hash. It then calls CheckIntenetConnection, which clears listRows and starts GetDataTask.
 * Each GetDataTask fetches page countPage with the current search fields and that shared
 * signature, and collects rows off the UI thread. Its onPostExecute appends the rows, binds or
 * notifies the adapter, rewires the refresh and load-more listeners and advances countPage. The
 * child screens all return through onActivityResult, which restarts at page one, and long-press
 * Delete runs DeleteImageTask while removing the row from the adapter.
 */
package com.app.petster.mypage;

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
import com.app.petster.adapter.LazyAdapterPageVideo;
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
public class PageVideoActivity extends ListActivity {
	/**
	 * Progress dialog for first loads, searches, resets and returns from child screens;
	 * GetDataTask and onDestroy dismiss it only if it is showing.
	 */
	private ProgressDialog Dialog;
	boolean isConnected;
	SessionManager session;
	String str_memberID;
	String pageName;
	String str_pageID;
	String action;
	ListView list;
	
	String DOM_NAME;
    String Error = null;
    JSONArray content = null;
    /**
     * The "Count" value of the last reply, compared with the adapter's row count to decide whether
     * load-more stays enabled.
     */
    String maxPage;
    AlertDialogManager alert = new AlertDialogManager();

    String str_id,str_caption, str_video_url,str_enable,str_imgUrl,str_position;

   /**
    * Keys of each JSON item; the same strings are the map keys of each row given to the adapter
    * and to the edit screen.
    */
   public static final String TAG_CONTENT = "Content";
   public static final String TAG_ID = "ID";
   public static final String TAG_CAPTION = "Caption";
   public static final String TAG_VIDEO_URL = "VideoLink";
   public static final String TAG_ENABLE = "Enabled";
   public static final String TAG_IMG_URL = "ImageURL";
   public static final String TAG_POSITION = "Position";
   
   boolean isAdapterSet;
   LazyAdapterPageVideo adapter;
   ArrayList<HashMap<String, String>> listRows;
    
    /**
     * GetDataTask binds its results only while this is true; PageVideoSearch and onDestroy clear
     * it, and onResume and Reset set it.
     */
    boolean isRunning = true;
    
  //For Searching //
    
    EditText searchBox;
    /**
     * Sent as the Search parameter: "0" for the plain list, "1" once the search screen has
     * returned filters.
     */
    String search;
    Animation anim;
    /**
     * Filters from the search screen, sent as VideoLink (URL-encoded) and Enabled; Reset sets both
     * to empty strings.
     */
    String q_url,q_enable;
    /**
     * Page to request next; 1 makes GetDataTask bind a fresh adapter, and each successful page
     * raises it by one.
     */
    int countPage = 1;
    ArrayList<HashMap<String, String>> searchResults;
    
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
  	HmacSHA1 getHmacSHA1;
  	/**
  	 * Computed once in onCreate and reused by every list, refresh and delete request for this
  	 * activity's lifetime.
  	 */
  	String timeStamp;
  	String hash_key;
  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		int color = this.getResources().getColor(R.color.red);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">"
						+ "Page Videos" + "</font><b>"));
		
		DomainName DOM = new DomainName();
	    DOM_NAME = DOM.getDomainName();
		
		listRows = new ArrayList<HashMap<String, String>>();

		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();

		session = new SessionManager(getApplicationContext());
		str_memberID = session.getUserDetails().get("id");

		// HMAC signature for the API requests
	    getHmacSHA1 = new HmacSHA1();
	    // If signing throws, the trace is printed and loading still goes ahead with whatever
	    // timeStamp and hash_key hold.
	    try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		Intent in = getIntent();
		str_pageID = in.getStringExtra("pageID");
		pageName = in.getStringExtra("pageName");
		
		search = "0";
		CheckIntenetConnection();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the search screen returns data, so a result with data switches to search mode with
		// its filters. A data-less RESULT_OK, from the add or edit screen, reloads page one and
		// keeps the current search flag and filters.
		if(resultCode == RESULT_OK && data != null){

			q_url = data.getStringExtra("url");
			q_enable = data.getStringExtra("enable");
			countPage = 1;
			search = "1";
			Dialog.setMessage("Searching..");
			Dialog.show();
			CheckIntenetConnection();
		}else if(resultCode == RESULT_OK ){
			countPage = 1;
			Dialog.setMessage("Downloading data..");
			Dialog.show();
			CheckIntenetConnection();
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
			// Item IDs are the array indices, 0 for Edit and 1 for Delete, which
			// onContextItemSelected's switch matches.
			String[] menuItems = {"Edit","Delete"};	

		for (int i = 0; i<menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list position runs one ahead of the listRows index. For example, tapping row
		// position 3 edits listRows.get(2).
		int post = info.position - 1;
		HashMap<String, String> row = listRows.get(post);
		
		int menuItemIndex = item.getItemId();
		switch (menuItemIndex) {
		case 0:
			EditVideo(row);
			break;
			
		case 1:
			// With an empty title the confirmation reads "Delete ?"; post is the listRows index
			// the adapter removes.
			DeleteVideo("",row.get(PageVideoActivity.TAG_ID),post);
			break;
			
		default:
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

		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			handled = true;
			break;
			
		case R.id.search_btn:
			PageVideoSearch();
			handled = true;
			break;
			
		case R.id.add_btn:
			addNewVideo();
			handled = true;
			break;
		case R.id.reset_btn:
			Reset();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * Clearing rows before the task starts makes the fetched page replace the list rather than
	 * append to it. When offline, the dialog is dismissed and the current rows are kept.
	 */
	public void CheckIntenetConnection(){
		
		isConnected = NetworkUtil.getConnectionStatus(this);
		if (isConnected) {
			ManageAdapter();
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(PageVideoActivity.this, "Failed..","No Internet Connection.!",false);
		}
		
	}
	
	/**
	 * Before the first successful page, adapter is null, so only the backing list is cleared.
	 */
	public void ManageAdapter(){
	    if(isAdapterSet){
	  	  listRows.clear();
	  	  adapter.notifyDataSetChanged();
	    }else{
	  	  listRows.clear();
	    }
		
	}
	
	private void addNewVideo(){
		
		Intent in = new Intent(PageVideoActivity.this,AddPageVideoActivity.class);
		in.putExtra("pageID", str_pageID);
		in.putExtra("view", "addNew");
		// All three child screens use request code 1, and onActivityResult does not check the
		// request code.
		startActivityForResult(in, 1);
	}
	
	private void EditVideo(HashMap<String, String> row){
		
		Intent in = new Intent(PageVideoActivity.this,AddPageVideoActivity.class);
		in.putExtra("adapter",row);
		// In edit mode the pageID extra carries the row's ID value, not str_pageID.
		in.putExtra("pageID", row.get(PageVideoActivity.TAG_ID));
		in.putExtra("view", "edit");
		startActivityForResult(in, 1);
		
	}
	
	
	public void DeleteVideo(String title, final String del_id, final int post) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				PageVideoActivity.this);
		builder.setMessage(
				"Delete " + title + "?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The row leaves the adapter as soon as Delete is tapped; the server's
						// answer only shows up in DeleteImageTask's toast.
						new DeleteImageTask().execute(del_id);
						adapter.removeRow(post);
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class DeleteImageTask extends AsyncTask<String, Void, Void> {
		private String jsonStr;
		private int statusCode;
		private String status;
		private ProgressDialog Dialog = new ProgressDialog(PageVideoActivity.this);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Sending data..");
			Dialog.show();
		}
		@Override
		protected Void doInBackground(String... urls) {

            try {
            	
            	// The video ID is the last path segment, followed by the same public key,
            	// timestamp and hash as the list requests.
            	String url = DOM_NAME+"memberpagevideo/delete/"+ urls[0] + "?" + "PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp+"&Hash="+hash_key;
				ServiceHandler sh = new ServiceHandler();
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
				statusCode = sh.getStatusCode(url, ServiceHandler.GET, null);
				JSONObject jsonObj = new JSONObject(jsonStr);
					// On 200 the toast shows the reply's Status field, otherwise its Message. If
					// the JSON fails to parse, status stays null and the toast reads "null".
					if(statusCode == 200){
						status = jsonObj.getString("Status");
						System.out.println("status Code : "+statusCode);
					}else{
						System.out.println("status Code : "+statusCode);
						status = jsonObj.getString("Message");
					}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), ""+status, Toast.LENGTH_LONG).show();
	
		}
	}
	
	private void PageVideoSearch() {
		// Keeps a load that finishes while the search screen is open from being bound; onResume
		// sets the flag again on return.
		isRunning = false;
		Intent in = new Intent(PageVideoActivity.this,PageVideoActivitySearch.class);
		startActivityForResult(in, 1);
	}
	
	public void Reset(){
		   Toast.makeText(getApplicationContext(), "Reset Searching", Toast.LENGTH_LONG).show();
		   isRunning = true;
		   search = "0";
		   q_url = "";
		   q_enable = "";
		   countPage = 1;
		   Dialog.setMessage("Downloading data..");
			Dialog.show();
			ManageAdapter();
		   CheckIntenetConnection();
	 }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		if (Dialog.isShowing()) Dialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}
	
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		
		StringBuilder sb = new StringBuilder();
		private String[] jsonStr;
		private String url;
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(String... urls) {

			// For example, with countPage 2 and search "0", the query starts
			// "page=2&MemberID=...&Search=0" and ends with the signature fields.
			sb.append(DOM_NAME+"memberpagevideo/memberindex/"+str_pageID+"?");
			sb.append("page="+ countPage);
			sb.append("&MemberID="+str_memberID);
			sb.append("&Search="+ search);
			sb.append("&VideoLink="+ Uri.encode(q_url));
			sb.append("&Enabled="+ q_enable);

		    sb.append("&PublicKey=" + PUBLIC_KEY);
		    sb.append("&Timestamp=" + timeStamp);
			sb.append("&Hash=" + hash_key);
			
			url = sb.toString();
			System.out.println(url);
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET,null);
			// jsonStr[0] holds the reply body and jsonStr[1] the status code as text.
			statuCode = Integer.parseInt(jsonStr[1]);
			
            if (statuCode == 200) {

                try {
                	
                    JSONObject jsonObj = new JSONObject(jsonStr[0]);

                    content = jsonObj.getJSONArray(TAG_CONTENT);
                    maxPage = jsonObj.getString("Count");

                    for (int i = 0; i < content.length(); i++) {
                        JSONObject c = content.getJSONObject(i);

                        str_id = c.getString(TAG_ID);
                        str_caption = c.getString(TAG_CAPTION);
                        str_video_url = c.getString(TAG_VIDEO_URL);
                        str_enable = c.getString(TAG_ENABLE);
                        str_imgUrl = c.getString(TAG_IMG_URL);
                        str_position = c.getString(TAG_POSITION);

                        HashMap<String, String> contact = new HashMap<String, String>();

                        contact.put(TAG_ID, str_id);
                        contact.put(TAG_CAPTION, str_caption);
                        contact.put(TAG_VIDEO_URL, str_video_url);
                        contact.put(TAG_ENABLE, str_enable);
                        contact.put(TAG_IMG_URL, str_imgUrl);
                        contact.put(TAG_POSITION, str_position);
                        // listRows is the list the adapter reads from. Rows are kept here and
                        // added to it in onPostExecute, where the adapter is told about them.
                        rows.add(contact);
                    }
                    
                } catch (JSONException e) {
                    // A reply that is not the expected JSON fails the page like a non-200 one.
                    statuCode = 0;
                    rows.clear();
                    e.printStackTrace();
                }

            } else {
                // rows stays empty here, so onPostExecute takes its failure branch with statuCode
                // as received.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			
			// This is the activity's dialog, not a task-local one.
			if (Dialog.isShowing()) Dialog.dismiss();
			listRows.addAll(rows);
			System.out.println("count "+countPage);
            System.out.println("status Code "+statuCode);
            ((PullAndLoadListView) getListView()).setVisibility(listRows.size() > 0 ? View.VISIBLE : View.GONE);
            // A 200 page that arrives while isRunning is false still has its rows appended, but it
            // takes the failure branch and its toast.
            if (statuCode == 200 && isRunning) {
            	
            	// Page one binds a new adapter to listRows and ends the pull-to-refresh. Later
            	// pages only notify that rows were appended.
            	if(countPage == 1){
					adapter =  new LazyAdapterPageVideo(PageVideoActivity.this, listRows);
					isAdapterSet = true;
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();
				}else{
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
            	
            	((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A new task instance is created because each AsyncTask can run only once;
						// page one then rebinds the adapter.
						countPage = 1;
						listRows.clear();
						adapter.notifyDataSetChanged();
						new GetDataTask().execute();
					}
				});
            	
				// Example: with Count "25", after page one loads 20 rows, 20 < 25 keeps load-more.
				// After page two brings the total to 25, the listener is removed.
				if(adapter.getCount() >= Integer.parseInt(maxPage)){
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
				}else{
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						public void onLoadMore() {
							new GetDataTask().execute();
						}
					});
				}

                
                // The long-press Edit/Delete menu becomes available only after a successful page.
                registerForContextMenu(getListView());

                // Raised only on success, so a failed load-more asks for the same page again next
                // time.
                countPage++;
                
            }else{
            	// A failed page still ends the refresh or load-more it answers.
            	if(countPage == 1){
            		((PullAndLoadListView) getListView()).onRefreshComplete();
            	}else{
            		((PullAndLoadListView) getListView()).onLoadMoreComplete();
            	}
            	Toast.makeText(getApplicationContext(), "No results found!", Toast.LENGTH_SHORT).show();
            	
            }

		}

	}
	

}
