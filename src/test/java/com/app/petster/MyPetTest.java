/*
 * Robolectric tests drive the My Pets screens against the in-process server, seeding rows through
 * server.store, acting on the activities and then checking both the list rows and the stored rows.
 * Each flow opens My Pets as member 1 and starts the pet form from the list. The form's result is
 * then handed back to the list by hand through receiveResult, and the list reloads only after
 * that. Asynchronous loads are waited for with await. Spinner-driven breed loads also need settle
 * and then drain, in that order, before a spinner is read.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.app.petster.classifieds.LostFoundActivity;
import com.app.petster.findnlocate.PetsActivity;
import com.app.petster.findnlocate.ViewDetailPets;
import com.app.petster.mypet.AddImageActivity;
import com.app.petster.mypet.AddMyPetActivity;
import com.app.petster.mypet.MyPetActivity;
import com.app.petster.mypet.PetImageActivity;
import com.app.petster.mypet.PetImageActivitySearch;
import com.app.petster.mypet.PetMedicalActivity;

import petster.server.PetsterServer.Reply;


/** Issue 11: my pets, the pet form (lost, found, died), pet images and medical records. */
public class MyPetTest extends AppCase {

	@Test
	public void myPetsListsMineAndAddsAPetOfATypeAndBreed() throws Exception {
		// Member 2 owns "Not mine", so the list of member 1 must show only Rex, while the all-pets
		// screen later counts both seeded pets plus Mimi, giving 3.
		pet("1", "Rex", "0", "0");
		pet("2", "Not mine", "0", "0");
		MyPetActivity screen = myPets();
		ListView list = list(screen);
		await(() -> rows(list) == 1);
		assertEquals("Rex", rowText(list, 0, R.id.name));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		AddMyPetActivity form = form(screen);
		Spinner type = (Spinner) form.findViewById(R.id.type_spinner);
		Spinner breed = (Spinner) form.findViewById(R.id.breed_spinner);
		// Picking the second type makes the form fetch that type's breeds. settle lets the spinner
		// report its new selection, and drain waits for the fetch and the adapter it installs, so
		// the breed check below sees the new list.
		type.setSelection(1);
		settle();
		drain();
		assertEquals("Siamese", breed.getItemAtPosition(1));
		breed.setSelection(1);
		((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(1);
		type(form, R.id.name_lbl, "Mimi");
		type(form, R.id.color_lbl, "White");
		type(form, R.id.microchip_lbl, "900123");
		// Months count from 0, so month 2, day 5 of 2021 shows as 05-03-2021 in the dd-MM-yyyy
		// field and is stored in that form.
		pickDate(form, R.id.dob_lbl, 2021, 2, 5);
		assertEquals("05-03-2021", ((EditText) form.findViewById(R.id.dob_lbl)).getText().toString());
		// Every field but the description is filled, so this submit checks that the description
		// alone still counts as required and that nothing is saved yet.
		form.SubmitCreatePet(null);
		assertEquals("Please fill out all required fields", alertMessage());
		type(form, R.id.description_lbl, "Shy cat");
		save(screen, form, "Your pet has been created.");
		// The new pet is listed first, above Rex; its second line is the type name followed by a
		// separator.
		await(() -> rows(list) == 2);
		assertEquals("Mimi", rowText(list, 0, R.id.name));
		assertEquals("Cat | ", rowText(list, 0, R.id.date_post));

		Map<String, Object> mimi = server.store.where("pet", "Name", "Mimi").get(0);
		// The server assigns the tag to the new pet, so the expected text is built from the stored
		// row rather than from a fixed number.
		assertEquals("Female | PT" + mimi.get("PetsterTag"), rowText(list, 0, R.id.ctg_name));
		assertTrue(mimi.get("PetsterTag").toString().matches("\\d+"));
		// Spinner picks are stored as ids: member 1 from the login, then the ids behind the chosen
		// type, breed and gender.
		assertEquals("1 2 5 2 05-03-2021", mimi.get("MemberID") + " " + mimi.get("TypeID") + " " + mimi.get("BreedID")
				+ " " + mimi.get("GenderID") + " " + mimi.get("DOB"));
		final ListView found = list(Robolectric.setupActivity(PetsActivity.class));
		await(() -> rows(found) == 3);
		assertEquals("Mimi", rowText(found, 0, R.id.name));
	}

	@Test
	public void editedPetIsMarkedLostThenFoundThenDied() throws Exception {
		// The seeded pet has type 1, breed 2 and gender 2, which the form must show as Dog, Poodle
		// and Female; since it is neither lost nor dead, the found section stays hidden.
		String luna = pet("1", "Luna", "0", "0");
		MyPetActivity screen = myPets();
		ListView list = list(screen);
		await(() -> rows(list) == 1);
		AddMyPetActivity form = edit(screen);
		assertEquals("Dog", ((Spinner) form.findViewById(R.id.type_spinner)).getSelectedItem());
		assertEquals("Poodle", ((Spinner) form.findViewById(R.id.breed_spinner)).getSelectedItem());
		assertEquals("Female", ((Spinner) form.findViewById(R.id.gender_spinner)).getSelectedItem());
		assertEquals(View.GONE, form.findViewById(R.id.pet_found_layout).getVisibility());
		type(form, R.id.name_lbl, "Luna Belle");
		type(form, R.id.color_lbl, "Grey");
		// Ticking lost reveals the extra fields, a date and a message, that are saved with the
		// pet.
		form.findViewById(R.id.lost_check).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.xtra_lost_layout).getVisibility());
		pickDate(form, R.id.dateLost_lbl, 2026, 0, 9);
		type(form, R.id.lostMsg_lbl, "Ran off near the lake");
		save(screen, form, "Your pet has been updated.");
		await(() -> "Luna Belle (Lost)".equals(name(list, 0)));
		// row is read again after later saves without another get, so the checks further down rely
		// on the store handing back the stored map that those saves update.
		Map<String, Object> row = server.store.get("pet", luna);
		assertEquals("Grey 1 09-01-2026 Ran off near the lake 1 2 2", row.get("Color") + " " + row.get("Lost") + " "
				+ row.get("DateLost") + " " + row.get("LostMessage") + " " + row.get("TypeID") + " " + row.get("BreedID")
				+ " " + row.get("GenderID"));
		LostFoundActivity lost = Robolectric.buildActivity(LostFoundActivity.class, nextStarted(openSection("Lost Pets")))
				.setup().get();
		await(() -> rows(list(lost)) == 1);
		assertEquals("Luna Belle", rowText(list(lost), 0, R.id.name));

		// With the pet now lost, the form hides the lost section and shows the found one instead;
		// choosing the first entry of the found spinner sets Lost back to 0.
		form = edit(screen);
		assertEquals(View.VISIBLE, form.findViewById(R.id.pet_found_layout).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.pet_lost_layout).getVisibility());
		((Spinner) form.findViewById(R.id.found_spinner)).setSelection(0);
		save(screen, form, "Your pet has been updated.");
		await(() -> "Luna Belle".equals(name(list, 0)));
		assertEquals("0", row.get("Lost"));

