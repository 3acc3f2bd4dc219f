/*
 * Part of the replacement server for the Petster app's backend: private messages.
 * Table "message": ID, MemberIDFrom, MemberIDTo, Message, DatePosted.
 */
package petster.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageApi {

	static void register(PetsterServer server) {
		final Store store = server.store;
		// GET privatemessage/{me}?page=: my conversations, one row (its last message) per other member,
		// newest first, paged.
		server.route("privatemessage", r -> {
			Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> m : PetsterServer.newestFirst(store.all("message"))) {
				String other = partner(m, r.rest);
				if (other != null && !last.containsKey(other)) {
					last.put(other, view(server, m, "DatePosted"));
				}
			}
			return PetsterServer.Reply.list(new ArrayList<Map<String, Object>>(last.values()), r.param("page"));
		});
		// GET privatemessage/view/{other}/?MemberID={me}: the whole thread, oldest first (the app's poll
		// appends the rows past those it holds, so it is not paged); 404 {Message} while it is empty.
		server.route("privatemessage/view", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : thread(store, r.text("MemberID"), r.rest)) {
				rows.add(view(server, m, "Date"));
			}
			return rows.isEmpty() ? PetsterServer.Reply.error(404, "No messages yet.")
					: PetsterServer.Reply.list(rows, null);
		});
		// POST privatemessage/addprocess/{other} {UserID, Message}: 200 {Status}, else 404 {Status}.
		server.route("privatemessage/addprocess", r -> {
			if (store.get("member", r.text("UserID")) == null || store.get("member", r.rest) == null) {
				return new PetsterServer.Reply(404, PetsterServer.json(Store.row("Status", "No such member.")));
			}
			store.insert("message", "MemberIDFrom", r.text("UserID"), "MemberIDTo", r.rest,
					"Message", r.text("Message"), "DatePosted",
					new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			return PetsterServer.Reply.status("Message sent.");
		});
		// POST privatemessage/delete/{other} {UserID}: deletes the thread between the two; 200 {Status}.
		server.route("privatemessage/delete", r -> {
			for (Map<String, Object> m : thread(store, r.text("UserID"), r.rest)) {
				store.delete("message", String.valueOf(m.get("ID")));
			}
			return PetsterServer.Reply.status("Conversation deleted.");
		});
	}

	/** The other member of a message of mine, or null when the message is not mine. */
	static String partner(Map<String, Object> m, String me) {
		String from = String.valueOf(m.get("MemberIDFrom")), to = String.valueOf(m.get("MemberIDTo"));
		return from.equals(me) ? to : to.equals(me) ? from : null;
	}

	/** The messages between two members, oldest first. */
	static List<Map<String, Object>> thread(Store store, String me, String other) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : store.all("message")) {
			if (other.equals(partner(m, me))) {
				found.add(m);
			}
		}
		List<Map<String, Object>> oldestFirst = PetsterServer.newestFirst(found);
		java.util.Collections.reverse(oldestFirst);
		return oldestFirst;
	}

	/** A message as the app reads it: MemberID is the sender, MemberID2 the receiver (names, ids, covers). */
	static Map<String, Object> view(PetsterServer server, Map<String, Object> m, String dateKey) {
		Map<String, Object> from = member(server.store, m.get("MemberIDFrom")), to = member(server.store, m.get("MemberIDTo"));
		return Store.row("ID", m.get("ID"), dateKey, m.get("DatePosted"), "MemberID", from.get("Username"),
				"MemberID2", to.get("Username"), "UnformattedMemberID", m.get("MemberIDFrom"),
				"UnformattedMemberID2", m.get("MemberIDTo"), "Message", m.get("Message"),
				"MemberIDCover", server.image(from.get("ProfileImageURL")),
				"MemberID2Cover", server.image(to.get("ProfileImageURL")));
	}

	static Map<String, Object> member(Store store, Object id) {
		Map<String, Object> member = store.get("member", String.valueOf(id));
		return member == null ? Store.row() : member;
	}
}
