/*
 * Exercises My Pages: creating and editing a page with images and a document, form checks, admin
 * invites, resigning and deleting, page photos and videos with search, and marketplace listings.
 * It also covers previews by page type and what happens when loading fails or a screen is left.
 * Tests seed memberpage and pageadmin rows through page(). A screen started for a result is built
 * with opened(), and its result is handed back with returned(). Layout onClick handlers run by
 * name through call(), and uploads are read back from the server with served().
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.petster.classifieds.ManageMarketActivity;
import com.app.petster.findnlocate.PetRetailersActivity;
import com.app.petster.findnlocate.ViewDetailNgo;
import com.app.petster.findnlocate.ViewDetailRetailer;
import com.app.petster.findnlocate.ViewDetailSupplier;
import com.app.petster.mypage.AddMyPageActivity;
import com.app.petster.mypage.AddPagePhotoActivity;
import com.app.petster.mypage.AddPageVideoActivity;
import com.app.petster.mypage.MyPageActivity;
import com.app.petster.mypage.PageImageActivity;
import com.app.petster.mypage.PageImageActivitySearch;
import com.app.petster.mypage.PageVideoActivity;
import com.app.petster.mypage.PageVideoActivitySearch;


/** Issue 9: My Pages and a page's form, admins, photos, videos and marketplace listings. */
public class MyPageTest extends AppCase {