		// Ticking the agreement box marks the pet as died: the row gets Die 1, Lost stays 0, and
		// the pet moves to the memorial section under its "(In Memory Of)" name.
		form = edit(screen);
		form.findViewById(R.id.chkAggrement).performClick();
		save(screen, form, "Your pet has been updated.");
		await(() -> "Luna Belle (In Memory Of)".equals(name(list, 0)));
		assertEquals("1 0", row.get("Die") + " " + row.get("Lost"));
		final ListView memorial = list(openSection("Pet Memorial"));
		await(() -> rows(memorial) == 1);
		assertEquals("Luna Belle (In Memory Of)", rowText(memorial, 0, R.id.name));
	}

	@Test
	public void tickedThenUntickedBoxesLeaveThePetAliveAndHome() throws Exception {
		String luna = pet("1", "Luna", "0", "0");
		MyPetActivity screen = myPets();
		await(() -> rows(list(screen)) == 1);
		AddMyPetActivity form = edit(screen);
		// Each box is clicked twice, so both end unticked, and the save must leave both the died
		// and the lost flag at 0.
		for (int box : new int[] { R.id.chkAggrement, R.id.lost_check, R.id.chkAggrement, R.id.lost_check }) {
			form.findViewById(box).performClick();
		}
		save(screen, form, "Your pet has been updated.");
		Map<String, Object> row = server.store.get("pet", luna);
		assertEquals("0 0", row.get("Die") + " " + row.get("Lost"));
	}

	@Test
	public void petImagesAreAddedEditedSearchedAndDeleted() throws Exception {
		String rex = pet("1", "Rex", "0", "0");
		MyPetActivity pets = myPets();
		await(() -> rows(list(pets)) == 1);
		AddMyPetActivity form = edit(pets);
		form.onOptionsItemSelected(new RoboMenuItem(R.id.manage_image));
		// The form starts the image screen with a plain start, so its intent is taken from the
		// form's next started activity.
		ActivityController<PetImageActivity> controller = Robolectric.buildActivity(PetImageActivity.class,
				nextStarted(form)).setup();
		PetImageActivity screen = controller.get();
		ListView list = list(screen);
		await(() -> list.getAdapter() != null);

		// The first upload has a title but no picture, so it must be refused with the
		// required-fields alert; the gallery pick then supplies the picture.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		AddImageActivity image = Robolectric.buildActivity(AddImageActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		type(image, R.id.title_lbl, "Sofa");
		image.findViewById(R.id.submit_btn).performClick();
		assertEquals("Please fill out all required fields", alertMessage());
		image.OpenGallery(null);
		pickImage(image);
		upload(screen, image);
		await(() -> rows(list) == 1);
		addImage(screen, "Park", "Running");
		await(() -> rows(list) == 2);
		// Each new image gets the next position, so the second one is labelled Position 2.
		assertEquals("Position 2", rowText(list, 1, R.id.position_lbl));

		// Context item 0 at list position 1 edits data row 0, Sofa, and the edit form must come
		// back filled with the stored title.
		screen.onContextItemSelected(contextItem(0, 1));
		image = Robolectric.buildActivity(AddImageActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Sofa", ((EditText) image.findViewById(R.id.title_lbl)).getText().toString());
		type(image, R.id.title_lbl, "Sofa nap");
		upload(screen, image);
		await(() -> "Sofa nap".equals(name(list, 0)));

		// The image screen is paused while the search screen runs and resumed only after the
		// result is handed back, so the result arrives between pause and resume as it does when a
		// real screen closes.
		controller.pause();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.search_btn));
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		PetImageActivitySearch search = Robolectric.buildActivity(PetImageActivitySearch.class, request).setup().get();
		// "run" is part of the caption Running, so only Park matches; the reset then brings both
		// images back.
		type(search, R.id.caption_lbl, "run");
		settle();
		search.SearchData(null);
		shadowOf(screen).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		controller.resume();
		await(() -> rows(list) == 1 && "Park".equals(name(list, 0)));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.reset_btn));
		await(() -> rows(list) == 2);

		// Context item 1 at list position 2 targets data row 1, Park, and asks for confirmation.
		// After the positive button only Sofa nap remains, in the list and in the store.
		screen.onContextItemSelected(contextItem(1, 2));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("Image deleted.");
		assertEquals(1, rows(list));
		assertEquals(1, server.store.where("petimage", "PetID", rex).size());

		ViewDetailPets details = Robolectric.buildActivity(ViewDetailPets.class, new Intent().putExtra("ID", rex))
				.setup().get();
		// The detail screen's image pager must count only the remaining image.
		await(() -> ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter() != null);
		assertEquals(1, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void medicalRecordsAreAddedAndListed() throws Exception {
		pet("1", "Rex", "0", "0");
		MyPetActivity pets = myPets();
		await(() -> rows(list(pets)) == 1);
		AddMyPetActivity form = edit(pets);
		form.onOptionsItemSelected(new RoboMenuItem(R.id.manage_medical));
		PetMedicalActivity screen = Robolectric.buildActivity(PetMedicalActivity.class, nextStarted(form)).setup().get();
		ListView list = list(screen);
		await(() -> list.getAdapter() != null);
		// Dates are typed as dd-MM-yyyy. The second record's year-first date must be refused with
		// a toast and nothing added, and the corrected one is then accepted.
		medical(screen, "02-03-2026", "Rabies vaccine");
		awaitToast("Medical record added.");
		await(() -> rows(list) == 1);
		medical(screen, "2026-04-10", "Check-up");
		awaitToast("Please enter a date (dd-MM-yyyy) and a note.");
		medical(screen, "10-04-2026", "Check-up");
		await(() -> rows(list) == 2);
		// The newer record is listed first, with its date on the first text line and its note on
		// the second.
		assertEquals("10-04-2026", rowText(list, 0, android.R.id.text1));
		assertEquals("Rabies vaccine", rowText(list, 1, android.R.id.text2));
	}

	@Test
	public void petFormKeepsTheBreedsItShowsAndReportsAFailedSave() throws Exception {
		pet("1", "Luna", "0", "0");
		MyPetActivity screen = myPets();
		await(() -> rows(list(screen)) == 1);
		AddMyPetActivity form = edit(screen);
		Spinner type = (Spinner) form.findViewById(R.id.type_spinner);
		Spinner breed = (Spinner) form.findViewById(R.id.breed_spinner);
		// Cat is picked, and Golden Retriever, the third dog breed, before the cat breeds are shown.
		type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
		// Calling the listeners directly, rather than through setSelection, lands breed position 2
		// while the dog breeds are still shown; once the cat breeds load, the form must end on
		// Persian from the cat list.
		breed.getOnItemSelectedListener().onItemSelected(breed, null, 2, 2);
		settle();
		drain();
		assertEquals("Persian", breed.getSelectedItem());

		// With the server stopped the save fails, and the form must show the connection alert and
		// stay open.
		server.stop();
		form.SubmitCreatePet(null);
		await(() -> "No Internet Connection.!".equals(alertMessage()));
		Thread.interrupted(); // cancel(true) of the task run on this thread interrupted it
		assertFalse(form.isFinishing());
	}

	@Test
	public void newPetFormSendsWithoutItsListsAndReportsAFailedSend() throws Exception {
		login("1", "demo");
		// The breed route fails with 500, so the form has no breed list; the send must still store
		// the pet, with type 1 and an empty breed.
		server.route("petbreed", r -> Reply.error(500, "Try again later."));
		CreateNewPetActivity form = Robolectric.setupActivity(CreateNewPetActivity.class);
		settle();
		form.findViewById(R.id.send_btn).performClick();
		awaitToast("Profile Updated Successfully");
		Map<String, Object> pet = server.store.where("pet", "Name", "Pet Name").get(0);
		assertEquals("1 ", pet.get("TypeID") + " " + pet.get("BreedID"));

		// Offline, the send must report an error toast and must not leave its progress dialog
		// showing.
		server.stop();
		CreateNewPetActivity offline = Robolectric.setupActivity(CreateNewPetActivity.class);
		settle();
		offline.findViewById(R.id.send_btn).performClick();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error : "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Thread.interrupted(); // cancel(true) of the task run on this thread interrupted it
	}

	@Test
	public void imageSearchSendsTheCaptionWhole() throws Exception {
		// Both captions start with Fetch; if the ampersand cut the search text short, "Fetch "
		// would match both images instead of only Park.
		String rex = pet("1", "Rex", "0", "0");
		server.store.insert("petimage", "PetID", rex, "Title", "Park", "Caption", "Fetch & play", "ImageURL", "",
				"Cover", "0", "Enabled", "1", "Position", "1");
		server.store.insert("petimage", "PetID", rex, "Title", "Sofa", "Caption", "Fetch time", "ImageURL", "",
				"Cover", "0", "Enabled", "1", "Position", "2");
		login("1", "demo");
		ActivityController<PetImageActivity> controller = Robolectric.buildActivity(PetImageActivity.class,
				new Intent().putExtra("petID", rex).putExtra("petName", "Rex")).setup();
		PetImageActivity screen = controller.get();
		ListView list = list(screen);
		await(() -> rows(list) == 2);
		controller.pause();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.search_btn));
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		PetImageActivitySearch search = Robolectric.buildActivity(PetImageActivitySearch.class, request).setup().get();
		type(search, R.id.caption_lbl, "Fetch & play");
		settle();
		search.SearchData(null);
		shadowOf(screen).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		controller.resume();
		await(() -> rows(list) == 1 && "Park".equals(name(list, 0)));
	}

	private String pet(String owner, String name, String die, String lost) {
		// Seeds a pet with fixed type 1, breed 2 and gender 2 and returns the id the store
		// assigns; die and lost are the "0" or "1" strings the rows hold.
		return server.store.insert("pet", "MemberID", owner, "Name", name, "TypeID", "1", "BreedID", "2",
				"GenderID", "2", "Die", die, "Lost", lost, "PetsterTag", "100001", "Color", "Brown", "DOB", "01-02-2020",
				"Microchip", "42", "Description", "Friendly", "Enabled", "1");
	}

	/** Logs in and opens My Pets. */
	private MyPetActivity myPets() {
		login("1", "demo");
		// My Pets is reached through the main screen's section list, so the intent it started is
		// replayed to build the screen.
		return Robolectric.buildActivity(MyPetActivity.class, nextStarted(openSection("My Pets"))).setup().get();
	}

	/** The pet form the list started, once its type and breed lists are in. */
	private AddMyPetActivity form(Activity list) throws Exception {
		// The form is started for result, so its own intent is later used to hand the result back.
		AddMyPetActivity form = Robolectric.buildActivity(AddMyPetActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		Spinner breed = (Spinner) form.findViewById(R.id.breed_spinner);
		// The breed adapter and its listener are set only once the type and breed lists arrive;
		// settle and drain then let the first selection callbacks, and any breed load they
		// trigger, finish.
		await(() -> breed.getAdapter() != null && breed.getOnItemSelectedListener() != null);
		settle();
		drain();
		return form;
	}

	private AddMyPetActivity edit(MyPetActivity screen) throws Exception {
		// Tapping the first row opens the form for that pet.
		tapRow(list(screen), 0);
		return form(screen);
	}

	private void save(Activity list, AddMyPetActivity form, String status) throws Exception {
		// settle first lets pending spinner selections reach the form, so the submit sends them.
		// After the status toast the form finishes, and its result code is passed back under its
		// own intent; the list reloads only on that.
		settle();
		form.SubmitCreatePet(null);
		awaitToast(status);
		await(() -> form.isFinishing());
		shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
	}

	private void addImage(PetImageActivity screen, String title, String caption) throws Exception {
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		AddImageActivity image = Robolectric.buildActivity(AddImageActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		type(image, R.id.title_lbl, title);
		type(image, R.id.caption_lbl, caption);
		image.OpenGallery(null);
		pickImage(image);
		upload(screen, image);
	}

	private void upload(PetImageActivity screen, AddImageActivity image) throws Exception {
		image.findViewById(R.id.submit_btn).performClick();
		// The image form is done once it finishes; its result is handed to the image screen, which
		// then reloads.
		await(() -> image.isFinishing());
		shadowOf(screen).receiveResult(image.getIntent(), shadowOf(image).getResultCode(), null);
	}

	private void medical(PetMedicalActivity screen, String date, String note) {
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_btn));
		// The add button opens a dialog holding the date and note fields, and its positive button
		// submits them.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.date_lbl)).setText(date);
		((EditText) dialog.findViewById(R.id.note_lbl)).setText(note);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps a date field and sets the date in the picker it opens (month from 0). */
	private void pickDate(Activity form, int field, int year, int month, int day) {
		form.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the picker's date callback, so the field text is set before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i's name, "" while the list (re)loads. */
	private String name(ListView list, int i) {
		// The row count can drop below i during a reload, so the check avoids reading a row that
		// is not there.
		return rows(list) > i ? rowText(list, i, R.id.name) : "";
	}

	/** Waits for the AsyncTasks queued so far (a spinner may report one selection twice) and their results. */
	private void drain() throws Exception {
		// SERIAL_EXECUTOR runs queued tasks one at a time and in order, so the marker runs only
		// after every task queued before it; settle then lets their main-thread results apply.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		await(done::get);
		settle();
	}

	/** Lets the screen lay out, so spinners report their selection. */
	private static void settle() {
		// Advances the main looper clock by 100 ms and runs the layout and posted callbacks due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A context menu item of the list, for list position `position` (data row + 1). */
	private static RoboMenuItem contextItem(int itemId, final int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position is set (the view is null and the id 0), so the menu handlers
				// under test must work from the position alone.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}
}
