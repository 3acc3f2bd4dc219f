/*
 * Opens MainActivity under Robolectric, runs what it queued on the main looper, then prints the
 * inherited server's address, the activity title, the visible non-empty texts of its content view
 * and the titles of visible menu items. The menu is filled by the activity's own create and
 * prepare callbacks on a RoboMenu, so items hidden while preparing are skipped.
 */
package com.app.petster;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command's runner (kept out of the default test run): starts the replacement server with its
 * seed, runs MainActivity in Robolectric against it and prints what the first screen offers.
 * mvn test -Dtest=Start
 */
public class Start extends AppCase {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("Petster started against " + server.baseUrl());
		System.out.println("Screen: " + main.getTitle());
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		System.out.println("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("  " + menu.getItem(i).getTitle());
			}
		}
	}

	private void print(View view, String indent) {
		// TextView subclasses such as Button also end the descent, and every child gets the same
		// indent, so the tree prints flat in child order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
