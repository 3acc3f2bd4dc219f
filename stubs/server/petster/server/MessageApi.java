/*
 * Part of the replacement server for the Petster app's backend: private messages.
 */
package petster.server;

class MessageApi {

	static void register(PetsterServer server) {
	}
}
