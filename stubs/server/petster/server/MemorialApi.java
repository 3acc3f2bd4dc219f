/*
 * Part of the replacement server for the Petster app's backend: pet memorials, gifts and wishes.
 * A memorial pet is a stored pet with Die "1" (Enabled "0" hides it). Tables: gifttype (seed: ID, Name, Point =
 * its price, ImageURL = a bare file name of stubs/server/files/, served from here); gift (PetID, MemberID, ItemID =
 * a gifttype ID, X, Y = where it lies on the grass in percent, DatePosted); wish (PetID, MemberID, Message,
 * DatePosted). Members pay for gifts with their "Point" (none = 0); no endpoint grants points.
 */
package petster.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import petster.server.PetsterServer.Reply;

class MemorialApi {

	static final String DATE = "dd-MM-yyyy HH:mm";
	/** The gift type that mows the lawn of the memorial (and the notification's "lawn mowed"). */
	static final String MOWING = "1";

	static void register(PetsterServer server) {
		final Store store = server.store;

		// GET pet/memorial?page=N: the memorial pets, newest first, as pet list rows.
		server.route("pet/memorial", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pet : PetsterServer.newestFirst(store.where("pet", "Die", "1"))) {
				if (!"0".equals(pet.get("Enabled"))) {
					rows.add(DetailApi.petRow(server, pet));
				}
			}
			return Reply.list(rows, r.param("page"));
		});

		// GET pet/memories/{petID}: the pet, its grass, the gifts placed on it and the gift catalogue.
		server.route("pet/memories", r -> {
			Map<String, Object> pet = memorial(store, r.rest);
			if (pet == null) {
				return Reply.error(404, "No such memorial.");
			}
			List<Map<String, Object>> gifts = store.where("gift", "PetID", r.rest);
			List<Map<String, Object>> placed = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : gifts) {
				Map<String, Object> type = giftType(server, DetailApi.text(g, "ItemID"));
				placed.add(Store.row("ID", g.get("ID"), "ItemName", type == null ? "" : type.get("Name"),
						"ItemImage", server.image(type == null ? "" : type.get("ImageURL")),
						"Settings", Store.row("x", DetailApi.text(g, "X"), "y", DetailApi.text(g, "Y"))));
			}
			List<Map<String, Object>> catalogue = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : store.all("gifttype")) {
				t = giftType(server, String.valueOf(t.get("ID")));
				catalogue.add(Store.row("ID", t.get("ID"), "Name", t.get("Name"), "ImageURL", server.image(t.get("ImageURL")),
						"Point", DetailApi.text(t, "Point")));
			}
			return Reply.ok("ImageStatus", String.valueOf(grass(gifts)),
					"Content", DetailApi.list(Store.row("ImageURLCover", DetailApi.cover(server, pet), "Name",
							DetailApi.text(pet, "Name"))),
					"ItemGift", DetailApi.content(placed), "PetItem", DetailApi.content(catalogue));
		});

		// POST petmemorial/managepetprocess {MemberID, PetID, ItemID}: buys the gift with the member's points.
		server.route("petmemorial/managepetprocess", r -> {
			Map<String, Object> member = store.get("member", r.text("MemberID"));
			Map<String, Object> type = giftType(server, r.text("ItemID"));
			if (member == null || type == null || memorial(store, r.text("PetID")) == null) {
				return Reply.error(400, "No such member, memorial or gift.");
			}
			double points = DetailApi.number(member.get("Point")), price = DetailApi.number(type.get("Point"));
			if (points < price) {
				return Reply.error(402, "Not enough points");
			}
			member.put("Point", String.valueOf((long) (points - price)));
			Random random = new Random();
			store.insert("gift", "PetID", r.text("PetID"), "MemberID", member.get("ID"), "ItemID", type.get("ID"),
					"X", String.valueOf(random.nextInt(101)), "Y", String.valueOf(random.nextInt(101)), "DatePosted", now());
			return Reply.status(type.get("Name") + " given.");
		});

		// GET petmemorial/activity/{petID}?page=N: the gifts given to the pet, newest first.
		server.route("petmemorial/activity", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : PetsterServer.newestFirst(store.where("gift", "PetID", r.rest))) {
				Map<String, Object> type = store.get("gifttype", DetailApi.text(g, "ItemID"));
				rows.add(by(server, g, "ItemName", type == null ? "" : DetailApi.text(type, "Name")));
			}
			return Reply.list(rows, r.param("page"));
		});

		// GET petwish/index/{petID}?page=N: the pet's wishes, newest first.
		server.route("petwish/index", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : PetsterServer.newestFirst(store.where("wish", "PetID", r.rest))) {
				rows.add(by(server, w, "Message", DetailApi.text(w, "Message")));
			}
			return Reply.list(rows, r.param("page"));
		});

		// POST petwish/addprocess {MemberID, PetID, Message}: a wish on a memorial.
		server.route("petwish/addprocess", r -> {
			if (store.get("member", r.text("MemberID")) == null || memorial(store, r.text("PetID")) == null) {
				return Reply.error(400, "Wish not posted.");
			}
			store.insert("wish", "PetID", r.text("PetID"), "MemberID", r.text("MemberID"), "Message", r.text("Message"),
					"DatePosted", now());
			return Reply.status("Wish posted.");
		});
	}

	private static Map<String, Object> memorial(Store store, String petID) {
		Map<String, Object> pet = store.get("pet", petID);
		return pet != null && "1".equals(pet.get("Die")) && !"0".equals(pet.get("Enabled")) ? pet : null;
	}

	/** A gift type, its seeded bare image name turned into the URL the file is served at; null if none. */
	private static Map<String, Object> giftType(PetsterServer server, String id) throws Exception {
		Map<String, Object> type = server.store.get("gifttype", id);
		if (type != null) {
			type.put("ImageURL", server.seeded(DetailApi.text(type, "ImageURL")));
		}
		return type;
	}

	/** A gift's or wish's row: who gave it, when, and what (key, value). */
	private static Map<String, Object> by(PetsterServer server, Map<String, Object> row, String key, String value) {
		Map<String, Object> m = server.store.get("member", DetailApi.text(row, "MemberID"));
		return Store.row("MemberName", m == null ? "" : DetailApi.text(m, "Username"), key, value,
				"DatePosted", DetailApi.text(row, "DatePosted"),
				"ProfileImageURL", server.image(m == null ? "" : m.get("ProfileImageURL")));
	}

	/**
	 * The grass picture (ImageStatus): 1/2 short, 3/4 medium, 5/6 long, odd by day (6:00 to 18:00), even by night.
	 * The grass is short for a week after the lawn was last mowed, medium up to a month, then long.
	 */
	static int grass(List<Map<String, Object>> gifts) {
		long mowed = 0;
		for (Map<String, Object> g : gifts) {
			if (MOWING.equals(g.get("ItemID"))) {
				try {
					mowed = Math.max(mowed, new SimpleDateFormat(DATE).parse(DetailApi.text(g, "DatePosted")).getTime());
				} catch (java.text.ParseException e) {
					// an unreadable date counts as never mowed
				}
			}
		}
		long days = (System.currentTimeMillis() - mowed) / 86400000L;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return (days < 7 ? 0 : days < 30 ? 2 : 4) + (hour >= 6 && hour < 18 ? 1 : 2);
	}

	static String now() {
		return new SimpleDateFormat(DATE).format(new Date());
	}
}
