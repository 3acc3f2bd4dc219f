/*
 * Shows the signed-in member's pending friend requests in a list that supports pull-to-refresh and
 * load-more. onCreate reads the member id from the session and signs the requests once, then
 * checks the connection before starting GetDataTask for page 1. Each GetDataTask fetches page
 * countPage and parses its rows. On success, onPostExecute appends the rows to listRows, wires the
 * refresh, load-more and item-click listeners, and advances countPage. listRows, countPage,
 * maxPage and adapter are shared between the activity, its tasks and those listeners, so a refresh
 * resets them before it reloads.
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
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.adapter.LazyAdapterMyFriend;
import com.app.petster.findnlocate.ViewDetailOwner;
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
public class PendingFriendActivity extends ListActivity {

	String Error = null;
	/**
	 * Holds the JSON array from the most recent response; each task overwrites it.
	 */
	JSONArray content = null;
	/**
	 * Backs the adapter for every page loaded so far; a refresh clears it.
	 */
	ArrayList<HashMap<String, String>> listRows;
	ListView list;
    ArrayList<HashMap<String, String>> searchResults;
    EditText searchBox;
    /**
     * The next page to request: it starts at 1, rises only after a page loads successfully and
     * goes back to 1 on refresh, so a failed page is requested again with the same number.
     */
    int countPage = 1;
	String DOM_NAME;
	private ProgressDialog Dialog;			
    LazyAdapterMyFriend adapter;
    Animation anim;
    /**
     * The response's "Count", compared with the number of rows loaded to decide whether load-more
     * stays enabled.
     */
    String maxPage;
    /**
     * Set once page 1 has created the adapter; ManageAdapter checks it before notifying.
     */
    boolean isAdapterSet;


		/**
		 * PUBLIC_KEY travels in every request URL, while SECRET_KEY only keys the HMAC.
		 */
		public static final String PUBLIC_KEY ="YOUR_PUBLIC_KEY";
		public static final String SECRET_KEY="YOUR_SECRET_KEY";
		
		// JSON Node names
		public static final String TAG_CONTENT = "Content";
	    /**
	     * These keys name the JSON fields, the keys of each row map and the extras passed on a
	     * tap.
	     */
	    public static final String TAG_ID = "ID";
	    public static final String TAG_GENDER = "GenderID";
	    public static final String TAG_IMG_URL = "ProfileImageURL";
	    public static final String TAG_USERNAME="Username";

	     HmacSHA1 getHmacSHA1;
	     /**
	      * hash_key and timeStamp are computed once in onCreate and reused by every page request,
	      * including refreshes.
	      */
	     String hash_key;
	     String timeStamp;
	     boolean isConnected = false;
	     AlertDialogManager alert = new AlertDialogManager();
	     SessionManager session;
		 String str_memberID;
		 /**
		  * Cleared in onDestroy and set again in onResume; onPostExecute leaves the list alone
		  * while it is false.
		  */
		 boolean isRunning=true;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pets_layout);		 
			// The Up arrow this enables is handled in onOptionsItemSelected.
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			int color = getResources().getColor(R.color.purple_profile);
			this.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
			this.getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Pending Friend Requests</font><b>"));

			  DomainName DOM = new DomainName();
		      DOM_NAME = DOM.getDomainName();
			  listRows = new ArrayList<HashMap<String, String>>();

			  Dialog = new ProgressDialog(PendingFriendActivity.this);
			  Dialog.setMessage("Downloading data..");
			  // The dialog stays up until the first task finishes, the connection check fails, or
			  // the activity is destroyed.
			  Dialog.show();
			  
			   session = new SessionManager(getApplicationContext());				
				
				//Get User Detail
				HashMap<String, String> user = session.getUserDetails();
				
				// The member id becomes a path segment of the request URL.
				str_memberID = user.get("id");
				
				 try {

					 getHmacSHA1 = new HmacSHA1();
					 timeStamp= getHmacSHA1.getCurrentTimeStamp();
					 // The hash is HMAC-SHA1 over PUBLIC_KEY followed by the timestamp, keyed with
					 // SECRET_KEY. If any of the caught exceptions occurs, only its trace is
					 // printed and loading still goes ahead.
					 hash_key=getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp,SECRET_KEY);
					
					} catch (InvalidKeyException e) {

						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
				
						e.printStackTrace();
					}
				
				  CheckIntenetConnection();

		}
	
		/**
		 * Checks the connection once; with no connection it closes the progress dialog and shows
		 * an alert, and nothing retries the load.
		 */
		public void CheckIntenetConnection() {

			isConnected = NetworkUtil.getConnectionStatus(this);
			if (isConnected) {
				
				new GetDataTask().execute(); // Load the first page
				
			} else {
				Dialog.dismiss();
				// show alert dialog if no internet connection
				alert.showAlertDialog(PendingFriendActivity.this, "Failed..", "No Internet Connection.!",
						false);
			}
		}
		


		   /**
		    * Fetches page countPage and appends its rows to listRows. Each task keeps its own
		    * response and status code.
		    */
		   private class GetDataTask extends AsyncTask<String, Void, Void> {
			    // This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
			    private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			    @Override
			    protected Void doInBackground(String... urls) {
			    	StringBuilder sb = new StringBuilder();
			        // With member id 42 on page 2, this yields DOM_NAME +
			        // "member/friendsrequest/42?page=2&PublicKey=…&Timestamp=…&Hash=…".
			        sb.append(DOM_NAME+"member/friendsrequest/").append(str_memberID).append("?");
			        sb.append("page="+countPage);
			        sb.append("&PublicKey="+PUBLIC_KEY);
			        sb.append("&Timestamp="+timeStamp);
			        sb.append("&Hash="+hash_key);
    			    
			       String url = sb.toString();
			       System.out.println(url);
			        
			        ServiceHandler sh = new ServiceHandler();			  
			        // Making a request to url and getting response
				    
			        jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET,null);
				    statuCode =Integer.parseInt(jsonStr[1]);			     
				    if(statuCode==200)
				   {
				    
			            try {

			                JSONObject jsonObj = new JSONObject(jsonStr[0]);
			               
			                // Getting JSON Array node
			                content = jsonObj.getJSONArray(TAG_CONTENT);
			                // Though named maxPage, this value is compared with the count of
			                // loaded rows, not with a page number.
			                maxPage  =jsonObj.getString("Count");
			                // looping through All Contacts
			                for (int i = 0; i < content.length(); i++) {
			                    JSONObject c = content.getJSONObject(i);
			                   
			                    // getString throws if any of these four fields is missing, which
			                    // sends the whole page to the failure branch; rows already parsed
			                    // stay in this task's list and never reach listRows.
			                    String str_id = c.getString(TAG_ID);
			                    String str_gender = c.getString(TAG_GENDER);
			                    String str_username = c.getString(TAG_USERNAME);
			                    String str_imgUrl = c.getString(TAG_IMG_URL);

			                    HashMap<String, String> contact = new HashMap<String, String>();
			                    contact.put(TAG_ID, str_id);
			                    contact.put(TAG_IMG_URL, str_imgUrl);
			                    contact.put(TAG_GENDER, str_gender);
			                    contact.put(TAG_USERNAME, str_username);
			                    rows.add(contact);
			                }
			                
			            } catch (JSONException e) {
			                e.printStackTrace();
			                // A zero status routes onPostExecute to the "No results found!"
			                // branch.
			                statuCode = 0;
			            } 
			        } else {

			            Log.e("ServiceHandler", "Couldn't get any data from the url");
			        }
		        
				return null;
			       
			       
			    }

			    @Override
			    protected void onPostExecute(Void result) {
				    // The dialog closes on every outcome, including failures (onDestroy may have
				    // closed it already).
				    if (Dialog.isShowing()) Dialog.dismiss();
				  /**
				    * Updating parsed JSON data into ListView
				    * */
				    
				    if(statuCode==200  && isRunning==true)
				    {	
				    	  listRows.addAll(rows);
				    	  // Page 1 builds a new adapter over listRows. Later pages share that
				    	  // same list, so a notify is enough.
				    	  if(countPage ==1)
				          {
				    	   // Because the adapter wraps listRows itself, later addAll calls only
				    	   // need a notify.
				    	   adapter = new LazyAdapterMyFriend(PendingFriendActivity.this , listRows );
				    	   isAdapterSet = true;
				    	   ((PullAndLoadListView) getListView()).setAdapter(adapter);
						   ((PullAndLoadListView) getListView()).onRefreshComplete();
				          }	
				          else
				          {
				        	  adapter.notifyDataSetChanged();
				        	  ((PullAndLoadListView)getListView()).onLoadMoreComplete();
				          }


				           ((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				  			@Override
				  			public void onRefresh() {
				    								
				    				countPage =1;
				    				listRows.clear();	  			
				    				// adapter is non-null here, because this listener is only
				    				// installed after page 1 has created it.
				    				adapter.notifyDataSetChanged();
				    				new GetDataTask().execute();					
				  			}
				  		});
				       
				      // For example, if Count is "25" and 20 rows are loaded, load-more stays on;
				      // once a second page adds 5 rows, 25 ≥ 25 removes it.
				      if (adapter.getCount() >= Integer.parseInt(maxPage)) {
			                ((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
			            } else {
			                ((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			                    public void onLoadMore() {
			                    	// The new task uses countPage as already advanced by the last
			                    	// success, so it fetches the next page.
			                    	new GetDataTask().execute();
			                    }
			                });
			            }
				      
				      ((PullAndLoadListView) getListView()).setOnItemClickListener(
								new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
										    HashMap<String, String> row; 
										    // List positions run one ahead of listRows indices,
										    // so position 1 maps to entry 0.
										    row=listRows.get(pos-1);// get VAlUE's FROM POSITION

				                 			Intent in = new Intent(getApplicationContext(), ViewDetailOwner.class);
				                 			// The member id goes under the extra "MemberID"; the
				                 			// other three fields reuse their tag names as extra
				                 			// keys.
				                 			in.putExtra("MemberID", row.get(TAG_ID));// get Value's from TAG_ID


				                 			in.putExtra(TAG_USERNAME, row.get(TAG_USERNAME));
				                 			in.putExtra(TAG_GENDER, row.get(TAG_GENDER));
				                 			in.putExtra(TAG_IMG_URL, row.get(TAG_IMG_URL));

				                 			
				                 			startActivity(in);
				                 			overridePendingTransition(R.anim.anim1, R.anim.anim2);
								}
							});  
				
				 // Runs only on success, after all listeners are set.
				 countPage++;
				}
				 else
				 {
					 // Shown for any non-200 status (a 200 whose body can't be read counts as
					 // one) and also when the activity is no longer running. A failed page still
					 // ends the refresh or load-more it was.
					 if(countPage ==1)
						 ((PullAndLoadListView) getListView()).onRefreshComplete();
					 else
						 ((PullAndLoadListView) getListView()).onLoadMoreComplete();
					 Toast.makeText(getApplicationContext(), "No results found!",Toast.LENGTH_SHORT).show();
				 }
		 
				    
			    }

				/**
				 * Written in doInBackground and read in onPostExecute; AsyncTask makes those
				 * writes visible on the UI thread.
				 */
				private String[] jsonStr;
				private int statuCode;
			    
			}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case android.R.id.home:
		            onBackPressed();
					// Up behaves like Back, with its own exit animation.
					overridePendingTransition(R.anim.anim4, R.anim.anim3);
		            return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}
		
		/**
		 * Empties listRows; it notifies the adapter only once the adapter exists, because adapter
		 * is still null before page 1 succeeds.
		 */
		public void ManageAdapter()
		{
			if(isAdapterSet)
			{
				listRows.clear();				
				adapter.notifyDataSetChanged();			    	   

			}
			else
			{
				listRows.clear();
			}
			
		}
	       @Override
	       public void onDestroy() {
	           super.onDestroy();
	           // isRunning goes false here, so a task that finishes after destruction skips the
	           // list update.
	           Dialog.dismiss();
	           isRunning = false;
	       }
	          
	       @Override
	       protected void onResume() {
	           super.onResume();
	           isRunning = true;
	           
	       }
	}
