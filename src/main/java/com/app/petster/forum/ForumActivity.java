package com.app.petster.forum;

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
import android.widget.Toast;

import com.app.petster.R;
import com.app.petster.adapter.LazyAdapterForum;
import com.app.petster.loadmoreListview.PagedListActivity;

import java.util.HashMap;

/**
 * Lists the forums one page at a time; a tap opens the forum's topics.
 */
@SuppressLint("NewApi")
public class ForumActivity extends PagedListActivity {
	public static final String[] TAGS = { "ID", "Title", "TopicCount", "TotalPostCount",
			"Description" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3785da")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Forum</font><b>"));

		startPaging(TAGS, "No results found!", Toast.LENGTH_SHORT);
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
		return DOM_NAME + "forum?page=" + countPage + "&PublicKey=" + PUBLIC_KEY
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash_key;
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new LazyAdapterForum(this, listRows);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> forum = listRows.get(position - 1);
		Intent in = new Intent(ForumActivity.this, ForumTopicActivity.class);
		in.putExtra("forumID", forum.get("ID"));
		in.putExtra("forumName", forum.get("Title"));
		startActivity(in);
	}
}
