/*
 * Shows one private-message thread in a pull-to-refresh, load-more list, sends new messages to it
 * and polls it for replies. onCreate reads the member id from the session and the thread id and
 * username from the Intent. It signs once with a timestamp and HMAC hash and starts
 * ConversationTask for page 1. Each successful ConversationTask appends a page to listRows, which
 * the adapter reads, advances countPage and sets isDone. A 6-second Timer then runs
 * LoadNewConversationTask, which re-reads the last loaded page. AddConversationTask posts the
 * typed text and then reloads through one of the two load tasks.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.petster.adapter.LazyAdapterConversation;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListActivity whose list view is cast to PullAndLoadListView everywhere, so the layout must
 * supply that view as its list.
 */
@SuppressLint("NewApi")
public class ConversationMsg extends ListActivity {
	EditText msg_lbl;
	/**
	 * Read from the session's "id" entry; sent as UserID when posting and as the MemberID query
	 * value when loading.
	 */
	String MemberID;
	/**
	 * The "msg_id" Intent extra; it picks the thread in all three request URLs.
	 */
	String MsgID;
	String Error = null;
	private ProgressDialog Dialog;
	AlertDialogManager alert = new AlertDialogManager();
	LazyAdapterConversation adapter;
	/**
	 * str_res keeps the last send reply's "Status" text for the failure toast.
	 */
	String DOM_NAME,str_res,username;
	ArrayList<HashMap<String, String>> newAdapter ;	
	/**
	 * Per-row scratch values written by background tasks. maxPage holds the reply's "Count" and is
	 * compared with the adapter's row count.
	 */
	String str_id,str_date,str_memberID,str_unformattedID,str_memberID2,str_unformattedID2,str_msg,str_img,str_img2,maxPage;
	/**
	 * Next page to request: starts at 1, rises after each successful page load and goes back to 1
	 * on pull-to-refresh.
	 */
	int countPage = 1;
	ArrayList<HashMap<String, String>> tempArray;
	/**
	 * The rows on screen; this same list is handed to the adapter, so it must only change on the
	 * UI thread and be followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> listRows;
	SessionManager session;
	/**
	 * Sent with each request and joined with the timestamp as the message that the secret key
	 * signs into hash_key.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	JSONArray content = null;
	JSONObject child1,jsonObjRes;
	HmacSHA1 getHmacSHA1;
	/**
	 * timeStamp and hash_key are computed once in onCreate and reused by every request while the
	 * activity lives.
	 */
	String timeStamp;
	String hash_key;
	Timer timer;
	/**
	 * Gate read by the timer thread and set by the load tasks on the UI thread.
	 */
	boolean isDone;
	/**
	 * Keys of each message object in the "Content" array, reused as keys of the row maps the
	 * adapter reads.
	 */
	public static final String TAG_ID = "ID";
	public static final String TAG_DATE_POSTED = "Date";
	public static final String TAG_MEMBER_ID = "MemberID";
	public static final String TAG_MEMBER_ID2 = "MemberID2";
	public static final String TAG_UNFORMATTED_ID = "UnformattedMemberID";
	public static final String TAG_UNFORMATTED_ID2 = "UnformattedMemberID2";
	public static final String TAG_MSG = "Message";
	public static final String TAG_THUMB_URL = "MemberIDCover";
	public static final String TAG_THUMB_URL2 = "MemberID2Cover";
	public static final String TAG_CONTENT = "Content";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		msg_lbl = (EditText)findViewById(R.id.msg_lbl);
		session = new SessionManager(ConversationMsg.this);
		// The session map must hold an "id" entry; a missing one leaves MemberID null.
		HashMap<String, String> user = session.getUserDetails();
		MemberID = user.get("id");
		
