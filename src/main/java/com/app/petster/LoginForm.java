/*
 * Signs a member in. onCreate resolves the base URL and computes the PublicKey/Timestamp/Hash
 * signature, and the submit button passes the username and password to loginTask as execute
 * arguments. The task posts them as JSON with the signature to member/loginprocess using the
 * Apache HTTP client. It reads ID and Username from a 200 reply, or Message from any other reply.
 * On success it stores the session through SessionManager, sets RESULT_OK and finishes. The
 * forgot-password label opens ForgotPasswordActivity.
 */
package com.app.petster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** Logs a member in (POST member/loginprocess) and stores the session. */
public class LoginForm extends Activity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	String timeStamp, hash_key, DOM_NAME;
	EditText username_lbl, password_lbl;

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		username_lbl = (EditText) findViewById(R.id.username_lbl);
		password_lbl = (EditText) findViewById(R.id.password_lbl);
		Button submit = (Button) findViewById(R.id.send_btn);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String username = username_lbl.getText().toString();
				String password = password_lbl.getText().toString();
				// Both fields must contain something other than whitespace; the raw text, spaces
				// included, is what gets sent.
				if (username.trim().length() > 0 && password.trim().length() > 0) {
					new loginTask().execute(username, password);
				} else {
					alert.showAlertDialog(LoginForm.this, "Login failed..",
							"Text input is empty!", false);
				}
			}
		});

		findViewById(R.id.forgot_lbl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(LoginForm.this,
								ForgotPasswordActivity.class));
					}
				});

		DOM_NAME = new DomainName().getDomainName();

		HmacSHA1 getHmacSHA1 = new HmacSHA1();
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
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class loginTask extends AsyncTask<String, Void, Void> {
		/**
		 * statusCode stays 0 when the request throws, so onPostExecute takes the failure branch.
		 */
		int statusCode;
		String message, memberID, memberName;
		private ProgressDialog Dialog = new ProgressDialog(LoginForm.this);

		protected void onPreExecute() {
			Dialog.setMessage("Authenticating..");
			Dialog.show();
		}

		protected Void doInBackground(String... args) {
			try {
				JSONObject send = new JSONObject();
				send.put("Username", args[0]);
				send.put("Password", args[1]);
				send.put("PublicKey", PUBLIC_KEY);
				send.put("Timestamp", timeStamp);
				send.put("Hash", hash_key);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(DOM_NAME + "member/loginprocess");
				// The JSON text is sent as the raw request body through StringEntity.
				httpPost.setEntity(new StringEntity(send.toString()));
				HttpResponse response = httpClient.execute(httpPost);
				// The body is parsed before the status is read, so a reply that isn't JSON throws
				// JSONException and leaves statusCode at 0.
				JSONObject reply = new JSONObject(EntityUtils.toString(response
						.getEntity()));
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					memberID = reply.getString("ID");
					memberName = reply.getString("Username");
				} else {
					message = reply.getString("Message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// For a network failure, the exception's own message is what the toast shows.
				message = e.getMessage();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// memberID is checked as well, because a 200 reply without "ID" throws inside the try
			// after statusCode is set, which leaves memberID null.
			if (statusCode == 200 && memberID != null) {
				new SessionManager(getApplicationContext()).createLoginSession(
						memberID, memberName);
				Toast.makeText(getApplicationContext(), "Welcome " + memberName,
						Toast.LENGTH_LONG).show();
				// RESULT_OK tells a caller that started this form for a result that the login
				// succeeded.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "" + message,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
