/*
 * Part of the replacement server for the Petster app's backend: forums, topics and posts.
 */
package petster.server;

class ForumApi {

	static void register(PetsterServer server) {
	}
}
