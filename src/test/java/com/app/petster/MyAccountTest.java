/*
 * Drives the account screens against the test server, whose store each test seeds and then checks.
 * It covers the account menu's unread count, profile and password changes, the address book and
 * its paging, friends and pending requests, notifications, and replies that arrive after the user
 * has switched sections. Each test logs in, builds a screen with Robolectric and acts through its
 * views or menu callbacks. It then waits on a condition and checks either the views or the stored
 * rows. A form started for a result is built from the intent the list screen started, and its
 * result is handed back by hand so the list reloads.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.petster.findnlocate.ViewDetailNgo;
import com.app.petster.findnlocate.ViewDetailOwner;
import com.app.petster.findnlocate.ViewDetailRetailer;
import com.app.petster.forum.ForumPostActivity;
import com.app.petster.memorial.ViewDetailPetMemorial;
import com.app.petster.myaddress.AddAddressActivity;
import com.app.petster.myaddress.MyAddressActivity;
import com.app.petster.mypage.MyPageActivity;
import com.app.petster.news.CommentActivity;

import petster.server.PetsterServer;

/**
 * Uses AppCase's server field and its helpers: login, await, list, rows, rowText, tapRow,
 * nextStarted, awaitToast, alertMessage and loadMore.
 */
public class MyAccountTest extends AppCase {

