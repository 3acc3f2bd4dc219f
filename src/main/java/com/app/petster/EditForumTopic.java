/*
 * Shows a form for renaming a forum topic and switching it on or off, then posts the change to the
 * server as JSON. onCreate fills the form from the launching intent's topicID, topicName,
 * forumName and enable extras, reads the member id from the session, and computes a timestamp and
 * hash once. Each Submit tap runs a new LongOperation, which reads the form and sends the signed
 * request to the edit endpoint for that topic. On a 200 reply it returns RESULT_OK and finishes;
 * any other outcome leaves the form open with a toast.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

@SuppressLint("NewApi")
public class EditForumTopic extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Sent as PublicKey in every request, and also placed in front of the timestamp to build the
	 * string that is hashed.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	HmacSHA1 getHmacSHA1;
	/**
	 * Set once in onCreate and reused by every submit, so all requests from one screen carry the
	 * same Timestamp and Hash; if the hash call throws, both stay null.
	 */
	String timeStamp, hash_key;
	JSONObject child1, jsonCtgObj, jsonResponse;
	String  memberID, DOM_NAME, topicID, topicName, forumName;
	String str_enable, str_topicName;
	Button submit;
	EditText topicName_lbl;
	TextView forumName_lbl;
	Spinner enabled_lbl;

	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	// Session Manager Class
	SessionManager session;
	AlertDialog.Builder builder;
	/**
	 * Filled by the task's network catch blocks and shown by onCancelled.
	 */
	String Error = null;

	JSONArray jsonCtgArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_forumtopic_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		
		memberID = user.get("id");

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00659d")));

		Intent in = getIntent();
		
		topicID = in.getStringExtra("topicID");
		topicName = in.getStringExtra("topicName");
		forumName = in.getStringExtra("forumName");

		forumName_lbl = (TextView) findViewById(R.id.forumName);
		topicName_lbl = (EditText) findViewById(R.id.topicName_lbl);
		enabled_lbl = (Spinner) findViewById(R.id.enable_lbl);
		
		topicName_lbl.setText(topicName);
		forumName_lbl.setText(forumName);

		// initiating the object of HmacSHA1 class
		getHmacSHA1 = new HmacSHA1();

		// The hashed string is the public key followed by the timestamp, passed to hmacSha1
		// together with SECRET_KEY; the request carries both the timestamp and the result.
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

		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">Edit Forum Topic</font><b>"));

		submit = (Button) findViewById(R.id.send_btn);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new task is made for each tap, because an AsyncTask instance can be executed
				// only once.
				new LongOperation().execute();

			}
		});

		enabled_lbl.setOnItemSelectedListener(this);

		// List order matters: position 0 is "No" and 1 is "Yes", and that position is both the
		// value read from the enable extra and the value sent as Enabled.
		List<String> list = new ArrayList<String>();
		list.add("No");
		list.add("Yes");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, R.id.g_type, list);
		enabled_lbl.setAdapter(dataAdapter);

		// The enable extra must be a decimal string such as "1", which selects "Yes"; a missing or
		// non-numeric extra makes parseInt throw here.
		enabled_lbl.setSelection(Integer.parseInt(in.getStringExtra("enable")));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		switch (item.getItemId()) {

		// The up arrow enabled in onCreate acts like the back button.
		case android.R.id.home:
			onBackPressed();
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}
	
	/**
	 * Left empty because the spinner's position is read only when the form is submitted.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	private class LongOperation extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;

		private ProgressDialog Dialog = new ProgressDialog(EditForumTopic.this);
		/**
		 * Built when the task is created, from the topicID read in onCreate; for topicID "42" this
		 * is DOM_NAME followed by "forumtopic/editprocess/42".
		 */
		private String submitURL = DOM_NAME + "forumtopic/editprocess/" + topicID;

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(submitURL);

		protected void onPreExecute() {

			Dialog.setMessage("Authenticating..");
			Dialog.show();

		}

		protected Void doInBackground(final String... args) {

			try {

				str_topicName = topicName_lbl.getText().toString();
				// Sends the spinner position as text, "0" for No and "1" for Yes.
				str_enable = String.valueOf(enabled_lbl.getSelectedItemPosition());
				

				child1 = new JSONObject();

				try {

					child1.put("MemberID", memberID);
					child1.put("Title",
							str_topicName);
					child1.put("Enabled", str_enable);

					// These three fields come from the values computed in onCreate, not from this
					// call.
					child1.put("PublicKey", PUBLIC_KEY);
					child1.put("Timestamp", timeStamp);
					child1.put("Hash", hash_key);

					StringEntity se = new StringEntity(child1.toString());
					httpPost.setEntity(se);

					HttpResponse response = httpClient.execute(httpPost,
							httpContext);
					HttpEntity entity = response.getEntity();

					// The body is parsed as JSON before the status code is read, so a body that is
					// not JSON throws JSONException for any status, and the catch marks it failed.
					String responseEntity = EntityUtils.toString(entity);
					jsonResponse = new JSONObject(responseEntity);
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();

					// A 200 reply carries Status; a failed one carries its reason as Message.
					if (statusCode == 200) {
						status = jsonResponse.getString("Status");
						System.out.println("status Code : " + statusCode);
					} else {
						status = jsonResponse.getString("Message");
						System.out.println("status Code : " + statusCode);
					}
					Log.d("Res: ", responseEntity);
					System.out.println("Send " + child1.toString());

				} catch (JSONException e) {
					// A reply without the expected JSON is not taken as a saved edit.
					statusCode = 0;
					e.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, which
				// closes the dialog and tells the error; the form stays open.
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.
			Dialog.dismiss();

			// The toast shows Status on success and the server's Message otherwise; it shows null
			// when the reply could not be read as expected.
			Toast.makeText(getApplicationContext(), "Status : " + status,
					Toast.LENGTH_LONG).show();
			// Only a saved edit returns RESULT_OK and closes; a failure keeps the form open.
			if (statusCode == 200) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error : " + Error,
					Toast.LENGTH_LONG).show();
		}
	}
}
