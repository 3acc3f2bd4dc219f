package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.petster.findnlocate.AdminPageActivity;
import com.app.petster.findnlocate.VideoListActivity;
import com.app.petster.findnlocate.ViewDetailNgo;
import com.app.petster.findnlocate.ViewDetailOwner;
import com.app.petster.findnlocate.ViewDetailPets;
import com.app.petster.findnlocate.ViewDetailRetailer;
import com.app.petster.findnlocate.ViewDetailSupplier;
import com.app.petster.memorial.ViewDetailPetMemorial;

import petster.server.PetsterServer;

/** Issue 5: the page, member and pet detail screens, started with the extras their callers send. */
public class FindDetailTest extends AppCase {

	private <T extends Activity> T open(Class<T> screen, String key, String value) {
		return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String member(String name) {
		return server.store.insert("member", "Username", name, "GenderID", "2", "ProfileImageURL", "");
	}

	private String page(String type, String name) {
		return server.store.insert("memberpage", "PageTypeID", type, "Name", name, "Address", "1 Jalan Kucing",
				"ContactNo", "012-345", "Email", name + "@pages.test", "Description", "About " + name, "LogoURL", "");
	}

	private String pet(String owner, String name, String die, String lost) {
		return server.store.insert("pet", "MemberID", owner, "Name", name, "TypeID", "1", "BreedID", "2",
				"GenderID", "1", "Die", die, "Lost", lost, "PetsterTag", "77", "Color", "Brown", "DOB", "01-02-2020");
	}

	@Test
	public void ngoPageShowsItsDetailsPhotosAdminsAndVideos() throws Exception {
		String ngo = page("1", "Paws Rescue");
		String admin = member("alice");
		server.store.insert("pageadmin", "PageID", ngo, "MemberID", admin);
		server.store.insert("pagephoto", "PageID", ngo, "Caption", "Shelter", "ImageURL", "", "Position", "1");
		server.store.insert("pagephoto", "PageID", ngo, "Caption", "Kittens", "ImageURL", "", "Position", "2");
		server.store.insert("pagephoto", "PageID", ngo, "Caption", "Hidden", "ImageURL", "", "Enabled", "0");
		server.store.insert("pagevideo", "PageID", ngo, "Caption", "Tour", "ImageURL", "", "VideoLink", "http://v.test/1");
		final ViewDetailNgo screen = open(ViewDetailNgo.class, "ID", ngo);
		await(() -> "Paws Rescue".equals(text(screen, R.id.main_retailerName)));
		assertEquals("1 Jalan Kucing", text(screen, R.id.address_lbl));
		assertEquals("012-345", text(screen, R.id.mobile_lbl));
		assertEquals("About Paws Rescue", text(screen, R.id.des_lbl));
		assertEquals("Total Admin : 1 ( View )", text(screen, R.id.totalAdmin_lbl));

		screen.findViewById(R.id.photo_btn).performClick();
		final FullScreenImage photos = start(FullScreenImage.class, nextStarted(screen));
		await(() -> photos.findViewById(R.id.viewPager) != null && ((ViewPager) photos.findViewById(R.id.viewPager)).getAdapter() != null);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Shelter", ((TextView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.img_des)).getText().toString());
		pager.setCurrentItem(1);
		assertEquals("Kittens", ((TextView) ((View) pager.getAdapter().instantiateItem(pager, 1)).findViewById(R.id.img_des)).getText().toString());

		screen.findViewById(R.id.totalAdmin_lbl).performClick();
		AdminPageActivity admins = start(AdminPageActivity.class, nextStarted(screen));
		final ListView adminList = list(admins);
		await(() -> rows(adminList) == 1);
		assertEquals("alice", rowText(adminList, 0, R.id.name));
		tapRow(adminList, 0);
		Intent profile = nextStarted(admins);
		assertEquals(ViewDetailOwner.class.getName(), profile.getComponent().getClassName());
		assertEquals(admin, profile.getStringExtra("MemberID"));

		screen.findViewById(R.id.totalVideo_lbl).performClick();
		VideoListActivity videos = start(VideoListActivity.class, nextStarted(screen));
		tapRow(list(videos), 0);
		Intent play = nextStarted(videos);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://v.test/1", play.getDataString());
	}

	@Test
	public void supplierPageShowsItsDetailsAndSaysWhenItHasNoPhotos() throws Exception {
		final ViewDetailSupplier screen = open(ViewDetailSupplier.class, "ID", page("3", "Kibble Co"));
		await(() -> "Kibble Co".equals(text(screen, R.id.main_retailerName)));
		assertEquals("Kibble Co@pages.test", text(screen, R.id.email_lbl));
		assertEquals("Supplier Profile", screen.getActionBar().getTitle().toString());
		assertEquals("Total Video - ", text(screen, R.id.totalVideo_lbl));
		screen.findViewById(R.id.photo_btn).performClick();
		assertEquals("No Photos found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void retailerRatingIsStoredOncePerMemberAndAveraged() throws Exception {
		String shop = page("2", "Pet Mart");
		server.store.insert("rating", "PageID", shop, "MemberID", member("bob"), "Rating", "2.0");
		login(member("carol"), "carol");
		final ViewDetailRetailer screen = open(ViewDetailRetailer.class, "ID", shop);
		await(() -> "Pet Mart".equals(text(screen, R.id.main_retailerName)));
		assertEquals(2.0f, ((RatingBar) screen.findViewById(R.id.ratingBar)).getRating(), 0.01);
		RatingBar rate = (RatingBar) screen.findViewById(R.id.rate_btn);
		rate.setRating(4.0f);
		awaitToast("Thank you for your rating.");
		ShadowToast.reset();
		rate.setRating(5.0f);
		awaitToast("Thank you for your rating.");
		final ViewDetailRetailer again = open(ViewDetailRetailer.class, "ID", shop);
		await(() -> "Pet Mart".equals(text(again, R.id.main_retailerName)));
		assertEquals(3.5f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0.01);
	}

	@Test
	public void guestRatingAsksToLoginAndStoresNothing() throws Exception {
		String shop = page("2", "Pet Mart");
		final ViewDetailRetailer screen = open(ViewDetailRetailer.class, "ID", shop);
		await(() -> "Pet Mart".equals(text(screen, R.id.main_retailerName)));
		((RatingBar) screen.findViewById(R.id.rate_btn)).setRating(3.0f);
		assertEquals("Please Login.!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(server.store.all("rating").isEmpty());
	}

	@Test
	public void memberProfileListsPagesAndPetsAndOpensEach() throws Exception {
		String owner = member("dave");
		String[] pages = { page("1", "Ngo"), page("2", "Shop"), page("3", "Supplier") };
		for (String p : pages) {
			server.store.insert("pageadmin", "PageID", p, "MemberID", owner);
		}
		String[] pets = { pet(owner, "Rex", "0", "0"), pet(owner, "Tom", "0", "1"), pet(owner, "Old", "1", "0") };
		final ViewDetailOwner screen = open(ViewDetailOwner.class, "MemberID", owner);
		final ListView list = list(screen);
		await(() -> "dave".equals(text(screen, R.id.name_lbl)) && rows(list) == 3);
		assertEquals("Female", text(screen, R.id.gender_lbl));
		Class<?>[] pageScreens = { ViewDetailNgo.class, ViewDetailRetailer.class, ViewDetailSupplier.class };
		for (int i = 0; i < 3; i++) {
			tapRow(list, i);
			Intent in = nextStarted(screen);
			assertEquals(pageScreens[i].getName(), in.getComponent().getClassName());
			assertEquals(pages[i], in.getStringExtra("ID"));
		}
		((Spinner) screen.findViewById(R.id.option_spinner)).setSelection(1);
		await(() -> list.getAdapter() instanceof com.app.petster.adapter.LazyAdapterPets);
		assertEquals("Tom (Lost)", rowText(list, 1, R.id.name));
		Class<?>[] petScreens = { ViewDetailPets.class, ViewDetailPets.class, ViewDetailPetMemorial.class };
		String[] actions = { null, "lost", null };
		for (int i = 0; i < 3; i++) {
			tapRow(list, i);
			Intent in = nextStarted(screen);
			assertEquals(petScreens[i].getName(), in.getComponent().getClassName());
			assertEquals(pets[i], in.getStringExtra("ID"));
			assertEquals(actions[i], in.getStringExtra("action"));
		}
	}

	@Test
	public void friendRequestIsSentAcceptedAndCancelled() throws Exception {
		String me = member("erin"), other = member("frank");
		server.store.insert("pageadmin", "PageID", page("1", "Ngo"), "MemberID", other);
		login(me, "erin");
		final ViewDetailOwner profile = open(ViewDetailOwner.class, "MemberID", other);
		await(() -> rows(list(profile)) == 1);
		final Object pages = list(profile).getAdapter();
		friendAction(profile, "Add Friend", "Friend request sent.", "Cancel Friend Request");
		await(() -> list(profile).getAdapter() != pages);
		assertEquals(1, rows(list(profile)));
		profile.findViewById(R.id.msg_btn).performClick();
		Intent chat = nextStarted(profile);
		assertEquals(ConversationMsg.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("msg_id"));
		assertEquals("frank", start(ConversationMsg.class, chat).getActionBar().getTitle().toString());

		login(other, "frank");
		ViewDetailOwner mine = open(ViewDetailOwner.class, "MemberID", me);
		friendAction(mine, "Accept", "Friend request accepted.", "Unfriend");
		assertEquals("1", server.store.all("friend").get(0).get("Status"));
		friendAction(mine, "Unfriend", "Friend removed.", "Add Friend");
		assertTrue(server.store.all("friend").isEmpty());
	}

	private void friendAction(final ViewDetailOwner screen, final String label, String status, final String after)
			throws Exception {
		await(() -> label.equals(text(screen, R.id.status_btn)));
		screen.findViewById(R.id.status_btn).performClick();
		awaitToast(status);
		await(() -> after.equals(text(screen, R.id.status_btn)));
	}

	@Test
	public void petPageShowsDetailsShownOwnerFieldsPublicAddressesAndImages() throws Exception {
		String owner = server.store.insert("member", "Username", "gina", "Name", "Gina Tan", "Email", "gina@pets.test",
				"MobileNo", "011-1", "ContactNo", "011-2", "PhoneNo", "03-3", "isName", "1", "isMobileNo", "1",
				"isContactNo", "0", "isPhoneNo", "0");
		String pet = pet(owner, "Rex", "0", "0");
		server.store.insert("petimage", "PetID", pet, "Caption", "Rex at play", "ImageURL", "", "Position", "1");
		server.store.insert("petimage", "PetID", pet, "Caption", "Rex asleep", "ImageURL", "", "Position", "2");
		server.store.insert("address", "MemberID", owner, "Street", "2 Jalan Anjing", "Street2", "", "City", "Ipoh",
				"Postcode", "30000", "State", "3", "Country", "", "Public", "1");
		server.store.insert("address", "MemberID", owner, "Street", "Secret St", "Public", "0");
		final ViewDetailPets screen = open(ViewDetailPets.class, "ID", pet);
		await(() -> "Rex".equals(text(screen, R.id.name_lbl)));
		assertEquals("Dog", text(screen, R.id.petType_lbl));
		assertEquals("Poodle", text(screen, R.id.petBreed_lbl));
		assertEquals("Male", text(screen, R.id.sex_lbl));
		assertEquals("Brown", text(screen, R.id.color_lbl));
		assertEquals("gina@pets.test", text(screen, R.id.email_lbl));
		assertEquals("Gina Tan", text(screen, R.id.ownerName_lbl));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mobile_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.mobile2_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.phone_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lost_layout).getVisibility());
		assertEquals("2 Jalan Anjing\n\n30000 Ipoh\nPenang \n\n", text(screen, R.id.address_lbl));
		ViewPager imagePager = (ViewPager) screen.findViewById(R.id.viewPager);
		assertEquals(2, imagePager.getAdapter().getCount());
		((View) imagePager.getAdapter().instantiateItem(imagePager, 1)).findViewById(R.id.imgDisplay).performClick();
		FullScreenImage opened = start(FullScreenImage.class, nextStarted(screen));
		ViewPager photos = (ViewPager) opened.findViewById(R.id.viewPager);
		assertEquals(1, photos.getCurrentItem());
		assertEquals("Rex asleep", ((TextView) ((View) photos.getAdapter().instantiateItem(photos, 1))
				.findViewById(R.id.img_des)).getText().toString());
		screen.findViewById(R.id.photo_btn).performClick();
		Intent full = nextStarted(screen);
		assertEquals(FullScreenImage.class.getName(), full.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> images = (List<HashMap<String, String>>) full.getSerializableExtra("arraylist");
		assertEquals("Rex asleep", images.get(1).get("Caption"));
	}

	@Test
	public void detailPagesAnsweringWithoutTheirContentShowNone() throws Exception {
		server.route("memberpage/view", r -> PetsterServer.Reply.ok("Content", new JSONArray()));
		open(ViewDetailRetailer.class, "ID", page("2", "Pet Mart"));
		awaitToast("No retailers found!");
		ShadowToast.reset();
		open(ViewDetailNgo.class, "ID", page("1", "Paws Rescue"));
		awaitToast("No retailers found!");
		JSONObject pet = new JSONObject();
		for (String key : new String[] { "Name", "TypeID", "Breed", "GenderID", "Color", "DOB", "Microchip",
				"Description", "LostMessage", "DateLost", "Lost", "ImageURLCover", "PetsterTag" }) {
			pet.put(key, "1");
		}
		// No pet, then a pet whose owner's info is missing.
		for (final JSONArray content : new JSONArray[] { new JSONArray(), new JSONArray().put(pet) }) {
			server.route("pet/view", r -> PetsterServer.Reply.ok("Content", content, "Count", "1", "MemberInfo",
					new JSONArray()));
			ViewDetailPets screen = open(ViewDetailPets.class, "ID", "1");
			await(() -> !progressShowing());
			assertEquals("Pet Page", screen.getActionBar().getTitle().toString());
		}
		login(member("erin"), "erin");
		server.route("member/view", r -> PetsterServer.Reply.ok("Content", new JSONArray()));
		ViewDetailOwner profile = open(ViewDetailOwner.class, "MemberID", member("frank"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, profile.findViewById(R.id.status_btn).getVisibility());
	}

	@Test
	public void friendRequestThatCantReachTheServerClosesItsDialogAndSaysSo() throws Exception {
		String me = member("erin"), other = member("frank");
		login(me, "erin");
		final ViewDetailOwner profile = open(ViewDetailOwner.class, "MemberID", other);
		await(() -> "Add Friend".equals(text(profile, R.id.status_btn)));
		server.stop();
		profile.findViewById(R.id.status_btn).performClick();
		await(() -> "No Internet Connection.!".equals(alertMessage()));
		assertFalse(progressShowing());
	}

	@Test
	public void detailPagesClosedWhileLoadingCloseTheirDialog() throws Exception {
		String owner = member("dave"), me = member("erin");
		String[][] screens = { { "ID", page("2", "Pet Mart") }, { "ID", page("1", "Paws Rescue") },
				{ "ID", pet(owner, "Rex", "0", "0") } };
		Class<?>[] classes = { ViewDetailRetailer.class, ViewDetailNgo.class, ViewDetailPets.class };
		final List<Runnable> pending = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		for (int i = 0; i < classes.length; i++) {
			closeWhileLoading(Robolectric.buildActivity(classes[i].asSubclass(Activity.class),
					new Intent().putExtra(screens[i][0], screens[i][1])).setup(), pending);
		}
		// The friend action's dialog on a member's profile.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		login(me, "erin");
		ActivityController<ViewDetailOwner> profile = Robolectric.buildActivity(ViewDetailOwner.class,
				new Intent().putExtra("MemberID", owner)).setup();
		await(() -> "Add Friend".equals(text(profile.get(), R.id.status_btn)));
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		profile.get().findViewById(R.id.status_btn).performClick();
		closeWhileLoading(profile, pending);
	}
}
