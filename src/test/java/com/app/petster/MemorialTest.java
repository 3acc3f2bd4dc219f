/*
 * Exercises the pet memorial screens against the server's in-memory store: rows are seeded through
 * server.store, screens opened by intent or from the main section list, and results read from list
 * rows, the scene's views, dialogs, toasts and the store afterwards. The helpers chain: pet and
 * gift seed data, open builds the intent carrying the pet's ID, start launches it after checking
 * its target, and scene also waits for the title that marks the load as done. Lists show newest
 * rows first, ten rows a page, which the expected row positions depend on.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.petster.memorial.MemorialUserActivity;
import com.app.petster.memorial.MemorialWishesActivity;
import com.app.petster.memorial.ViewDetailPetMemorial;

import petster.server.PetsterServer.Reply;

/** Issue 4: the memorial list, the memorial scene, gifts bought with points, and wishes. */
public class MemorialTest extends AppCase {

	/**
	 * Inserts a member with zero points and no profile image and returns the new row's ID, used as
	 * the member ID in later rows and logins.
	 */
	private String member(String name) {
		return server.store.insert("member", "Username", name, "ProfileImageURL", "", "Point", "0");
	}

	/**
	 * Every pet belongs to member 1; die is "1" for a deceased pet, the only kind the memorial
	 * list shows.
	 */
	private String pet(String name, String die) {
		return server.store.insert("pet", "MemberID", "1", "Name", name, "TypeID", "1", "GenderID", "2",
				"Description", "Good pet", "Die", die, "Lost", "0", "PetsterTag", "5");
	}

	private void gift(String pet, String member, String item) {
		server.store.insert("gift", "PetID", pet, "MemberID", member, "ItemID", item, "DatePosted", "01-03-2026 10:00");
	}

	/**
	 * The assert makes each navigation test also check which screen the app asked to open, before
	 * that screen is built from the same intent.
	 */
	private <T extends Activity> T start(Class<T> screen, Intent in) {
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** The memorial scene of a pet, once loaded. */
	private ViewDetailPetMemorial scene(Intent in, final String name) throws Exception {
		final ViewDetailPetMemorial scene = start(ViewDetailPetMemorial.class, in);
		// The title carries the loaded pet's name, so waiting on it makes the scene's data ready
		// for the asserts that follow.
		await(() -> scene.getActionBar().getTitle().toString().equals("Memories - " + name));
		return scene;
	}

	private static Intent open(Class<?> screen, String pet) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ID", pet);
	}

	/**
	 * Counts the gift views the scene placed in its item container, one per gift bought for the
	 * pet.
	 */
	private static int gifts(Activity scene) {
		return ((ViewGroup) scene.findViewById(R.id.item_con)).getChildCount();
	}

	/**
	 * Resource ID the grass image was created from; the tests accept either the day or the night
	 * variant of each length.
	 */
	private static int grass(Activity scene) {
		return shadowOf(((ImageView) scene.findViewById(R.id.grass_background)).getDrawable()).getCreatedFromResId();
	}

	private static void menu(Activity screen, int item) {
		screen.onOptionsItemSelected(new RoboMenuItem(item));
	}

	@Test
	public void listShowsDeceasedPetsAndOpensTheirScene() throws Exception {
		// Buddy is alive and must be left out, so only the two deceased pets are listed, Mimi
		// first as the newer row.
		pet("Buddy", "0");
		String rex = pet("Rex", "1");
		pet("Mimi", "1");
		// The cover is a real PNG saved on the server, so the scene's cover must end up as a
		// bitmap with that file's width.
		server.store.insert("petimage", "PetID", rex, "ImageURL", server.saveFile("rex.png",
				Files.readAllBytes(Paths.get("stubs/server/files/gift_candle.png"))), "Cover", "1");
		gift(rex, "1", "2");
		gift(rex, "1", "3");
		final ListView list = list(openSection("Pet Memorial"));
		await(() -> rows(list) == 2);
		assertEquals("Mimi (In Memory Of)", rowText(list, 0, R.id.name));
		assertEquals("Rex (In Memory Of)", rowText(list, 1, R.id.name));
		// Row 1 is Rex; tapping it starts the scene through an intent that scene() checks and then
		// launches.
		tapRow(list, 1);
		final ViewDetailPetMemorial scene = scene(nextStarted((Activity) list.getContext()), "Rex");
		assertEquals(2, gifts(scene));
		final ImageView cover = (ImageView) scene.findViewById(R.id.petImg);
		await(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 16);
	}

	@Test
	public void guestGiftAndWishesOpenLogin() throws Exception {
		String rex = pet("Rex", "1");
		ViewDetailPetMemorial scene = scene(open(ViewDetailPetMemorial.class, rex), "Rex");
		// As a guest both the gift and the wishes items route to the login screen instead of their
		// own screens.
		for (int item : new int[] { R.id.gift_btn, R.id.wishses_btn }) {
			menu(scene, item);
			assertEquals(LoginForm.class.getName(), nextStarted(scene).getComponent().getClassName());
		}
	}

