/*
 * Shows the wishes posted for one pet as a paged list loaded from a signed web endpoint, and lets
 * the user post a new wish. onCreate reads the pet and member IDs from the launching intent, signs
 * a timestamp once, and starts PetMemoriesTask if the device is online. Each PetMemoriesTask
 * fetches one page in the background, then on the UI thread appends its rows to listRows, binds or
 * refreshes the adapter, rewires the refresh, load-more and click listeners, and advances
 * countPage. AddWishes opens a text dialog whose OK button starts SubmitWhisTask, which posts the
 * message and reloads from page 1 on success. isRunning gates the UI work done after a task
 * finishes.
 */
package com.app.petster.memorial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterWishesActivity;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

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
 * The casts to PullAndLoadListView throughout rely on the list view in universal_custom_listview
 * being that class.
 */
@SuppressLint("NewApi")
public class MemorialWishesActivity extends ListActivity {

    private ProgressDialog Dialog;
    /**
     * Next page to request. It is 1 at start, is incremented after each successful page, and is
     * reset to 1 by pull-to-refresh and by a submitted wish.
     */
    int countPage=1;

    // JSON Node names
    public static final String TAG_CONTENT = "Content";
    public static final String TAG_IMG = "ProfileImageURL";
    /**
     * Besides TAG_IMG and the other row keys, which serve as both JSON field names and the HashMap
     * keys the adapter reads, TAG_ID is also the intent extra that carries the pet's ID.
     */
    public static final String TAG_ID = "ID";
    public static final String TAG_MEMBER_NAME = "MemberName";
    public static final String TAG_DATE_POST = "DatePosted";
    public static final String TAG_MSG = "Message";
    	
    // content JSONArray
    JSONArray content = null;
	/**
	 * Holds the response's Count field as text; onPostExecute parses it and compares it with the
	 * adapter's row count to decide whether load-more stays on.
	 */
	String maxPage;

    // Hashmap for ListView
    ArrayList<HashMap<String, String>> listRows;
    
    /**
     * Stays null until the first page loads successfully.
     */
    LazyAdapterWishesActivity adapter;

    
    /**
     * str_id and memberID come from the intent; the other four are scratch fields overwritten by
     * the list task for each row it parses.
     */
    String str_img,str_id,str_memberName,str_msg,str_datePost,memberID;
    String DOM_NAME;

    // Request body and response of the last submitted wish
    JSONObject child1;
    JSONObject jsonObjRes;
    String str_res;

    /**
     * Set in onResume and cleared in onDestroy; finished tasks check it before showing results.
     */
    boolean isRunning = true;

    AlertDialogManager alert = new AlertDialogManager();
    
