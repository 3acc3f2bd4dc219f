/*
 * Part of the replacement server for the Petster app's backend: logging in and the forgotten password.
 */
package petster.server;

import java.util.List;
import java.util.Map;

class LoginApi {

	static void register(PetsterServer server) {
		final Store store = server.store;
		// POST member/loginprocess {Username, Password}: 200 {ID, Username}, else 401 {Message}.
		server.route("member/loginprocess", r -> {
			List<Map<String, Object>> found = store.where("member", "Username", r.text("Username"),
					"Password", r.text("Password"));
			return found.isEmpty() ? PetsterServer.Reply.error(401, "Invalid username or password.")
					: PetsterServer.Reply.ok("ID", found.get(0).get("ID"), "Username",
							found.get(0).get("Username"));
		});
		// POST member/forgotpasswordprocess {Username, Email}: 200 {Status} when both are one member's.
		server.route("member/forgotpasswordprocess", r -> {
			List<Map<String, Object>> found = store.where("member", "Username", r.text("Username"));
			return !found.isEmpty() && r.text("Email").equalsIgnoreCase(String.valueOf(found.get(0).get("Email")))
					? PetsterServer.Reply.status("A new password has been sent to your e-mail.")
					: PetsterServer.Reply.error(400, "Username and e-mail do not match any member.");
		});
	}
}
