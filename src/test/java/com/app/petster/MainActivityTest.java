/*
 * Checks that the main screen's options menu offers login only while logged out: selecting the
 * item must start LoginForm, and after a login the item hides.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import android.content.Intent;

public class MainActivityTest extends AppCase {

	@Test
	public void opensAndOffersLoginWhileLoggedOut() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(MainActivity.LOGIN).isVisible());
		main.onOptionsItemSelected(menu.findItem(MainActivity.LOGIN));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginForm.class.getName(), started.getComponent().getClassName());

		login("1", "demo");
		// Visibility is decided in onPrepareOptionsMenu, so it is called again after the login for
		// the change to show.
		main.onPrepareOptionsMenu(menu);
		assertTrue(!menu.findItem(MainActivity.LOGIN).isVisible());
	}
}
