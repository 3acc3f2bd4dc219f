package com.app.petster;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.adapter.LazyAdapterMessage;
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
 * Conversation list for the logged-in member. It loads page by page, reloads on pull-to-refresh,
 * fetches the next page on load-more, and deletes a conversation after a long press.
 */
@SuppressLint("NewApi")
public class MessageFragment extends ListFragment {

	String MemberID, DOM_NAME, str_date, str_id, str_res, str_memberID,
	str_memberID2, str_unformattedID, hash_key, timeStamp,
	str_unformattedID2,str_msg, str_img, str_img2;
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_DATE_POSTED = "DatePosted";
	public static final String TAG_MEMBER_ID = "MemberID";
	public static final String TAG_MEMBER_ID2 = "MemberID2";
	public static final String TAG_UNFORMATTED_ID = "UnformattedMemberID";
	public static final String TAG_UNFORMATTED_ID2 = "UnformattedMemberID2";
	public static final String TAG_MSG = "Message";
	public static final String TAG_THUMB_URL = "MemberIDCover";
	public static final String TAG_THUMB_URL2 = "MemberID2Cover";

	HmacSHA1 getHmacSHA1;
	LazyAdapterMessage adapter;
	String Error = null;
	JSONObject jsonObjRes, child1;
	JSONArray content = null;
	ListView list;
	private ProgressDialog Dialog;
	EditText searchBox;
	int countPage = 1;
	SessionManager session;
	AlertDialogManager alert = new AlertDialogManager();
	String maxPage;

