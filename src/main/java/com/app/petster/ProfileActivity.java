/*
 * Loads and saves the logged-in member's profile. onCreate wires the views and computes the
 * PublicKey/Timestamp/Hash signature. When NetworkUtil reports a connection, it starts
 * GetDataTask, which GETs member/profile/<memberID> with the signature in the query string and
 * fills the form from the first entry of Content. Submit requires a name and an email, then
 * SaveProfileTask reads every field, posts them with the signature to
 * member/editprocess/<memberID> and finishes on 200. Both tasks build their URL from DOM_NAME,
 * memberID, timeStamp and hash_key when they are constructed, and onCreate assigns all four before
 * creating either task.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the logged-in member's own record and saves the changes: name, gender, email, the three
 * contact numbers and the flags that let pet pages show them.
 */
@SuppressLint("NewApi")
public class ProfileActivity extends Activity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	HmacSHA1 getHmacSHA1;
	/**
	 * onCreate sets all four and both tasks read them; memberID is the session "id" and is null
	 * when nobody has logged in.
	 */
	String timeStamp, hash_key, memberID, DOM_NAME;

	TextView username_lbl;
	EditText name_lbl, email_lbl, mobile_lbl, mobile2_lbl, phone_lbl;
	/**
	 * Each checkbox mirrors one ShowFields flag, and a checked box means "1".
	 */
	CheckBox isName_chk, isMobile_chk, isContact_chk, isPhone_chk;
	Spinner gender_spinner;
	Button submit;

	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.purple_profile)));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">My Profile</font><b>"));

		session = new SessionManager(getApplicationContext());
		memberID = session.getUserDetails().get("id");

		username_lbl = (TextView) findViewById(R.id.username_lbl);
		name_lbl = (EditText) findViewById(R.id.name_lbl);
		email_lbl = (EditText) findViewById(R.id.email_lbl);
		mobile_lbl = (EditText) findViewById(R.id.mobile_lbl);
		mobile2_lbl = (EditText) findViewById(R.id.mobile2_lbl);
		phone_lbl = (EditText) findViewById(R.id.phone_lbl);
		isName_chk = (CheckBox) findViewById(R.id.isName_chk);
		isMobile_chk = (CheckBox) findViewById(R.id.isMobile_chk);
		isContact_chk = (CheckBox) findViewById(R.id.isContact_chk);
		isPhone_chk = (CheckBox) findViewById(R.id.isPhone_chk);
		gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
		submit = (Button) findViewById(R.id.send_btn);

		// Position 0 is sent as GenderID "1", position 1 as "2".
		gender_spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout,
				R.id.g_type, new String[] { "Male", "Female" }));

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only name and email are required; empty phone fields are sent as empty strings.
				if (name_lbl.getText().toString().trim().length() > 0
						&& email_lbl.getText().toString().trim().length() > 0) {
					new SaveProfileTask().execute();
				} else {
					alert.showAlertDialog(ProfileActivity.this, "Sending failed..",
							"Text input is empty!", false);
				}
			}
		});

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		// The signature is computed here, before GetDataTask is created, because the task's url
		// field captures timeStamp and hash_key when it is constructed.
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

		// Without a connection the form stays empty and no load is attempted, but the submit
		// button still works.
		if (NetworkUtil.getConnectionStatus(this)) {
			new GetDataTask().execute();
		} else {
			alert.showAlertDialog(ProfileActivity.this, "Failed..",
					"No Internet Connection.!", false);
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

	private class GetDataTask extends AsyncTask<String, Void, Void> {
		/**
		 * For member 7, public key K, timestamp T and hash H, this is DOM_NAME +
		 * "member/profile/7?PublicKey=K&Timestamp=T&Hash=H". The values are appended without URL
		 * encoding.
		 */
		private String url = DOM_NAME + "member/profile/" + memberID + "?PublicKey=" + PUBLIC_KEY
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
		private String[] jsonStr;
		private int statuCode;
		JSONObject c;

		@Override
		protected Void doInBackground(String... params) {
			// The result is read as the body at index 0 and the status code, as a decimal string,
			// at index 1.
			jsonStr = new ServiceHandler().makeServiceCallArray(url, ServiceHandler.GET, null);
			statuCode = Integer.parseInt(jsonStr[1]);
			if (statuCode == 200) {
				try {
					// Only the first element of the Content array is used.
					c = new JSONObject(jsonStr[0]).getJSONArray("Content").getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// c stays null when parsing failed, so a 200 reply with an unexpected body also shows
			// "Profile not found!".
			if (statuCode == 200 && c != null) {
				try {
					username_lbl.setText(c.getString("Username"));
					name_lbl.setText(c.getString("Name"));
					// Any GenderID other than the exact text "Female" selects position 0, which is
					// Male.
					gender_spinner.setSelection(c.getString("GenderID").equals("Female") ? 1 : 0);
					email_lbl.setText(c.getString("Email"));
					mobile_lbl.setText(c.getString("MobileNo"));
					mobile2_lbl.setText(c.getString("ContactNo"));
					phone_lbl.setText(c.getString("PhoneNo"));
					// The flags arrive as strings inside ShowFields, and anything other than "1"
					// leaves the box unchecked.
					JSONObject show = c.getJSONObject("ShowFields");
					isName_chk.setChecked(show.getString("isName").equals("1"));
					isMobile_chk.setChecked(show.getString("isMobileNo").equals("1"));
					isContact_chk.setChecked(show.getString("isContactNo").equals("1"));
					isPhone_chk.setChecked(show.getString("isPhoneNo").equals("1"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Profile not found!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SaveProfileTask extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;
		private ProgressDialog Dialog = new ProgressDialog(ProfileActivity.this);
		/**
		 * This is captured when submit creates the task, using the memberID read in onCreate.
		 */
		private String submitURL = DOM_NAME + "member/editprocess/" + memberID;

		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		protected Void doInBackground(final String... args) {
			JSONObject child1 = new JSONObject();
			try {
				child1.put("MemberID", memberID);
				child1.put("Name", name_lbl.getText().toString());
				child1.put("GenderID",
						String.valueOf(gender_spinner.getSelectedItemPosition() + 1));
				child1.put("Email", email_lbl.getText().toString());
				child1.put("MobileNo", mobile_lbl.getText().toString());
				child1.put("ContactNo", mobile2_lbl.getText().toString());
				child1.put("PhoneNo", phone_lbl.getText().toString());
				// Flags go out as the strings "1" and "0", the same form GetDataTask reads them
				// in.
				child1.put("isName", isName_chk.isChecked() ? "1" : "0");
				child1.put("isMobileNo", isMobile_chk.isChecked() ? "1" : "0");
				child1.put("isContactNo", isContact_chk.isChecked() ? "1" : "0");
				child1.put("isPhoneNo", isPhone_chk.isChecked() ? "1" : "0");

				child1.put("PublicKey", PUBLIC_KEY);
				child1.put("Timestamp", timeStamp);
				child1.put("Hash", hash_key);

				String[] reply = new ServiceHandler().postJson(submitURL, child1);
				statusCode = Integer.parseInt(reply[1]);
				// A 200 reply carries its text under "Status" and any other reply under "Message";
				// the toast shows that text.
				status = new JSONObject(reply[0]).getString(statusCode == 200 ? "Status" : "Message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
			// Only a 200 reply closes the screen; otherwise the edits stay in place for another
			// try.
			if (statusCode == 200) {
				finish();
			}
		}
	}
}
