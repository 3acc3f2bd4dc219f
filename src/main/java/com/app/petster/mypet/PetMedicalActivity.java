package com.app.petster.mypet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.loadmoreListview.PagedListActivity;
import com.app.petster.networkUtils.ServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medical records of one pet ("petID", "petName"), paged, with an add dialog.
 */
@SuppressLint("NewApi")
public class PetMedicalActivity extends PagedListActivity {

	public static final String TAG_DATE = "Date";
	public static final String TAG_NOTE = "Note";

	String str_petID, petName, str_memberID, str_date, str_note;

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

		str_memberID = new SessionManager(getApplicationContext()).getUserDetails().get("id");
		startPaging(new String[] { TAG_DATE, TAG_NOTE }, "No medical records found!", Toast.LENGTH_SHORT);
	}

	@Override
	protected String pageUrl() {
		return DOM_NAME + "petmedical/index/" + str_petID + "?page=" + countPage
				+ "&MemberID=" + str_memberID + "&PublicKey=" + PUBLIC_KEY
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new SimpleAdapter(this, listRows, android.R.layout.simple_list_item_2,
				new String[] { TAG_DATE, TAG_NOTE }, new int[] { android.R.id.text1, android.R.id.text2 });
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
				JSONObject child1 = new JSONObject();
				child1.put("PetID", str_petID);
				child1.put("Date", str_date);
				child1.put("Note", str_note);
				child1.put("MemberID", str_memberID);
				child1.put("PublicKey", PUBLIC_KEY);
				child1.put("Timestamp", timeStamp);
				child1.put("Hash", hash_key);
				String[] reply = new ServiceHandler().postJson(DOM_NAME + "petmedical/addprocess", child1);
				statusCode = Integer.parseInt(reply[1]);
				// 200 reads "Status", anything else "Message"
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
				PetMedicalActivity.this.Dialog.setMessage("Downloading data..");
				PetMedicalActivity.this.Dialog.show();
				loadFirstPage();
			}
		}
	}
}
