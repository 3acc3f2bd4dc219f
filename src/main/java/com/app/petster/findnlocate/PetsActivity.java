/*
 * Shows a paged list of pets fetched as JSON from a web service, with sorting, searching and
 * pull-to-refresh. onCreate signs the requests once with an HMAC of the public key and a
 * timestamp, then starts a GetDataTask. Each sort, reset, search result, refresh or load-more
 * resets or keeps countPage and the filter fields, then starts another task. The task builds a
 * query URL from those shared fields and parses the Content array into row maps in the background;
 * on the UI thread it appends them to listRows, attaches or refreshes the adapter and advances
 * countPage. The isRunning flag, cleared by opening search and by onDestroy, makes running tasks
 * drop their rows, and the response's Count decides whether load-more stays on.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterPets;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LoadingDialog;
import com.app.petster.loadmoreListview.PullAndLoadListView;
import com.app.petster.loadmoreListview.PullToRefreshListView;
import com.app.petster.memorial.ViewDetailPetMemorial;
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
 * Silences lint's API-level warnings for calls such as getActionBar in this class.
 */
@SuppressLint("NewApi")
public class PetsActivity extends ListActivity {
	// alertdialogmanager 
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Every call passes the same Dialog: true with a message when a load starts, false with an
	 * empty message once it ends.
	 */
	LoadingDialog ld = new LoadingDialog();
	private ProgressDialog Dialog;
	/**
	 * Cleared when search opens and in onDestroy, set again by Reset and onActivityResult; tasks
	 * check it before keeping rows and before touching the list.
	 */
	boolean isRunning = true;
	/**
	 * Stays false until the first successful page, so ManageAdapter never notifies the adapter
	 * while it is still null.
	 */
	boolean isAdapterSet ;
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	String timeStamp;
	/**
	 * Set once in onCreate, so every request from this activity sends the same timestamp and hash;
	 * if signing throws, both stay null and the URL carries the text "null".
	 */
	String hash_key;
	// url file
	String DOM_NAME;

	// JSON Node names
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_NAME = "Name";
	public static final String TAG_TYPE_ID = "TypeID";
	public static final String TAG_GENDER_ID = "GenderID";
	public static final String TAG_DES = "Description";
	public static final String TAG_LOST = "Lost";
	public static final String TAG_DIE = "Die";
	public static final String TAG_TAG_NO = "PetsterTag";
	public static final String TAG_THUMB_URL = "ImageURLCover";
	// declare for value
	String str_id, str_name, str_des, str_lost, str_die, str_tag, str_img,
			str_type_id, str_gender_id;
	StringBuilder sb;
	/**
	 * search is "0" for the plain listing and "1" after a search; maxPage holds the response's
	 * Count, which is compared with the adapter's row count.
	 */
	String search,Name,tag,chip,des,typeID,breedID,genderID,SortID,maxPage;

	String Error = null;

	// The array from which to get the data:
	JSONArray content = null;
	// list rows shown in the ListView
	ArrayList<HashMap<String, String>> listRows, searchResults;
	// listview of lazyloader image
	ListView list;
	LazyAdapterPets adapter;
	protected MenuItem item_AtoZ, item_ZtoA;
	protected MenuItem itemOldest, itemNewest;
	/**
	 * The next page to request; each successful page increments it, and page 1 means the list is
	 * rebuilt.
	 */
	int countPage = 1;
	EditText searchBox;
	/**
	 * Only onCreate and onActivityResult store into it, so OpenSearch cancels only those tasks;
	 * tasks from sorts, Reset, refresh and load-more are not kept.
	 */
	GetDataTask mTask;
	HmacSHA1 getHmacSHA1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f0b04f")));
		getActionBar().setTitle(
				Html.fromHtml("<b>" + "<font color=\"#FFFFFF\">" + "Pets"
						+ "</font>" + "<b>"));
		// get url file name
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		listRows = new ArrayList<HashMap<String, String>>();
		Dialog = new ProgressDialog(this);
		// The dialog opens before the connectivity check and is closed again in the offline
		// branch.
		ld.ShowDialog(this, "Downloading Data..", true, Dialog);