	/**
	 * My Pages starts with one row for member 1. The form picks type position 2, later shown as
	 * "Retailer", and takes its logo, profile image and a PDF file. The new page gets ID "2".
	 * State position 2 is stored as State "3", Credit starts at "0", and member 1 is the first
	 * admin. New pages come first both in My Pages and in the retailers list.
	 */
	@Test
	public void pageIsCreatedWithItsImagesAndDocumentAndShownAsItsType() throws Exception {
		login("1", "demo");
		final MyPageActivity screen = Robolectric.setupActivity(MyPageActivity.class);
		final ListView list = list(screen);
		await(() -> rows(list) == 1);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		AddMyPageActivity form = pageForm(screen, 2, "Happy Paws", "hello@happypaws.test");
		call(form, "OpenGalleryLogoImage");
		pickImage(form);
		call(form, "OpenGalleryProfileImage");
		pickImage(form);
		call(form, "OpenFile");
		// A real temporary file gives the document URI a path whose bytes can be uploaded.
		// served() later reads "SSM certificate" back from its stored URL.
		File doc = File.createTempFile("ssm", ".pdf");
		Files.write(doc.toPath(), "SSM certificate".getBytes("UTF-8"));
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(doc)));
		call(form, "SubmitCreatePet");
		returned(screen, form);
		await(() -> rows(list) == 2);
		assertEquals("Happy Paws", rowText(list, 0, R.id.name));
		assertEquals("( Retailer | Credit: 0 )", rowText(list, 0, R.id.sub_name));

		// It is listed among the retailers (find & locate), with its first admin and files stored.
		final ListView retailers = list(Robolectric.setupActivity(PetRetailersActivity.class));
		await(() -> rows(retailers) == 2);
		assertEquals("Happy Paws", rowText(retailers, 0, R.id.name));
		Map<String, Object> page = server.store.where("memberpage", "Name", "Happy Paws").get(0);
		assertEquals("2", page.get("ID"));
		assertEquals("3", page.get("State"));
		assertEquals("0", page.get("Credit"));
		assertEquals("1", server.store.where("pageadmin", "PageID", page.get("ID")).get(0).get("MemberID"));
		assertEquals("SSM certificate", new String(served(page.get("SSMURL")), "UTF-8"));
		assertEquals((byte) 0x89, served(page.get("LogoURL"))[0]);
		assertEquals((byte) 0x89, served(page.get("ProfilePhotoURL"))[0]);

		// Row 0 is the new retailer page, so the tap starts the retailer detail screen. It shows
		// the name and the "About" text typed into the form.
		tapRow(list, 0);
		final Activity detail = Robolectric.buildActivity(ViewDetailRetailer.class, nextStarted(screen)).setup().get();
		await(() -> "Happy Paws".equals(text(detail, R.id.main_retailerName)));
		assertEquals("About Happy Paws", text(detail, R.id.des_lbl));
	}

	/**
	 * Each refusal is an alert, and the same form is reused for the next try. A content URI has no
	 * file path, so once the name and e-mail pass, the document check refuses it. Only the one
	 * starting memberpage row remains.
	 */
	@Test
	public void pageFormRefusesAMissingFieldAMalformedEmailAndADocumentWithoutAPath() throws Exception {
		login("1", "demo");
		MyPageActivity screen = Robolectric.setupActivity(MyPageActivity.class);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		AddMyPageActivity form = pageForm(screen, 1, "", "rescue@pages.test");
		call(form, "SubmitCreatePet");
		assertEquals("Please fill out all required fields", alertMessage());
		setText(form, R.id.name_lbl, "Paws Rescue");
		setText(form, R.id.email_lbl, "rescue.pages.test");
		call(form, "SubmitCreatePet");
		assertEquals("Invalid E-mail format!", alertMessage());
		setText(form, R.id.email_lbl, "rescue@pages.test");
		call(form, "OpenFile");
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://docs.test/document/7")));
		call(form, "SubmitCreatePet");
		assertEquals("Please Upload SMM Documents!", alertMessage());
		assertEquals(1, server.store.all("memberpage").size());
	}

	@Test
	public void failedInvitationLoadMoreAndRefreshCloseTheirDialogAndSpinners() throws Exception {
		login("1", "demo");
		// Ten pages plus member 1's existing page make eleven rows. The first page shows ten, so a
		// second page is still to load.
		for (int i = 0; i < 10; i++) {
			page("1", "Rescue " + i);
		}
		MyPageActivity screen = myPages(10);
		ListView list = list(screen);
		// With the server stopped, the invite ends in an "Error : " toast and its dialog must
		// close. loadMore then ends with "No listings yet." and a "Load more" footer.
		server.stop();
		invite(screen, "bob");
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error : "));
		Thread.interrupted(); // cancel(true) interrupted the thread that ran the task inline: this one
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		loadMore(list);
		awaitToast("No listings yet.");
		// The footer is the adapter's last position, and its label is the first child of its
		// ViewGroup.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("Load more", ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString());
		// A tap on position 0 while the server is down leaves the "Tap to refresh" row in place.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tap to refresh", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	/**
	 * "cats & dogs" matches only "Cats & dogs"; cut at "&", the text "cats " would match both
	 * captions. In the same way, "cat=1&dog=1" matches only the first video link, while "cat=1"
	 * alone would match both.
	 */
	@Test
	public void searchTextWithSpacesAndAmpersandsReachesTheServerWhole() throws Exception {
		search(PageImageActivity.class, PageImageActivitySearch.class, R.id.caption_lbl, "cats & dogs");
		search(PageVideoActivity.class, PageVideoActivitySearch.class, R.id.url_lbl, "cat=1&dog=1");
	}

	@Test
	public void leavingPhotosOrVideosWhileTheyLoadClosesTheirDialog() throws Exception {
		login("1", "demo");
		String page = page("1", "Paws Rescue");
		// The executor ignores every task, so each screen's load never ends and its loading dialog
		// stays up. Pausing, stopping and destroying the screen must still dismiss it.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		for (Class<? extends Activity> screen : java.util.Arrays.asList(PageImageActivity.class, PageVideoActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
					new Intent().putExtra("pageID", page)).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			controller.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	/** Searches a page's two items "Cats & dogs" and "Cats only" for the text typed in the filter field. */
	private <T extends Activity> void search(Class<T> screenClass, Class<? extends Activity> searchClass, int filterId,
			String text) throws Exception {
		// Each call logs in and adds its own page, so the two searches in one test work on
		// separate pages.
		login("1", "demo");
		String page = page("1", "Paws Rescue");
		// Both tables get the same columns; the two rows differ only in caption, link and
		// position.
		String table = screenClass == PageImageActivity.class ? "pagephoto" : "pagevideo";
		server.store.insert(table, "PageID", page, "Caption", "Cats & dogs", "ImageURL", "", "VideoLink",
				"http://v.test/?cat=1&dog=1", "Cover", "0", "Enabled", "1", "Position", "1");
		server.store.insert(table, "PageID", page, "Caption", "Cats only", "ImageURL", "", "VideoLink",
				"http://v.test/?cat=1", "Cover", "0", "Enabled", "1", "Position", "2");
		ActivityController<T> controller = Robolectric.buildActivity(screenClass,
				new Intent().putExtra("pageID", page).putExtra("pageName", "Paws Rescue")).setup();
		Activity screen = controller.get();
		final ListView list = list(screen);
		await(() -> rows(list) == 2);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.search_btn));
		// The list is paused while the search screen is open and resumed after the result is
		// delivered, following the lifecycle of leaving for another activity.
		controller.pause();
		Activity search = opened(screen, searchClass);
		setText(search, filterId, text);
		call(search, "SearchData");
		// The search screen's intent, result code and result intent are delivered as the list's
		// activity result.
		shadowOf(screen).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		controller.resume();
		await(() -> rows(list) == 1 && "Cats & dogs".equals(rowText(list, 0, R.id.name)));
	}

	/**
	 * Item 6 on row 0 opens the edit form. The stored State "2" shows as "Kedah", and saving
	 * without touching the spinner keeps State "2". A type-1 page previews in the NGO detail
	 * screen with its new name and description.
	 */
	@Test
	public void editedNameAndDescriptionShowInTheListAndTheDetailScreen() throws Exception {
		login("1", "demo");
		String page = page("1", "Paws Rescue");
		final MyPageActivity screen = Robolectric.setupActivity(MyPageActivity.class);
		final ListView list = list(screen);
		await(() -> rows(list) == 2);
		screen.onContextItemSelected(contextItem(6, 1));
		final AddMyPageActivity form = opened(screen, AddMyPageActivity.class);
		final Spinner states = (Spinner) form.findViewById(R.id.state_spinner);
		await(() -> "Paws Rescue".equals(text(form, R.id.name_lbl)) && states.getCount() > 0);
		assertEquals("Kedah", states.getSelectedItem());
		setText(form, R.id.name_lbl, "Paws Haven");
		setText(form, R.id.companyDes_lbl, "A home for strays");
		// Runs queued main-looper work before the submit handler is called.
		shadowOf(Looper.getMainLooper()).idle();
		call(form, "SubmitCreatePet");
		returned(screen, form);
		await(() -> rows(list) == 2 && "Paws Haven".equals(rowText(list, 0, R.id.name)));
		assertEquals("2", server.store.get("memberpage", page).get("State"));

		tapRow(list, 0);
		final Activity detail = Robolectric.buildActivity(ViewDetailNgo.class, nextStarted(screen)).setup().get();
		await(() -> "Paws Haven".equals(text(detail, R.id.main_retailerName)));
		assertEquals("A home for strays", text(detail, R.id.des_lbl));
	}

	@Test
	public void invitedAdminSharesThePageThenResignAndDeleteRemoveIt() throws Exception {
		login("1", "demo");
		String page = page("1", "Paws Rescue");
		server.store.insert("member", "Username", "bob", "Password", "bob123", "Email", "bob@petster.test");
		MyPageActivity screen = myPages(2);
		// Item 5 asks to resign, and with member 1 as the page's only admin the screen refuses
		// with an alert.
		screen.onContextItemSelected(contextItem(5, 1));
		assertEquals("Please make sure this page has more than ONE admin.", alertMessage());

		invite(screen, "nobody");
		// Inviting an unknown username shows the toast text "null". Inviting the inserted member
		// adds a second pageadmin row.
		awaitToast("null");
		invite(screen, "bob");
		awaitToast("Admin invited.");
		assertEquals(2, server.store.where("pageadmin", "PageID", page).size());

		// The inserted member is logged in as ID "2" and sees the shared page as its one row.
		login("2", "bob");
		myPages(1);
		login("1", "demo");
		screen = myPages(2);
		screen.onContextItemSelected(contextItem(5, 1));
		confirm();
		awaitToast("You have resigned from this page.");
		// After resigning, member 1 keeps only its other page and has no admin row for this one.
		assertEquals(1, rows(list(screen)));
		assertTrue(server.store.where("pageadmin", "PageID", page, "MemberID", "1").isEmpty());
		myPages(1);

		login("2", "bob");
		screen = myPages(1);
		// Item 7 deletes the page after confirmation. The memberpage row is removed, and member
		// 2's list becomes empty.
		screen.onContextItemSelected(contextItem(7, 1));
		confirm();
		awaitToast("Page deleted.");
		assertEquals(null, server.store.get("memberpage", page));
		myPages(0);
	}

	@Test
	public void pagePhotosAreAddedEditedDeletedAndSearched() throws Exception {
		media(PageImageActivity.class, AddPagePhotoActivity.class, PageImageActivitySearch.class, "pagephoto",
				"Photo", R.id.msg, R.id.caption_lbl);
	}

	@Test
	public void pageVideosAreAddedEditedDeletedAndSearched() throws Exception {
		media(PageVideoActivity.class, AddPageVideoActivity.class, PageVideoActivitySearch.class, "pagevideo",
				"Video", R.id.caption_lbl, R.id.url_lbl);
	}

	@Test
	public void manageMarketplaceListsThePagesListings() throws Exception {
		login("1", "demo");
		// The page is created with type 2, so it is listed first in My Pages, at position 1.
		String page = page("2", "Pet Mart");
		server.store.insert("market", "CategoryID", "1", "CategoryName", "Food", "Title", "Cat food 2 kg", "Date",
				"02-03-2026", "MemberID", "0", "MemberPageID", page, "Description", "Tuna.", "Price", "30.00",
				"CoverImage", "", "RepostStatus", "1");
		// This row belongs to a member and not to the page, so it must stay out of the listing.
		server.store.insert("market", "Title", "Someone else's", "MemberID", "1", "MemberPageID", "0");
		MyPageActivity screen = myPages(2);
		// Item 3 opens the marketplace manager for the page.
		screen.onContextItemSelected(contextItem(3, 1));
		Activity market = Robolectric.buildActivity(ManageMarketActivity.class, nextStarted(screen)).setup().get();
		final ListView list = list(market);
		// Only rows with MemberID "0" and this page's MemberPageID count, so here the expected
		// count is 1.
		final int listed = server.store.where("market", "MemberID", "0", "MemberPageID", page).size();
		await(() -> rows(list) == listed);
		assertEquals("Cat food 2 kg", rowText(list, 0, R.id.name));
		// The stored price "30.00" is shown with the "RM " prefix.
		assertEquals("RM 30.00", rowText(list, 0, R.id.price));
	}

	/**
	 * Pages of types 1, 2 and 3 get IDs 2, 3 and 4 after the existing page. The list is newest
	 * first, so row i holds ID 4 − i. Row 0 is type 3 and opens the supplier screen, row 1 the
	 * retailer screen, and row 2 the NGO screen.
	 */
	@Test
	public void previewOpensTheScreenOfThePagesType() throws Exception {
		login("1", "demo");
		page("1", "Paws Rescue");
		page("2", "Pet Mart");
		page("3", "Kibble Co");
		MyPageActivity screen = myPages(4);
		ListView list = list(screen);
		Class<?>[] screens = { ViewDetailSupplier.class, ViewDetailRetailer.class, ViewDetailNgo.class };
		for (int i = 0; i < 3; i++) {
			tapRow(list, i);
			Intent preview = nextStarted(screen);
			assertEquals(screens[i].getName(), preview.getComponent().getClassName());
			assertEquals(String.valueOf(4 - i), preview.getStringExtra("ID"));
		}
	}

	/** Adds two items (the first with an image), edits and deletes one, searches with Enabled "Yes", resets. */
	private <T extends Activity> void media(Class<T> screenClass, Class<? extends Activity> formClass,
			Class<? extends Activity> searchClass, String table, String noun, int captionId, int filterId)
			throws Exception {
		boolean video = "pagevideo".equals(table);
		login("1", "demo");
		String page = page("1", "Paws Rescue");
		// The disabled item at Position 1 stays at row 0, so the two new items land at rows 1 and
		// 2.
		server.store.insert(table, "PageID", page, "Caption", "Old kennel", "ImageURL", "", "VideoLink",
				"http://v.test/old-kennel", "Cover", "0", "Enabled", "0", "Position", "1");
		ActivityController<T> controller = Robolectric.buildActivity(screenClass,
				new Intent().putExtra("pageID", page).putExtra("pageName", "Paws Rescue")).setup();
		Activity screen = controller.get();
		final ListView list = list(screen);
		await(() -> rows(list) == 1);
		String[] captions = { "Kitten corner", "Puppy yard" };
		for (int i = 0; i < 2; i++) {
			screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
			Activity form = opened(screen, formClass);
			mediaForm(form, captionId, video, captions[i]);
			// Only the first new item gets an image; that same item is edited later, so its stored
			// row must still serve the image.
			if (i == 0) {
				call(form, "OpenGallery");
				pickImage(form);
			}
			form.findViewById(R.id.submit_btn).performClick();
			returned(screen, form);
			// After the first add, three rows are expected; after the second, four.
			final int shown = i + 2;
			await(() -> rows(list) == shown);
		}
		// Position 2 is data row 1, "Kitten corner", and item 0 opens it for editing.
		screen.onContextItemSelected(contextItem(0, 2));
		Activity form = opened(screen, formClass);
		assertEquals("Kitten corner", text(form, captionId));
		mediaForm(form, captionId, video, "Kitten room");
		form.findViewById(R.id.submit_btn).performClick();
		returned(screen, form);
		await(() -> rows(list) == 3 && "Kitten room".equals(rowText(list, 1, R.id.name)));
		// Position 3 is data row 2, "Puppy yard", and item 1 deletes it after confirmation.
		screen.onContextItemSelected(contextItem(1, 3));
		confirm();
		awaitToast(noun + " deleted.");
		assertEquals(2, rows(list));

		// The store keeps the seeded row first and the edited one second. A photo row has no
		// VideoLink, and a video row stores the link that mediaForm built from the new caption.
		List<Map<String, Object>> stored = server.store.where(table, "PageID", page);
		assertEquals(2, stored.size());
		assertEquals("Kitten room", stored.get(1).get("Caption"));
		assertEquals(video ? "http://v.test/kitten-room" : null, stored.get(1).get("VideoLink"));
		assertEquals((byte) 0x89, served(stored.get(1).get("ImageURL"))[0]);

		// "en" is in both captions and links; only "Kitten room" is enabled.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.search_btn));
		controller.pause();
		Activity search = opened(screen, searchClass);
		setText(search, filterId, "en");
		((Spinner) search.findViewById(R.id.enable_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		call(search, "SearchData");
		shadowOf(screen).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		controller.resume();
		await(() -> rows(list) == 1 && "Kitten room".equals(rowText(list, 0, R.id.name)));
		// Reset lists both stored rows again, the disabled one included.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.reset_btn));
		await(() -> rows(list) == 2);
	}

	private void mediaForm(Activity form, int captionId, boolean video, String caption) {
		setText(form, captionId, caption);
		if (video) {
			setText(form, R.id.url_lbl, "http://v.test/" + caption.toLowerCase().replace(' ', '-'));
		}
	}

	/** A page of the member "1" (its only admin) with every field the form checks; returns its ID. */
	private String page(String type, String name) {
		// Fills every field the form checks, so an edit can be saved unchanged; State "2" is what
		// the edit test sees as "Kedah". Only member 1 gets an admin row.
		String id = server.store.insert("memberpage", "PageTypeID", type, "Name", name, "Address", "1 Jalan Kucing",
				"MapX", "3.1", "MapY", "101.6", "ContactNo", "012-3456789", "Email", "info@pages.test", "WebsiteURL",
				"http://pages.test", "FacebookURL", "http://fb.test/p", "Description", "About " + name, "LogoURL", "",
				"State", "2", "PetGroomingService", "1", "PetBoardingService", "0", "VetService", "1", "Credit", "0");
		server.store.insert("pageadmin", "PageID", id, "MemberID", "1");
		return id;
	}

	/** Opens My Pages for the logged-in member and waits for its rows. */
	private MyPageActivity myPages(final int count) throws Exception {
		MyPageActivity screen = Robolectric.setupActivity(MyPageActivity.class);
		final ListView list = list(screen);
		// The row count is read only once the adapter is set, so an expected count of 0 means the
		// list loaded empty.
		await(() -> list.getAdapter() != null && rows(list) == count);
		return screen;
	}

	/** Fills the page form the list opened: type position, name, e-mail, "Penang" and services Yes/No/Yes. */
	private AddMyPageActivity pageForm(Activity screen, int type, String name, String email) throws Exception {
		final AddMyPageActivity form = opened(screen, AddMyPageActivity.class);
		final Spinner states = (Spinner) form.findViewById(R.id.state_spinner);
		await(() -> states.getCount() > 0);
		// State position 2 is the value stored as "3" in the create test.
		states.setSelection(2);
		((Spinner) form.findViewById(R.id.pageType_spinner)).setSelection(type);
		// The grooming, boarding and vet spinners get positions 2, 1 and 2, since only i == 1
		// takes position 1.
		int[] services = { R.id.grooming_spinner, R.id.boarding_spinner, R.id.vet_spinner };
		for (int i = 0; i < 3; i++) {
			((Spinner) form.findViewById(services[i])).setSelection(i == 1 ? 1 : 2);
		}
		// The values pair with ids by index; the e-mail is sixth, and the description is "About "
		// followed by the name.
		String[] values = { name, "8 Jalan Anjing", "5.4", "100.3", "04-2261234", email, "http://happypaws.test",
				"http://fb.test/hp", "About " + name };
		int[] ids = { R.id.name_lbl, R.id.address_lbl, R.id.lat_lbl, R.id.long_lbl, R.id.contactNo_lbl,
				R.id.email_lbl, R.id.website_lbl, R.id.facebook_lbl, R.id.companyDes_lbl };
		for (int i = 0; i < ids.length; i++) {
			setText(form, ids[i], values[i]);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	private void invite(MyPageActivity screen, String username) {
		// Item 4 on position 1 opens the invite dialog for the first row's page.
		screen.onContextItemSelected(contextItem(4, 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_lbl)).setText(username);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void confirm() {
		// The positive button confirms, and idling then runs the work the confirmation queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started for a result, created. */
	private <T extends Activity> T opened(Activity from, Class<T> screen) {
		// Consumes the next started-for-result intent, so every call needs its own start from the
		// screen.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Waits for the form to close and hands its result to the screen that opened it. */
	private void returned(Activity screen, final Activity form) throws Exception {
		// The form's own intent, result code and result intent reach the opening screen as its
		// activity result.
		await(() -> form.isFinishing());
		shadowOf(screen).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/** Calls a layout's android:onClick method, as tapping its button does. */
	private void call(Activity screen, String onClick) throws Exception {
		// getMethod finds only a public method taking one View. The null argument stands in for
		// the tapped view, and any exception the handler throws arrives wrapped in an
		// InvocationTargetException.
		screen.getClass().getMethod(onClick, View.class).invoke(screen, (Object) null);
	}

	/** A context menu item of a list, for list position `position` (data row position - 1). */
	private RoboMenuItem contextItem(int itemId, final int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	private byte[] served(Object url) throws Exception {
		// Uploads must be served under the server's "uploads/" path. The loop copies the stream
		// one byte at a time until read returns −1.
		assertTrue(String.valueOf(url).startsWith(server.baseUrl() + "uploads/"));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (InputStream in = new java.net.URL(String.valueOf(url)).openStream()) {
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	private static void setText(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