		Intent in = getIntent();
		MsgID = in.getStringExtra("msg_id");
		// Used only for the action bar title.
		username = in.getStringExtra("username");
		int color = getResources().getColor(R.color.message_bar_color);
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">" + username + "</font><b>"));
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		listRows = new ArrayList<HashMap<String, String>>();
		newAdapter = new ArrayList<HashMap<String, String>>();
		
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		getHmacSHA1 = new HmacSHA1();
		// If signing throws, the trace is printed and both fields stay null, which string
		// concatenation writes into the URLs as the text null.
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Shown before the first load; ConversationTask's onPostExecute dismisses it.
		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		new ConversationTask().execute();
		
		ImageView submit = (ImageView)findViewById(R.id.submit_btn);
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty box does nothing. The task reads the box again itself rather than
				// taking this value.
				String msg = msg_lbl.getText().toString();
				if(msg.length()>0){
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_lbl.getWindowToken(), 0);
					new AddConversationTask().execute();
				}
			}
		});
		
		// polls for new messages every 6 seconds once the previous load has finished
		timer = new Timer();   
        timer.schedule(new TimerTask() {
		     
		      @Override
		      public void run() {
		    	  // isDone starts false and is set true once a page of the conversation has
		    	  // loaded and after each poll, whatever its outcome. Polling therefore begins
		    	  // once the conversation is shown, and each tick starts at most one new load.
		    	  if(isDone){
		    		  new LoadNewConversationTask().execute();
		    		  System.out.println("Refreshing..");
		    		  isDone = false;
		    	  }
		      }
        },
        0,6000);
	}
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // The home (up) button behaves like the back key; other items go to the superclass.
         switch (item.getItemId()) {
             case android.R.id.home:
            	 ConversationMsg.this.onBackPressed();
                 return true;
         }
         return super.onOptionsItemSelected(item);
     }
	/**
	 * Posts one message as a JSON body to the thread's addprocess URL. It then reloads the thread
	 * so the new message appears.
	 */
	private class AddConversationTask extends AsyncTask<String, Void, Void> {
		
		 private String str_msg;
		 /**
		  * Field initialisers run when the task is constructed on the UI thread, so the URL uses
		  * MsgID as it is at that moment.
		  */
		 private String submitURL = DOM_NAME + "privatemessage/addprocess/" + MsgID;
	     HttpClient httpClient = new DefaultHttpClient();
	     HttpContext httpContext = new BasicHttpContext();
	     HttpPost httpPost = new HttpPost(submitURL);
	     /**
	      * Stays 0 unless a reply arrives and parses as JSON.
	      */
	     int statusCode;
	    
		 @Override
		protected Void doInBackground(String... urls) {
			 try {
				str_msg = msg_lbl.getText().toString();
				child1 = new JSONObject();
				try {
					child1.put("UserID", MemberID);
					child1.put("Message", str_msg);
	    	    	child1.put("PublicKey", PUBLIC_KEY);
	    	    	child1.put("Timestamp", timeStamp);
	    	    	child1.put("Hash", hash_key);
	    	    // The body carries the user, text and the same public key, timestamp and hash as
	    	    // the GET requests.
	    	    StringEntity se = new StringEntity(child1.toString());
	    	    	httpPost.setEntity(se);
	    	    	HttpResponse response = httpClient.execute(httpPost, httpContext);
	    	    	HttpEntity entity = response.getEntity();
	    	    	String jsonString = EntityUtils.toString(entity);
	    	    	// If the body is not JSON, the inner catch skips the rest, so statusCode stays
	    	    	// 0 and onPostExecute shows the toast with whatever str_res held.
	    	    	jsonObjRes = new JSONObject(jsonString);
	    	    	StatusLine statusLine = response.getStatusLine();
	    	    	statusCode = statusLine.getStatusCode();
	    	    	str_res = jsonObjRes.getString("Status");
	    	    	Log.d("Send", child1.toString());
	    	    	Log.d("Res", jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a network
				// failure leaves the box and list untouched and only Error keeps the message.
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			}
			 return null;
		}
		 protected void onPostExecute(Void unused) {
				// On 200 the box is cleared. An empty list means no page has loaded yet, so a full
				// page load runs; otherwise the last page is re-read to pick up the new message.
				if (statusCode == 200){
					msg_lbl.setText("");
					if(listRows.size() == 0){
						new ConversationTask().execute();
					}
					else{
						new LoadNewConversationTask().execute();
					}
					System.out.println("status Code : "+statusCode);
				} else {
					System.out.println("status Code : "+statusCode);
					Toast.makeText(getApplicationContext(), "Status: " + str_res, Toast.LENGTH_LONG).show();

				}
		 }
	}
	/**
	 * Loads one page of the thread. countPage is read into the URL when the task is constructed,
	 * so each instance fetches exactly one page.
	 */
	private class ConversationTask extends AsyncTask<String, Void, Void> {
		private String url = DOM_NAME + "privatemessage/view/" + MsgID + "/?MemberID=" + MemberID+"&page="+countPage+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
		private int statuCode;
		String[] jsonStr;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	    @Override
	    protected Void doInBackground(String... urls) {
	    	ServiceHandler sh = new ServiceHandler();
	    	jsonStr = sh.makeServiceCallArray(url,ServiceHandler.GET,null);
	    	// makeServiceCallArray returns the body in slot 0 and the HTTP status as text in slot
	    	// 1.
	    	statuCode = Integer.parseInt(jsonStr[1]);
	    	if(statuCode == 200){
	    		if (jsonStr != null) {
		            try {
		                JSONObject jsonObj = new JSONObject(jsonStr[0]);
		                content = jsonObj.getJSONArray(TAG_CONTENT);
		                // Compared later with the adapter's row count, so it acts as the total
		                // number of rows on the server.
		                maxPage = jsonObj.getString("Count");
		                for (int i = 0; i < content.length(); i++) {
		                    JSONObject c = content.getJSONObject(i);
		                    str_id = c.getString(TAG_ID);
		                    str_date = c.getString(TAG_DATE_POSTED);
		                    str_memberID = c.getString(TAG_MEMBER_ID);
		                    str_memberID2 = c.getString(TAG_MEMBER_ID2);
		                    str_unformattedID = c.getString(TAG_UNFORMATTED_ID);
		                    str_unformattedID2 = c.getString(TAG_UNFORMATTED_ID2);
		                    str_msg = c.getString(TAG_MSG);
		                    str_img = c.getString(TAG_THUMB_URL);
		                    str_img2 = c.getString(TAG_THUMB_URL2);
		                    // creating new HashMap
		                    HashMap<String, String> contact = new HashMap<String, String>();
		                    // adding each child node to HashMap key => value
		                    contact.put(TAG_ID, str_id);
		                    contact.put(TAG_DATE_POSTED, str_date);
		                    contact.put(TAG_MEMBER_ID, str_memberID);
		                    contact.put(TAG_MEMBER_ID2, str_memberID2);
		                    contact.put(TAG_UNFORMATTED_ID, str_unformattedID);
		                    contact.put(TAG_UNFORMATTED_ID2, str_unformattedID2);
		                    contact.put(TAG_MSG, str_msg);
		                    contact.put(TAG_THUMB_URL, str_img);
		                    contact.put(TAG_THUMB_URL2, str_img2);
		                    rows.add(contact);
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		                // A parse failure is turned into a non-200 code so onPostExecute takes the
		                // failure branch; rows parsed before the error are discarded.
		                statuCode = 0;
		            }
		        } else {
		            Log.e("ServiceHandler", "Couldn't get any data from the url");
		        }
	    	}
			return null;
	    	
	    }
	    protected void onPostExecute(Void unused) {
			// Dismissed on every outcome; on later runs, or after onDestroy, the dialog is already
			// dismissed.
			if (Dialog.isShowing()) Dialog.dismiss();
			if (statuCode == 200){
		    	// Rows are merged here, not in doInBackground, because the adapter reads listRows
		    	// on the UI thread.
		    	listRows.addAll(rows);
		    	// Page 1 attaches a new adapter and ends the refresh spinner; later pages notify
		    	// that adapter and end the load-more spinner instead.
		    	if(countPage==1){
		    		adapter = new LazyAdapterConversation(ConversationMsg.this, listRows,MemberID);
		    		((PullAndLoadListView) getListView()).setAdapter(adapter);
		    		((PullAndLoadListView) getListView()).onRefreshComplete();
		    	}
		    	else{
		    		adapter.notifyDataSetChanged();
		    		((PullAndLoadListView) getListView()).onLoadMoreComplete();
		    	}
		    	((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	                @Override
	                public void onRefresh() {
	                	countPage = 1;
	                	listRows.clear();
	                	adapter.notifyDataSetChanged();
	                	new ConversationTask().execute();
	                }
		    	});
		    	// For example, with Count "25" and pages of 10, 10 and 5 rows, the count reaches
		    	// 25 after the third page and load-more is switched off; until then each scroll to
		    	// the end loads the next page.
		    	if(adapter.getCount()>=Integer.parseInt(maxPage)){
		    		((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
		    	}
		    	else{
		    		((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
		                @Override
		                public void onLoadMore() {
		            		new ConversationTask().execute();
		                }
		            });
		    	}
		    	((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		@Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    		}
		    	});
		    	// Advanced only on success, so a failed page is asked for again on the next
		    	// load-more.
		    	countPage++;
		    	isDone = true;
			} else {
				// Any non-200 reply is treated as a conversation with no messages yet. A failed
				// page still ends the refresh or load-more it was.
				if(countPage==1){
					((PullAndLoadListView) getListView()).onRefreshComplete();
				}
				else{
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				Toast.makeText(ConversationMsg.this, "Start New Conversations",Toast.LENGTH_SHORT).show();
			}
	    }
	}
	/**
	 * Re-reads the most recently loaded page and appends only the entries the list does not yet
	 * hold.
	 */
	private class LoadNewConversationTask extends AsyncTask<String, Void, Void> {
		// Asks for the page last loaded (countPage is already the next one).
		private String url = DOM_NAME + "privatemessage/view/" + MsgID + "/?MemberID=" + MemberID+"&page="+(countPage-1)+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
		private String jsonStr;
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		@Override
	    protected Void doInBackground(String... urls) {
	    	ServiceHandler sh = new ServiceHandler();
	    	// The body and the status come from two separate ServiceHandler calls on the same URL.
	    	jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
	    	statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);
	    	if(statuCode == 200){
	    		if (jsonStr != null) {
		            try {
		                JSONObject jsonObj = new JSONObject(jsonStr);
		                content = jsonObj.getJSONArray(TAG_CONTENT);
		                maxPage = jsonObj.getString("Count");
		                // Starts at the list's current size, used as an index into this page's
		                // array. For example, with 7 rows shown and 9 returned, entries 7 and 8
		                // are added; with 9 or fewer returned, nothing is added.
		                for (int i = listRows.size(); i < content.length(); i++) {
		                    JSONObject c = content.getJSONObject(i);
		                    str_id = c.getString(TAG_ID);
		                    str_date = c.getString(TAG_DATE_POSTED);
		                    str_memberID = c.getString(TAG_MEMBER_ID);
		                    str_memberID2 = c.getString(TAG_MEMBER_ID2);
		                    str_unformattedID = c.getString(TAG_UNFORMATTED_ID);
		                    str_unformattedID2 = c.getString(TAG_UNFORMATTED_ID2);
		                    str_msg = c.getString(TAG_MSG);
		                    str_img = c.getString(TAG_THUMB_URL);
		                    str_img2 = c.getString(TAG_THUMB_URL2);
		                    // creating new HashMap
		                    HashMap<String, String> contact = new HashMap<String, String>();
		                    // adding each child node to HashMap key => value
		                    contact.put(TAG_ID, str_id);
		                    contact.put(TAG_DATE_POSTED, str_date);
		                    contact.put(TAG_MEMBER_ID, str_memberID);
		                    contact.put(TAG_MEMBER_ID2, str_memberID2);
		                    contact.put(TAG_UNFORMATTED_ID, str_unformattedID);
		                    contact.put(TAG_UNFORMATTED_ID2, str_unformattedID2);
		                    contact.put(TAG_MSG, str_msg);
		                    contact.put(TAG_THUMB_URL, str_img);
		                    contact.put(TAG_THUMB_URL2, str_img2);
		                    rows.add(contact);
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        } else {
		            Log.e("ServiceHandler", "Couldn't get any data from the url");
		        }
	    	}
			return null;
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
			if (statuCode == 200){
		    	// Merged on the UI thread for the same reason as in ConversationTask.
		    	listRows.addAll(rows);
		    	adapter.notifyDataSetChanged();
		    	isDone = true;
		    } else {
		    	// The toast shows the raw reply body, which may be null when no body came back.
		    	Toast.makeText(ConversationMsg.this, "Status: " + jsonStr,Toast.LENGTH_SHORT).show();
		    	isDone = true;
		    }
	    }
	}
	/**
	 * Stops the polling timer so no further load tasks start; tasks already running are not
	 * cancelled here and still finish.
	 */
	protected void onDestroy(){
	    super.onDestroy();
	    Dialog.dismiss();
	    timer.cancel();
	    timer = null;
	    System.out.println("Thread interrupt!");
	    isRunning = false;
	}
	boolean isRunning = true;
}
