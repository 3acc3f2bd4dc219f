package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterOwners;
import com.app.petster.gpstracker.GPSTracker;
import com.app.petster.loadmoreListview.PagedListActivity;

/**
 * Pet owners, paged, with their distance from the device location.
 */
@SuppressLint("NewApi")
public class PetOwnersActivity extends PagedListActivity {

	// JSON Node names, also the keys LazyAdapterOwners reads
	public static final String[] TAGS = {"MemberID", "Username", "GenderID", "ProfileImageURL", "Distance"};

	GPSTracker gps;
	double gLat, gLong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Pet Owners</font><b>"));

		// Location is read once; without one it stays 0.0 and is sent that way.
		gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			gLat = gps.getLatitude();
			gLong = gps.getLongitude();
		} else {
			gps.showSettingsAlert();
		}

		startPaging(TAGS, "No pet owners found!", Toast.LENGTH_LONG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.anim4, R.anim.anim3);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected String pageUrl() {
		return DOM_NAME + "member?page=" + countPage + "&Lat=" + gLat + "&Lng=" + gLong
				+ "&PublicKey=" + PUBLIC_KEY + "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new LazyAdapterOwners(this, listRows);
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		// the row's id view holds MemberID
		String xtra_id = ((TextView) view.findViewById(R.id.id)).getText().toString();
		Intent in = new Intent(getApplicationContext(), ViewDetailOwner.class);
		in.putExtra("MemberID", xtra_id);
		startActivity(in);
		overridePendingTransition(R.anim.anim1, R.anim.anim2);
	}
}
