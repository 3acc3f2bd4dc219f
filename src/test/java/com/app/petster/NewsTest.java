/*
 * Robolectric tests for the news feed and the screens it links to (events, lost pets, the
 * marketplace and comments), run against the in-process server with rows seeded through
 * server.store. Most tests open a section through the main screen, wait for its list to fill, then
 * act on rows and check the intents started, the toasts shown or the stored rows. The paging tests
 * rely on a first page of ten rows and on load more asking for the next page. The last test holds
 * queued AsyncTasks back so screens can be closed mid-load.
 */
package com.app.petster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.petster.classifieds.LostFoundActivity;
import com.app.petster.classifieds.MarketPlaceActivity;
import com.app.petster.event.ViewDetailEvents;
import com.app.petster.findnlocate.ViewDetailPets;
import com.app.petster.forum.ForumPostActivity;
import com.app.petster.news.CommentActivity;
import com.app.petster.news.NewsPostActivity;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import petster.server.PetsterServer;

public class NewsTest extends AppCase {

	@Test
	public void feedOpensEachItemsScreenAndTheBanner() throws Exception {
		// The feed starts with two seeded items, and these two inserts make four. The feed is
		// newest first, so the second insert is row 0 and the seeded items are rows 2 and 3.
		news("2", "7", "0");
		news("5", "9", "1");
		MainActivity main = openSection("News Feed");
		ListView list = list(main);
		await(() -> rows(list) == 4);
		assertEquals("Cat tree for sale", rowText(list, 2, R.id.news_title));
		assertEquals("demo", rowText(list, 2, R.id.name));
		// Each row opens its own screen and passes its link id in an extra whose name depends on
		// the screen; every entry gives the class, the extra name and the expected value for that
		// row.
		String[][] opens = { { ViewDetailPets.class.getName(), "ID", "9" },
				{ ForumPostActivity.class.getName(), "postID", "7" },
				{ MarketPlaceActivity.class.getName(), "LinkID", "2" },
				{ ViewDetailEvents.class.getName(), "LinkID", "1" } };
		for (int i = 0; i < opens.length; i++) {
			tapRow(list, i);
			Intent in = nextStarted(main);
			assertEquals(opens[i][0], in.getComponent().getClassName());
			assertEquals(opens[i][2], in.getStringExtra(opens[i][1]));
		}
		// The banner opens its URL with a view intent. Without a login, the post button starts
		// nothing.
		main.findViewById(R.id.ad).performClick();
		Intent browse = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://www.example.com/adopt", browse.getDataString());
		main.findViewById(R.id.post_btn).performClick();
		assertNull(nextStarted(main));
	}

	@Test
	public void feedWithoutABannerStillOpens() throws Exception {
		// Deleting every banner checks that the feed still loads when there is no banner to show.
		for (Map<String, Object> banner : server.store.all("banner")) {
			server.store.delete("banner", String.valueOf(banner.get("ID")));
		}
		MainActivity main = openSection("News Feed");
		await(() -> list(main).getAdapter() != null);
	}

