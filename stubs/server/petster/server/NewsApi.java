/*
 * Part of the replacement server for the Petster app's backend: news, comments, events, lost pets and the marketplace.
 * Tables: news (MemberID, MemberPageID "0" or the posting page, TypeID (1 = a member's own post), LinkID,
 * Title, Description, Source, CoverImage, PetLostStatus, Date); banner (ImageURL, Link); comment (NewsID, MemberID,
 * Message, DatePosted); event (Title, FriendlyURL, StartingDate, EndingDate, Venue, Description, Content, ImageURL,
 * FileURL, MapX, MapY); market (CategoryID, CategoryName, Title, Date, MemberID "0" when MemberPageID posted it,
 * MemberPageID, Description, Price, CoverImage, RepostStatus). A seeded image or file given as a bare name is served
 * from stubs/server/files/.
 */
package petster.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import petster.server.PetsterServer.Reply;

class NewsApi {

	static void register(PetsterServer server) {
		final Store store = server.store;
		// The URL of a row's image or file: a bare name is a file of stubs/server/files/, served from here.
		Function<Object, String> url = server::seeded;

		// GET news/index?page=N: {Banner {Content[ImageURL, Link]}, Count, Content[the items, newest first]}.
		server.route("news/index", r -> {
			List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : store.all("banner")) {
				banners.add(Store.row("ImageURL", server.image(url.apply(b.get("ImageURL"))), "Link", b.get("Link")));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : PetsterServer.newestFirst(store.all("news"))) {
				Map<String, Object> m = store.get("member", String.valueOf(n.get("MemberID")));
				Map<String, Object> page = store.get("memberpage", String.valueOf(n.get("MemberPageID")));
				rows.add(Store.row("ID", n.get("ID"), "MemberID", n.get("MemberID"), "MemberPageID",
						page == null ? "0" : page.get("ID"), "MemberPageName", page == null ? "" : page.get("Name"),
						"Title", n.get("Title"), "MemberName", m == null ? "" : m.get("Username"),
						"TypeID", n.get("TypeID"), "LinkID", n.get("LinkID"), "Date", n.get("Date"),
						"Source", n.get("Source"), "Description", n.get("Description"),
						"MemberImage", server.image(m == null ? "" : m.get("ProfileImageURL")),
						"CoverImage", url.apply(n.get("CoverImage")), "PetLostStatus", n.get("PetLostStatus"),
						"Comment", Store.row("total_count", String.valueOf(store.where("comment", "NewsID",
								n.get("ID")).size())), "MemberGender", m == null ? "" : m.get("GenderID"),
						"MemberPageType", page == null ? "" : page.get("PageTypeID")));
			}
			return new Reply(200, PetsterServer.listJson(rows, r.param("page")).put("Banner",
					PetsterServer.listJson(banners, null)));
		});
		// UPLOAD news/addprocess? {CoverImage file or "", Description, Link, MemberID}: a member's post.
		server.route("news/addprocess", r -> {
			if (store.get("member", r.text("MemberID")) == null) {
				return Reply.error(401, "Please log in first.");
			}
			if (r.text("Description").trim().isEmpty()) {
				return Reply.error(400, "Text input is empty!");
			}
			if (!r.text("Link").isEmpty() && !r.text("Link").matches("https?://.*")) {
				return Reply.error(400, "Invalid URL!");
			}
			String cover = r.file("CoverImage");
			store.insert("news", "MemberID", r.text("MemberID"), "MemberPageID", "0", "TypeID", "1", "LinkID", "0",
					"Title", "", "Description", r.text("Description"), "Source", r.text("Link"),
					"CoverImage", cover == null ? "" : cover, "PetLostStatus", "0", "Date", now());
			return Reply.status("Your post has been shared.");
		});

