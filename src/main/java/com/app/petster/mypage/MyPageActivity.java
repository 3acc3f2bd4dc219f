/*
 * Shows the signed-in member's pages in a pull-to-refresh, load-more list and lets the member act
 * on each one. GetDataTask builds a signed GET URL from DOM_NAME, memberID, countPage and the
 * timestamp and hash made once in onCreate, parses the reply into row maps off the UI thread, then
 * appends them to listRows on the UI thread. The first successful page creates the adapter over
 * listRows, and every later page, refresh, context-menu action and row removal relies on that
 * adapter and list. The context menu opens preview or management screens, posts an admin
 * invitation through GenericPOSTPageTask, or sends resign and delete requests through
 * GenericGETPageTask. isRunning is shared with the tasks so that a load finishing after onDestroy
 * leaves the list untouched.
 */
package com.app.petster.mypage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterMyPage;
import com.app.petster.classifieds.ManageMarketActivity;
import com.app.petster.findnlocate.ViewDetailNgo;
import com.app.petster.findnlocate.ViewDetailRetailer;
import com.app.petster.findnlocate.ViewDetailSupplier;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LoadingDialog;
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
 * The NewApi lint check is off for the whole class, so calls such as getActionBar raise no
 * API-level warning here.
 */
@SuppressLint("NewApi")
public class MyPageActivity extends ListActivity {
	/**
	 * Set to true only when the first page builds the adapter; ManageAdapter reads it to decide
	 * whether there is an adapter to notify.
	 */
	boolean isAdapterSet;
	EditText searchBox;
	SessionManager session;
	StringBuilder sb;
	String memberID;
	/**
	 * Computed once in onCreate and reused by every request this activity sends, including
	 * reloads, invitations, resignations and deletions.
	 */
	String timeStamp, hash_key;
	/**
	 * Holds the message of the last network failure in GenericPOSTPageTask, which its onCancelled
	 * shows in a toast.
	 */
	String Error;
	String DOM_NAME;
	LazyAdapterMyPage adapter;
	/**
	 * Only the first load runs through this field; refresh, load-more and reloads after a child
	 * screen each create a new GetDataTask.
	 */
	GetDataTask mTask;
	ArrayList<HashMap<String, String>> searchResults = null;
	// hash value
	HmacSHA1 getHmacSHA1;

	/**
	 * The activity's loading dialog; it is passed with a true flag before a list load starts and
	 * with a false flag when the load ends, when there is no connection, or when the activity is
	 * destroyed.
	 */
	private ProgressDialog Dialog;

	/**
	 * Text of the reply's "Count" field, parsed in onPostExecute and compared with the adapter's
	 * row count to decide whether load-more stays enabled.
	 */
	String maxPage;
	ListView list;

	// Key words for Access
	public final static String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	/**
	 * Used only as the HMAC key in onCreate and never sent, while PUBLIC_KEY goes into every URL
	 * and POST body as it stands.
	 */
	public final static String SECRET_KEY = "YOUR_SECRET_KEY";
	// ----------------------------------------------------------
	protected MenuItem itemNewest;
	protected MenuItem itemOldest;
	protected MenuItem item_AtoZ;
	protected MenuItem item_ZtoA;

	/**
	 * These names serve both as the JSON field names read from each page object and as the keys of
	 * the row maps; other methods read rows with the same literals, such as "ID", "Name", "TypeID"
	 * and "TotalPageAdmin".
	 */
	public static final String TAG_ID = "ID";

