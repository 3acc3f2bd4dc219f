/*
 * Part of the replacement server for the Petster app's backend: the find & locate lists and lookup lists.
 * Filters apply when the request says Search=1; Sort: 1 oldest, 2 newest (also the default), 3 A-Z,
 * 4 Z-A, 5/6 least/most viewed. Rows are built by DetailApi's row methods.
 */
package petster.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import petster.server.PetsterServer.Reply;
import petster.server.PetsterServer.Request;

class FindApi {

	static void register(PetsterServer server) {
		final Store store = server.store;

		// GET pettype, state: {ID, Name} of the seeded lookup lists; petbreed of one TypeID, or all without it.
		server.route("pettype", r -> lookup(store.all("pettype")));
		server.route("state", r -> lookup(store.all("state")));
		server.route("petbreed", r -> lookup(r.text("TypeID").isEmpty() ? store.all("petbreed")
				: store.where("petbreed", "TypeID", r.text("TypeID"))));
		// GET memberpage/brand: the brands a retailer can carry are the supplier pages.
		server.route("memberpage/brand", r -> lookup(store.where("memberpage", "PageTypeID", "3")));

		// GET pet?page=&Search=&Name=&PetsterTag=&Microchip=&Description=&Sort=&TypeID=&BreedID=&GenderID=
		server.route("pet", r -> {
			if (!r.rest.isEmpty()) {
				return Reply.error(404, "No such endpoint: pet/" + r.rest);
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pet : store.all("pet")) {
				if (!"0".equals(pet.get("Enabled")) && matches(r, pet, "Name", "Name", "PetsterTag", "PetsterTag",
						"Microchip", "Microchip", "Description", "Description")
						&& equal(r, pet, "TypeID", "TypeID", "BreedID", "BreedID", "GenderID", "GenderID")) {
					found.add(pet);
				}
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pet : sort(found, r.text("Sort"))) {
				rows.add(DetailApi.petRow(server, pet));
			}
			return Reply.list(rows, r.param("page"));
		});

		// GET memberpage/ngo and memberpage/supplier ?page=&Search=&Name=&State=&Sort=
		server.route("memberpage/ngo", r -> pageList(server, r, "1"));
		server.route("memberpage/supplier", r -> pageList(server, r, "3"));

		// GET memberpage/retailer?page=&Lat=&Lng=&Search=&Name=&PetBoardingSerivce=&PetGroomingService=
		// &SupplierID=&VetService=&State=&Sort=
		server.route("memberpage/retailer", r -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> page : store.where("memberpage", "PageTypeID", "2")) {
				if (matches(r, page, "Name", "Name") && equal(r, page, "PetBoardingSerivce", "PetBoardingService",
						"PetGroomingService", "PetGroomingService", "VetService", "VetService",
						"SupplierID", "SupplierID", "State", "State")) {
					found.add(page);
				}
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> page : sort(found, r.text("Sort"))) {
				rows.add(DetailApi.retailerRow(server, page, distance(r, page)));
			}
			return Reply.list(rows, r.param("page"));
		});

		// GET member?page=&Lat=&Lng=: members who own a pet, nearest first (those with no location last).
		server.route("member", r -> {
			if (!r.rest.isEmpty()) {
				return Reply.error(404, "No such endpoint: member/" + r.rest);
			}
			List<Map<String, Object>> owners = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : store.all("member")) {
				if (!store.where("pet", "MemberID", m.get("ID")).isEmpty()) {
					owners.add(m);
				}
			}
			Collections.sort(owners, Comparator.comparingDouble(m -> km(r, m)));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : owners) {
				Map<String, Object> row = DetailApi.memberRow(server, m);
				row.put("Distance", km(r, m) == Double.MAX_VALUE ? "-" : distance(r, m) + " km");
				rows.add(row);
			}
			return Reply.list(rows, r.param("page"));
		});
	}

	static Reply lookup(List<Map<String, Object>> rows) throws Exception {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			out.add(Store.row("ID", row.get("ID"), "Name", DetailApi.text(row, "Name")));
		}
		return Reply.list(out, null);
	}

	static Reply pageList(PetsterServer server, Request r, String type) throws Exception {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> page : server.store.where("memberpage", "PageTypeID", type)) {
			if (matches(r, page, "Name", "Name") && equal(r, page, "State", "State")) {
				found.add(page);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> page : sort(found, r.text("Sort"))) {
			rows.add(DetailApi.pageListRow(server, page));
		}
		return Reply.list(rows, r.param("page"));
	}

	/** With Search=1, each non-empty param (param, stored key pairs) is contained in the row's text, any case. */
	static boolean matches(Request r, Map<String, Object> row, String... pairs) {
		for (int i = 0; i < pairs.length && "1".equals(r.text("Search")); i += 2) {
			if (!DetailApi.text(row, pairs[i + 1]).toLowerCase().contains(r.text(pairs[i]).toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	/** With Search=1, each non-empty param equals the row's value (a missing flag counts as "0"). */
	static boolean equal(Request r, Map<String, Object> row, String... pairs) {
		for (int i = 0; i < pairs.length && "1".equals(r.text("Search")); i += 2) {
			String want = r.text(pairs[i]);
			String have = DetailApi.text(row, pairs[i + 1]);
			if (!want.isEmpty() && !want.equals(have.isEmpty() && want.matches("[01]") ? "0" : have)) {
				return false;
			}
		}
		return true;
	}

	static List<Map<String, Object>> sort(List<Map<String, Object>> rows, String code) {
		List<Map<String, Object>> sorted = PetsterServer.newestFirst(rows);
		Comparator<Map<String, Object>> by = null;
		if ("1".equals(code)) {
			Collections.reverse(sorted);
		} else if ("3".equals(code) || "4".equals(code)) {
			by = Comparator.comparing(row -> DetailApi.text(row, "Name").toLowerCase());
		} else if ("5".equals(code) || "6".equals(code)) {
			by = Comparator.comparingDouble(row -> DetailApi.number(row.get("TotalView")));
		}
		if (by != null) {
			Collections.sort(sorted, "4".equals(code) || "6".equals(code) ? by.reversed() : by);
		}
		return sorted;
	}

	/** Km from the request's Lat/Lng to the row's MapX/MapY; MAX_VALUE when the row has no location. */
	static double km(Request r, Map<String, Object> row) {
		if (DetailApi.text(row, "MapX").isEmpty() || DetailApi.text(row, "MapY").isEmpty()) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(DetailApi.number(r.text("Lat"))), lat2 = Math.toRadians(DetailApi.number(row.get("MapX")));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(DetailApi.number(row.get("MapY")) - DetailApi.number(r.text("Lng")));
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distance(Request r, Map<String, Object> row) {
		double km = km(r, row);
		return km == Double.MAX_VALUE ? "" : String.format(java.util.Locale.US, "%.1f", km);
	}
}