	/**
	 * Only rows addressed to member 1 with Status "1" count as unread. Of the four inserted rows,
	 * the Status "0" row and the row for member 2 are left out, so entry 7 reads
	 * "Notifications-2". The loop then taps the first nine entries in order and checks the class
	 * each one starts, so the array must follow the menu's order.
	 */
	@Test
	public void accountMenuShowsTheUnreadCountAndEachRowOpensItsScreen() throws Exception {
		login("1", "demo");
		server.store.insert("notification", "MemberIDTo", "1", "MemberID", "2", "TypeID", "6", "LinkID", "2", "Status", "1");
		server.store.insert("notification", "MemberIDTo", "1", "MemberID", "2", "TypeID", "7", "LinkID", "2", "Status", "1");
		server.store.insert("notification", "MemberIDTo", "1", "MemberID", "2", "TypeID", "6", "LinkID", "2", "Status", "0");
		server.store.insert("notification", "MemberIDTo", "2", "MemberID", "1", "TypeID", "6", "LinkID", "1", "Status", "1");
		MainActivity main = openSection("My Account");
		final ListView list = (ListView) main.findViewById(R.id.list);
		// The adapter exists only once the menu's reply has arrived; calling getItem before that
		// would fail on null.
		await(() -> list.getAdapter() != null);
		assertEquals("Notifications-2", list.getAdapter().getItem(7));
		Class<?>[] screens = { ProfileActivity.class, MyAddressActivity.class, MyForumTopic.class,
				MyForumPosts.class, MyFriendsActivity.class, PendingFriendActivity.class, MyPageActivity.class,
				NotificationActivity.class, ChangePasswordActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// performItemClick needs a row view, which getView builds for position i when given a
			// null convertView; i serves as both position and id.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	/**
	 * Edits begin only after the username label shows "demo", so the profile loaded from the
	 * server is already in place. Gender position 1 is stored as "Female" and the ticked mobile
	 * box as "1". The name box is never ticked, so it reads back unchecked.
	 */
	@Test
	public void profileChangeIsSavedShownAgainAndKeptForOthers() throws Exception {
		login("1", "demo");
		final ProfileActivity screen = Robolectric.setupActivity(ProfileActivity.class);
		await(() -> "demo".equals(((TextView) screen.findViewById(R.id.username_lbl)).getText().toString()));
		assertEquals("demo@petster.test", text(screen, R.id.email_lbl));
		((EditText) screen.findViewById(R.id.name_lbl)).setText("Dora Demo");
		((EditText) screen.findViewById(R.id.mobile_lbl)).setText("012-3456789");
		((CheckBox) screen.findViewById(R.id.isMobile_chk)).setChecked(true);
		((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
		screen.findViewById(R.id.send_btn).performClick();
		awaitToast("Profile updated.");
		await(() -> screen.isFinishing());

		// A second, fresh screen proves that the values come back from the server and not from the
		// first screen's views.
		final ProfileActivity again = Robolectric.setupActivity(ProfileActivity.class);
		await(() -> "Dora Demo".equals(text(again, R.id.name_lbl)));
		assertEquals("012-3456789", text(again, R.id.mobile_lbl));
		assertTrue(((CheckBox) again.findViewById(R.id.isMobile_chk)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.isName_chk)).isChecked());
		assertEquals(1, ((Spinner) again.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
		// member/view and pet/view's owner block read these fields of the member row.
		Map<String, Object> member = server.store.get("member", "1");
		assertEquals("Female", member.get("GenderID"));
		assertEquals("1", member.get("isMobileNo"));

		((EditText) again.findViewById(R.id.name_lbl)).setText(" ");
		again.findViewById(R.id.send_btn).performClick();
		assertEquals("Text input is empty!", alertMessage());
	}

	/**
	 * A repeat that does not match is refused with an alert. A wrong current password comes back
	 * as a toast and leaves the screen open. Only the third try, with "demo123", finishes the
	 * screen.
	 */
	@Test
	public void changePasswordChecksTheCurrentOneAndTheRepeat() throws Exception {
		login("1", "demo");
		ChangePasswordActivity screen = password("wrong", "newpass1", "newpass2");
		assertEquals("Password not match!", alertMessage());
		screen = password("wrong", "newpass1", "newpass1");
		awaitToast("Current password is incorrect.");
		assertFalse(screen.isFinishing());
		final ChangePasswordActivity good = password("demo123", "newpass1", "newpass1");
		awaitToast("Password changed.");
		await(() -> good.isFinishing());

		// logIn always types the username "demo". The old password now fails, and the new one lets
		// the login form finish, so the change reached the stored member.
		logIn("demo123");
		awaitToast("Invalid username or password.");
		final LoginForm form = logIn("newpass1");
		await(() -> form.isFinishing());
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() throws Exception {
		login("1", "demo");
		final MyAddressActivity screen = Robolectric.setupActivity(MyAddressActivity.class);
		final ListView list = list(screen);
		await(() -> list.getAdapter() != null);

		// The add item starts AddAddressActivity for a result, and addressForm consumes that
		// started intent, so each add must come right before an addressForm call.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		AddAddressActivity form = addressForm(screen, "Home", "Penang", "Singapore", "home@mail.com");
		await(() -> rows(list) == 1);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		// "office.mail.com" has no "@". addressForm therefore only taps send, the alert appears
		// and the form stays open, and the corrected e-mail is then submitted through submit.
		form = addressForm(screen, "Office", "Johor", "Malaysia", "office.mail.com");
		assertEquals("Invalid E-mail format!", alertMessage());
		((EditText) form.findViewById(R.id.email_lbl)).setText("office@mail.com");
		submit(screen, form);
		await(() -> rows(list) == 2);
		// Rows keep insertion order: Home is row 0 and Office is row 1. The address text ends with
		// the state and then the country on its own line.
		assertEquals("Office", rowText(list, 1, R.id.title_lbl));
		assertTrue(rowText(list, 0, R.id.address_lbl).endsWith("Penang\nSingapore"));

		// Position 2 is data row 1, Office, and item 0 opens its edit form. The null state,
		// country and e-mail make addressForm change only the title, so the spinner still shows
		// the stored Johor.
		screen.onContextItemSelected(contextItem(0, 2));
		form = addressForm(screen, "Work", null, null, null);
		assertEquals("Johor", ((Spinner) form.findViewById(R.id.spinner_state)).getSelectedItem());
		// The ternary avoids reading row 1 while a reload briefly shows fewer than two rows.
		await(() -> "Work".equals(rows(list) == 2 ? rowText(list, 1, R.id.title_lbl) : ""));
		assertTrue(rowText(list, 1, R.id.address_lbl).endsWith("Johor\nMalaysia"));

		// Position 1 is data row 0, Home, and item 1 asks for confirmation before deleting. After
		// the tap on the positive button, the store keeps only the edited "Work" row.
		screen.onContextItemSelected(contextItem(1, 1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Home?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("Address deleted.");
		assertEquals(1, server.store.where("address", "MemberID", "1").size());
		assertEquals("Work", server.store.where("address", "MemberID", "1").get(0).get("Title"));
	}

	/**
	 * An e-mail whose domain has capitals, a hyphen and a digit is accepted and stored exactly as
	 * typed.
	 */
	@Test
	public void addressFormTakesHyphenDigitAndCapitalDomainsAndKeepsAFailedSaveOpen() throws Exception {
		login("1", "demo");
		final MyAddressActivity screen = Robolectric.setupActivity(MyAddressActivity.class);
		final ListView list = list(screen);
		await(() -> list.getAdapter() != null);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		addressForm(screen, "Home", "Penang", "Singapore", "Dora@Mail-2.Example.com");
		await(() -> rows(list) == 1);
		Map<String, Object> saved = server.store.where("address", "MemberID", "1").get(0);
		assertEquals("Dora@Mail-2.Example.com", saved.get("Email"));

		// The address is deleted elsewhere before the edit is sent, then the server goes away.
		screen.onContextItemSelected(contextItem(0, 1));
		// The row is edited without addressForm, so the form is built straight from the started
		// intent and left as loaded. Waiting for the state spinner to fill means loading has ended
		// before the send.
		final AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		await(() -> ((Spinner) form.findViewById(R.id.spinner_state)).getCount() > 0);
		// The ID comes from the saved row, so exactly the address under edit disappears. The
		// server then answers "Address not found." and the form stays open for another try.
		server.store.delete("address", (String) saved.get("ID"));
		form.findViewById(R.id.send_btn).performClick();
		awaitToast("Address not found.");
		assertFalse(form.isFinishing());
		// With the server gone, the send ends in an "Error : " toast. The loading dialog must be
		// dismissed and the form must still stay open.
		server.stop();
		form.findViewById(R.id.send_btn).performClick();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error : "));
		Thread.interrupted(); // cancel(true) interrupted the thread that ran the task inline: this one
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	/**
	 * Eleven rows against a page of ten: the first load shows rows 0 to 9. loadMore then adds the
	 * last row at index 10, "Address 11", which shows that pages follow insertion order.
	 */
	@Test
	public void addressesLoadOnePageAtATime() throws Exception {
		login("1", "demo");
		for (int i = 1; i <= 11; i++) {
			server.store.insert("address", "MemberID", "1", "Title", "Address " + i, "Main", "0", "Public", "0");
		}
		MyAddressActivity screen = Robolectric.setupActivity(MyAddressActivity.class);
		final ListView list = list(screen);
		await(() -> rows(list) == 10);
		loadMore(list);
		await(() -> rows(list) == 11);
		assertEquals("Address 11", rowText(list, 10, R.id.title_lbl));
	}

	/**
	 * A friendship counts in either direction once its Status is "1". 1→2 and 3→1 are listed; 2→3
	 * does not involve member 1, and 4→1 with Status "2" is still pending. The later-inserted
	 * friendship, member 3, is row 0. Tapping row 1 opens the owner profile with MemberID "2".
	 */
	@Test
	public void friendsAreListedAndOpenTheirProfile() throws Exception {
		members();
		server.store.insert("friend", "MemberIDFrom", "1", "MemberIDTo", "2", "Status", "1");
		server.store.insert("friend", "MemberIDFrom", "3", "MemberIDTo", "1", "Status", "1");
		server.store.insert("friend", "MemberIDFrom", "2", "MemberIDTo", "3", "Status", "1");
		server.store.insert("friend", "MemberIDFrom", "4", "MemberIDTo", "1", "Status", "2");
		login("1", "demo");
		MyFriendsActivity screen = Robolectric.setupActivity(MyFriendsActivity.class);
		final ListView list = list(screen);
		await(() -> rows(list) == 2);
		assertEquals("carl", rowText(list, 0, R.id.name));
		assertEquals("bella", rowText(list, 1, R.id.name));
		tapRow(list, 1);
		Intent opened = nextStarted(screen);
		assertEquals(ViewDetailOwner.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("MemberID"));
	}

	/**
	 * Only requests sent to member 1 are pending for it, so its own outgoing request to member 3
	 * is not listed. Accepting on the requester's profile sets that friend row's Status to "1".
	 * After that, member 2 appears among friends and the pending list is empty.
	 */
	@Test
	public void pendingRequestsToMeAreListedAndMoveToFriendsOnceAccepted() throws Exception {
		members();
		String request = server.store.insert("friend", "MemberIDFrom", "2", "MemberIDTo", "1", "Status", "2");
		server.store.insert("friend", "MemberIDFrom", "1", "MemberIDTo", "3", "Status", "2");
		login("1", "demo");
		PendingFriendActivity screen = Robolectric.setupActivity(PendingFriendActivity.class);
		assertTrue(screen.getActionBar().getTitle().toString().contains("Pending Friend Requests"));
		final ListView list = list(screen);
		await(() -> rows(list) == 1);
		assertEquals("bella", rowText(list, 0, R.id.name));
		tapRow(list, 0);
		Intent opened = nextStarted(screen);
		assertEquals(ViewDetailOwner.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("MemberID"));

		final ViewDetailOwner profile = Robolectric.buildActivity(ViewDetailOwner.class, opened).setup().get();
		await(() -> "Accept".equals(text(profile, R.id.status_btn)));
		profile.findViewById(R.id.status_btn).performClick();
		awaitToast("Friend request accepted.");
		assertEquals("1", server.store.get("friend", request).get("Status"));
		final ListView friends = list(Robolectric.setupActivity(MyFriendsActivity.class));
		await(() -> rows(friends) == 1);
		assertEquals("bella", rowText(friends, 0, R.id.name));
		final ListView pending = list(Robolectric.setupActivity(PendingFriendActivity.class));
		// The wait is on the adapter, not on a row count, because zero rows is also what the list
		// reports before loading.
		await(() -> pending.getAdapter() != null);
		assertEquals(0, rows(pending));
	}

	/**
	 * No notification row is inserted directly. The five rows come from the reply on member 1's
	 * topic, the wish on its memorial pet, the comment on its news, member 3's friend request and
	 * the page admin rows. Member 1's own post adds none, because two posts give only one forum
	 * row. The list is newest first, so the page row, inserted last, is row 0 and the forum reply
	 * is row 4.
	 */
	@Test
	public void notificationsAreStoredAsThingsHappenListedNewestFirstAndOpenTheirTarget() throws Exception {
		members();
		PetsterServer s = server;
		String topic = s.store.insert("topic", "MemberID", "1", "Title", "Walks");
		s.store.insert("post", "TopicID", topic, "MemberID", "1", "Subject", "Walks");
		s.store.insert("post", "TopicID", topic, "MemberID", "2", "Subject", "Re: Walks");
		String pet = s.store.insert("pet", "MemberID", "1", "Name", "Rex", "Die", "1");
		s.store.insert("wish", "PetID", pet, "MemberID", "3", "Message", "Rest well");
		String news = s.store.insert("news", "MemberID", "1", "Message", "Hello");
		s.store.insert("comment", "NewsID", news, "MemberID", "2", "Message", "Hi");
		s.store.insert("friend", "MemberIDFrom", "3", "MemberIDTo", "1", "Status", "2");
		String page = s.store.insert("memberpage", "PageTypeID", "1", "Name", "Paws");
		s.store.insert("pageadmin", "PageID", page, "MemberID", "2");
		s.store.insert("pageadmin", "PageID", page, "MemberID", "1");
		login("1", "demo");
		NotificationActivity screen = Robolectric.setupActivity(NotificationActivity.class);
		final ListView list = list(screen);
		await(() -> rows(list) == 5);
		assertEquals("bella have been invited you to be admin of page Paws.", rowText(list, 0, R.id.name));
		assertEquals("bella has posted in your forum topic .", rowText(list, 4, R.id.name));
		Object[][] targets = { { ViewDetailNgo.class, "ID", page }, { ViewDetailOwner.class, "MemberID", "3" },
				{ CommentActivity.class, "ID", news }, { ViewDetailPetMemorial.class, "ID", pet },
				{ ForumPostActivity.class, "postID", topic } };
		// Each tap must start the target class and carry the target's ID under the key given in
		// targets. After all five taps, no row for member 1 still has Status "1".
		for (int i = 0; i < targets.length; i++) {
			tapRow(list, i);
			Intent opened = nextStarted(screen);
			assertEquals(((Class<?>) targets[i][0]).getName(), opened.getComponent().getClassName());
			assertEquals(targets[i][2], opened.getStringExtra((String) targets[i][1]));
		}
		assertEquals(0, s.store.where("notification", "MemberIDTo", "1", "Status", "1").size());
	}

	/**
	 * Members 2 and 3 comment on news 1 in that order. Member 1 then invites member 2 as admin of
	 * its one page with item 4 on row 0, and member 2 resigns with item 5.
	 */
	@Test
	public void laterCommentsAndPageAdminChangesAreListedToTheOthers() throws Exception {
		members();
		comment("2", "bella", "Lovely fair");
		comment("3", "carl", "See you there");
		login("1", "demo");
		MyPageActivity pages = Robolectric.setupActivity(MyPageActivity.class);
		await(() -> rows(list(pages)) == 1);
		pages.onContextItemSelected(contextItem(4, 1));
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) invite.findViewById(R.id.username_lbl)).setText("bella");
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("Admin invited.");
		login("2", "bella");
		MyPageActivity bellas = Robolectric.setupActivity(MyPageActivity.class);
		await(() -> rows(list(bellas)) == 1);
		bellas.onContextItemSelected(contextItem(5, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("You have resigned from this page.");

		NotificationActivity mine = Robolectric.setupActivity(NotificationActivity.class);
		await(() -> rows(list(mine)) == 2);
		// For member 2, row 1 is member 3's later comment, and tapping it opens news item "1".
		assertEquals("carl comment on demo post.", rowText(list(mine), 1, R.id.name));
		tapRow(list(mine), 1);
		assertEquals("1", nextStarted(mine).getStringExtra("ID"));
		login("1", "demo");
		NotificationActivity demos = Robolectric.setupActivity(NotificationActivity.class);
		// Member 1 sees four rows: the resignation and the joining are the two newest, and its tap
		// on the resignation opens the retailer detail screen.
		await(() -> rows(list(demos)) == 4);
		assertEquals("bella has been resigned from page Happy Tails Pet Shop.", rowText(list(demos), 0, R.id.name));
		assertEquals("bella has been added in page Happy Tails Pet Shop.", rowText(list(demos), 1, R.id.name));
		tapRow(list(demos), 0);
		assertEquals(ViewDetailRetailer.class.getName(), nextStarted(demos).getComponent().getClassName());
	}

	/** My friends and pending requests: a failed page ends its spinner, a bad page is a failure, destroy closes the dialog. */
	@Test
	public void friendListsEndAFailedPageReadABadPageAsAFailureAndCloseTheDialogOnDestroy() throws Exception {
		// Members 2 to 12 each hold both an accepted friendship and a pending request to member 1.
		// That gives eleven rows in each list, one more than the first page of ten.
		for (int i = 2; i <= 12; i++) {
			server.store.insert("member", "ID", "" + i, "Username", "m" + i, "GenderID", "Male", "ProfileImageURL", "");
			server.store.insert("friend", "MemberIDFrom", "" + i, "MemberIDTo", "1", "Status", "1");
			server.store.insert("friend", "MemberIDFrom", "" + i, "MemberIDTo", "1", "Status", "2");
		}
		login("1", "demo");
		String[] routes = { "member/friends", "member/friendsrequest" };
		java.util.List<Class<? extends Activity>> screens = java.util.Arrays.asList(MyFriendsActivity.class, PendingFriendActivity.class);
		// The same steps run once for the friends list and once for the pending list, each against
		// its own route.
		for (int s = 0; s < 2; s++) {
			final ListView list = list(Robolectric.setupActivity(screens.get(s)));
			await(() -> rows(list) == 10);
			// From here on the route answers 500, so the load-more request fails. The footer must
			// then return to "Load more" rather than keep spinning.
			server.route(routes[s], r -> PetsterServer.Reply.error(500, "down"));
			loadMore(list);
			await(() -> "Load more".equals(footerText(list)));
			// A tap on position 0 while the route still fails must leave the "Tap to refresh" row
			// at position 0.
			list.performItemClick(null, 0, 0);
			await(() -> "Tap to refresh".equals(((TextView) list.getAdapter().getView(0, null, list)).getText().toString()));

			// A 200 reply carrying an empty JSON object has no rows, and a fresh screen must
			// answer it with the "No results found!" toast.
			server.route(routes[s], r -> new PetsterServer.Reply(200, new org.json.JSONObject()));
			// Clearing toasts makes the awaited toast come from this screen and not from the
			// loop's first pass.
			org.robolectric.shadows.ShadowToast.reset();
			Robolectric.setupActivity(screens.get(s));
			awaitToast("No results found!");
			// The activity is only created, so its first load is still running and its loading
			// dialog is the latest one. Destroying the activity must close that dialog.
			org.robolectric.android.controller.ActivityController<?> left = Robolectric.buildActivity(screens.get(s)).create();
			android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			left.destroy();
			assertFalse(loading.isShowing());
			// Runs whatever the destroyed screens posted before the next pass begins.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** The account menu's and the messages' replies arrive after the user moved on to another section. */
	@Test
	public void accountMenuAndMessagesLeftBeforeTheirRepliesArrive() throws Exception {
		login("1", "demo");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for (String section : new String[] { "My Account", "Messages", "News Feed" }) {
			// The menu item ID is the section's index in MainActivity.SECTIONS, so each call
			// selects that section.
			main.onOptionsItemSelected(new RoboMenuItem(java.util.Arrays.asList(MainActivity.SECTIONS).indexOf(section)));
			// Each fragment swap happens at once, so the first two sections start their requests
			// before the next switch.
			main.getFragmentManager().executePendingTransactions();
		}
		// Letting the main looper run delivers the left sections' replies. The news feed must
		// still be the fragment shown afterwards.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(android.R.id.content) instanceof com.app.petster.news.NewsFeedFragment);
	}

	/** The member comments on the seeded news item 1 (demo's) in its comments screen. */
	private void comment(String id, String name, String message) throws Exception {
		// Logs in as the commenter. The "1" extra is the news item whose comments screen opens.
		login(id, name);
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("ID", "1"))
				.setup().get();
		// Comments must be loaded before posting, so the new one is posted into a ready screen.
		await(() -> list(screen).getAdapter() != null);
		((EditText) screen.findViewById(R.id.msg_lbl)).setText(message);
		screen.findViewById(R.id.submit_btn).performClick();
		// Expects exactly one stored comment by this member, so each member can comment through
		// this helper only once per test.
		await(() -> server.store.where("comment", "MemberID", id).size() == 1);
	}

	/**
	 * Seeds members 2, 3 and 4 by ID. The friend, notification and comment tests refer to them
	 * through these IDs.
	 */
	private void members() {
		server.store.insert("member", "ID", "2", "Username", "bella", "GenderID", "Female", "ProfileImageURL", "");
		server.store.insert("member", "ID", "3", "Username", "carl", "GenderID", "Male", "ProfileImageURL", "");
		server.store.insert("member", "ID", "4", "Username", "dina", "GenderID", "Female", "ProfileImageURL", "");
	}

	private String text(Activity screen, int id) {
		// EditText extends TextView, so this reads entry fields as well as labels.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Opens a new screen on every call, fills the current, new and repeat fields, and taps send.
	 * The screen is returned so the caller can check whether it finished.
	 */
	private ChangePasswordActivity password(String old, String fresh, String repeat) {
		ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
		((EditText) screen.findViewById(R.id.oldPass_lbl)).setText(old);
		((EditText) screen.findViewById(R.id.newPass_lbl)).setText(fresh);
		((EditText) screen.findViewById(R.id.repeatPass_lbl)).setText(repeat);
		screen.findViewById(R.id.send_btn).performClick();
		return screen;
	}

	private LoginForm logIn(String password) {
		// The username is fixed to "demo"; the form is returned so the caller can wait for it to
		// finish after a good login.
		LoginForm form = Robolectric.setupActivity(LoginForm.class);
		((EditText) form.findViewById(R.id.username_lbl)).setText("demo");
		((EditText) form.findViewById(R.id.password_lbl)).setText(password);
		form.findViewById(R.id.send_btn).performClick();
		return form;
	}

	/** A context menu item of the address list, for list position `position` (data row position - 1). */
	private RoboMenuItem contextItem(int itemId, final int position) {
		// Overrides getMenuInfo so that onContextItemSelected finds the list position a long press
		// would supply; the view is null and the id is 0.
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	/**
	 * Opens the add/edit form the list started, waits for its state and country lists, fills what is given
	 * (null keeps the value), and submits unless the e-mail is malformed.
	 */
	private AddAddressActivity addressForm(MyAddressActivity list, String title, String state, String country,
			String email) throws Exception {
		// Consumes the list screen's next started-for-result intent, so every call needs its own
		// start from the list.
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		final AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, request).setup().get();
		final Spinner states = (Spinner) form.findViewById(R.id.spinner_state);
		// The wait covers both the state spinner and the country suggestions, so the values set
		// below land in widgets whose adapters are already filled.
		await(() -> states.getAdapter() != null && states.getCount() > 0
				&& ((android.widget.AutoCompleteTextView) form.findViewById(R.id.country_lbl)).getAdapter() != null);
		((EditText) form.findViewById(R.id.title_lbl)).setText(title);
		// A null state skips every field below, so an edit changes only the title and keeps the
		// loaded state, country and e-mail.
		if (state != null) {
			for (int i = 0; i < states.getCount(); i++) {
				// Every position whose text equals the state is selected, so with duplicates the
				// last one wins. An unknown state leaves the selection unchanged.
				if (state.equals(states.getItemAtPosition(i))) {
					states.setSelection(i);
				}
			}
			((Spinner) form.findViewById(R.id.primary_spinner)).setSelection(1);
			// The fixed street, city, postcode, phone and fax values pair with ids by index, so
			// both arrays must keep the same order and length.
			String[] fields = { "1 Jalan Satu", "Taman Dua", "George Town", "10200", "04-1234567", "04-7654321" };
			int[] ids = { R.id.street1_lbl, R.id.street2_lbl, R.id.city_lbl, R.id.postcode_lbl, R.id.phone_lbl,
					R.id.fax_lbl };
			for (int i = 0; i < ids.length; i++) {
				((EditText) form.findViewById(ids[i])).setText(fields[i]);
			}
			((EditText) form.findViewById(R.id.country_lbl)).setText(country);
			((EditText) form.findViewById(R.id.email_lbl)).setText(email);
		}
		// A null e-mail or one containing "@" goes through submit, which waits for the form to
		// close. Any other e-mail only taps send, leaving the alert and the open form to the
		// caller.
		if (email == null || email.contains("@")) {
			submit(list, form);
		} else {
			form.findViewById(R.id.send_btn).performClick();
		}
		return form;
	}

	private void submit(MyAddressActivity list, final AddAddressActivity form) throws Exception {
		// Runs pending main-looper work so the form's inputs have settled before the tap.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		form.findViewById(R.id.send_btn).performClick();
		await(() -> form.isFinishing());
		// The list receives the form's own intent and result code with no data, as if the form had
		// returned; that is what makes the list reload.
		shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
	}
}
