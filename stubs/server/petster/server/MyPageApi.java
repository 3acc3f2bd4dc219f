/*
 * Part of the replacement server for the Petster app's backend: my pages, their photos, videos and admins.
 * Stored as DetailApi's header lists; a page also keeps ProfilePhotoURL, SSMURL and Credit ("0": none granted).
 */
package petster.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import petster.server.PetsterServer.Reply;
import petster.server.PetsterServer.Request;

class MyPageApi {

	/** The multipart fields of the page form, as stored. */
	static final String[] FIELDS = { "Name", "Address", "MapX", "MapY", "ContactNo", "Email", "WebsiteURL",
			"FacebookURL", "Description", "State", "PetGroomingService", "PetBoardingService", "VetService" };

	static void register(PetsterServer server) {
		final Store store = server.store;

		// GET memberpage/mypages/{me}?page=n: the pages the member administers.
		server.route("memberpage/mypages", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> page : PetsterServer.newestFirst(pagesOf(store, r.rest))) {
				Map<String, Object> row = DetailApi.memberPageRow(server, page);
				for (String key : FIELDS) {
					row.put(key, DetailApi.text(page, key));
				}
				row.put("ProfilePhotoURL", server.image(page.get("ProfilePhotoURL")));
				row.put("Credit", DetailApi.text(page, "Credit"));
				row.put("MemberNamePayPage", "0");
				row.put("UnreadMessage", "0");
				row.put("DeleteStatus", "0");
				row.put("DeleteDate", "");
				row.put("TotalPageAdmin", String.valueOf(store.where("pageadmin", "PageID", page.get("ID")).size()));
				List<Map<String, Object>> service = new ArrayList<Map<String, Object>>();
				if ("2".equals(page.get("PageTypeID"))) {
					service.add(Store.row("GroomingService", DetailApi.flag(page, "PetGroomingService"),
							"BoardingService", DetailApi.flag(page, "PetBoardingService"), "VetService",
							DetailApi.flag(page, "VetService")));
				}
				row.put("Service", DetailApi.counted(service));
				rows.add(row);
			}
			return Reply.list(rows, r.param("page"));
		});

		// UPLOAD memberpage/addprocess/: a new page (no credit) with the member as its first admin.
		server.route("memberpage/addprocess", r -> {
			String error = formError(store, r);
			if (error != null) {
				return Reply.error(400, error);
			}
			Map<String, Object> page = Store.row("Credit", "0", "TotalView", "0", "SSMURL", r.file("SSMURL"));
			fill(page, r);
			String id = store.insert("memberpage", page);
			store.insert("pageadmin", "PageID", id, "MemberID", r.text("MemberID"));
			return Reply.status("Page created.");
		});

		// UPLOAD memberpage/editprocess/{pageID}: an admin updates the page; images are replaced only by new files.
		server.route("memberpage/editprocess", r -> {
			Map<String, Object> page = store.get("memberpage", r.rest);
			String error = page == null || !isAdmin(store, r.rest, r.text("MemberID")) ? "No such page of yours."
					: formError(store, r);
			if (error != null) {
				return Reply.error(400, error);
			}
			fill(page, r);
			return Reply.status("Page updated.");
		});

		// POST memberpage/admininviteprocess {Username, MemberID: me, MemberPageID}: adds that member as an admin.
		server.route("memberpage/admininviteprocess", r -> {
			String pageID = r.text("MemberPageID");
			if (!isAdmin(store, pageID, r.text("MemberID"))) {
				return Reply.error(400, "No such page of yours.");
			}
			List<Map<String, Object>> found = store.where("member", "Username", r.text("Username"));
			if (found.isEmpty()) {
				return Reply.error(404, "No member with that username.");
			}
			String invited = DetailApi.text(found.get(0), "ID");
			if (isAdmin(store, pageID, invited)) {
				return Reply.error(400, "That member is already an admin of this page.");
			}
			store.insert("pageadmin", "PageID", pageID, "MemberID", invited);
			return Reply.status("Admin invited.");
		});

		// GET memberpage/resign/{pageID}?MemberID=me: leaves the page's admins, unless the last one.
		server.route("memberpage/resign", r -> {
			List<Map<String, Object>> admins = store.where("pageadmin", "PageID", r.rest);
			List<Map<String, Object>> mine = store.where("pageadmin", "PageID", r.rest, "MemberID", r.text("MemberID"));
			if (mine.isEmpty()) {
				return Reply.error(400, "You are not an admin of this page.");
			}
			if (admins.size() == 1) {
				return Reply.error(400, "Please make sure this page has more than ONE admin.");
			}
			store.delete("pageadmin", DetailApi.text(mine.get(0), "ID"));
			MyAccountApi.notifyAdmins(store, r.rest, "8", r.text("MemberID"));
			return Reply.status("You have resigned from this page.");
		});

		// GET memberpage/delete/{pageID}?MemberID=me: an admin removes the page with its admins, photos and videos.
		server.route("memberpage/delete", r -> {
			if (store.get("memberpage", r.rest) == null || !isAdmin(store, r.rest, r.text("MemberID"))) {
				return Reply.error(400, "No such page of yours.");
			}
			store.delete("memberpage", r.rest);
			for (String table : new String[] { "pageadmin", "pagephoto", "pagevideo" }) {
				for (Map<String, Object> row : store.where(table, "PageID", r.rest)) {
					store.delete(table, DetailApi.text(row, "ID"));
				}
			}
			return Reply.status("Page deleted.");
		});

		media(server, "memberpagephoto", "memberpageindex", "pagephoto", "Caption", "Photo");
		media(server, "memberpagevideo", "memberindex", "pagevideo", "VideoLink", "Video");
	}

	/**
	 * A page's photos or videos: {prefix}/{index}/{pageID}?page&Search&{filter}&Enabled, addprocess,
	 * editprocess/{id} (Caption, VideoLink, a new ImageURL file) and delete/{id}.
	 */
	static void media(PetsterServer server, String prefix, String index, final String table, final String filter,
			final String noun) {
		final Store store = server.store;
		final boolean video = "pagevideo".equals(table);
		server.route(prefix + "/" + index, r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			boolean search = "1".equals(r.text("Search"));
			for (Map<String, Object> m : store.where(table, "PageID", r.rest)) {
				if (search && (!DetailApi.text(m, filter).toLowerCase().contains(r.text(filter).toLowerCase())
						|| r.text("Enabled").length() > 0 && !r.text("Enabled").equals(m.get("Enabled")))) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>(m);
				row.remove("PageID");
				row.put("ImageURL", server.image(m.get("ImageURL")));
				rows.add(row);
			}
			return Reply.list(rows, r.param("page"));
		});
		server.route(prefix + "/addprocess", r -> {
			String pageID = r.text("MemberPageID");
			if (store.get("memberpage", pageID) == null || r.text("Caption").trim().isEmpty()
					|| video && r.text("VideoLink").trim().isEmpty()) {
				return Reply.error(400, noun + " not saved.");
			}
			Map<String, Object> row = Store.row("PageID", pageID, "Caption", r.text("Caption"), "ImageURL",
					r.file("ImageURL"), "Enabled", "1", "Position",
					String.valueOf(store.where(table, "PageID", pageID).size() + 1));
			row.put(video ? "VideoLink" : "Cover", video ? r.text("VideoLink") : "0");
			store.insert(table, row);
			return Reply.status(noun + " added.");
		});
		server.route(prefix + "/editprocess", r -> {
			Map<String, Object> row = store.get(table, r.rest);
			if (row == null || r.text("Caption").trim().isEmpty() || video && r.text("VideoLink").trim().isEmpty()) {
				return Reply.error(400, noun + " not saved.");
			}
			row.put("Caption", r.text("Caption"));
			if (video) {
				row.put("VideoLink", r.text("VideoLink"));
			}
			String image = r.file("ImageURL");
			if (image != null) {
				row.put("ImageURL", image);
			}
			return Reply.status(noun + " updated.");
		});
		server.route(prefix + "/delete", r -> store.delete(table, r.rest) ? Reply.status(noun + " deleted.")
				: Reply.error(404, "No such " + noun.toLowerCase() + "."));
	}

	/** Why the page form can't be saved, or null: a type, name, state, valid e-mail and a member are needed. */
	static String formError(Store store, Request r) {
		if (!r.text("TypeID").matches("[123]") || r.text("Name").trim().isEmpty()
				|| store.get("state", r.text("State")) == null || store.get("member", r.text("MemberID")) == null) {
			return "Please fill out all required fields";
		}
		return r.text("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "Invalid E-mail format!";
	}

	/** Copies the form into the page; the logo and profile photo only when a new file came. */
	static void fill(Map<String, Object> page, Request r) {
		page.put("PageTypeID", r.text("TypeID"));
		for (String key : FIELDS) {
			page.put(key, r.text(key));
		}
		for (String key : new String[] { "LogoURL", "ProfilePhotoURL" }) {
			String url = r.file(key);
			if (url != null || !page.containsKey(key)) {
				page.put(key, url);
			}
		}
	}

	static boolean isAdmin(Store store, String pageID, String memberID) {
		return !store.where("pageadmin", "PageID", pageID, "MemberID", memberID).isEmpty();
	}

	static List<Map<String, Object>> pagesOf(Store store, String memberID) {
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : store.where("pageadmin", "MemberID", memberID)) {
			Map<String, Object> page = store.get("memberpage", DetailApi.text(a, "PageID"));
			if (page != null) {
				pages.add(page);
			}
		}
		return pages;
	}
}
