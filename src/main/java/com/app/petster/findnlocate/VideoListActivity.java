package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.app.petster.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the page videos handed over in the "arraylist" extra; tapping a row opens its VideoLink.
 */
@SuppressLint("NewApi")
public class VideoListActivity extends ListActivity {

	ArrayList<HashMap<String, String>> videoRows;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universal_simple_listview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Videos</font><b>"));

		videoRows = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("arraylist");
		getListView().setAdapter(new SimpleAdapter(this, videoRows, android.R.layout.simple_list_item_2,
				new String[] {"Caption", "VideoLink"}, new int[] {android.R.id.text1, android.R.id.text2}));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// plain ListView: position is the data index
				String link = videoRows.get(position).get("VideoLink");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		});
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
}
