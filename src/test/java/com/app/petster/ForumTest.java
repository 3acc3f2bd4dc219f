/*
 * Exercises the forum screens under Robolectric against the fake server store: browsing forums,
 * topics and posts, adding and editing topics and posts, the member's own topic and post lists,
 * paging, and the refusals for logged-out or foreign edits. Data goes in through topic(), which
 * also writes the opening post, and post(). Screens open from the intents that earlier screens
 * started, checked by started(). Forms go through send(), which clicks send, waits for the form to
 * finish with RESULT_OK and hands that result back, and the caller's list is expected to reload
 * only after that step.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.petster.forum.AddForumTopicActivity;
import com.app.petster.forum.ForumActivity;
import com.app.petster.forum.ForumPostActivity;
import com.app.petster.forum.ForumTopicActivity;

public class ForumTest extends AppCase {

	@Before
	public void members() {
		// Member 2 is ann, the author shown as "By ann" and the member a PM button addresses.
		server.store.insert("member", "ID", "2", "Username", "ann");
	}

	@Test
	public void browseForumsTopicsAndPosts() throws Exception {
		// A topic in forum 2, which is listed at row 1 as "Dogs", started by member 2.
		String topic = topic("2", "2", "Walks");
		// The second post makes the forum show "Posts: 2" and the topic "Replies: 1", since the
		// opening post is not counted as a reply.
		post(topic, "1", 2, "Walks", "Twice a day");
		ForumActivity forums = open(ForumActivity.class, started(openSection("Forum"), ForumActivity.class));
		ListView list = list(forums);
		await(() -> rows(list) == 3);
		assertEquals("Dogs", rowText(list, 1, R.id.name));
		assertEquals("Topics: 1 | ", rowText(list, 1, R.id.date_post));
		assertEquals("Posts: 2", rowText(list, 1, R.id.ctg_name));
		tapRow(list, 1);
		ForumTopicActivity topics = open(ForumTopicActivity.class, started(forums, ForumTopicActivity.class));
		ListView topicList = list(topics);
		await(() -> rows(topicList) == 1);
		assertEquals("Walks", rowText(topicList, 0, R.id.name));
		assertEquals("Replies: 1 - By ann", rowText(topicList, 0, R.id.ctg_name));
		tapRow(topicList, 0);
		ForumPostActivity posts = open(ForumPostActivity.class, started(topics, ForumPostActivity.class));
		ListView postList = list(posts);
		await(() -> rows(postList) == 2);
		assertEquals("[ Topic ] Walks", posts.getActionBar().getTitle().toString());
		assertEquals("#2 : Walks", rowText(postList, 1, R.id.name));
		assertEquals("Twice a day", rowText(postList, 1, R.id.short_des));
		// Opening the posts must have raised the topic's ViewCount from the 0 that topic() writes.
		assertNotEquals("0", server.store.get("topic", topic).get("ViewCount"));
	}

	@Test
	public void newTopicShowsInTheListAndItsPosts() throws Exception {
		login("1", "demo");
		ForumTopicActivity topics = open(ForumTopicActivity.class, new Intent().putExtra("forumID", "1")
				.putExtra("forumName", "General"));
		ListView list = list(topics);
		// Waits for the first load to set an adapter before adding a topic.
		await(() -> list.getAdapter() != null);
		topics.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		Intent request = started(topics, AddForumTopicActivity.class);
		AddForumTopicActivity form = open(AddForumTopicActivity.class, request);
		fill(form, "Hello all", "First post");
		send(topics, request, form);
		// The list reloads after send hands RESULT_OK back, and the new topic is its only row.
		await(() -> rows(list) == 1);
		assertEquals("Hello all", rowText(list, 0, R.id.name));
		tapRow(list, 0);
		ForumPostActivity posts = open(ForumPostActivity.class, started(topics, ForumPostActivity.class));
		await(() -> rows(list(posts)) == 1);
		assertEquals("#1 : Hello all", rowText(list(posts), 0, R.id.name));
		assertEquals("First post", rowText(list(posts), 0, R.id.short_des));
	}

	@Test
	public void replyEditOwnPostAndPmAnotherMember() throws Exception {
		login("1", "demo");
		// The topic is started by member 2, so the logged-in member 1 owns only the reply added
		// below.
		ForumPostActivity posts = posts(topic("1", "2", "Food"));
		ListView list = list(posts);
		await(() -> rows(list) == 1);
		posts.onOptionsItemSelected(new RoboMenuItem(R.id.reply));
		Intent request = started(posts, AddForumTopicActivity.class);
		AddForumTopicActivity form = open(AddForumTopicActivity.class, request);
		// The reply form comes prefilled with the topic's subject, so fill passes null for the
		// subject.
		assertEquals("Food", ((EditText) form.findViewById(R.id.subject_lbl)).getText().toString());
		fill(form, null, "Try fish");
		send(posts, request, form);
		await(() -> rows(list) == 2);
		assertEquals("#2 : Food", rowText(list, 1, R.id.name));

		// Row 1 is member 1's own reply and offers Edit; row 0 is member 2's opening post and
		// offers PM.
		assertEquals("Edit", button(list, 1).getText().toString());
		button(list, 1).performClick();
		request = started(posts, AddForumTopicActivity.class);
		form = open(AddForumTopicActivity.class, request);
		assertEquals("Try fish", ((EditText) form.findViewById(R.id.msg_lbl)).getText().toString());
		fill(form, null, "Try chicken");
		send(posts, request, form);
		await(() -> rows(list) == 2 && "Try chicken".equals(rowText(list, 1, R.id.short_des)));

		assertEquals("PM", button(list, 0).getText().toString());
		button(list, 0).performClick();
		// The PM opens a conversation whose msg_id is the other member's id, 2.
		assertEquals("2", started(posts, ConversationMsg.class).getStringExtra("msg_id"));
	}

	@Test
	public void authorPostThenAllPosts() throws Exception {
		String topic = topic("1", "2", "Toys");
		post(topic, "1", 2, "Toys", "Balls");
		post(topic, "2", 3, "Toys", "Ropes");
		ForumPostActivity posts = posts(topic);
		ListView list = list(posts);
		await(() -> rows(list) == 3);
		// author_post leaves only the opening post, even though member 1 also wrote post 2.
		posts.onOptionsItemSelected(new RoboMenuItem(R.id.author_post));
		await(() -> rows(list) == 1);
		assertEquals("#1 : Toys", rowText(list, 0, R.id.name));
		posts.onOptionsItemSelected(new RoboMenuItem(R.id.all_post));
		await(() -> rows(list) == 3);
	}

	@Test
	public void myTopicsEditAndView() throws Exception {
		login("1", "demo");
		// Member 1 starts a topic in forum 2, which the row labels "Forum: Dogs".
		String topic = topic("2", "1", "Old title");
		MyForumTopic mine = Robolectric.setupActivity(MyForumTopic.class);
		ListView list = list(mine);
		await(() -> rows(list) == 1);
		assertEquals("Forum: Dogs", rowText(list, 0, R.id.ctg_name));
		// Context item 0 opens the edit form and item 1 opens the posts; position 1 selects the
		// single topic row.
		mine.onContextItemSelected(item(0, 1));
		Intent request = started(mine, EditForumTopic.class);
		EditForumTopic edit = open(EditForumTopic.class, request);
		((EditText) edit.findViewById(R.id.topicName_lbl)).setText("New title");
		((Spinner) edit.findViewById(R.id.enable_lbl)).setSelection(0);
		// Spinner position 0 sets the topic disabled, as the row's "No" then shows.
		send(mine, request, edit);
		await(() -> rows(list) == 1 && "New title".equals(rowText(list, 0, R.id.name)));
		assertEquals("No", rowText(list, 0, R.id.enable));
		mine.onContextItemSelected(item(1, 1));
		assertEquals(topic, started(mine, ForumPostActivity.class).getStringExtra("postID"));
	}

	@Test
	public void myPostsEditAndView() throws Exception {
		login("1", "demo");
		String topic = topic("1", "2", "Vets");
		String post = post(topic, "1", 2, "Vets", "Ask Dr Lee");
		MyForumPosts mine = Robolectric.setupActivity(MyForumPosts.class);
		ListView list = list(mine);
		await(() -> rows(list) == 1);
		assertEquals("Topic: Vets", rowText(list, 0, R.id.topic));
		// Editing from the member's own posts passes that post's id in the request.
		mine.onContextItemSelected(item(0, 1));
		Intent request = started(mine, AddForumTopicActivity.class);
		assertEquals(post, request.getStringExtra("postID"));
		AddForumTopicActivity form = open(AddForumTopicActivity.class, request);
		fill(form, null, "Ask Dr Kim");
		send(mine, request, form);
		await(() -> rows(list) == 1 && "Ask Dr Kim".equals(rowText(list, 0, R.id.short_des)));
		mine.onContextItemSelected(item(1, 1));
		assertEquals(topic, started(mine, ForumPostActivity.class).getStringExtra("postID"));
	}

	@Test
	public void emptyMessageGivesTheAlertAndPostsNothing() {
		login("1", "demo");
		AddForumTopicActivity form = newTopicForm();
		// A message of a single space counts as empty, so whitespace is trimmed before the check.
		fill(form, "Subject", " ");
		form.findViewById(R.id.send_btn).performClick();
		assertEquals("Text input is empty!", alertMessage());
		assertTrue(server.store.all("topic").isEmpty());
	}

	@Test
	public void loggedOutNewTopicIsRefused() throws Exception {
		AddForumTopicActivity form = newTopicForm();
		fill(form, "Subject", "Text");
		form.findViewById(R.id.send_btn).performClick();
		awaitToast("Please log in first.");
		// The refused form stays open, so the typed text is kept.
		assertFalse(form.isFinishing());
		assertTrue(server.store.all("topic").isEmpty());
	}

	@Test
	public void anotherMembersPostCannotBeEdited() throws Exception {
		login("1", "demo");
		// The post read here is the opening post topic() wrote, whose author is member 2.
		String post = String.valueOf(server.store.where("post", "TopicID", topic("1", "2", "Mine")).get(0).get("ID"));
		AddForumTopicActivity form = open(AddForumTopicActivity.class, new Intent().putExtra("view", "edit")
				.putExtra("postID", post).putExtra("subject", "#1 : Mine").putExtra("msg", "Mine text"));
		fill(form, null, "Changed");
		form.findViewById(R.id.send_btn).performClick();
		awaitToast("You can only edit your own posts.");
		assertFalse(form.isFinishing());
		assertEquals("Mine text", server.store.get("post", post).get("Message"));
	}

	@Test
	public void anotherMembersTopicCannotBeEdited() throws Exception {
		login("1", "demo");
		String topic = topic("1", "2", "Mine");
		EditForumTopic edit = open(EditForumTopic.class, new Intent().putExtra("topicID", topic)
				.putExtra("topicName", "Mine").putExtra("enable", "1"));
		((EditText) edit.findViewById(R.id.topicName_lbl)).setText("Taken");
		edit.findViewById(R.id.send_btn).performClick();
		awaitToast("Status : Only the topic's starter can edit it.");
		assertFalse(edit.isFinishing());
		assertEquals("Mine", server.store.get("topic", topic).get("Title"));
		// With the server stopped, the second send fails and must end with an Error toast.
		server.stop();
		edit.findViewById(R.id.send_btn).performClick();
		// The task ran on this thread, so its cancel(true) interrupted the test itself.
		Thread.interrupted();
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error : "));
		// The progress dialog must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void unknownTopicHasNoPosts() throws Exception {
		// Topic 99 has no posts, and the toast comes again after switching to author posts and
		// back to all.
		ForumPostActivity posts = posts("99");
		awaitToast("No posts yet.");
		posts.onOptionsItemSelected(new RoboMenuItem(R.id.author_post));
		posts.onOptionsItemSelected(new RoboMenuItem(R.id.all_post));
		awaitToast("No posts yet.");
	}

	@Test
	public void postsLoadPageByPageAndLeavingCloseTheDialog() throws Exception {
		String topic = topic("1", "2", "Long");
		// Posts 2 to 12 plus the opening post make twelve: ten on the first page, then Reply 11
		// and Reply 12.
		for (int i = 2; i <= 12; i++) {
			post(topic, "1", i, "Long", "Reply " + i);
		}
		ListView list = list(posts(topic));
		await(() -> rows(list) == 10);
		loadMore(list);
		await(() -> rows(list) == 12);
		assertEquals("Reply 11", rowText(list, 10, R.id.short_des));
		assertEquals("Reply 12", rowText(list, 11, R.id.short_des));

		// An executor that drops every task keeps the load pending, so the progress dialog is
		// still up when the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ActivityController<ForumPostActivity> loading = Robolectric.buildActivity(ForumPostActivity.class,
				new Intent().putExtra("postID", topic)).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Destroying the screen must close the dialog the pending load opened.
		loading.destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myTopicsAndPostsLoadMoreThatFailsEndsLoading() throws Exception {
		login("1", "demo");
		// Eleven topics, each with an opening post by member 1, give both lists eleven rows, one
		// more than a page.
		for (int i = 1; i <= 11; i++) {
			topic("1", "1", "Topic " + i);
		}
		ListView topics = list(Robolectric.setupActivity(MyForumTopic.class));
		ListView posts = list(Robolectric.setupActivity(MyForumPosts.class));
		await(() -> rows(topics) == 10 && rows(posts) == 10);
		server.stop();
		for (ListView list : new ListView[] { topics, posts }) {
			loadMore(list);
			// A failed page ends with this toast, the footer back at "Load more" and the ten rows
			// kept.
			awaitToast("No results found!");
			assertEquals("Load more", footer(list));
			assertEquals(10, rows(list));
		}
	}

	@Test
	public void forumTopicsPageNewestFirstWithoutDisabledOnes() throws Exception {
		for (int i = 1; i <= 11; i++) {
			topic("3", "2", "Topic " + i);
		}
		// A twelfth, disabled topic is added last; it is never listed, so Topic 11 is the newest
		// shown and comes first.
		server.store.get("topic", topic("3", "2", "Hidden")).put("Enabled", "0");
		ForumTopicActivity topics = open(ForumTopicActivity.class, new Intent().putExtra("forumID", "3"));
		ListView list = list(topics);
		await(() -> rows(list) == 10);
		assertEquals("Topic 11", rowText(list, 0, R.id.name));
		loadMore(list);
		await(() -> rows(list) == 11);
		assertEquals("Topic 1", rowText(list, 10, R.id.name));
	}

	private String topic(String forum, String starter, String title) {
		// Every topic starts enabled with ViewCount 0 and gets an opening post numbered 1 by its
		// starter, whose message is the title plus " text".
		String id = server.store.insert("topic", "ForumID", forum, "MemberID", starter, "Title", title,
				"Enabled", "1", "ViewCount", "0", "DatePosted", "01-05-2024 10:00");
		post(id, starter, 1, title, title + " text");
		return id;
	}

	private String post(String topic, String member, int number, String subject, String message) {
		// PostNumber is stored as a string; callers pick numbers after the opening post's 1.
		return server.store.insert("post", "TopicID", topic, "MemberID", member, "Subject", subject,
				"Message", message, "PostNumber", String.valueOf(number), "DatePosted", "02-05-2024 10:00");
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private ForumPostActivity posts(String topic) {
		return open(ForumPostActivity.class, new Intent().putExtra("postID", topic));
	}

	private AddForumTopicActivity newTopicForm() {
		return open(AddForumTopicActivity.class, new Intent().putExtra("view", "new").putExtra("forumID", "1")
				.putExtra("forumName", "General"));
	}

	/** The intent the screen started, checked to open the given screen. */
	private Intent started(Activity from, Class<?> screen) {
		// Consumes the screen's next started intent, so each call reads a later launch.
		Intent intent = nextStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void fill(Activity form, String subject, String message) {
		// A null subject leaves the prefilled subject as it is, as replies and edits need.
		if (subject != null) {
			((EditText) form.findViewById(R.id.subject_lbl)).setText(subject);
		}
		((EditText) form.findViewById(R.id.msg_lbl)).setText(message);
	}

	/** Sends the form and hands its result back to the screen that started it. */
	private void send(Activity caller, Intent request, Activity form) throws Exception {
		form.findViewById(R.id.send_btn).performClick();
		// Waiting on isFinishing lets the form's request finish before its result code is read.
		await(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Hands back the original request intent so it matches what the caller started; no result
		// data is passed.
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, null);
	}

	/** The text of the list's load-more footer. */
	private String footer(ListView list) {
		return ((TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0))
				.getText().toString();
	}

	private TextView button(ListView list, int i) {
		// Adds the header count because i is a data row index while the adapter's positions
		// include header views.
		return (TextView) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.edit_pm_btn);
	}

	/** A context menu item of a list row at that list position. */
	private MenuItem item(int id, final int position) {
		// Overrides getMenuInfo because a bare RoboMenuItem has none, so the screen can read a row
		// position from it.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}
}
