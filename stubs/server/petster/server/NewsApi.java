/*
 * Part of the replacement server for the Petster app's backend: news, comments, events, lost pets and the marketplace.
 */
package petster.server;

class NewsApi {

	static void register(PetsterServer server) {
	}
}
