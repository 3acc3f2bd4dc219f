/*
 * Part of the replacement server for the Petster app's backend: the find & locate lists and lookup lists.
 */
package petster.server;

class FindApi {

	static void register(PetsterServer server) {
	}
}
