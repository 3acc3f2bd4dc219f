/*
 * Shows the signed-in member's notifications as a paged list fetched from the server. onCreate
 * reads the member ID from the session, computes a timestamp and an HMAC-SHA1 hash once, shows a
 * progress dialog and starts GetDataTask only when a connection is present. Each task run requests
 * page countPage and parses the rows off the UI thread. Its onPostExecute then appends them to the
 * shared listRows, binds or refreshes the adapter, re-registers the refresh, load-more and click
 * listeners and advances countPage. A click opens a detail screen chosen by the row's TypeID, and
 * isRunning, cleared in onDestroy, keeps late results off a destroyed screen.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.adapter.LazyAdapterNotification;
import com.app.petster.findnlocate.ViewDetailNgo;
import com.app.petster.findnlocate.ViewDetailOwner;
import com.app.petster.findnlocate.ViewDetailRetailer;
import com.app.petster.findnlocate.ViewDetailSupplier;
import com.app.petster.forum.ForumPostActivity;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LoadingDialog;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.memorial.ViewDetailPetMemorial;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;
import com.app.petster.news.CommentActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotificationActivity extends ListActivity{


	
	// JSON Node names
    public static final String TAG_CONTENT = "Content";
    /**
     * Each tag is used twice: as the JSON field read from a response item and as the key of that
     * row in listRows. The click handler reads "TypeID", "LinkID" and "MemberPageTypeID" as
     * literals that must match these values.
     */
    public static final String TAG_ID = "ID";
    public static final String TAG_USERNAME = "MemberName";
    public static final String TAG_MEMBER_ID = "MemberID";
    public static final String TAG_MEMBER_PAGE_TYPE_ID = "MemberPageTypeID";
    public static final String TAG_MEMBER_PAGE_NAME = "MemberPageName";
    public static final String TAG_LINK_ID = "LinkID";
    public static final String TAG_TYPE_ID = "TypeID";
    public static final String TAG_DATE = "Date";
    public static final String TAG_PET_ITEM_ID = "PetItemID";
    public static final String TAG_PET_ITEM_NAME = "PetItemName";
    public static final String TAG_OWNER_NEWS_ID = "OwnerNewsID";
    public static final String TAG_OWNER_NEWS_USERNAME = "OwnerNewsUsername";
    public static final String TAG_STATUS = "Status";

	/**
	 * Base address from DomainName; it is followed directly by "notification/", so any path
	 * separator must already be at its end.
	 */
	String DOM_NAME;
	
	
	/**
	 * One progress dialog shared by every load; ld.ShowDialog shows it with true and hides it with
	 * false.
	 */
	private ProgressDialog Dialog;
    String Error = null;
    JSONArray content = null;
    JSONArray contacts1 = null;
    ArrayList<HashMap<String, String>> listRows;
    ArrayList<HashMap<String, String>> searchResults;
    /**
     * One-based page number for the next request. It is reset to 1 by refresh and by
     * onActivityResult, and raised only after a page succeeds, so a failed request is retried with
     * the same number.
     */
    int countPage=1;
    /**
     * Raw "Count" string from the latest response, parsed with Integer.parseInt in onPostExecute
     * to decide whether loading more is still offered.
     */
    String maxPage;
    HmacSHA1 getHmacSHA1;
    /**
     * Set once in onCreate and reused by every later request, including refreshes and load-more
     * runs; both stay null if hashing throws one of the caught exceptions.
     */
    String timeStamp;
    String hash_key;
    
    /**
     * PUBLIC_KEY goes into the query string and, joined with the timestamp, is the message signed
     * with SECRET_KEY.
     */
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();
    
    LoadingDialog ld = new LoadingDialog();

    ListView list;
    LazyAdapterNotification adapter;
    
    EditText searchBox;
    GetDataTask mTask;
    StringBuilder sb;
    String str_grooming;
    String str_boarding;
    String str_vet;
    
    SessionManager session;
    /**
     * Taken from the session's "id" entry and placed in the request path, so each member only asks
     * for their own list.
     */
    String memberID;
    
    /**
     * Checked inside the parse loop and again in onPostExecute. onDestroy sets it false, and
     * onActivityResult sets it true again before reloading.
     */
    boolean isRunning = true;
    

    protected MenuItem item_AtoZ, item_ZtoA,itemOldest,itemNewest;
    /**
     * Becomes true once the first page has created the adapter; ManageAdapter needs it because
     * adapter is still null before then.
     */
    boolean isAdapterSet;
   
    /**
     * Sets up the action bar, session, dialog and request signature before starting the first
     * load, because GetDataTask reads memberID, timeStamp and hash_key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.universal_custom_listview);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = this.getResources().getColor(R.color.purple_profile);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
	    getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Notifications</font><b>"));

	    DomainName DOM = new DomainName();
	    DOM_NAME = DOM.getDomainName();
	    
	    // Session class instance
	    session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		memberID = user.get("id");
	   
		listRows =  new ArrayList<HashMap<String, String>>();
	    
        Dialog = new ProgressDialog(this);
        // The dialog is shown before the connection check, so the offline branch below has to hide
        // it again.
        ld.ShowDialog(this, "Downloading Data..", true, Dialog);

        getHmacSHA1 = new HmacSHA1();
		try {
			// The signature is the HMAC-SHA1 of PUBLIC_KEY followed by the timestamp, keyed with
			// SECRET_KEY.
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp,SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        
        mTask = new GetDataTask();
        
		 // Only this first load checks connectivity; later loads started by refresh, load-more or
		 // onActivityResult do not.
		 boolean isConnected = NetworkUtil.getConnectionStatus(NotificationActivity.this);
		
		   if(isConnected){
			    mTask.execute();	
		    }else{
		    	 ld.ShowDialog(NotificationActivity.this, "", false, Dialog);
 		    	 alert.showAlertDialog(NotificationActivity.this, "Failed..", "No Internet Connection.!", false);
		    }
		
	}

    /**
     * Only resultCode is checked, so any child screen returning RESULT_OK triggers a full reload.
     * ManageAdapter empties the list and countPage is reset before the task starts, so its
     * first-page branch binds a fresh adapter.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    if (resultCode == RESULT_OK)
	    {
	    	ld.ShowDialog(NotificationActivity.this, "Downloading Data..", true, Dialog);
	    	isRunning = true;
	    	ManageAdapter();
	    	countPage=1;
	    	new GetDataTask().execute();
	    }
	}
    
    /**
     * The action-bar home button behaves like the back button; other items fall through to the
     * framework.
     */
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
    
    
    /**
     * Loads one page of notifications into listRows in the background, then binds or refreshes
     * the list and sets the refresh, load-more and click listeners on the UI thread.
     */
    private class GetDataTask extends AsyncTask<String, Void, Void> {
        
    	/**
    	 * Filled by makeServiceCallArray; index 0 is read as the response body and index 1 as the
    	 * HTTP status code in text form.
    	 */
    	private String[] jsonStr;
    	// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
    	private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    	/**
    	 * Set in the background and read again in onPostExecute to choose between showing rows and
    	 * showing the empty-list toast.
    	 */
    	private int statuCode;
    	
    	@Override
		protected Void doInBackground(String... urls) {
        	// Builds a request such as DOM_NAME +
        	// "notification/memberindex/42?page=2&PublicKey=…&Timestamp=…&Hash=…" for member 42 on
        	// page 2; sb is an activity field and is replaced on every run.
        	sb = new StringBuilder(DOM_NAME+"notification"+"/");
        	sb.append("memberindex/"+memberID+"?");
        	sb.append("page="+countPage);
        	sb.append("&PublicKey="+PUBLIC_KEY);
        	sb.append("&Timestamp="+timeStamp);
        	sb.append("&Hash="+hash_key);
        	
        	String url = sb.toString();
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
            
            // The status text is parsed as an integer, and only a 200 with the screen still alive
            // leads to parsing.
            statuCode = Integer.parseInt(jsonStr[1]);
            if (statuCode == 200 && isRunning) {
            	try {
                    JSONObject jsonObj = new JSONObject(jsonStr[0]);
                    
                    // Getting JSON Array node
                    content = jsonObj.getJSONArray(TAG_CONTENT);
                    // Compared in onPostExecute with the number of rows the adapter holds, so it
                    // is treated as the total across all pages, not a page count.
                    maxPage = jsonObj.getString("Count");
                    // looping through All Contacts
                    for (int i = 0; i < content.length(); i++) {
                    	JSONObject c = content.getJSONObject(i);
                    	
                    	// isRunning turns false in onDestroy. Leaving here and emptying the page's
                    	// rows stops a background load from filling data for a destroyed screen.
                    	if(!isRunning){
                    		rows.clear();
                    		System.out.println("break");
                    		break;
                    	}
                    	
                        // getString throws if any key is missing, which ends parsing of this page.
                        // Rows added before that point are still shown.
                        String str_id = c.getString(TAG_ID);
                        String str_memberID = c.getString(TAG_MEMBER_ID);
                        String memberPageTypeID = c.getString(TAG_MEMBER_PAGE_TYPE_ID);
                        String memberPageName = c.getString(TAG_MEMBER_PAGE_NAME);
                        String linkID = c.getString(TAG_LINK_ID);
                        String typeID = c.getString(TAG_TYPE_ID);
                        String username = c.getString(TAG_USERNAME);
                        String date = c.getString(TAG_DATE);
                        String itemID = c.getString(TAG_PET_ITEM_ID);
                        String itemName = c.getString(TAG_PET_ITEM_NAME);
                        String ownerNewsID = c.getString(TAG_OWNER_NEWS_ID);
                        String ownerNewsUsername = c.getString(TAG_OWNER_NEWS_USERNAME);
                        String status = c.getString(TAG_STATUS);
                        
                        HashMap<String, String> contact = new HashMap<String, String>();
                        
                        contact.put(TAG_ID, str_id);
                        contact.put(TAG_MEMBER_ID, str_memberID);
                        contact.put(TAG_MEMBER_PAGE_TYPE_ID, memberPageTypeID);
                        contact.put(TAG_MEMBER_PAGE_NAME, memberPageName);
                        contact.put(TAG_LINK_ID, linkID);
                        contact.put(TAG_TYPE_ID, typeID);
                        contact.put(TAG_USERNAME, username);
                        contact.put(TAG_DATE, date);
                        contact.put(TAG_OWNER_NEWS_ID, ownerNewsID);
                        contact.put(TAG_OWNER_NEWS_USERNAME, ownerNewsUsername);
                        contact.put(TAG_PET_ITEM_ID, itemID);
                        contact.put(TAG_PET_ITEM_NAME, itemName);
                        contact.put(TAG_STATUS, status);
                        
                        // adding contact to contact list
                        rows.add(contact);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler Async", "Couldn't get any data from the url");
                
            }
            return null;
		}
    	
    	
        /**
         * Hides the progress dialog first so that it closes on success, on failure and after
         * onDestroy alike.
         */
        @Override
        protected void onPostExecute(Void result) {
        	ld.ShowDialog(NotificationActivity.this, "", false, Dialog);
        	// Rows are published only here, on the UI thread, and only if the screen is alive and
        	// the request returned 200.
        	if (isRunning && statuCode == 200) {
        		listRows.addAll(rows);
        		System.out.println("Max page " + maxPage);
				System.out.println("count Page "+countPage );
				
        		// The first page binds a new adapter over listRows. Later pages append to that
        		// same list, so notifying the existing adapter is enough.
        		if(countPage == 1){
        			adapter = new LazyAdapterNotification(NotificationActivity.this, listRows);
        			isAdapterSet = true;
        			System.out.println("count Adapter "+adapter.getCount());
    				((PullAndLoadListView) getListView()).setAdapter(adapter);
    				((PullAndLoadListView)getListView()).onRefreshComplete();
        		}else{
        			adapter.notifyDataSetChanged();
        			((PullAndLoadListView)getListView()).onLoadMoreComplete();
        		}
        		
        		// Set a listener to be invoked when the list should be refreshed.
				((PullAndLoadListView) getListView())
    			.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
    				@Override
    				public void onRefresh() {
    						// Refresh starts over: page 1, an empty shared list and an immediate
    						// notify so the view drops the old rows. The new task's first-page
    						// branch then creates a new adapter.
    						countPage=1;
    						listRows.clear();
    						adapter.notifyDataSetChanged();
    						
    						new GetDataTask().execute();
    				}
    			});

        		// Example: with Count "25" and 20 rows loaded, 20 < 25 keeps load-more; once 25
        		// rows are held the listener is removed and no more pages are requested.
        		if(adapter.getCount() >= Integer.parseInt(maxPage)){
        			((PullAndLoadListView) getListView())
        			.setOnLoadMoreListener(null);
        				
        		}
        		else{
					
					
					((PullAndLoadListView) getListView())
        			.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
        				@Override
        				public void onLoadMore() {
        					// Uses countPage as already advanced at the end of the previous
        					// successful onPostExecute, so it fetches the next page.
        					new GetDataTask().execute();
        				}
        			});
        		
        		}
        		
        		
        		((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
                        // The empty map made here is replaced at once by the row read from
                        // listRows.
                        HashMap<String, String> row = new HashMap<String, String>();
                        // List view positions run one ahead of listRows indices, so the clicked
                        // row is read at position minus one.
                        row = listRows.get(position-1);
                        String typeID = row.get("TypeID");
                        
                        // TypeID 1 opens a forum post (extra "postID"), 2 and 3 a pet memorial, 4
                        // and 5 news comments, 6 and 7 a member profile (extra "MemberID"), 8 to
                        // 11 a page chosen by PageNavigation; any other value does nothing. Each
                        // screen gets the row's LinkID.
                        switch (Integer.parseInt(typeID)) {
                            case 1:
                            	Intent in1 = new Intent(getApplicationContext(), ForumPostActivity.class);
								// sending data to new activity
								in1.putExtra("postID", row.get("LinkID"));
								startActivity(in1);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("Forum Post "+ row.get("LinkID"));
                                break;
                            case 2:
                            	Intent in2 = new Intent(getApplicationContext(), ViewDetailPetMemorial.class);
								// sending data to new activity
								in2.putExtra("ID", row.get("LinkID"));
								startActivity(in2);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("pet memorial "+ row.get("LinkID"));
                                break;
                            case 3:
                            	Intent in3 = new Intent(getApplicationContext(), ViewDetailPetMemorial.class);
								// sending data to new activity
								in3.putExtra("ID", row.get("LinkID"));
								startActivity(in3);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("pet memorial "+ row.get("LinkID"));
                                break;
                            case 4:
                            	Intent in4 = new Intent(getApplicationContext(), CommentActivity.class);
								in4.putExtra("ID", row.get("LinkID"));
								startActivity(in4);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("news comment "+ row.get("LinkID"));
                                break;
                            case 5:
                            	Intent in5 = new Intent(getApplicationContext(), CommentActivity.class);
								// sending data to new activity
								in5.putExtra("ID", row.get("LinkID"));
								startActivity(in5);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("news comment "+ row.get("LinkID"));
                                break;
                            case 6:
                            	Intent in6 = new Intent(getApplicationContext(), ViewDetailOwner.class);
								// sending data to new activity
								in6.putExtra("MemberID", row.get("LinkID"));
								startActivity(in6);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("member profile "+ row.get("LinkID"));
                                break;
                            case 7:
                            	Intent in7 = new Intent(getApplicationContext(), ViewDetailOwner.class);
								// sending data to new activity
								in7.putExtra("MemberID", row.get("LinkID"));
								startActivity(in7);
					    		overridePendingTransition(R.anim.anim1, R.anim.anim2);
					    		System.out.println("member profile "+ row.get("LinkID"));    
                                break;
                            case 8:
                            	PageNavigation(row);
                                break;
                            case 9:
                            	PageNavigation(row);
                                break;
                            case 10:
                            	PageNavigation(row);
                                break;
                            case 11:
                            	PageNavigation(row);  
                                break;
                            default:
                                break;
                        }
                    }
                });
        		
        		// Advanced only on this success path, after the listeners above have been
        		// registered.
        		countPage++;
        		
        	} else if(isRunning){
        		// Shown when the request did not return 200 while the screen was alive.
        		Toast.makeText(getApplicationContext(), "No listings yet.", Toast.LENGTH_LONG).show();
        	}
        }
        
        /**
         * Picks the page screen by MemberPageTypeID: "1" opens the NGO view, "2" the retailer view
         * and any other value the supplier view. Each receives LinkID as "ID".
         */
        public void PageNavigation (HashMap<String, String> row){
        	if (row.get("MemberPageTypeID").equals("1")) {
        		Intent in8 = new Intent(getApplicationContext(), ViewDetailNgo.class);
				in8.putExtra("ID", row.get("LinkID"));
				startActivity(in8);
				overridePendingTransition(R.anim.anim1, R.anim.anim2);
        	}else if(row.get("MemberPageTypeID").equals("2")){
        		Intent in8 = new Intent(getApplicationContext(), ViewDetailRetailer.class);
				in8.putExtra("ID", row.get("LinkID"));
				startActivity(in8);
				overridePendingTransition(R.anim.anim1, R.anim.anim2);
        	}else{
        		Intent in8 = new Intent(getApplicationContext(), ViewDetailSupplier.class);
				in8.putExtra("ID", row.get("LinkID"));
				startActivity(in8);
				overridePendingTransition(R.anim.anim1, R.anim.anim2);
        	}
			
			System.out.println("member profile "+ row.get("LinkID"));    
        }
    }
    
    
    /**
     * Empties the shared row list before a reload, and notifies the adapter only when one has been
     * bound.
     */
    public void ManageAdapter(){
		
			if(isAdapterSet){
				listRows.clear();
				adapter.notifyDataSetChanged();
			}else{
				listRows.clear();
			}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the flag makes a running task stop parsing and skip publishing rows and toasts
		// once its result arrives.
		super.onDestroy();
		isRunning = false;	
	}

	
	
}
