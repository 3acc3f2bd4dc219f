/*
 * Part of the replacement server for the Petster app's backend: notifications, addresses, friends, profile and password.
 */
package petster.server;

class MyAccountApi {

	static void register(PetsterServer server) {
	}
}