	public static final String TAG_NAME = "Name";
	public static final String TAG_TYPE_ID = "TypeID";
	public static final String TAG_CREDIT = "Credit";
	public static final String TAG_PAGE_PAID = "MemberNamePayPage";
	public static final String TAG_DES = "Description";
	public static final String TAG_MSG = "UnreadMessage";
	public static final String TAG_DELETE = "DeleteStatus";
	public static final String TAG_TOTAL_ADMIN = "TotalPageAdmin";
	public static final String TAG_DATE_DELETE = "DeleteDate";
	public static final String TAG_THUMB_URL = "LogoURL";
	public static final String TAG_PROFILE_THUMB_URL = "ProfilePhotoURL";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_CONTACT_NO = "ContactNo";
	public static final String TAG_STATE = "State";
	public static final String TAG_LAT= "MapX";
	public static final String TAG_LONG= "MapY";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_WEBSITE = "WebsiteURL";
	public static final String TAG_FACEBOOK = "FacebookURL";
	public static final String TAG_GROOMING = "GroomingService";
	public static final String TAG_BOARDING = "BoardingService";
	public static final String TAG_VET = "VetService";
	public static final String TAG_CONTENT ="Content";

	// content JSONArray
	JSONArray content = null;
	/**
	 * Reassigned for each page object while parsing; only its first entry is read.
	 */
	JSONArray services = null;
	/**
	 * 1-based number of the next page to request; it is reset to 1 for a refresh or reload and
	 * incremented only after a successful page. onPostExecute also uses it to tell the first page
	 * apart from later ones.
	 */
	int countPage = 1;
	// Hashmap for ListView
	ArrayList<HashMap<String, String>> listRows;

