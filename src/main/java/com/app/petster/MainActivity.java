/*
 * Acts as the app's home screen. The first creation shows the News Feed, and each options-menu
 * entry goes through openSection to either a fragment swapped into the content frame or a separate
 * activity. Menu item IDs are the indices into SECTIONS, plus LOGIN for the login entry. The login
 * entry is hidden while SessionManager reports a logged-in member.
 */
package com.app.petster;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.app.petster.classifieds.LostFoundActivity;
import com.app.petster.classifieds.MarketPlaceActivity;
import com.app.petster.event.EventsFragment;
import com.app.petster.findnlocate.FindLocateFragment;
import com.app.petster.forum.ForumActivity;
import com.app.petster.memorial.PetMemorialFragment;
import com.app.petster.mypet.MyPetActivity;
import com.app.petster.news.NewsFeedFragment;

/**
 * The launcher: hosts the app's section fragments in its content frame and starts the sections that
 * are activities, from the options menu.
 */
public class MainActivity extends Activity {

	/**
	 * Order matters here: each index is both the menu item ID and the case number in openSection,
	 * so inserting an entry shifts every mapping after it.
	 */
	static final String[] SECTIONS = { "News Feed", "Events", "Lost Pets",
			"Marketplace", "Forum", "Find & Locate", "Pet Memorial", "Messages",
			"My Account", "My Pets" };
	/**
	 * LOGIN is one past the last section index (10 with ten sections), so it can't collide with a
	 * section ID.
	 */
	static final int LOGIN = SECTIONS.length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the current fragment, so the News Feed is
		// not added again.
		if (savedInstanceState == null) {
			openSection(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < SECTIONS.length; i++) {
			menu.add(Menu.NONE, i, i, SECTIONS[i]);
		}
		menu.add(Menu.NONE, LOGIN, LOGIN, "Login");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is shown, so the Login entry is hidden as soon as a login
		// has been stored.
		menu.findItem(LOGIN).setVisible(
				!new SessionManager(getApplicationContext()).isLoggedIn());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == LOGIN) {
			startActivity(new Intent(this, LoginForm.class));
		} else {
			openSection(item.getItemId());
		}
		return true;
	}

	void openSection(int section) {
		Fragment fragment = null;
		Class<?> activity = null;
		switch (section) {
		case 0:
			fragment = new NewsFeedFragment();
			break;
		case 1:
			fragment = new EventsFragment();
			break;
		case 2:
			activity = LostFoundActivity.class;
			break;
		case 3:
			activity = MarketPlaceActivity.class;
			break;
		case 4:
			activity = ForumActivity.class;
			break;
		case 5:
			fragment = new FindLocateFragment();
			break;
		case 6:
			fragment = new PetMemorialFragment();
			break;
		case 7:
			fragment = new MessageFragment();
			break;
		case 8:
			fragment = new MyAccountFragment();
			break;
		case 9:
			activity = MyPetActivity.class;
			break;
		}
		// Fragment sections retitle the activity and replace the content. Activity sections leave
		// the current screen and title as they are, and an unmatched index does nothing.
		if (fragment != null) {
			setTitle(SECTIONS[section]);
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, fragment).commit();
		} else if (activity != null) {
			startActivity(new Intent(this, activity));
		}
	}
}