    /**
     * Written by SubmitWhisTask on its background thread and read in onCancelled.
     */
    String Error = null;
    
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * timeStamp and hash_key are computed once in onCreate and reused by every request this
     * activity makes.
     */
    String timeStamp;
	HmacSHA1 getHmacSHA1;
	String hash_key;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.universal_custom_listview);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        final String html="<b><font color=\"#FFFFFF\">User Wishes</font><b>";
    	getActionBar().setTitle(Html.fromHtml(html));
    	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
    	
        Intent in = getIntent();
        str_id = in.getStringExtra(TAG_ID);
        memberID = in.getStringExtra("MemberID");
      
        // Hashmap for ListView
        listRows = new ArrayList<HashMap<String, String>>();

        DomainName DOM = new DomainName();
        DOM_NAME = DOM.getDomainName();
        
        getHmacSHA1 = new HmacSHA1();
  
        try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// The signed text is PUBLIC_KEY followed by the timestamp, keyed with SECRET_KEY. If
			// any of the caught exceptions occurs it is only printed, and both fields stay null.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        
        //instantiate dialog
       
       Dialog = new ProgressDialog(this);
       Dialog.setMessage("Downloading data..");
       // The dialog is shown before the connectivity check, so each path must dismiss it:
       // onPostExecute when online, the else branch when offline.
       Dialog.show();

       boolean isConnected = NetworkUtil.getConnectionStatus(MemorialWishesActivity.this);

       if(isConnected){
       	
       	
       	// calling background Async task to load Json	
   		new PetMemoriesTask().execute();
       	
       }else{
       		
       	// Offline, no task runs, so the list stays empty and has no refresh or load-more
       	// listeners.
       	Dialog.dismiss();	
      		alert.showAlertDialog(MemorialWishesActivity.this, "Failed..",
              		"No Internet Connection.!",false);
       }
        
       
    }
    

    
    /**
     * Background Async Task to load the wishes by making HTTP Request
     * */
    private class PetMemoriesTask extends AsyncTask<String, Void, Void> {
    	
    	 /**
    	  * The URL is fixed when the task is constructed, and it reuses the timestamp and hash
    	  * computed once in onCreate. Refresh, load-more and post-submit reloads all send the same
    	  * signature; the page is countPage as it stands when the task is built.
    	  */
    	 private String url = DOM_NAME+"petwish/index/"+str_id+"?page="+countPage+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
    	 private String jsonStr;
    	 private int statuCode;
    	 // This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
    	 private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    	@Override
       protected Void doInBackground(String... arg0) {
           // Creating service handler class instance
           ServiceHandler sh = new ServiceHandler();

           // Making a request to url and getting response
    	   jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
           // The status comes from a separate call on the same URL and method; only 200 lets the
           // body be parsed.
           statuCode = sh.getStatusCode(url, ServiceHandler.GET,null);
  
           // When the status isn't 200 or the activity is gone, rows stays empty and statuCode
           // keeps its non-200 value, so onPostExecute takes its failure branch.
           if(statuCode == 200 && isRunning == true){
 
           if (jsonStr != null) {
               try {
               	
               	
                   JSONObject jsonObj = new JSONObject(jsonStr);
                   
                   
                // Getting JSON Array node
                   content = jsonObj.getJSONArray(TAG_CONTENT);
                   
                    // getString also returns a numeric Count as text, such as 25 as "25", ready
                    // for Integer.parseInt below.
                    maxPage = jsonObj.getString("Count");
                   
                   // looping through All Contacts
                   for (int i = 0; i < content.length(); i++) {
                       JSONObject c = content.getJSONObject(i);
                  
                       // getString throws if any of these keys is missing. The page then counts
                       // as failed and none of its rows are shown.
                       str_memberName = c.getString(TAG_MEMBER_NAME);
                       str_msg = c.getString(TAG_MSG);
                       str_datePost = c.getString(TAG_DATE_POST);
                       str_img = c.getString(TAG_IMG);
                      
                               
                       // tmp hashmap for single contact
                       HashMap<String, String> contact = new HashMap<String, String>();
                       
                       // adding each child node to HashMap key => value
                       contact.put(TAG_MEMBER_NAME, str_memberName);
                       contact.put(TAG_MSG, str_msg);
                       contact.put(TAG_DATE_POST, str_datePost);
                       contact.put(TAG_IMG, str_img);
                       
                   
                       // adding contact to contact list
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
           
           }

  return null;  
       }

       @Override
       protected void onPostExecute(Void result) {
           // dismiss the dialog after getting all wishes
    	   Dialog.dismiss();
          	 
          // isRunning is checked again here because the activity may have been destroyed while the
          // download ran.
          if(statuCode == 200 && isRunning == true){
        	  // Rows accumulate across pages. For example, a first page of 10 rows and a second
        	  // page of 10 leave 20 in listRows.
        	  listRows.addAll(rows);
        	  System.out.println(listRows);
              // countPage is 1 on the first load, after a pull-to-refresh and after a submitted
              // wish. Only then is a new adapter made and attached to the list; later loads
              // notify it.
              if(countPage == 1){
              	adapter = new LazyAdapterWishesActivity(MemorialWishesActivity.this,listRows);
       			((PullAndLoadListView)getListView()).setAdapter(adapter);
       			((PullAndLoadListView)getListView()).onRefreshComplete();
       		} else {
       			 adapter.notifyDataSetChanged();
       			((PullAndLoadListView)getListView()).onLoadMoreComplete();
       		}

       		((PullAndLoadListView) getListView())
       				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

       					@Override
       					public void onRefresh() {
       						// The page is reset before the task is built, because the task's url
       						// captures countPage at construction.
       						countPage = 1;
       						listRows.clear();
       						// Clearing and notifying first empties the visible list at once,
       						// rather than leaving stale rows up until the reload finishes.
       						adapter.notifyDataSetChanged();
       						// A fresh task is needed each time, since an AsyncTask instance can be
       						// executed only once.
       						new PetMemoriesTask().execute();
       					}
       				});
       		// Load-more is switched off once the shown rows equal Count. For example, with Count
       		// 25 and pages of 10, 10 and 5, the third page brings the count to 25 and the listener
       		// is removed.
       		if (adapter.getCount() == Integer.parseInt(maxPage)) {
       			((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
       			
       		} else {
       			((PullAndLoadListView) getListView())
       					.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
       						public void onLoadMore() {
       							// This task requests countPage, which the previous success already
       							// advanced, so it fetches the following page.
       							new PetMemoriesTask().execute();
       						}
       					});
       		}
       		
    			((PullAndLoadListView)getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	            @Override
    	            public void onItemClick(AdapterView<?> parent, View view,
    	                    int position, long id) {
    	            	// getting values from selected ListItem
    	              TextView name = (TextView) view.findViewById(R.id.name);

    	            	// The name is read from the tapped row's own view rather than from
    	            	// listRows.
    	            	String xtra_name = name.getText().toString();
    	            	
    	            	Toast.makeText(getApplicationContext(),
    	    					" by " +

    	            			xtra_name, Toast.LENGTH_SHORT).show();
    	                
    	            }
    	        });
    			
    			// Incremented only after a successful page. So if the first load used page=1, the
    			// next load-more asks for page=2, while a failed page is retried with the same
    			// number.
    			countPage++;
           
          }else{
         	 // A failed page still ends the refresh or load-more it answered.
         	 if(countPage == 1){
         		 ((PullAndLoadListView)getListView()).onRefreshComplete();
         	 } else {
         		 ((PullAndLoadListView)getListView()).onLoadMoreComplete();
         	 }
         	 // On failure the raw response body is shown, which is "" when no body came back.
         	 Toast.makeText(MemorialWishesActivity.this, "Status: "+jsonStr, Toast.LENGTH_SHORT).show();
          }
          
           
       }
    	
    }
     
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Handle item selection
         switch (item.getItemId()) {
             case R.id.add_btn:
            	 
            	 // Opens the compose dialog; nothing is sent until its OK button is pressed.
            	 AddWishes();
                 return true;
             
             case android.R.id.home:

            	 // The action bar's up arrow behaves like the back key.
            	 onBackPressed();
            	 return true;
            	 
             default:
                 return super.onOptionsItemSelected(item);
         }
     }
     
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.add_btn, menu);
         // Returning true makes the inflated add button appear in the action bar.
         return true;
     }
     
    private void AddWishes() {
    final EditText editText;
    // No parent is passed because the AlertDialog supplies the container the view is placed in.
    View promptView = LayoutInflater.from(MemorialWishesActivity.this).inflate(R.layout.add_wish_layout, null);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MemorialWishesActivity.this);
    alertDialogBuilder.setView(promptView);

    editText = (EditText) promptView.findViewById(R.id.msg_lbl);
    // setup a dialog window
    alertDialogBuilder.setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// The message goes to SubmitWhisTask as its argument: str_msg is overwritten
                	// by the list task's parsing.
                    new SubmitWhisTask().execute(editText.getText().toString());
                }
            })
            .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

    // create an alert dialog
    AlertDialog alert = alertDialogBuilder.create();
    alert.show();
}
    
    /**
     * Posts one wish as a JSON body to the addprocess endpoint and, on HTTP 200, triggers a full
     * reload of the list.
     */
    private class SubmitWhisTask extends AsyncTask<String, Void, Void> {	
        
    	/**
    	 * The signature travels both in the query string and, repeated, in the JSON body.
    	 */
    	private String submitURL = DOM_NAME+"petwish/addprocess?PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
    	HttpClient httpClient = new DefaultHttpClient();
 		HttpContext localContext = new BasicHttpContext();
 		HttpPost httpPost = new HttpPost(submitURL);
 		/**
 		 * This task has its own progress dialog, which shadows the activity's field, so onDestroy
 		 * dismisses only the list dialog and not this one.
 		 */
 		private ProgressDialog Dialog = new ProgressDialog(MemorialWishesActivity.this);
 		int statusCode;
    	
		protected void onPreExecute() {
            Dialog.setMessage("Sending Data..");
            Dialog.show();
        }
    		

		protected Void doInBackground(String... args) {
        	
      	  
 		    try {
 					try {
 						
 						// The body is kept in the activity field child1 so it can be logged after
 						// the response arrives.
 						child1 = new JSONObject(); 
 						child1.put("MemberID",memberID);
 					   	child1.put("PetID",str_id);
 					   	child1.put("Message",args[0]);
 					    child1.put("PublicKey",PUBLIC_KEY);
 					    child1.put("Timestamp",timeStamp);
 					    child1.put("Hash",hash_key);
 						
 					   StringEntity se = new StringEntity(child1.toString(), "UTF-8");
 					   httpPost.setEntity(se);
 					   HttpResponse response = httpClient.execute(httpPost, localContext);
 					   HttpEntity entity = response.getEntity();

 					   // The body is parsed before the status line is read. If it isn't JSON or
 					   // lacks Status, the JSONException skips the status lines, statusCode stays
 					   // 0, and onPostExecute shows "Failed..".
 					   String jsonString = EntityUtils.toString(entity);

 					   jsonObjRes = new JSONObject(jsonString);
 					   str_res = jsonObjRes.getString("Status");
 			           
 					   
 					StatusLine statusLine = response.getStatusLine();
 					statusCode = statusLine.getStatusCode();

 					// Both branches print the same text, so the outcome is only logged here.
 					if (statusCode == 200) {
 						System.out.println("status Code : " + statusCode);
 					}else{
 						System.out.println("status Code : " + statusCode);
 					}
 					
 					Log.d("Send", child1.toString());	
 					Log.d("Res",jsonString);

 				} catch (JSONException e) {
 				e.printStackTrace();
 					
 				}
 			}catch (ClientProtocolException e) {
 				Error = e.getMessage();
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so after a
                // network error there is no reload; onCancelled shows Error.
                cancel(true);
 		    } catch (IOException e) {
 		        Error = e.getMessage();
 		        cancel(true);
 		    }
 			return null;

        }

        protected void onPostExecute(Void result) {
       	
           // Success needs both HTTP 200 and a response whose Status could be read, since str_res
           // is set before statusCode.
           if(isRunning == true && statusCode == 200){
        	 
        	   Toast.makeText(getApplicationContext(),
         			  "Status: "+ str_res, Toast.LENGTH_LONG).show();
       	 
        	   Dialog.dismiss();
 	
  
        	   listRows.clear();
        	   // adapter is still null if no page of the list has ever loaded successfully.
        	   if (adapter != null) {
        		   adapter.notifyDataSetChanged();
        	   }
        	   // Resetting the page to 1 makes the reload build a new adapter and request page 1
        	   // afresh.
        	   countPage = 1;
 			new PetMemoriesTask().execute();
           }else if(isRunning == true){
        	   Dialog.dismiss();
        	   Toast.makeText(getApplicationContext(), "Failed..", Toast.LENGTH_LONG).show();
           }
       	}

        @Override
        protected void onCancelled() {
           // Any network error has already been stored in Error by doInBackground, so the toast
           // can show it here.
           if(isRunning == true){
        	   Dialog.dismiss();
        	   Toast.makeText(getApplicationContext(), "Error : " + Error, Toast.LENGTH_LONG).show();
           }
        }
    }
    
    
    @Override
    public void onResume(){
        super.onResume();
        // Re-arms the result handling each time the activity comes to the foreground.
        this.isRunning = true;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.isRunning = false;
        // A dialog still showing when its activity is destroyed leaks its window, so the list
        // dialog is closed here.
        if (Dialog.isShowing()) Dialog.dismiss();
    }

}