		// GET comment/index/{newsID}?page=N: the item's comments, newest first.
		server.route("comment/index", r -> {
			if (store.get("news", r.rest) == null) {
				return Reply.error(404, "News item not found.");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : PetsterServer.newestFirst(store.where("comment", "NewsID", r.rest))) {
				Map<String, Object> m = store.get("member", String.valueOf(c.get("MemberID")));
				rows.add(Store.row("MemberName", m == null ? "" : m.get("Username"), "DatePosted", c.get("DatePosted"),
						"Message", c.get("Message")));
			}
			return Reply.list(rows, r.param("page"));
		});
		// POST comment/addprocess {MemberID, NewsID, Message}.
		server.route("comment/addprocess", r -> {
			if (store.get("member", r.text("MemberID")) == null) {
				return Reply.error(401, "Please log in first.");
			}
			if (store.get("news", r.text("NewsID")) == null) {
				return Reply.error(404, "News item not found.");
			}
			if (r.text("Message").trim().isEmpty()) {
				return Reply.error(400, "Text input is empty!");
			}
			store.insert("comment", "NewsID", r.text("NewsID"), "MemberID", r.text("MemberID"),
					"Message", r.text("Message"), "DatePosted", now());
			return Reply.status("Your comment has been posted.");
		});

		// GET event?page=N (stored order) and event/view/{id} (404 if none).
		Function<List<Map<String, Object>>, List<Map<String, Object>>> events = found -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : found) {
				rows.add(Store.row("ID", e.get("ID"), "Title", e.get("Title"), "FriendlyURL", e.get("FriendlyURL"),
						"StartingDate", e.get("StartingDate"), "EndingDate", e.get("EndingDate"), "Venue", e.get("Venue"),
						"Description", e.get("Description"), "Content", e.get("Content"),
						"ImageURL", server.image(url.apply(e.get("ImageURL"))), "FileURL", url.apply(e.get("FileURL")),
						"MapX", e.get("MapX"), "MapY", e.get("MapY")));
			}
			return rows;
		};
		server.route("event", r -> Reply.list(events.apply(store.all("event")), r.param("page")));
		server.route("event/view", r -> {
			List<Map<String, Object>> found = store.where("event", "ID", r.rest);
			return found.isEmpty() ? Reply.error(404, "Event not found.") : Reply.list(events.apply(found), null);
		});

		// GET pet/lost?page=N: living pets marked lost, newest first.
		server.route("pet/lost", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : PetsterServer.newestFirst(store.where("pet", "Lost", "1"))) {
				if (!"1".equals(p.get("Die"))) {
					Map<String, Object> row = DetailApi.petRow(server, p);
					row.put("LostMessage", DetailApi.text(p, "LostMessage"));
					rows.add(row);
				}
			}
			return Reply.list(rows, r.param("page"));
		});

		// GET marketplace?page=N (newest first), marketplace/view/{id} (404 if none), marketplace/pageindex/{pageID}.
		Function<List<Map<String, Object>>, List<Map<String, Object>>> listings = found -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : found) {
				Map<String, Object> m = store.get("member", String.valueOf(l.get("MemberID")));
				Map<String, Object> page = store.get("memberpage", String.valueOf(l.get("MemberPageID")));
				rows.add(Store.row("ID", l.get("ID"), "CategoryID", l.get("CategoryID"), "CategoryName",
						l.get("CategoryName"), "Title", l.get("Title"), "Date", l.get("Date"), "MemberID",
						l.get("MemberID"), "MemberPageName", page == null ? "" : page.get("Name"),
						"Username", m == null ? "" : m.get("Username"), "Description", l.get("Description"),
						"Price", l.get("Price"), "CoverImage", server.image(url.apply(l.get("CoverImage"))),
						"RepostStatus", l.get("RepostStatus")));
			}
			return rows;
		};
		server.route("marketplace", r -> Reply.list(listings.apply(PetsterServer.newestFirst(store.all("market"))),
				r.param("page")));
		server.route("marketplace/view", r -> {
			List<Map<String, Object>> found = store.where("market", "ID", r.rest);
			return found.isEmpty() ? Reply.error(404, "Listing not found.") : Reply.list(listings.apply(found), null);
		});
		server.route("marketplace/pageindex", r -> Reply.list(listings.apply(PetsterServer.newestFirst(
				store.where("market", "MemberID", "0", "MemberPageID", r.rest))), r.param("page")));
	}

	static String now() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
	}
}
