/*
 * Shows a paged, pull-to-refresh list of lost pets loaded from a signed web request, and opens a
 * detail screen when a row is tapped. onCreate signs a timestamp once, checks connectivity and
 * starts GetDataTask. The task fetches the page named by countPage and parses the Content array
 * into row maps in the background. onPostExecute then appends those rows to listRows, attaches or
 * updates the adapter, and re-wires the refresh, load-more and click listeners. countPage,
 * listRows, maxPage and adapter are shared by every task run, and the timestamp and hash from
 * onCreate are reused for every page.
 */
package com.app.petster.classifieds;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterLostFound;
import com.app.petster.findnlocate.ViewDetailPets;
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
public class LostFoundActivity extends ListActivity {

	/**
	 * PUBLIC_KEY is placed in each request URL and, joined with the timestamp, forms the signed
	 * message. SECRET_KEY only keys the HMAC and is not placed in the URL.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	// JSON Node names
	public static final String TAG_CONTENT = "Content";
	/**
	 * These names are read from each element of the response's Content array and reused as the
	 * keys of each row map, so rows are read back by the same names.
	 */
	public static final String TAG_ID = "ID";
	public static final String TAG_GENDER_ID = "GenderID";
	public static final String TAG_NAME = "Name";
	public static final String TAG_TYPE_ID = "TypeID";
	public static final String TAG_THUMB_URL = "ImageURLCover";
	/**
	 * Shown in onCreate before the first request, and dismissed in onPostExecute, in the
	 * no-connection branch and in onDestroy.
	 */
	private ProgressDialog Dialog;
	public static final String TAG_DES = "LostMessage";
	// content JSONArray
	JSONArray content = null;
	// Hashmap for ListView
	ArrayList<HashMap<String, String>> listRows;
	ListView list;
	LazyAdapterLostFound adapter;
	EditText searchBox;
	ArrayList<HashMap<String, String>> searchResults;
	/**
	 * Total item count from the response's "Count" field, kept as text and compared with the
	 * adapter's count to decide whether load more stays enabled.
	 */
	String maxPage;
	/**
	 * Page number of the next request: it starts at 1, pull-to-refresh resets it to 1, and each
	 * 200 response advances it.
	 */
	int countPage=1;
	AlertDialogManager alert=new AlertDialogManager();
	/**
	 * Scratch fields overwritten for every element in the background loop, so after a load they
	 * hold only the last element's values.
	 */
	String str_id;
	String str_name;
	String str_type_id;
	String str_gender_id;
	String str_des;
	String str_die;
	String str_img;
	String hash_key;
	String timeStamp;
	HmacSHA1 getHmacSHA1;
	String DOM_NAME;
	String Error=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6ebfc3")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Lost Pets</font><b>"));
		DomainName DOM  = new DomainName(); 
		DOM_NAME = DOM.getDomainName();
		listRows = new ArrayList<HashMap<String, String>>();
		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		
		// request signature: HMAC-SHA1 of public key + timestamp, keyed with the secret key
		getHmacSHA1 = new HmacSHA1();
		// Each signing exception is only printed, and the connectivity check and request below
		// still run.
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
		 
		// Connectivity is checked only here. Without a connection no task starts, so the list
		// stays empty and no listeners are attached, since onPostExecute is where they are set.
		boolean isConnected=NetworkUtil.getConnectionStatus(this);
		if(isConnected){
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(LostFoundActivity.this, "Failed..", "No Internet Connection.!", false);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            overridePendingTransition(R.anim.anim4, R.anim.anim3);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
 
	private class GetDataTask extends AsyncTask<String, Void, Void>
	{
		private String[] jsonStr;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		private int statuCode;
		/**
		 * The URL is built when the task object is created, so it captures the countPage value at
		 * that moment along with the timestamp and hash computed once in onCreate.
		 */
		private String url = DOM_NAME + "pet/lost?page="+countPage+"&PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
			   
		@Override
		protected Void doInBackground(String... arg0) {
			
			ServiceHandler sh = new ServiceHandler();
			// Index 0 of the result holds the response body and index 1 the status code as text,
			// which is parsed on the next line.
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			statuCode=Integer.parseInt(jsonStr[1]);
			
		     // On any other status, rows stays empty, so onPostExecute adds nothing and leaves
		     // countPage where it was.
		     if(statuCode==200)
		      {
		        try{
		        
		            JSONObject jsonObj = new JSONObject(jsonStr[0]);
		 
		            // Getting JSON Array node
		            content = jsonObj.getJSONArray(TAG_CONTENT);
		            
		            // If reading Content throws, this line is skipped, and maxPage keeps the value
		            // from the previous load, or null before any success.
		            maxPage = jsonObj.getString("Count");
		 
		            // A JSONException on any element ends the loop, but the rows already added are
		            // still handed to onPostExecute and shown.
		            for (int i = 0; i < content.length(); i++) {
		                JSONObject c = content.getJSONObject(i);
		                
		                
		                 str_id = c.getString(TAG_ID);
		                 str_name = c.getString(TAG_NAME);
		                 str_type_id = c.getString(TAG_TYPE_ID);
		                 str_gender_id = c.getString(TAG_GENDER_ID);
		                 str_des = c.getString(TAG_DES);
		                 str_img = c.getString(TAG_THUMB_URL);
		 
		                // tmp hashmap for single contact
		                HashMap<String, String> contact = new HashMap<String, String>();
		 
		                // adding each child node to HashMap key => value
		                contact.put(TAG_ID, str_id);
		                contact.put(TAG_NAME, str_name);
		                contact.put(TAG_TYPE_ID, str_type_id);
		                contact.put(TAG_GENDER_ID, str_gender_id);
		                contact.put(TAG_DES, str_des);
		                contact.put(TAG_THUMB_URL, str_img);

		 
		                // adding contact to contact list
		                rows.add(contact);
		            }
		            Log.d("Max Page ",">" +maxPage);
		            System.out.println("rows " +rows);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		 
	    } else {
	        Log.e("ServiceHandler", "Couldn't get any data from the url");
	    	}
		     return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Dialog.dismiss();
			// onPostExecute runs on the UI thread, so listRows is only changed here and in the
			// refresh listener, never from the background loop.
			listRows.addAll(rows);
			// Page 1, whether first load or refresh, attaches a fresh adapter. Later pages only
			// signal that listRows grew.
			if(countPage == 1){
			adapter = new LazyAdapterLostFound(LostFoundActivity.this, listRows );
			((PullAndLoadListView) getListView()).setAdapter(adapter);			
			((PullAndLoadListView) getListView()).onRefreshComplete();
			  
			  } else {
				
           //on earlier visited list view cant refresh.. so update the list
				 adapter.notifyDataSetChanged();
				((PullAndLoadListView) getListView()).onLoadMoreComplete();
				
			}
			 
			((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				// The list is emptied and the adapter notified before the request, so the view is
				// blank while page 1 reloads. countPage is then 1 when onPostExecute runs, so a
				// new adapter is attached.
				@Override
				public void onRefresh() {
					countPage = 1;
					listRows.clear();
					adapter.notifyDataSetChanged();
					 
					new GetDataTask().execute();
					 
				}

			});
			
			// stop loading more once all items are shown
			if(maxPage == null || adapter.getCount()==Integer.parseInt(maxPage))
   			((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
   		   	else{
   		   		((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			// Load more stays wired only while the shown count differs from maxPage. For example,
			// with Count "25", counts of 10 and 20 keep the listener, and at 25 it is removed.
			@Override
			public void onLoadMore() {
				
				
				// The new task builds its URL from countPage, which the previous onPostExecute has
				// already advanced after a successful load.
				new GetDataTask().execute();
			}
		});
    }
   		 	
   		 	((PullAndLoadListView) getListView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// The pet id is read from the tapped row's id TextView rather than from listRows
				// by position, and is passed on with the action "lost".
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getting values from selected ListItem
					String xtra_id = ((TextView) view.findViewById(R.id.id)).getText()
							.toString();

					// Starting new intent
					// Sending pet id to the detail activity
					Intent in = new Intent(
							LostFoundActivity.this,
							ViewDetailPets.class);
					in.putExtra("ID", xtra_id);
					in.putExtra("action", "lost");
					startActivity(in);
					overridePendingTransition(R.anim.anim1,
							R.anim.anim2);
				}
			});
				// The page advances after every successful load, so the next load-more task asks for
				// the following page; after a failed one it asks for the same page again. For
				// example, after the first load countPage becomes 2 and the next URL carries page=2.
				if(statuCode==200) countPage++;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here also covers the activity being destroyed while the dialog is still
		// shown.
		Dialog.dismiss();
	}
}