		getHmacSHA1 = new HmacSHA1();
		try {

			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp,
					SECRET_KEY);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mTask = new GetDataTask();
		Boolean isConnected = NetworkUtil
				.getConnectionStatus(PetsActivity.this);

		// With no connection no task runs, listRows stays empty and no adapter is set.
		if (isConnected) {
			search = "0";
			mTask.execute();
		} else {
			ld.ShowDialog(this, "", false, Dialog);
			alert.showAlertDialog(this, "Failed..", "No Internet Connection.!",
					false);
		}
	}

	// open the search screen
	public void OpenSearch() {
	
		// Clearing the flag also stops tasks not held in mTask from keeping their rows;
		// cancel(true) keeps onPostExecute from running for mTask.
		isRunning = false;
		mTask.cancel(true);
		Intent in = new Intent(this, PetsActivitySearch.class);
		// onActivityResult does not check this request code.
		startActivityForResult(in, 1);
	}

	/**
	 * Each sort swaps the visible menu item so the opposite order is offered next, then clears the
	 * rows and reloads from page 1 in listing mode. The search filters keep their last values, so
	 * they are still sent, but with Search=0.
	 */
	public void SortOldest(){
		itemNewest.setVisible(true);
		itemOldest.setVisible(false);
		// Sort codes sent to the service: 1 oldest, 2 newest, 3 A to Z, 4 Z to A.
		SortID = "1";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(PetsActivity.this,"Downloading Data..",true, Dialog);
	}
	public void SortNewest(){
		itemNewest.setVisible(false);
		itemOldest.setVisible(true);
		SortID = "2";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(PetsActivity.this,"Downloading Data..",true, Dialog);
	}
	public void SortAlphabetAtoZ(){
		item_ZtoA.setVisible(true);
		item_AtoZ.setVisible(false);
		SortID = "3";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(PetsActivity.this,"Downloading Data..",true, Dialog);
	}
	public void SortAlphabetZtoA(){
		item_ZtoA.setVisible(false);
		item_AtoZ.setVisible(true);
		SortID = "4";
		countPage = 1;
		search = "0";
		ManageAdapter();
		new GetDataTask().execute();
		ld.ShowDialog(PetsActivity.this,"Downloading Data..",true, Dialog);
	}
	/**
	 * Empties every filter and the sort, so the next request lists everything unsorted; unlike the
	 * sort methods, it leaves the sort menu items as they are.
	 */
	public void Reset(){
		isRunning = true;
		SortID = "";
		Name = "";
		tag = "";
		chip = "";
		des = "";
		typeID = "";
		breedID = "";
		genderID = "";
		countPage = 1;
		search = "0";
		ManageAdapter();
		ld.ShowDialog(PetsActivity.this,"Downloading Data..",true, Dialog);
		new GetDataTask().execute();
		}

	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		 // Only RESULT_OK starts a new search; a cancelled search screen leaves the current list
		 // as it is, and its later loads are shown again.
		 isRunning = true;
		 if (resultCode == RESULT_OK) {
			 System.out.println("listRowsdd" + listRows);
				
				ld.ShowDialog(PetsActivity.this,"Searching..",true, Dialog);
				// The old rows go before the new filters are read, so the search results start on
				// an empty list.
				ManageAdapter();
								
				Name = data.getStringExtra("name");
				tag = data.getStringExtra("tag");
				chip = data.getStringExtra("chip");
				des = data.getStringExtra("des");
				typeID = data.getStringExtra("typeID");
			    breedID = data.getStringExtra("breedID");	
			    genderID = data.getStringExtra("genderID");		    
			    countPage = 1;
			    // Search=1 makes the request carry the filters just read, starting again at page
			    // 1.
			    search = "1";
			    mTask = new GetDataTask();
			    mTask.execute();
		 }
		}
	 
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.findlocate_menu, menu);
			
			// The sort methods use these four items, so they rely on this menu having been created
			// first.
			itemOldest = menu.findItem(R.id.sort_oldest);
			itemNewest = menu.findItem(R.id.sort_newest);
			item_AtoZ = menu.findItem(R.id.sort_az);
			item_ZtoA = menu.findItem(R.id.sort_za);
			menu.findItem(R.id.popular_asc).setVisible(false);
			menu.findItem(R.id.popular_desc).setVisible(false);

			// The first menu offers only Newest and A to Z.
			itemOldest.setVisible(false);
			item_ZtoA.setVisible(false);
			return true;
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here.
			int id = item.getItemId();
			switch (id) {
			case android.R.id.home:
				onBackPressed();
				overridePendingTransition(R.anim.anim4, R.anim.anim3);
				return true;
				
			case R.id.search_btn:
				// go to the pet search screen
				OpenSearch();
				return true;
			case R.id.sort_az:
				SortAlphabetAtoZ();
				return true;
			case R.id.sort_oldest:
				SortOldest();
				return true;
			case R.id.sort_newest:
				SortNewest();
				return true;
			case R.id.sort_za:
				SortAlphabetZtoA();
				return true;	
			case R.id.reset:
				Reset();
				return true;
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}

	/**
	 * Both branches empty the same listRows; the adapter reads that list, so once it exists it
	 * must be told the rows are gone.
	 */
	public void ManageAdapter(){
		if(isAdapterSet){
			listRows.clear();
			adapter.notifyDataSetChanged();
		} else {
			listRows.clear();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task still running then skips its list update in onPostExecute.
		isRunning = false;
		// A loading dialog still showing goes with the activity's window.
		ld.ShowDialog(this, "", false, Dialog);
	}

	/**
	 * Reads the activity's filter and paging fields when it runs, not when it is created, so a
	 * change made before it starts is sent with it.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {

		private String[] jsonStr;
		/**
		 * Parsed from jsonStr[1], the status text returned beside the body in jsonStr[0].
		 */
		private int statuCode;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	
		@Override
		protected Void doInBackground(String... urls) {

			// Create URL for json function
			sb = new StringBuilder(DOM_NAME + "pet?page=" + countPage);
			sb.append("&Search=" + search);
			sb.append("&Name=" + Uri.encode(Name));
			sb.append("&PetsterTag=" + Uri.encode(tag));
			sb.append("&Microchip=" + Uri.encode(chip));
			sb.append("&Description=" + Uri.encode(des));
			sb.append("&Sort=" + SortID);
			sb.append("&TypeID=" + typeID);
			sb.append("&BreedID=" + breedID);
			sb.append("&GenderID=" + genderID);
			sb.append("&PublicKey=" + PUBLIC_KEY);
			sb.append("&Timestamp=" + timeStamp);
			sb.append("&Hash=" + hash_key);
			String url = sb.toString();

			System.out.println("URL Async " + url);
			// Instantiate ServiceHandler
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET,null);
			statuCode = Integer.parseInt(jsonStr[1]);
			if (statuCode == 200 && isRunning) {

				try {

					// Create JSONObjects
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					// Get JSONArray from URL
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// Count is compared with the number of rows shown, so it works as a total row
					// count.
					maxPage = jsonObj.getString("Count");
					for (int i = 0; i < content.length(); i++) {

						
						JSONObject c = content.getJSONObject(i);
						// If the flag is cleared mid-parse, the partial page is discarded and
						// parsing stops, so none of this page is added.
						if(isRunning){
						str_id = c.getString(TAG_ID);
						str_name = c.getString(TAG_NAME);
						str_type_id = c.getString(TAG_TYPE_ID);
						str_gender_id = c.getString(TAG_GENDER_ID);
						str_des = c.getString(TAG_DES);
						str_die = c.getString(TAG_DIE);
						str_lost = c.getString(TAG_LOST);
						str_tag = c.getString(TAG_TAG_NO);		
						str_img = c.getString(TAG_THUMB_URL);

						// HashMap for ListView
						HashMap<String, String> contact = new HashMap<String, String>();

						// Adding each child node to HashMap key => value
						contact.put(TAG_ID, str_id);
						contact.put(TAG_NAME, str_name);
						contact.put(TAG_TYPE_ID, str_type_id);
						contact.put(TAG_GENDER_ID, str_gender_id);
						contact.put(TAG_DES, str_des);
						contact.put(TAG_DIE, str_die);
						contact.put(TAG_LOST, str_lost);
						contact.put(TAG_TAG_NO, str_tag);
						contact.put(TAG_THUMB_URL, str_img);

						// adding contact to contact list

						rows.add(contact);

						}else {
							 rows.clear();
							 System.out.println("break");
							 break;
						}

					}

				} catch (JSONException e) {
					// Rows parsed before a JSON error stay in rows, and statuCode is still 200, so
					// onPostExecute still adds them.
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler Async", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The dialog is closed whatever the outcome.
			ld.ShowDialog(PetsActivity.this, "", false, Dialog);
			
			 if (isRunning && statuCode == 200) {
				listRows.addAll(rows);
				// Built on page 1 only: later pages grow the list this adapter holds.
				if (countPage == 1) adapter = new LazyAdapterPets(PetsActivity.this, listRows);
				isAdapterSet = true;
				System.out.println("Max page " + maxPage);
				System.out.println("count Page " + countPage);
				System.out.println("count Adapter "+ adapter.getCount());
				
			// Page 1 attaches the new adapter and ends the refresh state; later pages only notify
			// and end the load-more state.
			if (countPage == 1) {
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
							// A refresh restarts at page 1 with the current search, sort and
							// filters; the listener is set again after each successful page.
							countPage = 1;
							listRows.clear();
							adapter.notifyDataSetChanged();
							new GetDataTask().execute();
						}
					});

			// Example: Count "25" with 20 rows shown keeps load-more on, and its task fetches
			// countPage, which is already incremented at the end of this method; at 25 rows
			// load-more is removed.
			if (adapter.getCount() >= Integer.parseInt(maxPage)) {
				((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
			} else {
				((PullAndLoadListView) getListView())
						.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								new GetDataTask().execute();
							}
						});
			}

			((PullAndLoadListView) getListView())
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A pet with Lost "1" and Die "0" opens ViewDetailPets, Die "1" and
							// Lost "0" opens the memorial screen, and any other pair, including
							// both "1", opens ViewDetailPets.
							HashMap<String, String> pet;

							// The click position runs one ahead of the listRows index, so
							// position 1 opens the first row. Using the position unchanged would
							// open the next pet and overrun on the last row.
							pet = listRows
									.get(position - 1);

							// getting values from selected ListItem
							String xtra_id =  pet.get(TAG_ID);
							String xtra_lost =  pet.get(TAG_LOST);
							String xtra_die =  pet.get(TAG_DIE);

							// open the detail screen matching the pet's status
							if (xtra_lost.equals("1")
									&& xtra_die.equals("0")) {
								Intent in;
								in = new Intent(getApplicationContext(),
										ViewDetailPets.class);
								in.putExtra("ID", xtra_id);
								startActivity(in);
								overridePendingTransition(R.anim.anim1,
										R.anim.anim2);
								
								System.out.println("lost " + xtra_id);
							} else if (xtra_die.equals("1")
									&& xtra_lost.equals("0")) {
								Intent in;
								in = new Intent(getApplicationContext(),
										ViewDetailPetMemorial.class);
								in.putExtra("ID", xtra_id);
								startActivity(in);
								overridePendingTransition(R.anim.anim1,
										R.anim.anim2);
								
								System.out.println("die " + xtra_id);
							} else {
								Intent in;
								in = new Intent(PetsActivity.this,
										ViewDetailPets.class);
								in.putExtra("ID", xtra_id);
								startActivity(in);
								overridePendingTransition(R.anim.anim1,
										R.anim.anim2);
							}

						}
					});
				// Runs after the listeners are set but before any of them fire, so refresh and
				// load-more see the next page number.
				countPage++;
			 } else if(isRunning){
				// Shown for any non-200 status, including a failed connection, not only for an
				// empty result.
				Toast.makeText(getApplicationContext(), "No listings yet.", Toast.LENGTH_LONG).show();
				// A failed page ends the list's refresh or load-more state too, so it can be tried again.
				if (countPage == 1) ((PullAndLoadListView) getListView()).onRefreshComplete();
				else ((PullAndLoadListView) getListView()).onLoadMoreComplete();
			 } 
		}
	}
}
