/*
 * Tests the messaging screens against the server's store: the Messages section of the main screen
 * lists one row per conversation partner, newest first, ten a page, and ConversationMsg shows one
 * thread, sends messages and polls for new ones. Tests seed members and messages, log in through
 * AppCase, then wait on list rows or a toast. Adapter position 0 of these lists is a header
 * reading Tap to refresh, so rowText indexes and adapter positions differ by one. The conversation
 * controller is kept in a field so the After method can tear it down.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import petster.server.PetsterServer;

public class MessagesTest extends AppCase {

	/**
	 * Inserts with an explicit ID so messages can name members by the same strings.
	 */
	private void member(String id, String name) {
		server.store.insert("member", "ID", id, "Username", name, "ProfileImageURL", "");
	}

	/**
	 * All seeded messages share one timestamp; newer in these tests means inserted later.
	 */
	private void message(String from, String to, String text) {
		server.store.insert("message", "MemberIDFrom", from, "MemberIDTo", to, "Message", text,
				"DatePosted", "2024-05-01 10:00");
	}

	/** Logged in as demo (1), with a thread with rex (2) and a newer one with tom (3). */
	private ListView twoConversations() throws Exception {
		member("2", "rex");
		member("3", "tom");
		message("1", "2", "hi rex");
		message("3", "1", "hello demo");
		login("1", "demo");
		final ListView list = list(openSection("Messages"));
		await(() -> rows(list) == 2);
		return list;
	}

	@Test
	public void listsConversationsAndOpensOne() throws Exception {
		ListView list = twoConversations();
		// tom's thread was written last, so it heads the list; each row shows the partner's name
		// and the message text.
		assertEquals("tom", rowText(list, 0, R.id.name));
		assertEquals("hello demo", rowText(list, 0, R.id.short_des));
		assertEquals("rex", rowText(list, 1, R.id.name));
		assertEquals("hi rex", rowText(list, 1, R.id.short_des));
		tapRow(list, 0);
		Intent started = nextStarted((android.app.Activity) list.getContext());
		assertEquals(ConversationMsg.class.getName(), started.getComponent().getClassName());
		// The opened conversation is keyed by the partner's member ID and name, passed as extras.
		assertEquals("3", started.getStringExtra("msg_id"));
		assertEquals("tom", started.getStringExtra("username"));
	}

	@Test
	public void loggedOutShowsTheToastAndLoadsNothing() throws Exception {
		member("2", "rex");
		message("1", "2", "hi rex");
		ListView list = list(openSection("Messages"));
		awaitToast("to begin the conversation, please log in!");
		// Logged out, the list never gets an adapter.
		assertNull(list.getAdapter());
	}

	@Test
	public void deletesAConversationFromTheActionMode() throws Exception {
		final ListView list = twoConversations();
		MainActivity main = (MainActivity) list.getContext();
		MessageFragment fragment = (MessageFragment) main.getFragmentManager().findFragmentById(android.R.id.content);
		// Position 1 is tom's row behind the header at position 0; the long press starts the
		// fragment's action mode, whose delete item removes tom's whole thread from the server.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
		fragment.mActionMode.getMenu().performIdentifierAction(R.id.delete_menu, 0);
		awaitToast("Conversation deleted.");
		await(() -> rows(list) == 1);
		assertEquals("rex", rowText(list, 0, R.id.name));
		assertTrue(server.store.where("message", "MemberIDFrom", "3").isEmpty());
		assertEquals(1, server.store.all("message").size());
	}

	/**
	 * Held across the test so closeConversation can stop the poll even when an assert fails.
	 */
	private ActivityController<ConversationMsg> conversation;

	private ConversationMsg open(String otherID, String name) {
		Intent in = new Intent().putExtra("msg_id", otherID).putExtra("username", name);
		conversation = Robolectric.buildActivity(ConversationMsg.class, in).setup();
		return conversation.get();
	}

	/** Stops the screen's 6-second poll. */
	@After
	public void closeConversation() {
		if (conversation != null) {
			// The full pause, stop and destroy sequence runs the screen's teardown as a real exit
			// would.
			conversation.pause().stop().destroy();
		}
	}

	private void send(ConversationMsg screen, String text) {
		((EditText) screen.findViewById(R.id.msg_lbl)).setText(text);
		screen.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void conversationShowsBothSidesAndSendsOnlyTypedMessages() throws Exception {
		member("2", "rex");
		message("1", "2", "hi rex");
		message("2", "1", "woof");
		login("1", "demo");
		final ConversationMsg screen = open("2", "rex");
		final ListView list = list(screen);
		await(() -> rows(list) == 2);
		assertEquals("hi rex", rowText(list, 0, R.id.short_des));
		assertEquals("rex", rowText(list, 1, R.id.name));
		assertEquals("woof", rowText(list, 1, R.id.short_des));
		// The empty send must post nothing; only the typed message reaches the store, the list
		// grows by one and the box is cleared.
		send(screen, "");
		send(screen, "walk later?");
		final EditText box = (EditText) screen.findViewById(R.id.msg_lbl);
		await(() -> rows(list) == 3 && box.getText().length() == 0);
		assertEquals("walk later?", rowText(list, 2, R.id.short_des));
		assertEquals(3, server.store.all("message").size());
		// get(1) is the second message from 1 to 2, after the seeded hi rex.
		assertEquals("walk later?", server.store.where("message", "MemberIDFrom", "1", "MemberIDTo", "2").get(1).get("Message"));
	}

	@Test
	public void emptyThreadSaysStartAndTheFirstMessageShows() throws Exception {
		member("2", "rex");
		login("1", "demo");
		final ConversationMsg screen = open("2", "rex");
		// An empty thread shows this toast, and the first message sent then appears as the only
		// row.
		awaitToast("Start New Conversations");
		send(screen, "first!");
		final ListView list = list(screen);
		await(() -> rows(list) == 1);
		assertEquals("first!", rowText(list, 0, R.id.short_des));
	}

	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		final ListView list = twelveConversationsShowingTen();
		loadMore(list);
		await(() -> rows(list) == 12);
		assertEquals("pet2", rowText(list, 11, R.id.name));
	}

	@Test
	public void aFailedPageEndsItsSpinnerAndABadPageIsAFailure() throws Exception {
		final ListView list = twelveConversationsShowingTen();
		// A 500 on the next page must bring the footer back to Load more; a tap on position 0 then
		// refreshes and leaves the header reading Tap to refresh.
		server.route("privatemessage", r -> PetsterServer.Reply.error(500, "down"));
		loadMore(list);
		await(() -> "Load more".equals(footerText(list)));
		list.performItemClick(null, 0, 0);
		await(() -> "Tap to refresh".equals(((TextView) list.getAdapter().getView(0, null, list)).getText().toString()));

		// An empty JSON object carries no conversations, so the reopened section reports none.
		server.route("privatemessage", r -> new PetsterServer.Reply(200, new JSONObject()));
		ShadowToast.reset();
		openSection("Messages");
		awaitToast("You have no conversations yet..");
	}

	/** The poll (every 6 s) starts once the thread shows, and goes on after a poll that fails. */
	@Test
	public void newMessagesArriveByThePollEvenAfterAFailedPoll() throws Exception {
		member("2", "rex");
		String first = server.store.insert("message", "MemberIDFrom", "2", "MemberIDTo", "1", "Message", "woof",
				"DatePosted", "2024-05-01 10:00");
		login("1", "demo");
		final ListView list = list(open("2", "rex"));
		await(() -> rows(list) == 1);
		// Deleting the only message makes the next poll come back empty and show a Status toast;
		// the poll must carry on, so the two new messages arrive later, oldest first.
		server.store.delete("message", first);
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Status: "));
		message("2", "1", "woof");
		message("2", "1", "walk?");
		await(() -> rows(list) == 2);
		assertEquals("walk?", rowText(list, 1, R.id.short_des));

		// With the view route returning an empty object, a manual refresh toasts Start New
		// Conversations and the header reads Tap to refresh again.
		server.route("privatemessage/view", r -> new PetsterServer.Reply(200, new JSONObject()));
		ShadowToast.reset();
		list.performItemClick(null, 0, 0);
		awaitToast("Start New Conversations");
		assertEquals("Tap to refresh", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	/** Twelve conversations of demo's, the Messages section open on its first page of ten. */
	private ListView twelveConversationsShowingTen() throws Exception {
		// Twelve partners, IDs 2 to 13, each send one message; pet2, written first, is the oldest
		// and falls to row 11 once the second page loads.
		for (int i = 2; i <= 13; i++) {
			member("" + i, "pet" + i);
			message("" + i, "1", "msg" + i);
		}
		login("1", "demo");
		final ListView list = list(openSection("Messages"));
		await(() -> rows(list) == 10);
		return list;
	}
}
