/*
 * Part of the replacement server for the Petster app's backend: page, member and pet details, ratings and friend actions.
 *
 * Stored fields these replies are built from (the static row methods below are for every controller):
 *   member     ID, Username, Password, Email, GenderID ("1"/"2" or "Male"/"Female"), ProfileImageURL, Name,
 *              MobileNo, ContactNo, PhoneNo, Nationality, show flags isName, isMobileNo, isContactNo,
 *              isPhoneNo, isAge ("1" = shown on pet/view), MapX, MapY (optional location)
 *   pet        ID, MemberID, Name, TypeID, BreedID, GenderID ("1"/"2"), Description, Microchip, Color,
 *              DOB, Die, Lost ("0"/"1"), LostMessage, DateLost, PetsterTag, Enabled ("0" = hidden)
 *   petimage   PetID, Title, Caption, ImageURL, Cover ("1" = the pet's cover), Enabled, Position
 *   memberpage ID, PageTypeID (1 NGO, 2 retailer, 3 supplier), Name, Address, ContactNo, Email, WebsiteURL,
 *              FacebookURL, Description, LogoURL, MapX, MapY, State (state ID), PetGroomingService,
 *              PetBoardingService, VetService ("0"/"1"), SupplierID (the supplier page whose brand a
 *              retailer carries), TotalView
 *   pagephoto  PageID, Caption, ImageURL, Cover, Enabled, Position; pagevideo PageID, Caption, ImageURL,
 *              VideoLink, Enabled, Position; pageadmin PageID, MemberID; rating PageID, MemberID, Rating
 *   address    MemberID, Title, Street, Street2, City, Postcode, State, Country (IDs), PhoneNo, FaxNo,
 *              Email, Main, Public ("1" = shown on pet/view)
 *   friend     MemberIDFrom, MemberIDTo, Status ("1" friends, "2" pending)
 */
package petster.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import petster.server.PetsterServer.Reply;

/**
 * Registers the detail routes and holds static helpers that turn stored rows into reply rows;
 * stored values are mostly text, and text, flag and number read them without throwing on missing
 * or odd values.
 */
class DetailApi {

	/**
	 * Indexed by PageTypeID so types 1 to 3 pick their label directly; memberPageRow never reads
	 * slot 0.
	 */
	static final String[] PAGE_TYPES = { "", "NGO", "Retailer", "Supplier" };