	AlertDialogManager alert = new AlertDialogManager();
	LoadingDialog ld = new LoadingDialog();
	/**
	 * Overwritten for every parsed row and copied into that row's map, so each row gets its own
	 * service flags.
	 */
	String str_grooming, str_boarding, str_vet;
	/**
	 * Cleared in onDestroy and set again when a child screen returns RESULT_OK; GetDataTask checks
	 * it before parsing, on every row and again in onPostExecute.
	 */
	boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.universal_custom_listview);
		// The up button this enables arrives as android.R.id.home in onOptionsItemSelected, which
		// goes back.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Converting into RED color.
		int color = getResources().getColor(R.color.red);
		// Converting into drawable having red color.
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		// Html.fromHtml turns the markup into styled text, giving a bold white title on the red
		// bar.
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">My Page(s)</font><b>"));
		// Domain name
		DomainName DOM = new DomainName();
		// Prefix of every endpoint URL in this activity, for example DOM_NAME +
		// "memberpage/mypages/" + memberID.
		DOM_NAME = DOM.getDomainName();
		// Initialize Session
		session = new SessionManager(getApplicationContext());
		// get Session details.
		HashMap<String, String> user = session.getUserDetails();
		// The session's "id" value becomes the MemberID in every URL and POST body and the path
		// part of the list URL.
		memberID = user.get("id");

		// Created before any task runs, because GetDataTask.onPostExecute appends to it and the
		// adapter is built over this same list object.
		listRows = new ArrayList<HashMap<String, String>>();
		Dialog = new ProgressDialog(MyPageActivity.this);
		// Shown before the connection check, so the offline branch below must close it again.
		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
		getHmacSHA1 = new HmacSHA1();
		// The hash is computed over PUBLIC_KEY followed by the timestamp, keyed with SECRET_KEY;
		// on any of the three exceptions only a stack trace is printed and hash_key keeps its
		// earlier value.
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(MyPageActivity.PUBLIC_KEY
					+ timeStamp, MyPageActivity.SECRET_KEY);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		mTask = new GetDataTask();
		// Without a connection no request is made and there is no retry; the dialog is closed and
		// an alert is shown instead.
		boolean isConnected = NetworkUtil.getConnectionStatus(this);
		if (isConnected) {
			mTask.execute();
		} else {
			ld.ShowDialog(this, "", false, Dialog);
			alert.showAlertDialog(MyPageActivity.this, "Failed..",
					"No Internet Connection.!", false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is not checked, so any RESULT_OK from the add or edit screen, both
		// started with code 1, reloads the list from page 1.
		if (resultCode == RESULT_OK)

		{
			ld.ShowDialog(this, "Downloading Data..", true, Dialog);
			isRunning = true;
			// Clearing the list first means the new first page starts from an empty list, and
			// countPage set to 1 makes onPostExecute build a fresh adapter.
			ManageAdapter();
			countPage = 1;

			// Get JSONArray
			new GetDataTask().execute();

		}
		
		

	}

	// ----------------------------------------------------------

	// Custom ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add_btn item from this menu is handled in onOptionsItemSelected, where it opens the
		// add-page screen.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.add_btn, menu);
		return true;
	}

	// ----------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Each label's index becomes its item ID, and onContextItemSelected switches on those IDs
		// 0 to 7, so this array and that switch must change together.
		final String menuItems[] = { "Preview", "Manage Image",
				"Manage Video", "Manage Marketplace","Invite Admin", "Resign","Edit","Delete" };
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The menu info is an AdapterContextMenuInfo because the menu is registered on the list
		// view in GetDataTask.onPostExecute.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// List positions run one ahead of listRows indexes, so position 1 maps to listRows index
		// 0. onItemClick applies the same shift.
		int post = info.position;
		post--;
		HashMap<String, String> row = listRows.get(post);

		int menuItemIndex = item.getItemId();

		switch (menuItemIndex) {

		case 0:
			// "Preview"
			Preview(row);
			break;
		case 1:
			// Manage Image.
			ManagePageImage(row.get("ID"),row.get("Name"));
			break;
		case 2:
			// Manage Video.
			ManagePageVideo(row.get("ID"),row.get("Name"));
			break;
		case 3:
			// Manage Marketplace.
			manageMarketPlace(row.get("ID"));
			break;
		case 4:
			// Invite Admin.
			InviteAdmin(row.get("ID"));
			break;
		case 5:
			// Resign.
			AdminResign(row.get("ID"), row.get("TotalPageAdmin"),post);
			break;
		case 6:
			// Edit this page.
			EditPage(row);
			break;
		case 7:
			// Delete this page.
			DeletePage(row.get("Name"),row.get("ID"),post);
			break;
		}

		return true;
	}

	// -------------------------------------------------------------------

	// To show Custom ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnVal = true;
		switch (item.getItemId()) {
		// The action-bar up arrow behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.add_btn:
			addNewPage();
			break;

		// Items not handled here go to the framework, and its result is returned.
		default:
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	// ---------------------------------------------------------
	// Add a new page.
	private void addNewPage() {

		// The "action" extra tells the shared add/edit screen which mode to use; request code 1
		// lets onActivityResult reload the list once the screen returns RESULT_OK.
		Intent in = new Intent(MyPageActivity.this, AddMyPageActivity.class);
		in.putExtra("action", "add");
		startActivityForResult(in, 1);

	}
	// ---------------------------------------------------------------------

	// ---------------------------------------------------------
	// Edit an existing page.
	private void EditPage(HashMap<String, String> row) {

		Intent in = new Intent(MyPageActivity.this, AddMyPageActivity.class);
		in.putExtra("action", "edit");
		// The whole row map is passed; HashMap is Serializable, so the edit screen receives every
		// field parsed for this page.
		in.putExtra("adapter", row);
		startActivityForResult(in, 1);

	}
	// ---------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------------------
	private void AdminResign(final String str_id,String total_admin ,final int post) {
		// The admin count is compared as text: "1" shows the failure alert, while any other value
		// such as "2" asks for confirmation.
		if(!total_admin.equals("1"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyPageActivity.this);
			builder.setMessage("Are you sure you want to resign?")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The resign request is a signed GET, for example DOM_NAME +
									// "memberpage/resign/7?MemberID=42&PublicKey=...&Timestamp=...&Hash=..."
									// for page 7 and member 42.
									String url = DOM_NAME + "memberpage/resign/"
											+ str_id + "?MemberID=" + memberID
											+ "&PublicKey="
											+ MyPageActivity.PUBLIC_KEY
											+ "&Timestamp=" + timeStamp + "&Hash="
											+ hash_key;

									new GenericGETPageTask().execute(url);
									// The row is removed right after the request starts, without
									// waiting for the reply; the server's Status or Message
									// appears later as a toast.
									adapter.removeRow(post);
									

								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();
		}else
		{
			alert.showAlertDialog(MyPageActivity.this, "Failed..",
					"Please make sure this page has more than ONE admin.", false);	
		}
		

	}

	// -------------------------------------------------------------------------------------------------------

	// Preview This Page.
	private void Preview(HashMap<String, String> row) {

		// TypeID chooses the detail screen: "Retailer" and "Supplier" each have their own, and
		// every other value opens the NGO screen.
		String page_id = row.get("ID");
		String page_type = row.get("TypeID");
	
		

		if (page_type.equals("Retailer")) {
			Intent in = new Intent(getApplicationContext(),
					ViewDetailRetailer.class);
			in.putExtra("ID", page_id);
			startActivity(in);
			overridePendingTransition(R.anim.anim1, R.anim.anim2);
		}else if (page_type.equals("Supplier")) {
			Intent in = new Intent(getApplicationContext(),
					ViewDetailSupplier.class);
			in.putExtra("ID", page_id);
			startActivity(in);
			overridePendingTransition(R.anim.anim1, R.anim.anim2);
		}else {
			Intent in = new Intent(getApplicationContext(),
					ViewDetailNgo.class);
			in.putExtra("ID", page_id);
			startActivity(in);
			overridePendingTransition(R.anim.anim1, R.anim.anim2);
		}
	}

	/**
	 * Takes three string arrays in this order: the URL (only its first element), the field names
	 * and the field values, which are paired by index. It adds PublicKey, Timestamp and Hash to
	 * the JSON body and shows the reply's Status in a toast.
	 */
	private class GenericPOSTPageTask extends
			AsyncTask<String[], Void, Void> {

		/**
		 * This dialog belongs to the task and hides the activity's Dialog field inside this class.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				MyPageActivity.this);


		/**
		 * Each task builds its own client and context, so every POST runs on a fresh connection
		 * setup.
		 */
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		HttpPost httpPost;

		JSONObject child1, jsonResponse;
		String status;
		int statusCode;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String[]... params) {

			try {
				
				String[] url = params[0];
				
				String[] names = params[1];
				String[] values = params[2];
				
				httpPost = new HttpPost(url[0]);
				try {

					child1 = new JSONObject();

					// The loop runs over names.length, so values must have at least as many
					// entries as names.
					for (int i = 0; i < names.length; i++) {
						// Put data with key, value.
						child1.put(names[i], values[i]);
					}

					child1.put("PublicKey", MyPageActivity.PUBLIC_KEY);
					child1.put("Timestamp", timeStamp);
					child1.put("Hash", hash_key);
					

					// The body is the JSON text of child1, with the caller's fields followed by
					// the three signing fields.
					StringEntity se = new StringEntity(child1.toString());
					httpPost.setEntity(se);

					HttpResponse response = httpClient.execute(httpPost,
							httpContext);
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);

					jsonResponse = new JSONObject(jsonString);

					// Get upload response status.
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();

					// Status is read only on HTTP 200; with any other code status stays null, and
					// the toast shows it through string concatenation.
					if (statusCode == 200) {
						status = jsonResponse.getString("Status");
						System.out.println("status Code : " + statusCode);
					} else {
						System.out.println("status Code : " + statusCode);
					}

					System.out.println("Send " + child1.toString());
					System.out.println("Res " + jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
				// shows this stored message.
				Error = e.getMessage();
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "" + status,
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onCancelled() {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error : " + Error,
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Prompts for a username in a dialog; OK posts Username, MemberID and MemberPageID to the
	 * admin invite endpoint through GenericPOSTPageTask.
	 */
	public void InviteAdmin(final String str_id) {
		LayoutInflater li = LayoutInflater.from(MyPageActivity.this);
		View promptsView = li.inflate(R.layout.change_owner_layout, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MyPageActivity.this);

		// set the prompt layout to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.username_lbl);
		

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// send the invitation for the entered username
						System.out.println(userInput.getText().toString()+str_id);
						// The names and values arrays are aligned by index, so Username pairs with
						// the typed text and MemberPageID with str_id.
						String[] url = {DOM_NAME + "memberpage/admininviteprocess"};

						String[] names = {"Username", "MemberID",
								"MemberPageID"};
						String[] values = {userInput.getText()
								.toString(), memberID, str_id};
						
						
						// The three arrays arrive in doInBackground as params[0], params[1] and
						// params[2].
						new GenericPOSTPageTask().execute(url, names, values);
						

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		// OK stays disabled until a username is entered
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

		// The watcher is added after show(), once getButton returns the real button; each edit
		// re-checks the text, so clearing the field disables OK again.
		userInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

				// TextUtils.isEmpty checks only for zero length, so a name made of spaces still
				// enables OK.
				if (TextUtils.isEmpty(s)) {

					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setEnabled(false);
				} else {

					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setEnabled(true);
				}

			}
		});
		// ----------------------------------------------------------------------
	}
	public void DeletePage(String title,final String str_id,final int post) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MyPageActivity.this);
		// The page name from the row is put into the confirmation text.
		builder.setMessage("Delete "+title+"?")
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// /memberpage/delete/{id}
								StringBuilder url = new StringBuilder(
										DOM_NAME + "memberpage/delete/"
												+ str_id+"?");
								// The delete URL carries the same four query parameters as the
								// list request, after the page ID in the path.
								url.append("MemberID=" + memberID);
								url.append("&PublicKey=" + MyPageActivity.PUBLIC_KEY);
								url.append("&Timestamp=" + timeStamp);
								url.append("&Hash=" + hash_key);
								
								new GenericGETPageTask().execute(url.toString());
								// As with resigning, the row leaves the adapter as soon as the
								// request starts.
								adapter.removeRow(post);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	/**
	 * Sends one GET URL and shows the reply in a toast: the Status field on HTTP 200, otherwise
	 * the Message field.
	 */
	private class GenericGETPageTask extends
			AsyncTask<String, Void, Void> {
		private int statuCode;
		private String[] jsonStr;
		private String status;

		@Override
		protected Void doInBackground(String... url) {
				try {
					 String url1= url[0];
					 System.out.println(url1);
					jsonStr = new ServiceHandler().makeServiceCallArray(url1, ServiceHandler.GET,
							null);

					// jsonStr holds the reply body at index 0 and the status code as text at index
					// 1.
					statuCode = Integer.parseInt(jsonStr[1]);
					JSONObject jsonObj = new JSONObject(jsonStr[0]);

					if (statuCode == 200) {
						status = jsonObj.getString("Status");

					} else {
						status = jsonObj.getString("Message");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Toast.makeText(getApplicationContext(), ""+status,
					Toast.LENGTH_LONG).show();
		}
	}
	// //////////////////////////////////////////////////////////////////////////////////
	public void manageMarketPlace(String id) {

		Intent manage_market = new Intent(MyPageActivity.this,
				ManageMarketActivity.class);
		// The "pageindex" action and the page ID tell ManageMarketActivity which page's listings
		// to manage.
		manage_market.putExtra("action", "pageindex");
		manage_market.putExtra("pageID", id);
		startActivity(manage_market);

	}

	// /////////////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Manage Page Image
	public void ManagePageImage(String id,String name) {

		Intent in=new Intent(MyPageActivity.this,PageImageActivity.class);
		in.putExtra("pageID", id);
		in.putExtra("pageName", name);
		startActivity(in);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Manage Page Vdo
	public void ManagePageVideo(String id,String name) {
		Intent in=new Intent(MyPageActivity.this,PageVideoActivity.class);
		in.putExtra("pageID", id);
		in.putExtra("pageName", name);
		startActivity(in);	}

	// /////////////////////////////////////////////////////////////////////////////////////////

	public void ManageAdapter() {
		// The adapter is notified only once it exists; before the first page there is only the
		// list to clear.
		if (isAdapterSet) {
			listRows.clear();
			adapter.notifyDataSetChanged();
		} else {
			listRows.clear();
		}

	}


	// ----------------------------------------------------------
	// GetDataTask-------
	// ----------------------------------------------------------
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private int statuCode;
		private String[] jsonStr;
		// This page's rows; they join listRows, which the shown adapter reads, on the UI thread.
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(String... params) {

			
			// Example with member 42 on the second page: DOM_NAME +
			// "memberpage/mypages/42?page=2&PublicKey=...&Timestamp=...&Hash=...".
			sb = new StringBuilder(DOM_NAME + "memberpage/");
			sb.append("mypages/" + memberID + "?");
			// countPage is read here on the worker thread but changed only in onPostExecute, so a
			// load-more started after a success asks for the next page.
			sb.append("page=" + countPage);
			sb.append("&PublicKey=" + MyPageActivity.PUBLIC_KEY);
			sb.append("&Timestamp=" + timeStamp);
			sb.append("&Hash=" + hash_key);

			
			String url = sb.toString();

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);

			statuCode = Integer.parseInt(jsonStr[1]);

			// Parsing is skipped unless the reply is HTTP 200 and the activity is still alive;
			// rows then stays empty.
			if (statuCode == 200 && isRunning) {
				try {
					
					JSONObject jsonObj = new JSONObject(jsonStr[0]);

					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);
					// Count is kept as text and parsed only in onPostExecute.
					maxPage = jsonObj.getString("Count");
					

					// looping through All Contacts
					for (int i = 0; i < content.length(); i++) {
						JSONObject c = content.getJSONObject(i);

						// Checked per row so a destroyed activity stops parsing at once; clearing
						// rows means nothing from this page reaches listRows.
						if (!isRunning) {
							rows.clear();
							System.out.println("break");

							return null;

						}

						

						String str_id = c.getString(TAG_ID);

						String str_name = c.getString(TAG_NAME);
						String str_type_id = c.getString(TAG_TYPE_ID);
						String str_credit = c.getString(TAG_CREDIT);
						String str_paid = c.getString(TAG_PAGE_PAID);
						String str_des = c.getString(TAG_DES);
						String str_msg = c.getString(TAG_MSG);
						String str_delete = c.getString(TAG_DELETE);
						String str_total_admin = c.getString(TAG_TOTAL_ADMIN);
						String str_date_delete = c.getString(TAG_DATE_DELETE);
						String str_img = c.getString(TAG_THUMB_URL);
						String str_profile_img = c
								.getString(TAG_PROFILE_THUMB_URL);
						String str_address = c.getString(TAG_ADDRESS);
						String str_contact = c.getString(TAG_CONTACT_NO);
						String str_state = c.getString(TAG_STATE);
						String str_lat = c.getString(TAG_LAT);
						String str_long = c.getString(TAG_LONG);
						String str_email = c.getString(TAG_EMAIL);
						String str_web = c.getString(TAG_WEBSITE);
						String str_facebook = c.getString(TAG_FACEBOOK);

						// Each page object carries a Service object with a count and a Content
						// array.
						JSONObject json_service = c.getJSONObject("Service");

						String isServiceAvailable = json_service
								.getString("count");
						services = json_service.getJSONArray("Content");

						// A count of "0" gives empty strings for all three flags; any other count,
						// such as "2", takes the three flags from the first entry only.
						if (!isServiceAvailable.equals("0")) {

							JSONObject service = services.getJSONObject(0);
							str_grooming = service.getString(TAG_GROOMING);
							str_boarding = service.getString(TAG_BOARDING);
							str_vet = service.getString(TAG_VET);

						} else {
							str_grooming = "";
							str_boarding = "";
							str_vet = "";
						}

						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, str_id);
						// Every row map gets the same 23 keys, which EditPage passes on whole and
						// the context menu and Preview read by name.
						contact.put(TAG_NAME, str_name);
						contact.put(TAG_TYPE_ID, str_type_id);
						contact.put(TAG_CREDIT, str_credit);
						contact.put(TAG_PAGE_PAID, str_paid);
						contact.put(TAG_DES, str_des);
						contact.put(TAG_MSG, str_msg);
						contact.put(TAG_DELETE, str_delete);
						contact.put(TAG_TOTAL_ADMIN, str_total_admin);
						contact.put(TAG_DATE_DELETE, str_date_delete);
						contact.put(TAG_THUMB_URL, str_img);
						contact.put(TAG_PROFILE_THUMB_URL, str_profile_img);
						contact.put(TAG_ADDRESS, str_address);
						contact.put(TAG_CONTACT_NO, str_contact);
						contact.put(TAG_STATE, str_state);
						contact.put(TAG_LAT, str_lat);
						contact.put(TAG_LONG, str_long);
						contact.put(TAG_EMAIL, str_email);
						contact.put(TAG_WEBSITE, str_web);
						contact.put(TAG_FACEBOOK, str_facebook);
						contact.put(TAG_GROOMING, str_grooming);
						contact.put(TAG_BOARDING, str_boarding);
						contact.put(TAG_VET, str_vet);

						// adding contact to contact list
						rows.add(contact);
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON fails the page like a non-200 one.
					statuCode = 0;
					rows.clear();
					e.printStackTrace();
				}
			} else {
				// Reached for a non-200 reply or a destroyed activity; only a log line is written.
				Log.e("ServiceHandler Async",
						"Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The loading dialog is closed whether or not the page loaded.
			ld.ShowDialog(MyPageActivity.this, "", false, Dialog);
			// Rows are appended here on the UI thread, so the adapter never sees the list change
			// from the worker thread; after a failure rows is empty.
			listRows.addAll(rows);

			if (isRunning&& statuCode == 200) {
				System.out.println("Max page " + maxPage);
				System.out.println("count Page " + countPage);

				// The first page creates the adapter over listRows. Later pages only append to
				// that same list and notify the existing adapter.
				if (countPage == 1) {
					// The adapter wraps listRows itself, so later pages need only addAll followed
					// by notifyDataSetChanged.
					adapter = new LazyAdapterMyPage(MyPageActivity.this, listRows);
					isAdapterSet = true;
					adapter.notifyDataSetChanged();
					System.out.println("count Adapter " + adapter.getCount());
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();

				} else {

					adapter.notifyDataSetChanged();
					// Call onLoadMoreComplete when the LoadMore task has
					// completed
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

				// Set a listener to be invoked when the list should be
				// refreshed.
				((PullAndLoadListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							@Override
							public void onRefresh() {
								// A refresh starts over at page 1 with an empty list, and the new
								// first page then builds a fresh adapter.
								countPage = 1;
								listRows.clear();
								adapter.notifyDataSetChanged();

								// Get JSONArray
								new GetDataTask().execute();
							}
						});
				// Example with Count "25" and 10 rows per page: after page 1, 10 < 25 keeps
				// load-more on; after page 3, 30 >= 25 removes the listener.
				if (adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(null);

				}

				else {
					((PullAndLoadListView) getListView())
							.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
								// Each load-more fetches the page in countPage, which the last
								// success already advanced.
								public void onLoadMore() {
									// Get JSONArray
									new GetDataTask().execute();

								}

							});
				}

				((PullAndLoadListView) getListView())
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									final View view, int position, long id) {
								// The same shift by one as in onContextItemSelected: list position
								// 1 is listRows index 0.
								HashMap<String, String> row = listRows.get(position - 1);

								Preview(row);
							}
						});

				// Register Context menu
				registerForContextMenu(((PullAndLoadListView) getListView()));
				// Advanced only after a success, so a failed load-more asks again for the same
				// page.
				countPage++;

			} else {
				// A failed page still ends the refresh or load-more it answers.
				if (countPage == 1) {
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}
				// The toast is skipped for a destroyed activity; otherwise any failure, on the
				// first or a later page, shows the same "No listings yet." text.
				if (isRunning) {
					Toast.makeText(getApplicationContext(),
							"No listings yet.", Toast.LENGTH_LONG).show();
				}

			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag makes running list tasks stop parsing and skip updating the list; the
		// loading dialog is closed with the activity.
		isRunning = false;
		ld.ShowDialog(this, "", false, Dialog);

	}

}
