package com.app.petster.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subject and message form. "view" = "new" starts a topic in forum "forumID", "reply" adds a post
 * to topic "postID", "edit" changes the message of post "postID" (its subject is only shown).
 */
@SuppressLint("NewApi")
public class AddForumTopicActivity extends Activity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	HmacSHA1 getHmacSHA1;
	String timeStamp, hash_key, memberID, DOM_NAME;
	String view, postID, forumID, str_subject, str_msg;
	EditText subject_lbl, msg_lbl;
	Button submit;

	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_forum_topic_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3785da")));

		session = new SessionManager(getApplicationContext());
		memberID = session.getUserDetails().get("id");

		Intent in = getIntent();
		view = in.getStringExtra("view");
		postID = in.getStringExtra("postID");
		forumID = in.getStringExtra("forumID");

		subject_lbl = (EditText) findViewById(R.id.subject_lbl);
		msg_lbl = (EditText) findViewById(R.id.msg_lbl);
		submit = (Button) findViewById(R.id.send_btn);

		String title;
		if (view.equals("new")) {
			title = "New Topic - " + in.getStringExtra("forumName");
		} else if (view.equals("edit")) {
			title = "Edit Post";
			subject_lbl.setText(in.getStringExtra("subject"));
			// The subject may carry the "#N : " prefix of the post list, so it is not sent back.
			subject_lbl.setEnabled(false);
			msg_lbl.setText(in.getStringExtra("msg"));
		} else {
			title = "Reply";
			subject_lbl.setText(in.getStringExtra("subject"));
		}
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">" + title + "</font><b>"));

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_subject = subject_lbl.getText().toString();
				str_msg = msg_lbl.getText().toString();
				// A new topic needs its title; every form needs a message.
				if (str_msg.trim().length() > 0
						&& (str_subject.trim().length() > 0 || !view.equals("new"))) {
					new SubmitTask().execute();
				} else {
					alert.showAlertDialog(AddForumTopicActivity.this, "Sending failed..",
							"Text input is empty!", false);
				}
			}
		});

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
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class SubmitTask extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;
		private ProgressDialog Dialog = new ProgressDialog(AddForumTopicActivity.this);

		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		protected Void doInBackground(final String... args) {
			JSONObject child1 = new JSONObject();
			String submitURL;
			try {
				child1.put("MemberID", memberID);
				if (view.equals("new")) {
					submitURL = DOM_NAME + "forumtopic/addprocess";
					child1.put("ForumID", forumID);
					child1.put("Title", str_subject);
				} else if (view.equals("edit")) {
					submitURL = DOM_NAME + "forumpost/editprocess/" + postID;
				} else {
					submitURL = DOM_NAME + "forumpost/addprocess";
					child1.put("TopicID", postID);
					child1.put("Subject", str_subject);
				}
				child1.put("Message", str_msg);

				child1.put("PublicKey", PUBLIC_KEY);
				child1.put("Timestamp", timeStamp);
				child1.put("Hash", hash_key);

				String[] reply = new ServiceHandler().postJson(submitURL, child1);
				statusCode = Integer.parseInt(reply[1]);
				status = new JSONObject(reply[0]).getString(statusCode == 200 ? "Status" : "Message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
			if (statusCode == 200) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