	// ArrayList for Listview
	ArrayList<HashMap<String, String>> listRows;
	ArrayList<HashMap<String, String>> searchResults;
	boolean isLogin;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_memorial_land,
				container, false);
		session = new SessionManager(getActivity().getApplicationContext());
		isLogin = session.isLoggedIn();

		HashMap<String, String> user = session.getUserDetails();
		// id
		MemberID = user.get("id");
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		// Hashmap for ListView
		listRows = new ArrayList<HashMap<String, String>>();
		getHmacSHA1 = new HmacSHA1();
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// HMAC-SHA1 of the public key followed by the timestamp, keyed with the secret key. It
			// runs once per view creation, so every later request from this fragment reuses this
			// timestamp and hash.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
			System.out.println("HashKey : " + hash_key);
			System.out.println("TImeStamp : " + timeStamp);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		boolean isInternetPresent = NetworkUtil.getConnectionStatus(getActivity());

		// check for Internet status
		if (isInternetPresent) {
			if (isLogin) {
				// A request is made only when the device is online and the member is logged in.
				// Otherwise no task runs and the list stays empty.
				Dialog = new ProgressDialog(getActivity());
				Dialog.setMessage("Downloading data..");
				Dialog.show();
				new GetDataTask().execute();
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"to begin the conversation, please log in!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Internet Connection is not present
			alert.showAlertDialog(getActivity(), "Failed..",
					"No Internet Connection.!", false);
		}
		return rootView;

	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String jsonStr[];
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		private int statuCode;
		/**
		 * Built when the task object is created, so it captures the countPage, timeStamp and
		 * hash_key current at that moment. Each refresh or load-more creates a new task and so
		 * picks up the new page number.
		 */
		String url = DOM_NAME+"privatemessage/"+MemberID+"?page="+countPage+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
		
		@Override
		protected Void doInBackground(String... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			// jsonStr[1] carries the HTTP status as text and jsonStr[0] the body. parseInt throws
			// NumberFormatException if the status is not numeric.
			statuCode = Integer.parseInt(jsonStr[1]);
			if (statuCode == 200) {
				if (jsonStr != null) {
					try {

						JSONObject jsonObj = new JSONObject(jsonStr[0]);

						// Getting JSON Array node
						content = jsonObj.getJSONArray(TAG_CONTENT);
						// Count is the total number of conversations across all pages.
						// onPostExecute compares it with the rows loaded so far to decide whether
						// paging continues.
						maxPage =jsonObj.getString("Count");
						// looping through All Contacts
						for (int i = 0; i < content.length(); i++) {
							JSONObject c = content.getJSONObject(i);
							
							str_id= c.getString(TAG_ID);
							str_date=c.getString(TAG_DATE_POSTED);
							str_memberID=c.getString(TAG_MEMBER_ID);
							str_memberID2=c.getString(TAG_MEMBER_ID2);
							str_unformattedID=c.getString(TAG_UNFORMATTED_ID);
							str_unformattedID2=c.getString(TAG_UNFORMATTED_ID2);
							str_msg=c.getString(TAG_MSG);
							str_img=c.getString(TAG_THUMB_URL);
							str_img2=c.getString(TAG_THUMB_URL2);
							
							// tmp hashmap for single contact
							HashMap<String, String> contact = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							contact.put(TAG_ID, str_id);
							contact.put(TAG_DATE_POSTED, str_date);
							contact.put(TAG_MEMBER_ID, str_memberID);
							contact.put(TAG_MEMBER_ID2, str_memberID2);
							contact.put(TAG_UNFORMATTED_ID,str_unformattedID);
							contact.put(TAG_UNFORMATTED_ID2,str_unformattedID2);
							contact.put(TAG_MSG, str_msg);
							contact.put(TAG_THUMB_URL, str_img);
							contact.put(TAG_THUMB_URL2, str_img2);
							// adding contact to contact list
							rows.add(contact);

						}
					} catch (JSONException e) {
						e.printStackTrace();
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
			if (getActivity() == null) return;
			// The same dialog created in onCreateView is dismissed by every task, including
			// refresh and load-more runs.
			Dialog.dismiss();
			if (statuCode == 200) {
				listRows.addAll(rows);
				// The first page attaches the adapter and ends the pull-to-refresh animation.
				// Later pages end the load-more animation instead.
				if (countPage == 1) {
					// Getting adapter by passing xml data ArrayList
					adapter = new LazyAdapterMessage(getActivity(), listRows,MemberID);
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				((PullAndLoadListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

							@Override
							public void onRefresh() {
								// Page 1 and an empty listRows make the reload replace the rows
								// rather than append to them.
								countPage = 1;
								listRows.clear();
								adapter.notifyDataSetChanged();
								new GetDataTask().execute();
							}
						});
				// For example, Count "25" with 25 rows loaded removes the load-more listener, so
				// no further page is requested. maxPage must be numeric or parseInt throws.
				if (adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(null);
				} else {

					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

								@Override
								public void onLoadMore() {
									new GetDataTask().execute();
								}
							});
				}
				// Click event for single list row
				((PullAndLoadListView) getListView())
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							// The hidden id and name TextViews of the clicked row supply the
							// extras for ConversationMsg.
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								
								String xtra_id = ((TextView) view
										.findViewById(R.id.id)).getText()
										.toString();
								String xtra_name = ((TextView) view
										.findViewById(R.id.name)).getText()
										.toString();
								Intent in = new Intent(getActivity(),
										ConversationMsg.class);
								in.putExtra("username", xtra_name);
								in.putExtra("msg_id", xtra_id);
								startActivity(in);

								getActivity().overridePendingTransition(
										R.anim.anim1, R.anim.anim2);
							}
						});
				
				((PullAndLoadListView) getListView())
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						String xtra_id = ((TextView) view
								.findViewById(R.id.id)).getText()
								.toString();
						// The tag has the form "<id>-<position - 1>". For example, id 42 at list
						// position 3 gives "42-2", which the delete handler splits on the hyphen.
						int post =position-1;
						
						mActionMode = getActivity().startActionMode(mActionModeCallback); // SHOW TOP BAR
						mActionMode.setTag(xtra_id+"-"+post);
				
						
						view.setSelected(true); // SET ITEM SELECTED
						System.out.println(xtra_id+"-"+post);
						return true;
					}
				});
				
				// The page counter advances only after a 200 response, so a page that fails is
				// requested again on the next load-more.
				countPage++;
			} else {
				// A failed page still ends the refresh or load-more it was.
				if (countPage == 1) {
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				Toast.makeText(getActivity(),
						"You have no conversations yet..", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
	
	/* CALLBACK TO ACTIONBAR */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.delete, menu);
			// TITLE
			mode.setTitle("Delete Item");
			return true;

		}

		/* PREPARE THE ACTION BUTTONS */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			boolean result = true;
			switch (item.getItemId()) {
			case R.id.delete_menu:{

				// DELETE ITEM
				// tag holds "<conversation id>-<list position>"
				String[] idAndPosition = mode.getTag().toString().split("\\-");
				// Only the first two parts of the split are used, so the id itself must not
				// contain a hyphen.
				new DeleteConversationTask().execute(idAndPosition[0],idAndPosition[1]);
				mode.finish();
			}
				break;
			default:
				result = false;
				break;
			}

			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared so a new long press starts a fresh action mode.
			mActionMode = null; // ALL DONE FOR NOW...
		}
	};
	ActionMode mActionMode;
	private class DeleteConversationTask extends AsyncTask<String, Void,Void> {
	
	   private String submitURL;
	   HttpClient httpClient = new DefaultHttpClient();
	   HttpContext httpContext = new BasicHttpContext();
	   int position;
	   @Override
	   protected void onPreExecute(){
	   }
	
	   @Override
	   protected Void doInBackground(String... params) {
	
		   try{
			   submitURL = DOM_NAME+"privatemessage/delete/"+params[0];
		   
			   HttpPost httpPost = new HttpPost(submitURL);
			   // Kept in a field so onPostExecute can remove the same row from the adapter.
			   position =Integer.parseInt(params[1]) ;
			   // POST the auth data as a JSON body
			        child1 = new JSONObject();
				try {
					child1.put("UserID", MemberID);
					child1.put("PublicKey", PUBLIC_KEY);
					child1.put("Timestamp", timeStamp);
					child1.put("Hash", hash_key);
					
					
					 // Unlike the list request, the auth values travel as a JSON body rather than
					 // as query parameters.
					 StringEntity se = new StringEntity(child1.toString());
				     httpPost.setEntity(se);
					HttpResponse response = httpClient.execute(httpPost, httpContext);
					HttpEntity entity = response.getEntity();
					String responseBody = EntityUtils.toString(entity);
					jsonObjRes = new JSONObject(responseBody);
					str_res = jsonObjRes.getString("Status");
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if(statusCode == 200){
					 System.out.println("status Code : "+statusCode); }  
				   	else{
				   		 System.out.println("status Code : "+statusCode); 
				   		 }
					Log.d("Send", child1.toString());
					Log.d("Res", responseBody);
					
					} catch (JSONException e) {
					e.printStackTrace();
					}}
				
		   catch (ClientProtocolException e) {
		    	// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the row
		    	// stays in the list after a network failure.
		    	cancel(true);
		    } catch (IOException e) {
		        cancel(true);
		    }
	
	       return null;
	   }
	
	   @Override
	   protected void onPostExecute(Void aVoid) {
		   // This runs whenever the request finishes without an I/O error. The toast shows the
		   // server's Status text as it was returned.
		   if (getActivity() == null) return;
		   adapter.removeSelection(position);
		   Toast.makeText(getActivity().getApplicationContext(), str_res,Toast.LENGTH_LONG).show();
	   }}

}
