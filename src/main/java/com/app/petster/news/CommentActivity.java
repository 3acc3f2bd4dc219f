package com.app.petster.news;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
 * The comments of news item "ID", one page at a time, with a box to add one.
 */
@SuppressLint("NewApi")
public class CommentActivity extends ListActivity {
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	public static final String TAG_CONTACTS = "Content";
	public static final String[] TAGS = { "MemberName", "DatePosted", "Message" };

	String DOM_NAME, timeStamp, hash_key, maxPage, newsID, memberID;
	HmacSHA1 getHmacSHA1;
	private ProgressDialog Dialog;
	SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> songsList;
	int countPage = 1;
	EditText msg_lbl;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_layout);

		newsID = getIntent().getStringExtra("ID");
		memberID = new SessionManager(getApplicationContext()).getUserDetails().get("id");

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00659d")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Comments</font><b>"));

		songsList = new ArrayList<HashMap<String, String>>();
		// Rows show the commenter, the date and the comment in lv_row_message.
		adapter = new SimpleAdapter(this, songsList, R.layout.lv_row_message, TAGS, new int[] {
				R.id.name, R.id.date_post, R.id.short_des });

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

		Dialog = new ProgressDialog(CommentActivity.this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();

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

		if (NetworkUtil.getConnectionStatus(CommentActivity.this)) {
			countPage = 1;
			new GetDataTask().execute();
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(CommentActivity.this, "Failed..", "No Internet Connection.!", false);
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

	/** The URL captures countPage when the task is built. */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String url = DOM_NAME + "comment/index/" + newsID + "?page=" + countPage
				+ "&PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
		private String[] jsonStr;
		private int statuCode;

		@Override
		protected Void doInBackground(String... params) {
			jsonStr = new ServiceHandler().makeServiceCallArray(url, 1, null);
			statuCode = Integer.parseInt(jsonStr[1]);
			if (statuCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr[0]);
					JSONArray contacts = jsonObj.getJSONArray(TAG_CONTACTS);
					maxPage = jsonObj.getString("Count");
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);
						HashMap<String, String> contact = new HashMap<String, String>();
						for (String tag : TAGS) {
							contact.put(tag, c.getString(tag));
						}
						songsList.add(contact);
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
			if (statuCode == 200) {
				final PullAndLoadListView list = (PullAndLoadListView) getListView();
				if (countPage == 1) {
					list.setAdapter(adapter);
					list.onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					list.onLoadMoreComplete();
				}

				list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						countPage = 1;
						songsList.clear();
						new GetDataTask().execute();
					}
				});
				if (adapter.getCount() >= Integer.parseInt(maxPage)) {
					list.setOnLoadMoreListener(null);
				} else {
					list.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						public void onLoadMore() {
							new GetDataTask().execute();
						}
					});
				}
				countPage++;
			} else {
				Toast.makeText(getApplicationContext(), "No comments yet.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class AddCommentTask extends AsyncTask<String, Void, Void> {
		String status;
		int statusCode;
		private String submitURL = DOM_NAME + "comment/addprocess";

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(submitURL);

		protected Void doInBackground(final String... args) {
			try {
				JSONObject child1 = new JSONObject();
				try {
					child1.put("MemberID", memberID);
					child1.put("NewsID", newsID);
					child1.put("Message", msg_lbl.getText().toString());

					child1.put("PublicKey", PUBLIC_KEY);
					child1.put("Timestamp", timeStamp);
					child1.put("Hash", hash_key);

					httpPost.setEntity(new StringEntity(child1.toString()));
					HttpResponse response = httpClient.execute(httpPost, httpContext);
					HttpEntity entity = response.getEntity();

					String responseEntity = EntityUtils.toString(entity);
					JSONObject jsonResponse = new JSONObject(responseEntity);
					statusCode = response.getStatusLine().getStatusCode();

					if (statusCode == 200) {
						status = jsonResponse.getString("Status");
					} else {
						status = jsonResponse.getString("Message");
					}
					Log.d("Res", responseEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (statusCode == 200) {
				// the new comment shows after a reload from page 1
				msg_lbl.setText("");
				songsList.clear();
				adapter.notifyDataSetChanged();
				countPage = 1;
				new GetDataTask().execute();
			} else {
				Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
			}
		}
	}
}
