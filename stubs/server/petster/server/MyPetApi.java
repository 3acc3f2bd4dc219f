/*
 * Part of the replacement server for the Petster app's backend: my pets, pet images and medical records.
 * Tables: pet and petimage (keys as DetailApi's header lists; a new pet gets Die/Lost "0", Enabled "1" and a
 * PetsterTag), petmedical (PetID, MemberID, Date dd-MM-yyyy, Note). Only the pet's owner (MemberID) reads
 * or changes its images and records.
 */
package petster.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import petster.server.PetsterServer.Reply;
import petster.server.PetsterServer.Request;

class MyPetApi {

	static final String REQUIRED = "Please fill out all required fields";

	static void register(PetsterServer server) {
		final Store store = server.store;

		// GET pet/memberindex/{me}?page=N: my pets, newest first; TypeID and Breed as names, GenderID as label.
		server.route("pet/memberindex", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pet : PetsterServer.newestFirst(store.where("pet", "MemberID", r.rest))) {
				Map<String, Object> row = DetailApi.petRow(server, pet);
				row.put("Microchip", DetailApi.text(pet, "Microchip"));
				row.put("Color", DetailApi.text(pet, "Color"));
				row.put("Breed", DetailApi.name(store, "petbreed", pet.get("BreedID")));
				row.put("DOB", DetailApi.text(pet, "DOB"));
				rows.add(row);
			}
			return Reply.list(rows, r.param("page"));
		});

		// POST pet/addprocess {MemberID, TypeID, Name, GenderID, Breed, DOB, …; Enabled from CreateNewPetActivity}.
		server.route("pet/addprocess", r -> {
			Reply error = invalid(store, r);
			if (error != null) {
				return error;
			}
			Map<String, Object> pet = Store.row("MemberID", r.text("MemberID"), "Die", "0", "Lost", "0",
					"LostMessage", "", "DateLost", "", "Enabled", "0".equals(r.text("Enabled")) ? "0" : "1");
			set(pet, r);
			pet.put("PetsterTag", String.valueOf(100000 + Integer.parseInt(store.insert("pet", pet))));
			return Reply.status("Your pet has been created.");
		});

		// POST pet/editprocess/{petID}: the same body with Die and Lost; only the owner may edit.
		server.route("pet/editprocess", r -> {
			Map<String, Object> pet = store.get("pet", r.rest);
			if (pet == null || !r.text("MemberID").equals(pet.get("MemberID"))) {
				return Reply.error(404, "No such pet.");
			}
			Reply error = invalid(store, r);
			if (error != null) {
				return error;
			}
			set(pet, r);
			return Reply.status("Your pet has been updated.");
		});

		// GET petimage/memberindex/{petID}?page=N&MemberID=&Search=1&Title=&Caption=&Enabled=: by Position.
		server.route("petimage/memberindex", r -> {
			if (mine(store, r.rest, r.text("MemberID")) == null) {
				return Reply.error(404, "No such pet.");
			}
			boolean search = "1".equals(r.text("Search"));
			List<Map<String, Object>> images = store.where("petimage", "PetID", r.rest);
			Collections.sort(images, Comparator.comparingDouble(i -> DetailApi.number(i.get("Position"))));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : images) {
				if (search && !(has(i, "Title", r.text("Title")) && has(i, "Caption", r.text("Caption"))
						&& (r.text("Enabled").isEmpty() || r.text("Enabled").equals(DetailApi.flag(i, "Enabled"))))) {
					continue;
				}
				rows.add(Store.row("ID", i.get("ID"), "Title", DetailApi.text(i, "Title"), "Caption",
						DetailApi.text(i, "Caption"), "Cover", DetailApi.flag(i, "Cover"), "Enabled",
						DetailApi.flag(i, "Enabled"), "ImageURL", server.image(i.get("ImageURL")),
						"Position", DetailApi.text(i, "Position")));
			}
			return Reply.list(rows, r.param("page"));
		});

		// UPLOAD petimage/addprocess {ImageURL file, PetID, Title, Caption, MemberID}: last by Position.
		server.route("petimage/addprocess", r -> {
			if (mine(store, r.text("PetID"), r.text("MemberID")) == null) {
				return Reply.error(404, "No such pet.");
			}
			if (r.text("Title").trim().isEmpty()) {
				return Reply.error(400, REQUIRED);
			}
			String url = r.file("ImageURL");
			if (url == null) {
				return Reply.error(400, "Please choose an image.");
			}
			double last = 0;
			for (Map<String, Object> i : store.where("petimage", "PetID", r.text("PetID"))) {
				last = Math.max(last, DetailApi.number(i.get("Position")));
			}
			store.insert("petimage", "PetID", r.text("PetID"), "Title", r.text("Title"), "Caption", r.text("Caption"),
					"ImageURL", url, "Cover", "0", "Enabled", "1", "Position", String.valueOf((int) last + 1));
			return Reply.status("Image added.");
		});

		// UPLOAD petimage/editprocess/{imageID} {ImageURL new file or "" = keep, Title, Caption, MemberID}.
		server.route("petimage/editprocess", r -> {
			Map<String, Object> image = store.get("petimage", r.rest);
			if (image == null || mine(store, DetailApi.text(image, "PetID"), r.text("MemberID")) == null) {
				return Reply.error(404, "No such image.");
			}
			if (r.text("Title").trim().isEmpty()) {
				return Reply.error(400, REQUIRED);
			}
			String url = r.file("ImageURL");
			if (url != null) {
				image.put("ImageURL", url);
			}
			image.put("Title", r.text("Title"));
			image.put("Caption", r.text("Caption"));
			return Reply.status("Image updated.");
		});

		// GET petimage/delete/{imageID}.
		server.route("petimage/delete", r -> store.delete("petimage", r.rest) ? Reply.status("Image deleted.")
				: Reply.error(404, "No such image."));

		// GET petmedical/index/{petID}?page=N&MemberID=: the pet's records, newest first.
		server.route("petmedical/index", r -> {
			if (mine(store, r.rest, r.text("MemberID")) == null) {
				return Reply.error(404, "No such pet.");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : PetsterServer.newestFirst(store.where("petmedical", "PetID", r.rest))) {
				rows.add(Store.row("Date", m.get("Date"), "Note", m.get("Note")));
			}
			return Reply.list(rows, r.param("page"));
		});

		// POST petmedical/addprocess {PetID, Date dd-MM-yyyy, Note, MemberID}.
		server.route("petmedical/addprocess", r -> {
			if (mine(store, r.text("PetID"), r.text("MemberID")) == null) {
				return Reply.error(404, "No such pet.");
			}
			if (!date(r.text("Date")) || r.text("Note").trim().isEmpty()) {
				return Reply.error(400, "Please enter a date (dd-MM-yyyy) and a note.");
			}
			store.insert("petmedical", "PetID", r.text("PetID"), "MemberID", r.text("MemberID"), "Date", r.text("Date"),
					"Note", r.text("Note"));
			return Reply.status("Medical record added.");
		});
	}

	/** The error reply for a pet form the store can't take, or null. */
	static Reply invalid(Store store, Request r) {
		if (store.get("member", r.text("MemberID")) == null) {
			return Reply.error(401, "Please log in first.");
		}
		Map<String, Object> breed = store.get("petbreed", r.text("Breed"));
		if (r.text("Name").trim().isEmpty() || store.get("pettype", r.text("TypeID")) == null
				|| !r.text("GenderID").matches("[12]") || !r.text("Breed").isEmpty() && breed == null) {
			return Reply.error(400, REQUIRED);
		}
		if (breed != null && !r.text("TypeID").equals(breed.get("TypeID"))) {
			return Reply.error(400, "The breed is not of that type.");
		}
		if (!r.text("DOB").isEmpty() && !date(r.text("DOB")) || !r.text("DateLost").isEmpty() && !date(r.text("DateLost"))) {
			return Reply.error(400, "Dates are dd-MM-yyyy.");
		}
		return null;
	}

	/** Copies the form into the pet; Die and Lost only when sent, the lost text only when given. */
	static void set(Map<String, Object> pet, Request r) {
		for (String key : new String[] { "Name", "TypeID", "GenderID", "Description", "Microchip", "Color", "DOB" }) {
			pet.put(key, r.text(key));
		}
		pet.put("BreedID", r.text("Breed"));
		for (String key : new String[] { "Die", "Lost" }) {
			if (r.param(key) != null) {
				pet.put(key, "1".equals(r.text(key)) ? "1" : "0");
			}
		}
		for (String key : new String[] { "LostMessage", "DateLost" }) {
			if (!r.text(key).trim().isEmpty()) {
				pet.put(key, r.text(key));
			}
		}
	}

	/** The pet if the member owns it, else null. */
	static Map<String, Object> mine(Store store, String petID, String memberID) {
		Map<String, Object> pet = store.get("pet", petID);
		return pet != null && memberID.equals(pet.get("MemberID")) ? pet : null;
	}

	static boolean has(Map<String, Object> row, String key, String part) {
		return DetailApi.text(row, key).toLowerCase().contains(part.toLowerCase());
	}

	/** Whether text is a real dd-MM-yyyy date. */
	static boolean date(String text) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		format.setLenient(false);
		try {
			return text.matches("\\d\\d-\\d\\d-\\d{4}") && format.parse(text) != null;
		} catch (ParseException e) {
			return false;
		}
	}
}