	@Test
	public void postedNewsShowsInTheFeedWithItsPicture() throws Exception {
		login("1", "demo");
		MainActivity main = openSection("News Feed");
		ListView list = list(main);
		await(() -> rows(list) == 2);
		main.findViewById(R.id.post_btn).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		NewsPostActivity post = Robolectric.buildActivity(NewsPostActivity.class, request).setup().get();
		((EditText) post.findViewById(R.id.msg)).setText("Found a lovely park");
		((EditText) post.findViewById(R.id.link)).setText("https://www.example.com/park");
		post.OpenGallery(null);
		pickImage(post);
		post.PostNews(null);
		await(() -> post.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(post).getResultCode(), null);
		await(() -> rows(list) == 3 && "Found a lovely park".equals(rowText(list, 0, R.id.short_des)));
		// Raw adapter positions run one ahead of rowText indexes, so position 1 is the new post,
		// whose link becomes a clickable URL; the older item at position 2 has no link and hides
		// the label.
		TextView link = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.link_lbl);
		assertEquals("https://www.example.com/park", link.getUrls()[0].getURL());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.link_lbl).getVisibility());
		// The picked image is cached under a name starting with "picked". The cover URL stored for
		// the new news row (id 3, after the two seeded ones) is downloaded and must match it byte
		// for byte.
		File[] picked = RuntimeEnvironment.getApplication().getCacheDir().listFiles((d, n) -> n.startsWith("picked"));
		String cover = (String) server.store.get("news", "3").get("CoverImage");
		File served = File.createTempFile("served", ".png");
		try (InputStream in = new URL(cover).openStream()) {
			Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		assertArrayEquals(Files.readAllBytes(picked[0].toPath()), Files.readAllBytes(served.toPath()));
	}

	@Test
	public void postWithoutMessageOrWithABadLinkGivesItsAlert() throws Exception {
		login("1", "demo");
		NewsPostActivity post = Robolectric.setupActivity(NewsPostActivity.class);
		// An empty message gets its alert first. A link without a scheme then counts as invalid,
		// and since neither attempt stores anything the news count stays at the two seeded rows.
		post.PostNews(null);
		assertEquals("Text input is empty!", alertMessage());
		((EditText) post.findViewById(R.id.msg)).setText("Hello");
		((EditText) post.findViewById(R.id.link)).setText("www.example.com");
		post.PostNews(null);
		assertEquals("Invalid URL!", alertMessage());
		assertEquals(2, server.store.all("news").size());
	}

	@Test
	public void feedRowsCommentsLineOpensItsCommentsAndCountsTheAddedOne() throws Exception {
		login("1", "demo");
		MainActivity main = openSection("News Feed");
		ListView feed = list(main);
		await(() -> rows(feed) == 2);
		// Adapter position 2 is data row 1, the seeded news item with ID 1, and its comments line
		// opens the comment screen for that item.
		feed.getAdapter().getView(2, null, feed).findViewById(R.id.comment_lbl).performClick();
		CommentActivity screen = comments(nextStarted(main), "Count me in!");
		ListView list = list(screen);
		await(() -> rows(list) == 1);
		assertEquals("demo", rowText(list, 0, R.id.name));
		assertEquals("Count me in!", rowText(list, 0, R.id.short_des));
		assertEquals("1", server.store.all("comment").get(0).get("NewsID"));
		// The click at adapter position 0 is expected to load the feed again, after which row 1
		// must count the new comment.
		feed.performItemClick(null, 0, 0);
		await(() -> rows(feed) == 2 && "1 Comments".equals(rowText(feed, 1, R.id.comment_lbl)));
	}

	@Test
	public void guestsCommentIsRefused() throws Exception {
		// No login happened, so the comment must be refused and nothing stored.
		comments(new Intent().putExtra("ID", "1"), "Hi");
		awaitToast("Please log in first.");
		assertTrue(server.store.all("comment").isEmpty());
	}

	@Test
	public void eventShowsItsDetailsMarkerAndSavesTheBrochure() throws Exception {
		MainActivity main = openSection("Events");
		ListView list = list(main);
		await(() -> rows(list) == 3);
		assertEquals("Pet Fair 2026", rowText(list, 0, R.id.name));
		tapRow(list, 0);
		Intent in = nextStarted(main);
		assertEquals(ViewDetailEvents.class.getName(), in.getComponent().getClassName());
		ViewDetailEvents event = event(in);
		// Only the ends of the date and venue texts are compared; the content reaches the WebView
		// as loaded data.
		assertTrue(text(event, R.id.date_lbl).endsWith("15-03-2026"));
		assertTrue(text(event, R.id.venue).endsWith("City Park Hall"));
		assertTrue(shadowOf((WebView) event.findViewById(R.id.content_lbl1)).getLastLoadData().data.contains("Dog show"));
		// The marker must be titled Venue and placed at the event's coordinates.
		Marker marker = ((MapFragment) event.getFragmentManager().findFragmentById(R.id.map)).getMap()
				.getMarkers().get(0);
		assertEquals("Venue", marker.getTitle());
		assertEquals(3.1390, marker.getPosition().latitude, 1e-9);
		assertEquals(101.6869, marker.getPosition().longitude, 1e-9);
		// The Download folder is made first because the brochure is saved there, named after the
		// event title with a .jpg ending.
		File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
		downloads.mkdirs();
		event.findViewById(R.id.download_btn).performClick();
		File saved = new File(downloads, "Pet Fair 2026.jpg");
		// Picasso delivers its batch after a 200 ms delay on the looper clock.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return shadowOf(event).peekNextStartedActivity() != null;
		});
		// The viewer opens the brochure once it is written.
		assertTrue(saved.length() > 0);
		assertEquals(saved.getPath(), nextStarted(event).getData().getPath());
	}

	@Test
	public void brochureOfAnotherFileTypeIsNotDownloaded() throws Exception {
		// The brochure URL ends in .pdf, so the download must be refused with the failure toast.
		String id = server.store.insert("event", "Title", "Cat Show", "Venue", "Hall", "Content", "",
				"FileURL", server.baseUrl() + "uploads/program.pdf", "MapX", "", "MapY", "");
		ViewDetailEvents event = event(new Intent().putExtra("LinkID", id));
		event.findViewById(R.id.download_btn).performClick();
		awaitToast("Downloaded Failed!");
	}

	@Test
	public void lostPetOpensItsDetailsInLostMode() throws Exception {
		// Tom is dead though lost and Kit is neither, so only Rex and any seeded lost, living pets
		// are listed; the expected count is read from the store with the same filter, and Rex,
		// inserted last, comes first.
		pet("Tom", "1", "1");
		pet("Kit", "0", "0");
		String rex = pet("Rex", "0", "1");
		LostFoundActivity lost = open(LostFoundActivity.class, nextStarted(openSection("Lost Pets")));
		ListView list = list(lost);
		await(() -> rows(list) == server.store.where("pet", "Die", "0", "Lost", "1").size());
		assertEquals("Rex", rowText(list, 0, R.id.name));
		assertEquals("Last seen near the park", rowText(list, 0, R.id.short_des));
		tapRow(list, 0);
		Intent in = nextStarted(lost);
		assertEquals(ViewDetailPets.class.getName(), in.getComponent().getClassName());
		assertEquals(rex, in.getStringExtra("ID"));
		// A lost pet opens the detail screen in lost mode through the action extra.
		assertEquals("lost", in.getStringExtra("action"));
	}

	@Test
	public void marketplaceListsListingsAndShowsTheFeedsOne() throws Exception {
		// A listing from a member page shows "Page" plus the page name, one from a member shows
		// the member name, and prices get an RM prefix.
		String page = server.store.insert("memberpage", "PageTypeID", "2", "Name", "Pet Mart");
		server.store.insert("market", "CategoryID", "4", "Title", "Bird cage", "Date", "07-03-2026", "MemberID", "0",
				"MemberPageID", page, "Description", "Large", "Price", "60.00", "CoverImage", "");
		MarketPlaceActivity market = open(MarketPlaceActivity.class, nextStarted(openSection("Marketplace")));
		ListView list = list(market);
		await(() -> rows(list) == 4);
		assertEquals("Bird cage", rowText(list, 0, R.id.name));
		assertEquals("Page Pet Mart", rowText(list, 0, R.id.ctg_name));
		assertEquals("RM 60.00", rowText(list, 0, R.id.price));
		assertEquals("demo", rowText(list, 2, R.id.ctg_name));
		assertEquals("Page Happy Tails Pet Shop", rowText(list, 1, R.id.ctg_name));
		// With view set to news, the marketplace shows only the listing with that LinkID.
		MarketPlaceActivity one = open(MarketPlaceActivity.class, new Intent().putExtra("LinkID", "2")
				.putExtra("view", "news"));
		await(() -> rows(list(one)) == 1);
		assertEquals("Cat tree for sale", rowText(list(one), 0, R.id.name));
	}

	@Test
	public void unknownListingFromTheFeedSaysSo() throws Exception {
		open(MarketPlaceActivity.class, new Intent().putExtra("LinkID", "99").putExtra("view", "news"));
		awaitToast("No listings found!");
	}

	@Test
	public void loadMoreShowsTheNextPages() throws Exception {
		// Each loop pass adds one row per list, so the feed reaches 12 items, events 13, and the
		// lost list the stored count of lost, living pets; the first page shows ten and load more
		// fills in the rest.
		for (int i = 0; i < 10; i++) {
			news("1", "0", "0");
			server.store.insert("event", "Title", "Walk " + i, "MapX", "", "MapY", "");
			pet("Pet " + i, "0", "1");
		}
		nextPage(list(openSection("News Feed")), 12);
		nextPage(list(openSection("Events")), 13);
		nextPage(list(open(LostFoundActivity.class, nextStarted(openSection("Lost Pets")))),
				server.store.where("pet", "Die", "0", "Lost", "1").size());
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		// Eleven new rows make each list longer than one page, so load more has a second page to
		// ask for.
		for (int i = 0; i < 11; i++) {
			server.store.insert("event", "Title", "Walk " + i, "MapX", "", "MapY", "");
			pet("Pet " + i, "0", "1");
		}
		ListView events = list(openSection("Events"));
		ListView lost = list(open(LostFoundActivity.class, nextStarted(openSection("Lost Pets"))));
		await(() -> rows(events) == 10 && rows(lost) == 10);
		final List<String> asked = new Vector<String>();
		// From here on the event route answers ok without content and the lost route fails with
		// 503, and neither reply may count as a loaded page.
		server.route("event", r -> {
			asked.add("event " + r.param("page"));
			return PetsterServer.Reply.ok("Message", "Busy");
		});
		server.route("pet/lost", r -> {
			asked.add("lost " + r.param("page"));
			return PetsterServer.Reply.error(503, "Busy");
		});
		for (int i = 0; i < 2; i++) {
			loadMore(events);
			loadMore(lost);
			// Each round asks both lists once, so after round i there are 2i + 2 requests: 2 after
			// the first round and 4 after the second, all for page 2, with both footers back to
			// Load more.
			final int asks = 2 * i + 2;
			await(() -> asked.size() == asks && "Load more".equals(footerText(events))
					&& "Load more".equals(footerText(lost)));
		}
		assertEquals(Arrays.asList("event 2", "lost 2", "event 2", "lost 2"), asked);
		assertEquals(10, rows(events));
		assertEquals(10, rows(lost));
	}

	@Test
	public void eventThatCantBeShownSaysItsStatus() throws Exception {
		open(ViewDetailEvents.class, new Intent().putExtra("LinkID", "99"));
		awaitToast("Status: 404");
		server.route("event/view", r -> PetsterServer.Reply.ok("Count", "0", "Content", new JSONArray()));
		ViewDetailEvents empty = open(ViewDetailEvents.class, new Intent().putExtra("LinkID", "1"));
		awaitToast("Status: 200");
		assertEquals(View.GONE, empty.findViewById(R.id.download_btn).getVisibility());
	}

	@Test
	public void eventsAndLostPetsClosedWhileLoadingCloseTheirDialog() throws Exception {
		final List<Runnable> pending = new ArrayList<Runnable>();
		// Queued AsyncTasks are collected in pending instead of running, so each screen is still
		// loading when it is closed.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		closeWhileLoading(Robolectric.buildActivity(ViewDetailEvents.class, new Intent().putExtra("LinkID", "1"))
				.setup(), pending);
		closeWhileLoading(Robolectric.buildActivity(LostFoundActivity.class).setup(), pending);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		runPending(pending); // the news feed it opens on
		// The menu item id is the section's index in SECTIONS, so Events opens in the same main
		// screen and queues its load.
		main.get().onOptionsItemSelected(new RoboMenuItem(Arrays.asList(MainActivity.SECTIONS).indexOf("Events")));
		shadowOf(Looper.getMainLooper()).idle();
		closeWhileLoading(main, pending);
	}

	/** Closes the screen while its task waits, then lets the task finish. */

	private void nextPage(ListView list, int total) throws Exception {
		// The first load must show ten rows, and one load more must then bring the list to total.
		await(() -> rows(list) == 10);
		loadMore(list);
		await(() -> rows(list) == total);
	}

	private void news(String typeID, String linkID, String lost) {
		// Seeds a news item of member 1 with an empty title, text and cover; lost is stored as
		// PetLostStatus.
		server.store.insert("news", "MemberID", "1", "MemberPageID", "0", "TypeID", typeID, "LinkID", linkID,
				"Title", "", "Description", "", "CoverImage", "", "PetLostStatus", lost);
	}

	private String pet(String name, String die, String lost) {
		// Seeds a pet of member 1 and returns its store id; every pet gets the same lost message.
		return server.store.insert("pet", "MemberID", "1", "Name", name, "TypeID", "1", "GenderID", "1",
				"Die", die, "Lost", lost, "LostMessage", "Last seen near the park");
	}

	private CommentActivity comments(Intent in, String message) throws Exception {
		CommentActivity screen = open(CommentActivity.class, in);
		// The comments are loaded before the message is typed, so the submit always follows the
		// first load.
		await(() -> list(screen).getAdapter() != null);
		((EditText) screen.findViewById(R.id.msg_lbl)).setText(message);
		screen.findViewById(R.id.submit_btn).performClick();
		return screen;
	}

	private ViewDetailEvents event(Intent in) throws Exception {
		ViewDetailEvents event = open(ViewDetailEvents.class, in);
		// The download button becomes visible only once the event details arrive, so this waits
		// for that load.
		await(() -> event.findViewById(R.id.download_btn).getVisibility() == View.VISIBLE);
		return event;
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private <T extends Activity> T open(Class<T> type, Intent in) {
		// Builds the activity with the given intent and takes it through setup to the resumed
		// state.
		return Robolectric.buildActivity(type, in).setup().get();
	}
}
