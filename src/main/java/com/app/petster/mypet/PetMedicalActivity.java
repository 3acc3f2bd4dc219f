package com.app.petster.mypet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medical records of one pet ("petID", "petName"), paged, with an add dialog.
 */
@SuppressLint("NewApi")
public class PetMedicalActivity extends ListActivity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	public static final String TAG_DATE = "Date";
	public static final String TAG_NOTE = "Note";

	AlertDialogManager alert = new AlertDialogManager();
	private ProgressDialog Dialog;
	ArrayList<HashMap<String, String>> songsList;
	SimpleAdapter adapter;
	HmacSHA1 getHmacSHA1;
	String DOM_NAME, timeStamp, hash_key, str_petID, petName, str_memberID, maxPage, str_date, str_note;
	int countPage = 1;
	boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Intent in = getIntent();
		str_petID = in.getStringExtra("petID");
		petName = in.getStringExtra("petName");

		int color = getResources().getColor(R.color.green_mypet);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">" + petName + " - Medical</font><b>"));

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		songsList = new ArrayList<HashMap<String, String>>();
		str_memberID = new SessionManager(getApplicationContext()).getUserDetails().get("id");

		getHmacSHA1 = new HmacSHA1();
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

		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		CheckIntenetConnection();
	}

	/** Loads page 1 again, or tells that there is no connection. */
	public void CheckIntenetConnection() {
		if (NetworkUtil.getConnectionStatus(this)) {
			countPage = 1;
			songsList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(this, "Failed..", "No Internet Connection.!", false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pet_medical_menu, menu);
		menu.findItem(R.id.search_btn).setVisible(false);
		menu.findItem(R.id.reset_btn).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			return true;
		case R.id.add_btn:
			AddMedical();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void AddMedical() {
		View promptView = LayoutInflater.from(this).inflate(R.layout.add_medical_layout, null);
		final EditText date_lbl = (EditText) promptView.findViewById(R.id.date_lbl);
		final EditText note_lbl = (EditText) promptView.findViewById(R.id.note_lbl);
		new AlertDialog.Builder(this).setView(promptView).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// dd-MM-yyyy, as every date the app sends
						str_date = date_lbl.getText().toString();
						str_note = note_lbl.getText().toString();
						new SubmitMedicalTask().execute();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String[] jsonStr;
		private int statuCode;
		// the page's rows, put in songsList (the adapter's list) on the UI thread
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(String... urls) {
			String url = DOM_NAME + "petmedical/index/" + str_petID + "?page=" + countPage
					+ "&MemberID=" + str_memberID + "&PublicKey=" + PUBLIC_KEY
					+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;

			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCallArray(url, 1, null);
			statuCode = Integer.parseInt(jsonStr[1]);

			if (statuCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					JSONArray contacts = jsonObj.getJSONArray("Content");
					maxPage = jsonObj.getString("Count");
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);
						HashMap<String, String> contact = new HashMap<String, String>();
						contact.put(TAG_DATE, c.getString(TAG_DATE));
						contact.put(TAG_NOTE, c.getString(TAG_NOTE));
						rows.add(contact);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			if (statuCode == 200 && isRunning) {
				songsList.addAll(rows);
				if (countPage == 1) {
					adapter = new SimpleAdapter(PetMedicalActivity.this, songsList, android.R.layout.simple_list_item_2,
							new String[] {TAG_DATE, TAG_NOTE}, new int[] {android.R.id.text1, android.R.id.text2});
					((PullAndLoadListView) getListView()).setAdapter(adapter);
					((PullAndLoadListView) getListView()).onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
				}

				((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						countPage = 1;
						songsList.clear();
						new GetDataTask().execute();
					}
				});

				if (maxPage == null || adapter.getCount() >= Integer.parseInt(maxPage)) {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(null);
				} else {
					((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							new GetDataTask().execute();
						}
					});
				}
				countPage++;
			} else if (isRunning) {
				Toast.makeText(getApplicationContext(), "No medical records found!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SubmitMedicalTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(PetMedicalActivity.this);
		String status;
		int statusCode;

		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(DOM_NAME + "petmedical/addprocess");
				JSONObject child1 = new JSONObject();
				child1.put("PetID", str_petID);
				child1.put("Date", str_date);
				child1.put("Note", str_note);
				child1.put("MemberID", str_memberID);
				child1.put("PublicKey", PUBLIC_KEY);
				child1.put("Timestamp", timeStamp);
				child1.put("Hash", hash_key);
				httpPost.setEntity(new StringEntity(child1.toString()));
				HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());

				JSONObject jsonResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
				statusCode = response.getStatusLine().getStatusCode();
				// 200 reads "Status", anything else "Message"
				status = jsonResponse.getString(statusCode == 200 ? "Status" : "Message");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
			if (statusCode == 200) {
				PetMedicalActivity.this.Dialog.setMessage("Downloading data..");
				PetMedicalActivity.this.Dialog.show();
				CheckIntenetConnection();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
}
