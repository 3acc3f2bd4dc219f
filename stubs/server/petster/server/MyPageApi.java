/*
 * Part of the replacement server for the Petster app's backend: my pages, their photos, videos and admins.
 */
package petster.server;

class MyPageApi {

	static void register(PetsterServer server) {
	}
}
