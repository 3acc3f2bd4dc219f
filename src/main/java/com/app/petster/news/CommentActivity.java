package com.app.petster.news;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.loadmoreListview.PagedListActivity;
import com.app.petster.networkUtils.ServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of news item "ID", one page at a time, with a box to add one.
 */
@SuppressLint("NewApi")
public class CommentActivity extends PagedListActivity {
	public static final String[] TAGS = { "MemberName", "DatePosted", "Message" };

	String newsID, memberID;
	EditText msg_lbl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_layout);

		newsID = getIntent().getStringExtra("ID");
		memberID = new SessionManager(getApplicationContext()).getUserDetails().get("id");

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00659d")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Comments</font><b>"));

		msg_lbl = (EditText) findViewById(R.id.msg_lbl);
		ImageView submit = (ImageView) findViewById(R.id.submit_btn);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msg_lbl.getText().toString().trim().length() > 0) {
					new AddCommentTask().execute();
				} else {
					alert.showAlertDialog(CommentActivity.this, "Sending failed..",
							"Text input is empty!", false);
				}
			}
		});

		startPaging(TAGS, "No comments yet.", Toast.LENGTH_SHORT);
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

	@Override
	protected String pageUrl() {
		return DOM_NAME + "comment/index/" + newsID + "?page=" + countPage
				+ "&PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
	}

	// Rows show the commenter, the date and the comment in lv_row_message.
	@Override
	protected BaseAdapter newAdapter() {
		return new SimpleAdapter(this, listRows, R.layout.lv_row_message, TAGS, new int[] {
				R.id.name, R.id.date_post, R.id.short_des });
	}

	private class AddCommentTask extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;
		private String submitURL = DOM_NAME + "comment/addprocess";

		protected Void doInBackground(final String... args) {
			JSONObject child1 = new JSONObject();
			try {
				child1.put("MemberID", memberID);
				child1.put("NewsID", newsID);
				child1.put("Message", msg_lbl.getText().toString());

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
			if (statusCode == 200) {
				// the new comment shows after a reload from page 1
				msg_lbl.setText("");
				reload();
			} else {
				Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
			}
		}
	}
}