	/**
	 * In each handler r.rest is the ID taken from the path and r.text reads a request field;
	 * changes are put straight into the maps the store returns.
	 */
	static void register(PetsterServer server) {
		final Store store = server.store;

		// GET memberpage/view/{pageID}?MemberID=: the page, its brand, photos, videos and admins.
		server.route("memberpage/view", r -> {
			Map<String, Object> page = store.get("memberpage", r.rest);
			if (page == null) {
				return Reply.error(404, "No such page.");
			}
			// TotalView is text, so it is parsed, raised by one and put back on the page row;
			// number gives a double, so "5" becomes "6.0" and a missing count becomes "1.0".
			page.put("TotalView", String.valueOf(number(page.get("TotalView")) + 1));
			Map<String, Object> row = Store.row("ID", page.get("ID"), "Name", text(page, "Name"));
			for (String key : new String[] { "Address", "Description", "ContactNo", "Email", "FacebookURL",
					"WebsiteURL", "MapX", "MapY" }) {
				row.put(key, text(page, key));
			}
			row.put("LogoURL", server.image(page.get("LogoURL")));
			row.put("AverageRate", averageRate(store, r.rest));
			List<Map<String, Object>> brand = new ArrayList<Map<String, Object>>();
			// SupplierID names another memberpage row; when it resolves, Brand holds that
			// supplier's logo as its one entry, otherwise Brand's list is empty.
			Map<String, Object> supplier = store.get("memberpage", text(page, "SupplierID"));
			if (supplier != null) {
				brand.add(Store.row("SupplierLogoURL", server.image(supplier.get("LogoURL"))));
			}
			List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
			// Through shown, disabled photos and videos are dropped and the rest are ordered by
			// Position.
			for (Map<String, Object> p : shown(store.where("pagephoto", "PageID", r.rest))) {
				photos.add(Store.row("Caption", text(p, "Caption"), "ImageURL", server.image(p.get("ImageURL"))));
			}
			List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : shown(store.where("pagevideo", "PageID", r.rest))) {
				videos.add(Store.row("Caption", text(v, "Caption"), "ImageURL", server.image(v.get("ImageURL")),
						"VideoLink", text(v, "VideoLink")));
			}
			List<Map<String, Object>> admins = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : store.where("pageadmin", "PageID", r.rest)) {
				Map<String, Object> m = store.get("member", text(a, "MemberID"));
				if (m != null) {
					admins.add(memberRow(server, m));
				}
			}
			// Content is a bare one-row list, while every other part is an object whose Content
			// key holds its list.
			return Reply.ok("Content", list(row), "Brand", content(brand), "Photo", content(photos),
					"Video", content(videos), "Admin", content(admins));
		});

		// POST memberpagerating/addprocess {MemberID, MemberPageID, Rating}: one rating per member and page.
		server.route("memberpagerating/addprocess", r -> {
			// Both IDs must resolve, and Rating must be one digit from 0 to 5 with optional
			// decimals: "3", "4.5" and "5.25" pass, while "10", "-1" and ".5" fail.
			if (store.get("member", r.text("MemberID")) == null || store.get("memberpage", r.text("MemberPageID")) == null
					|| !r.text("Rating").matches("[0-5](\\.\\d+)?")) {
				// The app toasts Status whatever the code.
				return new Reply(400, new org.json.JSONObject().put("Status", "Rating not saved.").put("Message", "Rating not saved."));
			}
			// An existing rating is overwritten rather than added, so averageRate counts a member
			// once per page; only the first match is updated.
			List<Map<String, Object>> mine = store.where("rating", "PageID", r.text("MemberPageID"), "MemberID",
					r.text("MemberID"));
			if (mine.isEmpty()) {
				store.insert("rating", "PageID", r.text("MemberPageID"), "MemberID", r.text("MemberID"), "Rating",
						r.text("Rating"));
			} else {
				mine.get(0).put("Rating", r.text("Rating"));
			}
			return Reply.status("Thank you for your rating.");
		});

		// GET member/view/{memberID}?MemberID=: the member, the viewer's friendship with them, their pages and pets.
		server.route("member/view", r -> {
			Map<String, Object> m = store.get("member", r.rest);
			if (m == null) {
				return Reply.error(404, "No such member.");
			}
			// The viewer comes from the MemberID field and the viewed member from the path;
			// friendship matches either direction and either status.
			Map<String, Object> f = friendship(store, r.text("MemberID"), r.rest);
			List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : store.where("pageadmin", "MemberID", r.rest)) {
				Map<String, Object> page = store.get("memberpage", text(a, "PageID"));
				if (page != null) {
					pages.add(memberPageRow(server, page));
				}
			}
			List<Map<String, Object>> pets = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pet : store.where("pet", "MemberID", r.rest)) {
				pets.add(petRow(server, pet));
			}
			// With no friendship the Friend list still holds one row, with only Status "0";
			// otherwise it holds the stored friend row, whose ID is what acceptfriendrequest and
			// cancelfriend take.
			return Reply.ok("Content", list(memberRow(server, m)),
					"Friend", content(list(f == null ? Store.row("Status", "0") : f)),
					"MemberPage", content(pages), "MemberPet", content(pets));
		});

		// POST member/addfriendprocess/{memberID} {MemberID: me}: a pending request from me.
		server.route("member/addfriendprocess", r -> {
			String me = r.text("MemberID");
			if (store.get("member", me) == null || store.get("member", r.rest) == null || me.equals(r.rest)) {
				return Reply.error(400, "Friend request not sent.");
			}
			// Because friendship checks both directions, a request already pending from the other
			// member also blocks this one instead of being accepted.
			if (friendship(store, me, r.rest) != null) {
				return Reply.error(400, "You are already friends or a request is pending.");
			}
			// MemberIDFrom is the sender and Status "2" marks the request pending, so only
			// MemberIDTo can accept it later.
			store.insert("friend", "MemberIDFrom", me, "MemberIDTo", r.rest, "Status", "2");
			return Reply.status("Friend request sent.");
		});

		// POST member/acceptfriendrequest/{friendshipID} {MemberID: me}: only the member asked accepts.
		server.route("member/acceptfriendrequest", r -> {
			Map<String, Object> f = store.get("friend", r.rest);
			// Refuses rows that are not pending, such as accepted friendships, and any caller
			// other than the recipient, the sender included.
			if (f == null || !"2".equals(f.get("Status")) || !r.text("MemberID").equals(f.get("MemberIDTo"))) {
				return Reply.error(400, "No such friend request.");
			}
			f.put("Status", "1");
			MyAccountApi.notify(store, String.valueOf(f.get("MemberIDFrom")), "7", r.text("MemberID"),
					r.text("MemberID"), "");
			return Reply.status("Friend request accepted.");
		});

		// POST member/cancelfriend/{friendshipID} {MemberID: me}: either side ends a friendship or request.
		server.route("member/cancelfriend", r -> {
			Map<String, Object> f = store.get("friend", r.rest);
			String me = r.text("MemberID");
			if (f == null || !(me.equals(f.get("MemberIDFrom")) || me.equals(f.get("MemberIDTo")))) {
				return Reply.error(400, "No such friend.");
			}
			store.delete("friend", r.rest);
			// f was read before the delete, so its Status still picks the message: "1" means
			// friends, and any other value means a request.
			return Reply.status("1".equals(f.get("Status")) ? "Friend removed." : "Friend request cancelled.");
		});

		// GET pet/view/{petID}: the pet, its images, the owner's shown contact fields and public addresses.
		server.route("pet/view", r -> {
			Map<String, Object> pet = store.get("pet", r.rest);
			if (pet == null) {
				return Reply.error(404, "No such pet.");
			}
			// Type and breed go out as lookup names, gender as a label and Lost as "0" or "1"; Die
			// is not sent here.
			Map<String, Object> row = Store.row("Name", text(pet, "Name"),
					"TypeID", name(store, "pettype", pet.get("TypeID")), "Breed", name(store, "petbreed", pet.get("BreedID")),
					"GenderID", gender(pet.get("GenderID")), "ImageURLCover", cover(server, pet),
					"Lost", flag(pet, "Lost"));
			for (String key : new String[] { "Color", "DOB", "Microchip", "Description", "LostMessage", "DateLost",
					"PetsterTag" }) {
				row.put(key, text(pet, key));
			}
			// With no owner row, every contact field becomes empty text and every show flag
			// becomes "0".
			Map<String, Object> owner = store.get("member", text(pet, "MemberID"));
			Map<String, Object> info = Store.row("GenderID", owner == null ? "" : gender(owner.get("GenderID")));
			Map<String, Object> show = Store.row();
			// Contact values are sent whatever the show flags say; the flags travel alongside them
			// in ShowFields.
			for (String key : new String[] { "Name", "Email", "MobileNo", "ContactNo", "PhoneNo", "Nationality" }) {
				info.put(key, owner == null ? "" : text(owner, key));
			}
			for (String key : new String[] { "isAge", "isContactNo", "isMobileNo", "isName", "isPhoneNo" }) {
				show.put(key, owner == null ? "0" : flag(owner, key));
			}
			info.put("ShowFields", show);
			List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : shown(store.where("petimage", "PetID", r.rest))) {
				images.add(Store.row("ImageURL", server.image(i.get("ImageURL")), "Caption", text(i, "Caption")));
			}
			List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
			// Only the owner's addresses whose Public is exactly "1" are listed, with state and
			// country turned into names.
			for (Map<String, Object> a : store.where("address", "MemberID", text(pet, "MemberID"), "Public", "1")) {
				addresses.add(Store.row("Street", text(a, "Street"), "Street2", text(a, "Street2"), "Postcode",
						text(a, "Postcode"), "City", text(a, "City"), "State", name(store, "state", a.get("State")),
						"Country", name(store, "country", a.get("Country"))));
			}
			// Count is always "1" here, while the image and address parts carry their own
			// lower-case count next to their list.
			return Reply.ok("Content", list(row), "Count", "1", "MemberInfo", list(info),
					"ImageURLThumbs", counted(images), "MemberAddress", counted(addresses));
		});
	}

	/** A member as list rows show one: ID and MemberID, Username and MemberName, gender label, image. */
	public static Map<String, Object> memberRow(PetsterServer server, Map<String, Object> m) {
		return Store.row("ID", m.get("ID"), "MemberID", m.get("ID"), "Username", text(m, "Username"),
				"MemberName", text(m, "Username"), "GenderID", gender(m.get("GenderID")),
				"ProfileImageURL", server.image(m.get("ProfileImageURL")));
	}

	/** A pet's 9-key list row (pet, pet/memorial, member/view): type name, gender label, cover image. */
	public static Map<String, Object> petRow(PetsterServer server, Map<String, Object> pet) {
		Store store = server.store;
		// Die and Lost are normalised to "0" or "1", and cover runs one petimage query per pet, so
		// a list of n pets makes n queries.
		return Store.row("ID", pet.get("ID"), "Name", text(pet, "Name"),
				"TypeID", name(store, "pettype", pet.get("TypeID")), "GenderID", gender(pet.get("GenderID")),
				"Description", text(pet, "Description"), "Die", flag(pet, "Die"), "Lost", flag(pet, "Lost"),
				"PetsterTag", text(pet, "PetsterTag"), "ImageURLCover", cover(server, pet));
	}

	/** A page's row in member/view's MemberPage list. */
	public static Map<String, Object> memberPageRow(PetsterServer server, Map<String, Object> page) {
		// PageTypeID is parsed and truncated, so "2" and "2.7" both give 2 and "Retailer"; a
		// missing or unparsable value gives 0, which leaves TypeID empty and PageTypeID "0".
		int type = (int) number(page.get("PageTypeID"));
		return Store.row("ID", page.get("ID"), "Name", text(page, "Name"),
				"TypeID", type > 0 && type < PAGE_TYPES.length ? PAGE_TYPES[type] : "", "Description",
				text(page, "Description"), "LogoURL", server.image(page.get("LogoURL")), "PageTypeID", String.valueOf(type));
	}

	/** A page's row in the NGO and supplier lists. */
	public static Map<String, Object> pageListRow(PetsterServer server, Map<String, Object> page) {
		Map<String, Object> row = Store.row("ID", page.get("ID"));
		for (String key : new String[] { "Name", "Email", "ContactNo", "Address", "Description", "FacebookURL",
				"WebsiteURL" }) {
			row.put(key, text(page, key));
		}
		row.put("LogoURL", server.image(page.get("LogoURL")));
		return row;
	}

	/** A page's row in the retailer list, with its distance from the viewer. */
	public static Map<String, Object> retailerRow(PetsterServer server, Map<String, Object> page, String distance) {
		StringBuilder services = new StringBuilder();
		// The array holds pairs of a stored flag and its label, read two at a time; only a flag of
		// exactly "1" adds its label.
		String[] names = { "PetGroomingService", "Grooming", "PetBoardingService", "Boarding", "VetService", "Vet" };
		for (int i = 0; i < names.length; i += 2) {
			if ("1".equals(page.get(names[i]))) {
				// The separator is added only once something is in the builder: Grooming "1",
				// Boarding "0" and Vet "1" give "Grooming, Vet".
				services.append(services.length() > 0 ? ", " : "").append(names[i + 1]);
			}
		}
		// TotalView is cut to a whole number, so the "6.0" that memberpage/view writes back shows
		// as "6"; Distance is passed through as given.
		return Store.row("ID", page.get("ID"), "Name", text(page, "Name"), "TotalView",
				String.valueOf((long) number(page.get("TotalView"))), "Distance", distance,
				"TotalRate", averageRate(server.store, String.valueOf(page.get("ID"))), "Services", services.toString(),
				"Description", text(page, "Description"), "LogoURL", server.image(page.get("LogoURL")));
	}

	/** The cover image of a pet: its enabled image marked Cover, else its first enabled one, else a placeholder. */
	public static String cover(PetsterServer server, Map<String, Object> pet) {
		// shown drops disabled images and orders the rest by Position, so a Cover flag on a
		// disabled image is ignored and "first" means lowest Position.
		List<Map<String, Object>> images = shown(server.store.where("petimage", "PetID", pet.get("ID")));
		Object url = null;
		for (Map<String, Object> i : images) {
			// The first image is kept as a fallback, and any image marked Cover replaces it and
			// ends the loop: with Positions 1, 2 and 3 and Cover on 2, image 2 is chosen; with no
			// Cover, image 1 is.
			if (url == null || "1".equals(i.get("Cover"))) {
				url = i.get("ImageURL");
			}
			if ("1".equals(i.get("Cover"))) {
				break;
			}
		}
		return server.image(url);
	}

	/** Average of a page's ratings as float text ("0.0" when none). */
	public static String averageRate(Store store, String pageID) {
		List<Map<String, Object>> ratings = store.where("rating", "PageID", pageID);
		double sum = 0;
		for (Map<String, Object> r : ratings) {
			sum += number(r.get("Rating"));
		}
		// The average is rounded to one decimal: ratings 4, 5 and 5 give 14 / 3 = 4.666..., which
		// times 10 rounds to 47, so the result is "4.7". An unparsable rating counts as 0 but
		// still counts in the divisor.
		return String.valueOf(ratings.isEmpty() ? 0.0 : Math.round(sum / ratings.size() * 10) / 10.0);
	}

	/** The friendship (or pending request) between two members, either way round, or null. */
	public static Map<String, Object> friendship(Store store, String a, String b) {
		// A linear scan that returns the first match in store order, whatever its Status; a and b
		// must not be null, since equals is called on them.
		for (Map<String, Object> f : store.all("friend")) {
			if (a.equals(f.get("MemberIDFrom")) && b.equals(f.get("MemberIDTo"))
					|| b.equals(f.get("MemberIDFrom")) && a.equals(f.get("MemberIDTo"))) {
				return f;
			}
		}
		return null;
	}

	/** "Male" / "Female" for a stored GenderID of "1" / "2"; a stored label as it is. */
	public static String gender(Object id) {
		// Only the strings "1" and "2" are mapped, so a stored Integer 1 comes out as "1" and null
		// comes out as empty text.
		return "1".equals(id) ? "Male" : "2".equals(id) ? "Female" : id == null ? "" : String.valueOf(id);
	}

	/** The Name of a lookup row (pettype, petbreed, state, country) by ID; "" when there is none. */
	public static String name(Store store, String table, Object id) {
		// The ID goes through String.valueOf, so the number 3 and the text "3" find the same row;
		// a null or unknown ID gives empty text.
		Map<String, Object> row = id == null ? null : store.get(table, String.valueOf(id));
		return row == null ? "" : text(row, "Name");
	}

	/** Enabled rows (Enabled not "0") by Position. */
	static List<Map<String, Object>> shown(List<Map<String, Object>> rows) {
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			// A missing Enabled counts as enabled; only the exact string "0" hides a row.
			if (!"0".equals(row.get("Enabled"))) {
				shown.add(row);
			}
		}
		// Collections.sort is stable, so rows with equal Positions keep store order; a missing
		// Position reads as 0 and sorts before any positive one.
		Collections.sort(shown, Comparator.comparingDouble(row -> number(row.get("Position"))));
		return shown;
	}

	static String text(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static String flag(Map<String, Object> row, String key) {
		return "1".equals(row.get(key)) ? "1" : "0";
	}

	static double number(Object v) {
		try {
			// null becomes the text "null", which fails to parse like any other non-number, so the
			// result is 0.
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<Map<String, Object>> list(Map<String, Object> row) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return rows;
	}

	static Map<String, Object> content(List<Map<String, Object>> rows) {
		return Store.row("Content", rows);
	}

	static Map<String, Object> counted(List<Map<String, Object>> rows) {
		// Works like content but also puts the list size as text under lower-case count, so three
		// images give "3".
		return Store.row("count", String.valueOf(rows.size()), "Content", rows);
	}
}
