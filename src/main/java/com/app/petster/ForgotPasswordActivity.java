/*
 * Lets a member ask for a password reset by entering a username and an email address, which are
 * checked on the device before a JSON request is posted to the server. The click handler rejects
 * empty fields and email text that fails both of two patterns, and only then starts
 * forgotPasswordTask. The task sends both values together with the public key, a timestamp and a
 * hash that onCreate computed once. The activity finishes only on a 200 reply; otherwise it stays
 * open and shows the server's message.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ForgotPasswordActivity extends Activity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	HmacSHA1 getHmacSHA1;
	/**
	 * Computed once in onCreate and reused for every request this screen sends; if the hash call
	 * throws, both stay null.
	 */
	String timeStamp, hash_key;
	EditText email_lbl, username_lbl;
	String str_email, str_username, DOM_NAME;
	JSONObject JsonObjSend, jsonResponse;
	Button submit;

	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	String Error = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pass_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		username_lbl = (EditText) findViewById(R.id.username_lbl);
		email_lbl = (EditText) findViewById(R.id.email_lbl);
		submit = (Button) findViewById(R.id.send_btn);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				str_username = username_lbl.getText().toString();
				str_email = email_lbl.getText().toString();

				// Whitespace-only input counts as empty. The text is still sent untrimmed, because
				// the task reads the fields again.
				if (str_username.trim().length() > 0
						&& str_email.trim().length() > 0) {

					if (str_email
							.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")
							|| str_email
									.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+")) {

						new forgotPasswordTask().execute();
					} else {
						// Email field is not in correct format
						alert.showAlertDialog(ForgotPasswordActivity.this,
								"Error", "Invalid E-mail format!", false);
					}

				} else {
					alert.showAlertDialog(ForgotPasswordActivity.this,
							"Sending failed..", "Text input is empty!", false);
				}

			}
		});

		// Set later in onCreate than the listener, but still before any tap can be handled; the
		// task reads DOM_NAME when it is constructed.
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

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

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private class forgotPasswordTask extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;
		private ProgressDialog Dialog = new ProgressDialog(
				ForgotPasswordActivity.this);
		/**
		 * A fixed endpoint under DOM_NAME, built when the task object is created.
		 */
		private String submitURL = DOM_NAME + "member/forgotpasswordprocess";

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(submitURL);

		protected void onPreExecute() {

			Dialog.setMessage("Authenticating..");
			Dialog.show();

		}

		protected Void doInBackground(final String... args) {

			try {

				// Read again here, so the values sent are the field contents at send time rather
				// than the ones checked in the click handler.
				str_username = username_lbl.getText().toString();
				str_email = email_lbl.getText().toString();

				JsonObjSend = new JSONObject();

				try {

					JsonObjSend.put("Username", str_username);
					JsonObjSend.put("Email", str_email);

					JsonObjSend.put("PublicKey", PUBLIC_KEY);
					JsonObjSend.put("Timestamp", timeStamp);
					JsonObjSend.put("Hash", hash_key);

					StringEntity se = new StringEntity(JsonObjSend.toString());
					httpPost.setEntity(se);

					HttpResponse response = httpClient.execute(httpPost,
							httpContext);
					HttpEntity entity = response.getEntity();

					String responseEntity = EntityUtils.toString(entity);
					jsonResponse = new JSONObject(responseEntity);
					StatusLine statusLine = response.getStatusLine();
					// If the body is not JSON, the constructor above throws first, so statusCode
					// keeps its default 0 and the screen stays open.
					statusCode = statusLine.getStatusCode();

					if (statusCode == 200) {
						status = jsonResponse.getString("Status");
						System.out.println("status Code : " + statusCode);
					} else {
						status = jsonResponse.getString("Message");
						System.out.println("status Code : " + statusCode);
					}
					Log.d("Send", JsonObjSend.toString());
					Log.d("Res", responseEntity);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				// After cancel, onCancelled runs instead of onPostExecute.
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

			// Both branches show the same toast text; only a 200 reply also closes the screen.
			if (statusCode == 200) {
				Toast.makeText(getApplicationContext(), ""+status,
						Toast.LENGTH_LONG).show();
				
				finish();
			} else {
				Toast.makeText(getApplicationContext(), ""+status,
						Toast.LENGTH_LONG).show();
			}
		}

		protected void onCancelled() {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error : " + Error,
					Toast.LENGTH_LONG).show();
		}
	}
}
