/*
 * Drives the find-and-locate list screens under Robolectric against the fake server store: each
 * test puts rows into that store, starts a list screen and waits until the list's name column
 * reads as expected. Sorting goes through the options menu built by menu(). Searching goes through
 * a form that the list starts for a result; the form is built from that started intent, filled in,
 * its SearchData run, and its result handed back with submit(), so a search needs that exact
 * order. The distance tests call locate() before the screen starts.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;

import com.app.petster.findnlocate.NGOsActivity;
import com.app.petster.findnlocate.PetOwnersActivity;
import com.app.petster.findnlocate.PetRetailersActivity;
import com.app.petster.findnlocate.PetRetailersActivitySearch;
import com.app.petster.findnlocate.PetSupplierActivitySearch;
import com.app.petster.findnlocate.PetSuppliersActivity;
import com.app.petster.findnlocate.PetsActivity;
import com.app.petster.findnlocate.PetsActivitySearch;
import com.app.petster.findnlocate.ViewDetailNgo;
import com.app.petster.findnlocate.ViewDetailOwner;
import com.app.petster.findnlocate.ViewDetailPets;
import com.app.petster.findnlocate.ViewDetailRetailer;
import com.app.petster.findnlocate.ViewDetailSupplier;
import com.app.petster.memorial.ViewDetailPetMemorial;

/** Issue 6: the find & locate lists, their sorts and search forms. */
public class FindListTest extends AppCase {

