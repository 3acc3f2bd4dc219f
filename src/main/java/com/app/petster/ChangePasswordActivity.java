/*
 * Lets the logged-in member change their password. onCreate reads the member ID from
 * SessionManager, resolves the server base URL and computes a signature once from the public key
 * and the current timestamp. The submit button checks the three fields and starts
 * ChangePasswordTask. The task posts the member ID, the old and new passwords, PublicKey,
 * Timestamp and Hash to member/changepasswordprocess through ServiceHandler. It then shows the
 * server's reply as a toast and closes the screen on status 200. The task reads str_old, str_new,
 * timeStamp and hash_key from the activity, so all four must be set before execute().
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in member's password: current password, new password and its repeat.
 */
@SuppressLint("NewApi")
public class ChangePasswordActivity extends Activity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	/**
	 * The signer runs once in onCreate; timeStamp and hash_key keep its result for every request
	 * this screen sends.
	 */
	HmacSHA1 getHmacSHA1;
	String timeStamp, hash_key;
	EditText oldPass_lbl, newPass_lbl, repeatPass_lbl;
	/**
	 * The submit listener fills str_old, str_new and str_repeat, and ChangePasswordTask later
	 * reads them on its worker thread. memberID comes from the session, and DOM_NAME is the server
	 * base URL that request paths are appended to.
	 */
	String str_old, str_new, str_repeat, memberID, DOM_NAME;
	Button submit;

	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.purple_profile)));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">Change Password</font><b>"));

		session = new SessionManager(getApplicationContext());
		// The "id" key matches SessionManager.KEY_ID, and the value is null when no member has
		// logged in.
		memberID = session.getUserDetails().get("id");

		oldPass_lbl = (EditText) findViewById(R.id.oldPass_lbl);
		newPass_lbl = (EditText) findViewById(R.id.newPass_lbl);
		repeatPass_lbl = (EditText) findViewById(R.id.repeatPass_lbl);
		submit = (Button) findViewById(R.id.send_btn);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				str_old = oldPass_lbl.getText().toString();
				str_new = newPass_lbl.getText().toString();
				str_repeat = repeatPass_lbl.getText().toString();

				// trim() is used only to reject blank input. The untrimmed text is what gets sent,
				// so leading or trailing spaces stay part of the password.
				if (str_old.trim().length() > 0 && str_new.trim().length() > 0
						&& str_repeat.trim().length() > 0) {
					// The comparison is exact and case-sensitive, so "abc" and "abc " count as a
					// mismatch.
					if (str_new.equals(str_repeat)) {
						new ChangePasswordTask().execute();
					} else {
						alert.showAlertDialog(ChangePasswordActivity.this,
								"Error", "Password not match!", false);
					}
				} else {
					alert.showAlertDialog(ChangePasswordActivity.this,
							"Sending failed..", "Text input is empty!", false);
				}
			}
		});

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		// The hash signs PublicKey + Timestamp. For timestamp T it is hmacSha1(PUBLIC_KEY + T,
		// SECRET_KEY), and all three values are sent with the request.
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
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class ChangePasswordTask extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;
		private ProgressDialog Dialog = new ProgressDialog(ChangePasswordActivity.this);
		/**
		 * This is built when the task is constructed, so DOM_NAME must already be set; onCreate
		 * assigns it before any click can create a task.
		 */
		private String submitURL = DOM_NAME + "member/changepasswordprocess";

		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		protected Void doInBackground(final String... args) {
			JSONObject child1 = new JSONObject();
			try {
				child1.put("MemberID", memberID);
				child1.put("OldPassword", str_old);
				child1.put("NewPassword", str_new);

				child1.put("PublicKey", PUBLIC_KEY);
				child1.put("Timestamp", timeStamp);
				child1.put("Hash", hash_key);

				// postJson's result is read as the body at index 0 and the HTTP status code, as a
				// decimal string, at index 1.
				String[] reply = new ServiceHandler().postJson(submitURL, child1);
				statusCode = Integer.parseInt(reply[1]);
				// 200 carries "Status"; any other reply carries "Message".
				status = new JSONObject(reply[0]).getString(statusCode == 200 ? "Status" : "Message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// The "" + concatenation turns a null status into the text "null" instead of throwing.
			Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
			// Only a 200 reply closes the screen; on any other code the fields stay filled so the
			// member can try again.
			if (statusCode == 200) {
				finish();
			}
		}
	}
}
