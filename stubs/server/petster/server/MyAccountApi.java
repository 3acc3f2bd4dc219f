/*
 * Part of the replacement server for the Petster app's backend: notifications, addresses, friends, profile and password.
 * Notifications are stored as the things they tell of are inserted (post, wish, gift, comment, friend request,
 * page admin added); other controllers call notify() for what happens as an update (a friend request accepted,
 * an admin resigned).
 * Table "notification": MemberIDTo (who is told), MemberID (who did it), TypeID, LinkID, PetItemID, Date,
 * Status ("1" unread until listed, then "0").
 */
package petster.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MyAccountApi {

	static void register(PetsterServer server) {
		final Store store = server.store;
		// Stored when the things they tell of happen; TypeIDs as NotificationActivity reads them.
		store.onInsert("post", r -> {
			Map<String, Object> topic = store.get("topic", text(r, "TopicID"));
			if (topic != null) {
				notify(store, text(topic, "MemberID"), "1", text(r, "TopicID"), text(r, "MemberID"), "");
			}
		});
		store.onInsert("wish", r -> notifyOwner(store, r, "2", ""));
		store.onInsert("gift", r -> notifyOwner(store, r, "3", text(r, "ItemID")));
		// The item's owner gets a 4; each other member who commented on it earlier gets a 5, once.
		store.onInsert("comment", r -> {
			Map<String, Object> news = store.get("news", text(r, "NewsID"));
			if (news != null) {
				notify(store, text(news, "MemberID"), "4", text(r, "NewsID"), text(r, "MemberID"), "");
				java.util.Set<String> told = new java.util.HashSet<String>();
				told.add(text(news, "MemberID"));
				for (Map<String, Object> c : store.where("comment", "NewsID", text(r, "NewsID"))) {
					if (told.add(text(c, "MemberID"))) {
						notify(store, text(c, "MemberID"), "5", text(r, "NewsID"), text(r, "MemberID"), "");
					}
				}
			}
		});
		store.onInsert("friend", r -> {
			if ("2".equals(text(r, "Status"))) {
				notify(store, text(r, "MemberIDTo"), "6", text(r, "MemberIDFrom"), text(r, "MemberIDFrom"), "");
			}
		});
		// An admin added to a page that already has one is invited by that first admin (its creator); the
		// page's other admins are told that the member has been added.
		store.onInsert("pageadmin", r -> {
			List<Map<String, Object>> admins = store.where("pageadmin", "PageID", text(r, "PageID"));
			if (admins.get(0) != r) {
				notify(store, text(r, "MemberID"), "11", text(r, "PageID"), text(admins.get(0), "MemberID"), "");
				notifyAdmins(store, text(r, "PageID"), "9", text(r, "MemberID"));
			}
		});

		// GET notification/memberindex/{me}?page=n: mine, newest first; the page listed is then read.
		server.route("notification/memberindex", r -> {
			List<Map<String, Object>> mine = PetsterServer.newestFirst(store.where("notification", "MemberIDTo", r.rest));
			org.json.JSONObject reply = PetsterServer.listJson(rowsOf(store, mine), r.param("page"));
			org.json.JSONArray shown = reply.getJSONArray("Content");
			for (int i = 0; i < shown.length(); i++) {
				store.get("notification", shown.getJSONObject(i).getString("ID")).put("Status", "0");
			}
			return new PetsterServer.Reply(200, reply);
		});
		// GET notification/memberunreadnotification/{memberID}: Count of the unread ones.
		server.route("notification/memberunreadnotification", r -> PetsterServer.Reply.ok("Count",
				String.valueOf(store.where("notification", "MemberIDTo", r.rest, "Status", "1").size()),
				"Status", "Unread notifications: "));

		// GET memberaddress/memberindex/{me}?page=n: my addresses, State and Country as names.
		server.route("memberaddress/memberindex", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : store.where("address", "MemberID", r.rest)) {
				Map<String, Object> row = Store.row();
				for (String key : ADDRESS) {
					row.put(key, text(a, key));
				}
				row.put("ID", a.get("ID"));
				row.put("State", name(store, "state", text(a, "State")));
				row.put("Country", name(store, "country", text(a, "Country")));
				rows.add(row);
			}
			return PetsterServer.Reply.list(rows, r.param("page"));
		});
		server.route("memberaddress/addprocess", r -> {
			store.insert("address", fill(Store.row("MemberID", r.text("MemberID")), r));
			return PetsterServer.Reply.status("Address added.");
		});
		server.route("memberaddress/editprocess", r -> {
			Map<String, Object> a = store.get("address", r.rest);
			if (a == null || !r.text("MemberID").equals(a.get("MemberID"))) {
				return PetsterServer.Reply.error(404, "Address not found.");
			}
			fill(a, r);
			return PetsterServer.Reply.status("Address updated.");
		});
		// GET memberaddress/delete/{id}?&MemberID=me. The app sends the same URL twice (body, then status),
		// so an address already gone is answered as deleted.
		server.route("memberaddress/delete", r -> {
			Map<String, Object> a = store.get("address", r.rest);
			if (a != null && !r.text("MemberID").equals(a.get("MemberID"))) {
				return PetsterServer.Reply.error(403, "This address is not yours.");
			}
			store.delete("address", r.rest);
			return PetsterServer.Reply.status("Address deleted.");
		});
		server.route("country", r -> PetsterServer.Reply.list(store.all("country"), null));

		// GET member/friends/{me}?page=n and member/friendsrequest/{me}?page=n: the other members.
		server.route("member/friends", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : PetsterServer.newestFirst(store.where("friend", "Status", "1"))) {
				String other = r.rest.equals(text(f, "MemberIDFrom")) ? text(f, "MemberIDTo")
						: r.rest.equals(text(f, "MemberIDTo")) ? text(f, "MemberIDFrom") : null;
				if (other != null && store.get("member", other) != null) {
					rows.add(memberRow(server, store.get("member", other)));
				}
			}
			return PetsterServer.Reply.list(rows, r.param("page"));
		});
		server.route("member/friendsrequest", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : PetsterServer.newestFirst(store.where("friend", "Status", "2", "MemberIDTo", r.rest))) {
				if (store.get("member", text(f, "MemberIDFrom")) != null) {
					rows.add(memberRow(server, store.get("member", text(f, "MemberIDFrom"))));
				}
			}
			return PetsterServer.Reply.list(rows, r.param("page"));
		});

		// GET member/profile/{me}: Content[0] with the member's fields and ShowFields flags.
		server.route("member/profile", r -> {
			Map<String, Object> m = store.get("member", r.rest);
			if (m == null) {
				return PetsterServer.Reply.error(404, "Profile not found!");
			}
			Map<String, Object> row = Store.row("Username", text(m, "Username"), "GenderID", text(m, "GenderID"));
			Map<String, Object> show = Store.row();
			for (String key : PROFILE) {
				if (key.startsWith("is")) {
					show.put(key, "1".equals(m.get(key)) ? "1" : "0");
				} else {
					row.put(key, text(m, key));
				}
			}
			row.put("ShowFields", show);
			return PetsterServer.Reply.ok("Content", DetailApi.list(row));
		});
		// POST member/editprocess/{me} {Name, GenderID "1"/"2", Email, …, isName …}: kept as the member's fields.
		server.route("member/editprocess", r -> {
			Map<String, Object> m = store.get("member", r.rest);
			if (m == null) {
				return PetsterServer.Reply.error(404, "Profile not found!");
			}
			for (String key : PROFILE) {
				m.put(key, r.text(key));
			}
			m.put("GenderID", "2".equals(r.text("GenderID")) ? "Female" : "Male");
			return PetsterServer.Reply.status("Profile updated.");
		});
		// POST member/changepasswordprocess {MemberID, OldPassword, NewPassword}.
		server.route("member/changepasswordprocess", r -> {
			Map<String, Object> m = store.get("member", r.text("MemberID"));
			if (m == null || !r.text("OldPassword").equals(m.get("Password"))) {
				return PetsterServer.Reply.error(400, "Current password is incorrect.");
			}
			m.put("Password", r.text("NewPassword"));
			return PetsterServer.Reply.status("Password changed.");
		});
	}

	static final String[] ADDRESS = { "Title", "Street", "Street2", "City", "Postcode", "State", "Country",
			"PhoneNo", "FaxNo", "Email", "Main", "Public" };
	static final String[] PROFILE = { "Name", "Email", "MobileNo", "ContactNo", "PhoneNo", "isName",
			"isMobileNo", "isContactNo", "isPhoneNo" };

	/**
	 * Tells memberID of something fromMemberID did (TypeID as NotificationActivity reads it; linkID is what a tap
	 * opens; petItemID the gift for TypeID 3). Nobody is told of what they did themselves. Other controllers call
	 * this for what is an update, e.g. accepting a friend request: notify(store, requester, "7", accepter, accepter, "").
	 */
	static void notify(Store store, String memberID, String typeID, String linkID, String fromMemberID, String petItemID) {
		if (!memberID.isEmpty() && !memberID.equals(fromMemberID)) {
			store.insert("notification", Store.row("MemberIDTo", memberID, "MemberID", fromMemberID, "TypeID", typeID,
					"LinkID", linkID, "PetItemID", petItemID, "Status", "1",
					"Date", new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm").format(new java.util.Date())));
		}
	}

	/** Tells each admin of the page (but the member) of what the member did on it. */
	static void notifyAdmins(Store store, String pageID, String typeID, String memberID) {
		for (Map<String, Object> admin : store.where("pageadmin", "PageID", pageID)) {
			notify(store, text(admin, "MemberID"), typeID, pageID, memberID, "");
		}
	}

	private static void notifyOwner(Store store, Map<String, Object> r, String typeID, String itemID) {
		Map<String, Object> pet = store.get("pet", text(r, "PetID"));
		if (pet != null) {
			notify(store, text(pet, "MemberID"), typeID, text(r, "PetID"), text(r, "MemberID"), itemID);
		}
	}

	/** Notification rows as the app reads them: names of the member, page, gift and news poster joined in. */
	private static List<Map<String, Object>> rowsOf(Store store, List<Map<String, Object>> notifications) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : notifications) {
			int type = Integer.parseInt(text(n, "TypeID"));
			Map<String, Object> page = type >= 8 && type <= 12 ? store.get("memberpage", text(n, "LinkID")) : null;
			Map<String, Object> news = type == 4 || type == 5 ? store.get("news", text(n, "LinkID")) : null;
			String owner = news == null ? "" : text(news, "MemberID");
			rows.add(Store.row("ID", n.get("ID"), "MemberID", text(n, "MemberID"),
					"MemberName", name(store, "member", text(n, "MemberID")),
					"MemberPageTypeID", page == null ? "" : text(page, "PageTypeID"),
					"MemberPageName", page == null ? "" : text(page, "Name"), "LinkID", text(n, "LinkID"),
					"TypeID", text(n, "TypeID"), "Date", text(n, "Date"), "PetItemID", text(n, "PetItemID"),
					"PetItemName", name(store, "gifttype", text(n, "PetItemID")), "OwnerNewsID", owner,
					"OwnerNewsUsername", name(store, "member", owner), "Status", text(n, "Status")));
		}
		return rows;
	}

	/** A member as the friend lists show one. */
	private static Map<String, Object> memberRow(PetsterServer server, Map<String, Object> m) {
		return Store.row("ID", m.get("ID"), "GenderID", text(m, "GenderID"), "Username", text(m, "Username"),
				"ProfileImageURL", server.image(m.get("ProfileImageURL")));
	}

	private static Map<String, Object> fill(Map<String, Object> address, PetsterServer.Request r) {
		for (String key : ADDRESS) {
			address.put(key, r.text(key));
		}
		return address;
	}

	/** The Name of a lookup row (a member's Username), or "" when there is none. */
	private static String name(Store store, String table, String id) {
		Map<String, Object> row = store.get(table, id);
		return row == null ? "" : text(row, "member".equals(table) ? "Username" : "Name");
	}

	private static String text(Map<String, Object> row, String key) {
		Object value = row.get(key);
		return value == null ? "" : String.valueOf(value);
	}
}
