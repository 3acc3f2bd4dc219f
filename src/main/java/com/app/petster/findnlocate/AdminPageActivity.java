/*
 * Shows the list of page admins handed over by the launching activity and opens an owner detail
 * screen for the tapped row. onCreate styles the action bar and then starts MemberPageTask. Its
 * background step reads the "arraylist" extra into adminRows, and its UI-thread step builds
 * LazyAdapterAdminPage over that same list and attaches the item click listener. The click handler
 * copies four fields of the tapped row into an Intent for ViewDetailOwner, and the Up arrow
 * behaves like Back.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterAdminPage;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi") public class AdminPageActivity extends ListActivity {

	String timeStamp;
	HmacSHA1  getHmacSHA1;
	String hash_key;

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";


	String Error = null;
	ArrayList<HashMap<String, String>> adminRows;
	LazyAdapterAdminPage adapter; 
	boolean isRunning = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universal_simple_listview);
		{ 
			getActionBar().setDisplayHomeAsUpEnabled(true); 
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Page Admin(s)</font><b>"));
		}

		new MemberPageTask().execute();

	}

	/**
	 * doInBackground only assigns adminRows, and onPostExecute runs on the UI thread after it has
	 * finished, so the adapter is built over the assigned list.
	 */
	private class MemberPageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// The admin list is handed over by the calling activity
			adminRows = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("arraylist");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			adapter = new LazyAdapterAdminPage(AdminPageActivity.this, adminRows);
			getListView().setAdapter(adapter);

			// ListView Onclick Listeners... This listener to go details page of the admin that you clicked
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick (AdapterView<?> parent,  View v, int position, long id) {

					HashMap<String, String> admin;
					// Position indexes adminRows directly, so it must stay the same list the
					// adapter was built from.
					admin =  adminRows.get(position);
					String xtra_id = admin.get("MemberID");
					String xtra_name = admin.get("MemberName");
					String xtra_gender = admin.get("GenderID");
					String xtra_img = admin.get("ProfileImageURL");



					Intent in = new Intent(getApplicationContext(), ViewDetailOwner.class);
					in.putExtra("MemberID", xtra_id);
					// MemberName is sent under the extra key "Username", not "MemberName", so the
					// receiving screen sees it under that key.
					in.putExtra("Username", xtra_name);
					in.putExtra("GenderID", xtra_gender);
					in.putExtra("ProfileImageURL", xtra_img);

					System.out.println(xtra_id);
					startActivity(in);


				}
			}); 
		}

	}


	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {

		// The Up arrow acts like the Back button, and any other item falls through to the
		// superclass, whose result is returned.
		case android.R.id.home:
			onBackPressed();
			break;

		default: retVal = super.onOptionsItemSelected(item);
		break;
		}
		return retVal;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}


}