	/** Buys the gift in row i of the Buy dialog, confirms, and returns the alert's message. */
	private String buy(MemorialUserActivity screen, int i) throws Exception {
		menu(screen, R.id.but_btn);
		ListView gifts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_lv);
		gifts.performItemClick(gifts.getAdapter().getView(i, null, gifts), i, 0);
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// ProgressDialog is itself an AlertDialog, so the wait also skips any progress dialog and
		// stops only at the result alert that replaced the confirmation.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alertMessage();
	}

	@Test
	public void giftIsBoughtOnlyWithEnoughPoints() throws Exception {
		String ann = member("ann");
		String rex = pet("Rex", "1");
		login(ann, "ann");
		Intent in = open(ViewDetailPetMemorial.class, rex);
		ViewDetailPetMemorial scene = scene(in, "Rex");
		assertTrue(grass(scene) == R.drawable.day_long || grass(scene) == R.drawable.night_long);
		// Logged in, gift_btn leads to MemorialUserActivity, whose list starts empty because the
		// pet has no gifts yet.
		menu(scene, R.id.gift_btn);
		final MemorialUserActivity screen = start(MemorialUserActivity.class, nextStarted(scene));
		final ListView list = list(screen);
		await(() -> list.getAdapter() != null);
		assertEquals(0, rows(list));

		// At zero points the server refuses the gift, and neither the gift table nor the balance
		// changes.
		assertEquals("Not enough points", buy(screen, 0));
		assertTrue(server.store.all("gift").isEmpty());
		assertEquals("0", server.store.get("member", ann).get("Point"));

		// 12 points buy the gift and leave 2, so it costs 10; the new row then shows the buyer and
		// the gift's name, and one matching gift row exists.
		server.store.get("member", ann).put("Point", "12");
		assertEquals("Create pet gift success", buy(screen, 0));
		assertEquals("2", server.store.get("member", ann).get("Point"));
		await(() -> rows(list) == 1);
		assertEquals("ann", rowText(list, 0, R.id.name));
		assertEquals("Lawn Mowing", rowText(list, 0, R.id.short_des));
		assertEquals(1, server.store.where("gift", "PetID", rex, "MemberID", ann, "ItemID", "1").size());

		// Reopening the scene from the same intent shows the gift, and the grass switches from the
		// long to the short drawable.
		scene = scene(in, "Rex");
		assertEquals(1, gifts(scene));
		assertTrue(grass(scene) == R.drawable.day_short || grass(scene) == R.drawable.night_short);
	}

	@Test
	public void wishesAreListedAndAdded() throws Exception {
		String ann = member("ann");
		String rex = pet("Rex", "1");
		// The second wish is newer, so it lists first and the demo member's wish follows.
		server.store.insert("wish", "PetID", rex, "MemberID", "1", "Message", "Rest well", "DatePosted", "01-03-2026 10:00");
		server.store.insert("wish", "PetID", rex, "MemberID", ann, "Message", "Miss you", "DatePosted", "02-03-2026 10:00");
		login(ann, "ann");
		ViewDetailPetMemorial scene = scene(open(ViewDetailPetMemorial.class, rex), "Rex");
		menu(scene, R.id.wishses_btn);
		MemorialWishesActivity screen = start(MemorialWishesActivity.class, nextStarted(scene));
		final ListView list = list(screen);
		await(() -> rows(list) == 2);
		assertEquals("ann", rowText(list, 0, R.id.name));
		assertEquals("Miss you", rowText(list, 0, R.id.short_des));
		assertEquals("demo", rowText(list, 1, R.id.name));

		// The new wish lands at the top of the list and in the store under the logged-in member.
		menu(screen, R.id.add_btn);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.msg_lbl)).setText("Run free, Rex");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows(list) == 3);
		assertEquals("Run free, Rex", rowText(list, 0, R.id.short_des));
		assertEquals(1, server.store.where("wish", "PetID", rex, "MemberID", ann, "Message", "Run free, Rex").size());
	}

	@Test
	public void memorialAndActivityListsLoadTheNextPage() throws Exception {
		String rex = pet("Rex", "1");
		// Eleven more deceased pets plus Rex make twelve; Rex, the oldest, ends up last on page
		// two. Rex also gets eleven gifts of item 3.
		for (int i = 2; i <= 12; i++) {
			pet("Pet" + i, "1");
			gift(rex, "1", "3");
		}
		// This gift of item 2 is the newest, so it heads the activity list as Flowers, while an
		// old item 3 gift, Candle, is row 11.
		gift(rex, "1", "2");
		final ListView pets = list(openSection("Pet Memorial"));
		await(() -> rows(pets) == 10);
		loadMore(pets);
		await(() -> rows(pets) == 12);
		assertEquals("Rex (In Memory Of)", rowText(pets, 11, R.id.name));

		login("1", "demo");
		// Opened straight by intent with the pet's ID, the activity list pages the same way: ten
		// rows, then twelve after loadMore.
		final ListView gifts = list(start(MemorialUserActivity.class, open(MemorialUserActivity.class, rex)));
		await(() -> rows(gifts) == 10);
		assertEquals("Flowers", rowText(gifts, 0, R.id.short_des));
		loadMore(gifts);
		await(() -> rows(gifts) == 12);
		assertEquals("Candle", rowText(gifts, 11, R.id.short_des));
	}

	/** Types a wish in the Add dialog and sends it. */
	private static void wish(MemorialWishesActivity screen, String text) {
		menu(screen, R.id.add_btn);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.msg_lbl)).setText(text);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The text of the list's load-more footer. */
	private static String footer(ListView list) {
		// The footer is the adapter's last view, and its label is the first child of that view
		// group.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0))
				.getText().toString();
	}

	@Test
	public void wishesLoadByPageAndAWishSentWhileTheyLoadKeepsItsText() throws Exception {
		String ann = member("ann");
		String rex = pet("Rex", "1");
		// Eleven older wishes plus the one sent below make twelve, so the first page of ten must
		// start with the new wish, and Wish 1, the oldest, falls to row 11.
		for (int i = 1; i <= 11; i++) {
			server.store.insert("wish", "PetID", rex, "MemberID", "1", "Message", "Wish " + i, "DatePosted", "01-03-2026 10:00");
		}
		login(ann, "ann");
		// The screen's list load and the wish wait their turn on one executor, as AsyncTask's default does.
		List<Runnable> queued = new ArrayList<Runnable>();
		// Tasks are held in queued instead of running, so the wish is sent while the list load is
		// still pending.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		MemorialWishesActivity screen = start(MemorialWishesActivity.class,
				open(MemorialWishesActivity.class, rex).putExtra("MemberID", ann));
		String text = "Рекс, run free & rest 🐾";
		wish(screen, text);
		// Idling the main looper runs the click's main-thread work; the held tasks then run in
		// submit order, with the executor now running any task they start at once.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable task : queued) {
			task.run();
		}
		final ListView list = list(screen);
		// The typed text, with non-ASCII characters and an ampersand, must come back unchanged
		// both on screen and in the store.
		await(() -> rows(list) == 10 && text.equals(rowText(list, 0, R.id.short_des)));
		assertEquals(1, server.store.where("wish", "PetID", rex, "MemberID", ann, "Message", text).size());
		loadMore(list);
		await(() -> rows(list) == 12);
		assertEquals("Wish 1", rowText(list, 11, R.id.short_des));

		// With the server stopped, a wish post fails with an error toast and its progress dialog
		// closes.
		server.stop();
		wish(screen, "Goodnight");
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error : "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Thread.interrupted(); // cancel(true) of the task run on this thread interrupted it
	}

	@Test
	public void giftListEndsAFailedPageAndShowsAMalformedOneAsFailed() throws Exception {
		String rex = pet("Rex", "1");
		for (int i = 1; i <= 12; i++) {
			gift(rex, "1", "3");
		}
		login("1", "demo");
		final ListView gifts = list(start(MemorialUserActivity.class, open(MemorialUserActivity.class, rex)));
		await(() -> rows(gifts) == 10);
		// Page two now gets a 500 reply: the footer returns to Load more and the ten rows stay.
		server.route("petmemorial/activity", r -> Reply.error(500, "Try again later."));
		loadMore(gifts);
		await(() -> "Load more".equals(footer(gifts)));
		assertEquals(10, rows(gifts));

		// A reply with an unexpected status counts as a failure whose toast quotes the raw JSON,
		// and a fresh screen shows no rows.
		server.route("petmemorial/activity", r -> Reply.status("Busy"));
		final ListView again = list(start(MemorialUserActivity.class, open(MemorialUserActivity.class, rex)));
		awaitToast("Status: {\"Status\":\"Busy\"}");
		assertEquals(0, rows(again));
	}

	@Test
	public void sceneLeftWhileLoadingClosesItsDialog() throws Exception {
		// Only create() runs, so the scene is still loading and its progress dialog is up when the
		// activity is destroyed.
		ActivityController<ViewDetailPetMemorial> scene = Robolectric.buildActivity(ViewDetailPetMemorial.class,
				open(ViewDetailPetMemorial.class, pet("Rex", "1"))).create();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		scene.destroy();
		assertFalse(loading.isShowing());
	}
}
