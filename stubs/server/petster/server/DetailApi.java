/*
 * Part of the replacement server for the Petster app's backend: page, member and pet details, ratings and friend actions.
 */
package petster.server;

class DetailApi {

	static void register(PetsterServer server) {
	}
}