	/**
	 * Builds a fresh RoboMenu and lets the screen inflate its own options into it, so findItem
	 * works with the real item ids; these items are fakes, so choosing one goes through
	 * onOptionsItemSelected rather than a click.
	 */
	private Menu menu(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Chooses a menu item and waits for the list's rows (data row names, comma-separated). */
	private void choose(Activity screen, Menu menu, int item, String names) throws Exception {
		screen.onOptionsItemSelected(menu.findItem(item));
		// Waiting instead of asserting at once lets the reload started by the menu item finish
		// before the names are compared.
		awaitNames(list(screen), names);
	}

	private void awaitNames(final ListView list, final String names) throws Exception {
		// Compares the whole joined string, so order and count must both match; one missing or
		// extra row fails just as a wrong order does.
		await(() -> names.equals(names(list)));
	}

	private String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			// Joins with a comma and no space, so rows Rex and Bella read "Rex,Bella", the format
			// every expected string in these tests uses.
			s.append(i > 0 ? "," : "").append(rowText(list, i, R.id.name));
		}
		return s.toString();
	}

	/** Opens the search form the list started for a result. */
	private <T extends Activity> T form(Activity screen, Class<T> form) {
		// Consumes the next intent the list started for a result, so it belongs right after the
		// search button is chosen; a later call would read a different launch.
		return Robolectric.buildActivity(form, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Opens the NGO or supplier list's search form and types the name. */
	private PetSupplierActivitySearch nameSearch(Activity screen, Menu menu, String name) {
		screen.onOptionsItemSelected(menu.findItem(R.id.search_btn));
		PetSupplierActivitySearch search = form(screen, PetSupplierActivitySearch.class);
		((android.widget.EditText) search.findViewById(R.id.name_lbl)).setText(name);
		// The form comes back unsent so the caller can set more fields, such as the state spinner,
		// before running SearchData.
		return search;
	}

	/** Hands the form's result back to the list. */
	private void submit(Activity screen, Activity form) {
		// The request intent is rebuilt from the form's class so it matches what the list started;
		// the form's own result code and data are replayed, whether it was sent or cancelled.
		shadowOf(screen).receiveResult(new Intent(screen, form.getClass()), shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
	}

	/** Opens the list's search form, types the name and hands the search back to the list. */
	private void searchName(Activity screen, String name) throws Exception {
		// Works for any list because the form class is read from the started intent and SearchData
		// is found by reflection, so the four lists' different forms need no per-class code.
		screen.onOptionsItemSelected(menu(screen).findItem(R.id.search_btn));
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity search = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
				.asSubclass(Activity.class), request).setup().get();
		((android.widget.EditText) search.findViewById(R.id.name_lbl)).setText(name);
		// Casting null to Object makes it one argument to invoke instead of a null varargs array.
		search.getClass().getMethod("SearchData", android.view.View.class).invoke(search, (Object) null);
		submit(screen, search);
	}

	/** The text of the list's refresh header (its first row) or of its load-more footer (its last row). */
	private String edgeText(ListView list, boolean footer) {
		// The header is position 0 and the footer getCount() - 1, both built fresh with no convert
		// view; the footer is a ViewGroup whose first child holds the text, while the header row
		// is itself the TextView.
		android.view.View row = list.getAdapter().getView(footer ? list.getCount() - 1 : 0, null, list);
		return ((android.widget.TextView) (footer ? ((android.view.ViewGroup) row).getChildAt(0) : row)).getText()
				.toString();
	}

	private void select(final Spinner spinner, final int position) throws Exception {
		// The form may fill its spinners after setup, so this waits until the adapter has more
		// than position items; selecting earlier could point past the end.
		await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
		spinner.setSelection(position);
		// Idling the main looper runs the selection callbacks before the next field is touched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void tapOpens(Activity screen, int row, Class<?> next, String key, String id) {
		// Checks both the target screen and the id extra under the given key; the lists use "ID",
		// while the owners list uses "MemberID".
		tapRow(list(screen), row);
		Intent in = nextStarted(screen);
		assertEquals(next.getName(), in.getComponent().getClassName());
		assertEquals(id, in.getStringExtra(key));
	}

	/**
	 * With on false the last known GPS fix is cleared as well as location turned off, so the
	 * screen has neither a provider nor a cached position.
	 */
	private void locate(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(on);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// Rows placed at these same coordinates are the ones expected to read 0.0 km, as Alpha
		// does.
		here.setLatitude(3.139);
		here.setLongitude(101.687);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? here : null);
	}

	/**
	 * The first argument is the PageTypeID that splits the lists in these tests: "1" shows on
	 * NGOs, "2" on retailers, "3" on suppliers. more holds key/value pairs applied in order, so
	 * its length must be even or more[i + 1] throws.
	 */
	private String page(String type, String name, Object... more) {
		String id = server.store.insert("memberpage", "PageTypeID", type, "Name", name, "Description", "", "LogoURL", "");
		for (int i = 0; i < more.length; i += 2) {
			server.store.get("memberpage", id).put(String.valueOf(more[i]), more[i + 1]);
		}
		return id;
	}

	/**
	 * Every pet belongs to member 1 and is not lost; its tag is "T" plus the name, so typing
	 * "TBel" finds Bella. A die of "1" lists the name with " (In Memory Of)" and opens the
	 * memorial screen.
	 */
	private String pet(String name, String type, String breed, String gender, String die) {
		return server.store.insert("pet", "MemberID", "1", "Name", name, "TypeID", type, "BreedID", breed,
				"GenderID", gender, "Die", die, "Lost", "0", "PetsterTag", "T" + name);
	}

	@Test
	public void findAndLocateRowsOpenTheirLists() {
		// The section's five rows map by position to the five list screens in the array order
		// below.
		MainActivity main = openSection("Find & Locate");
		ListView rows = (ListView) main.findViewById(R.id.list);
		Class<?>[] lists = { PetsActivity.class, PetOwnersActivity.class, PetRetailersActivity.class,
				PetSuppliersActivity.class, NGOsActivity.class };
		assertEquals(5, rows.getCount());
		for (int i = 0; i < 5; i++) {
			tapRow(rows, i);
			assertEquals(lists[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void petsListSortsSearchesResetsAndOpensEachPet() throws Exception {
		// Pets go in as Rex, Bella, Max, Old, and the first load shows them reversed, so the
		// default is newest first and sort_oldest restores insertion order.
		String rex = pet("Rex", "1", "2", "1", "0");
		pet("Bella", "2", "4", "2", "0");
		pet("Max", "1", "1", "1", "0");
		String old = pet("Old", "1", "2", "1", "1");
		PetsActivity screen = Robolectric.setupActivity(PetsActivity.class);
		awaitNames(list(screen), "Old (In Memory Of),Max,Bella,Rex");
		Menu menu = menu(screen);
		choose(screen, menu, R.id.sort_az, "Bella,Max,Old (In Memory Of),Rex");
		choose(screen, menu, R.id.sort_za, "Rex,Old (In Memory Of),Max,Bella");
		choose(screen, menu, R.id.sort_oldest, "Rex,Bella,Max,Old (In Memory Of)");
		tapOpens(screen, 0, ViewDetailPets.class, "ID", rex);
		tapOpens(screen, 3, ViewDetailPetMemorial.class, "ID", old);

		screen.onOptionsItemSelected(menu.findItem(R.id.search_btn));
		PetsActivitySearch search = form(screen, PetsActivitySearch.class);
		// Spinners are set by position; the result shows these positions pick Rex and Old, the two
		// pets with type 1, breed 2 and gender 1, while Max differs in breed and Bella in type.
		select((Spinner) search.findViewById(R.id.type), 1);
		select((Spinner) search.findViewById(R.id.breed), 2);
		select((Spinner) search.findViewById(R.id.gender), 1);
		search.SearchData(null);
		submit(screen, search);
		awaitNames(list(screen), "Rex,Old (In Memory Of)");

		screen.onOptionsItemSelected(menu.findItem(R.id.search_btn));
		search = form(screen, PetsActivitySearch.class);
		((android.widget.EditText) search.findViewById(R.id.tag)).setText("TBel");
		// TBel is the start of Bella's tag "TBella", and only Bella is listed.
		search.SearchData(null);
		submit(screen, search);
		awaitNames(list(screen), "Bella");
		// reset drops the tag filter and returns to the newest-first list.
		choose(screen, menu, R.id.reset, "Old (In Memory Of),Max,Bella,Rex");
	}

	@Test
	public void petOwnersAreListedNearestFirstWithDistances() throws Exception {
		// Location must be set before setupActivity so the first load already has distances.
		locate(true);
		String far = server.store.insert("member", "Username", "far", "GenderID", "2", "MapX", "5.414", "MapY", "100.329");
		String near = server.store.insert("member", "Username", "near", "GenderID", "1", "MapX", "3.150", "MapY", "101.700");
		// This member sits at the device's own position yet is never listed, so only members with
		// at least one pet appear.
		server.store.insert("member", "Username", "petless", "MapX", "3.139", "MapY", "101.687");
		server.store.insert("pet", "MemberID", far, "Name", "A");
		server.store.insert("pet", "MemberID", near, "Name", "B");
		PetOwnersActivity screen = Robolectric.setupActivity(PetOwnersActivity.class);
		awaitNames(list(screen), "near,far");
		// near is 1.9 km away and far 294.4 km, so near sorts first; labels show one decimal and "
		// km".
		assertEquals("1.9 km", rowText(list(screen), 0, R.id.km_lbl));
		assertEquals("294.4 km", rowText(list(screen), 1, R.id.km_lbl));
		assertEquals("Female", rowText(list(screen), 1, R.id.gender_lbl));
		tapOpens(screen, 1, ViewDetailOwner.class, "MemberID", far);
	}

	@Test
	public void ngosSortSearchByNameAndStateResetAndOpen() throws Exception {
		// Friends Shop is page type 2, so the NGO list never shows it.
		page("1", "Animal Aid", "State", "4");
		String zoo = page("1", "Zoo Friends", "State", "4");
		page("1", "Cat Friends", "State", "3");
		page("2", "Friends Shop", "State", "4");
		NGOsActivity screen = Robolectric.setupActivity(NGOsActivity.class);
		awaitNames(list(screen), "Cat Friends,Zoo Friends,Animal Aid");
		Menu menu = menu(screen);
		choose(screen, menu, R.id.sort_az, "Animal Aid,Cat Friends,Zoo Friends");
		choose(screen, menu, R.id.sort_za, "Zoo Friends,Cat Friends,Animal Aid");
		PetSupplierActivitySearch search = nameSearch(screen, menu, "friends");
		// "friends" in lowercase matches Cat Friends and Zoo Friends, and state position 4 then
		// drops Cat Friends, which is in state 3.
		select((Spinner) search.findViewById(R.id.state_spinner), 4);
		search.SearchData(null);
		submit(screen, search);
		awaitNames(list(screen), "Zoo Friends");
		tapOpens(screen, 0, ViewDetailNgo.class, "ID", zoo);
		choose(screen, menu, R.id.reset, "Cat Friends,Zoo Friends,Animal Aid");
	}

	@Test
	public void backFromTheSearchFormLeavesTheListWorkingAndAHashInANameIsSearched() throws Exception {
		page("1", "Animal Aid");
		String rescue = page("1", "#1 Rescue");
		NGOsActivity screen = Robolectric.setupActivity(NGOsActivity.class);
		awaitNames(list(screen), "#1 Rescue,Animal Aid");
		Menu menu = menu(screen);
		PetSupplierActivitySearch back = nameSearch(screen, menu, "");
		// Back finishes the form without sending; submit still hands its result to the list, and
		// the sort that follows proves the list keeps loading.
		back.onBackPressed();
		submit(screen, back);
		choose(screen, menu, R.id.sort_za, "Animal Aid,#1 Rescue");
		// A name starting with # must reach the search whole and match only that page.
		PetSupplierActivitySearch search = nameSearch(screen, menu, "#1 Rescue");
		search.SearchData(null);
		submit(screen, search);
		awaitNames(list(screen), "#1 Rescue");
		tapOpens(screen, 0, ViewDetailNgo.class, "ID", rescue);
	}

	@Test
	public void suppliersSortSearchAndOpen() throws Exception {
		// Not A Supplier is type 1, so only the two type 3 pages are listed, and "kib" in
		// lowercase finds Kibble Co.
		String kibble = page("3", "Kibble Co");
		page("3", "Bird Seed Ltd");
		page("1", "Not A Supplier");
		PetSuppliersActivity screen = Robolectric.setupActivity(PetSuppliersActivity.class);
		awaitNames(list(screen), "Bird Seed Ltd,Kibble Co");
		Menu menu = menu(screen);
		choose(screen, menu, R.id.sort_oldest, "Kibble Co,Bird Seed Ltd");
		PetSupplierActivitySearch search = nameSearch(screen, menu, "kib");
		search.SearchData(null);
		submit(screen, search);
		awaitNames(list(screen), "Kibble Co");
		tapOpens(screen, 0, ViewDetailSupplier.class, "ID", kibble);
	}

	@Test
	public void retailersShowDistancesSortSixWaysSearchAndOpen() throws Exception {
		locate(true);
		// Kibble Co is a type 3 page whose id becomes the SupplierID brand of Alpha, Beta and
		// Delta.
		String brand = page("3", "Kibble Co");
		String alpha = page("2", "Alpha", "MapX", "3.139", "MapY", "101.687", "PetGroomingService", "1", "SupplierID", brand,
				"State", "5", "TotalView", "5");
		page("2", "Beta", "MapX", "5.414", "MapY", "100.329", "PetGroomingService", "1", "SupplierID", brand, "State", "3",
				"TotalView", "9");
		page("2", "Gamma", "PetGroomingService", "1", "State", "5", "TotalView", "1");
		page("2", "Delta", "SupplierID", brand, "State", "5", "TotalView", "3");
		PetRetailersActivity screen = Robolectric.setupActivity(PetRetailersActivity.class);
		// Happy Tails Pet Shop is never inserted in this test yet is always listed, so the store
		// already holds that retailer.
		awaitNames(list(screen), "Delta,Gamma,Beta,Alpha,Happy Tails Pet Shop");
		// The distance column reads km with one decimal then " | "; row 3 is Alpha at the device's
		// own position and row 2 is Beta.
		assertEquals("0.0 km | ", rowText(list(screen), 3, R.id.date_post));
		assertEquals("294.4 km | ", rowText(list(screen), 2, R.id.date_post));
		Menu menu = menu(screen);
		choose(screen, menu, R.id.sort_oldest, "Happy Tails Pet Shop,Alpha,Beta,Gamma,Delta");
		choose(screen, menu, R.id.sort_newest, "Delta,Gamma,Beta,Alpha,Happy Tails Pet Shop");
		choose(screen, menu, R.id.sort_az, "Alpha,Beta,Delta,Gamma,Happy Tails Pet Shop");
		choose(screen, menu, R.id.sort_za, "Happy Tails Pet Shop,Gamma,Delta,Beta,Alpha");
		// After Happy Tails the rows go by TotalView ascending: Gamma 1, Delta 3, Alpha 5, Beta 9;
		// popular_desc reverses that.
		choose(screen, menu, R.id.popular_asc, "Happy Tails Pet Shop,Gamma,Delta,Alpha,Beta");
		choose(screen, menu, R.id.popular_desc, "Beta,Alpha,Delta,Gamma,Happy Tails Pet Shop");

		screen.onOptionsItemSelected(menu.findItem(R.id.search_btn));
		PetRetailersActivitySearch search = form(screen, PetRetailersActivitySearch.class);
		// Grooming at position 2, the brand at 1 and state at 5 leave only Alpha: Beta is in state
		// 3, Gamma has no brand and Delta no grooming.
		select((Spinner) search.findViewById(R.id.grooming_spinner), 2);
		select((Spinner) search.findViewById(R.id.brand_spinner), 1);
		select((Spinner) search.findViewById(R.id.state_spinner), 5);
		search.SearchData(null);
		submit(screen, search);
		awaitNames(list(screen), "Alpha");
		tapOpens(screen, 0, ViewDetailRetailer.class, "ID", alpha);
		choose(screen, menu, R.id.reset, "Delta,Gamma,Beta,Alpha,Happy Tails Pet Shop");
	}

	@Test
	public void retailersWithoutLocationOfferTheSettings() throws Exception {
		locate(false);
		page("2", "Alpha");
		PetRetailersActivity screen = Robolectric.setupActivity(PetRetailersActivity.class);
		String shown = "";
		// Gathers the message of every shown dialog, each followed by ";", so the check holds
		// whatever order the dialogs came in.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.view.View message = d.findViewById(android.R.id.message);
			shown += message instanceof android.widget.TextView ? ((android.widget.TextView) message).getText() + ";" : "";
		}
		assertTrue(shown.contains("GPS is not enabled. Do you want to go to settings menu?;"));
		// The list still loads while the prompt is showing.
		awaitNames(list(screen), "Alpha,Happy Tails Pet Shop");
	}

	@Test
	public void loadMoreShowsTheNextPageOnEveryList() throws Exception {
		// Eleven of each kind fill one page of ten plus one row; each pet gets its own member so
		// the owners list has eleven owners.
		for (int i = 0; i < 11; i++) {
			page("1", "Ngo" + i);
			page("2", "Shop" + i);
			page("3", "Supplier" + i);
			server.store.insert("pet", "MemberID", server.store.insert("member", "Username", "Owner" + i), "Name", "P" + i);
		}
		Class<?>[] lists = { PetsActivity.class, NGOsActivity.class, PetRetailersActivity.class, PetSuppliersActivity.class,
				PetOwnersActivity.class };
		int[] totals = { 11, 11, 12, 11, 11 }; // and the seeded retailer
		for (int i = 0; i < lists.length; i++) {
			final ListView list = list(Robolectric.setupActivity(lists[i].asSubclass(Activity.class)));
			// The first page stops at ten rows, and loadMore must add the rest.
			await(() -> rows(list) == 10);
			loadMore(list);
			// Copied into a final local so the lambda may capture it.
			final int total = totals[i];
			await(() -> rows(list) == total);
		}
	}

	@Test
	public void aNameWithASpaceAndAnAmpersandIsSearchedWholeOnEveryList() throws Exception {
		// Both names start with "Cats", so only a search that keeps the space and the & whole
		// matches "Cats & Dogs" alone.
		pet("Cats & Dogs", "1", "2", "1", "0");
		pet("Cats Home", "1", "2", "1", "0");
		// Each page type gets both names, so all three page lists have the same pair to tell
		// apart.
		for (String type : new String[] { "1", "2", "3" }) {
			page(type, "Cats & Dogs");
			page(type, "Cats Home");
		}
		Class<?>[] lists = { PetsActivity.class, NGOsActivity.class, PetRetailersActivity.class, PetSuppliersActivity.class };
		for (Class<?> c : lists) {
			Activity screen = Robolectric.setupActivity(c.asSubclass(Activity.class));
			searchName(screen, "Cats & Dogs");
			awaitNames(list(screen), "Cats & Dogs");
		}
	}

	@Test
	public void aFailedLoadMoreOrRefreshCanBeTriedAgain() throws Exception {
		for (int i = 0; i < 11; i++) {
			page("1", "Ngo" + i);
			page("2", "Shop" + i);
			page("3", "Supplier" + i);
			pet("P" + i, "1", "2", "1", "0");
		}
		Class<?>[] lists = { PetsActivity.class, NGOsActivity.class, PetRetailersActivity.class, PetSuppliersActivity.class };
		ListView[] shown = new ListView[lists.length];
		for (int i = 0; i < lists.length; i++) {
			shown[i] = list(Robolectric.setupActivity(lists[i].asSubclass(Activity.class)));
			assertEquals(10, rows(shown[i]));
		}
		// With the server stopped, both the load-more and the refresh that follow fail.
		server.stop();
		for (final ListView list : shown) {
			loadMore(list);
			// After the failed load the footer must read "Load more" again so it can be retried.
			await(() -> "Load more".equals(edgeText(list, true)));
			// A click at position 0 hits the refresh header; once that refresh fails the header
			// reads "Tap to refresh".
			list.performItemClick(null, 0, 0);
			await(() -> "Tap to refresh".equals(edgeText(list, false)));
		}
	}
}
