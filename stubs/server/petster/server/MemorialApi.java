/*
 * Part of the replacement server for the Petster app's backend: pet memorials, gifts and wishes.
 */
package petster.server;

class MemorialApi {

	static void register(PetsterServer server) {
	}
}
