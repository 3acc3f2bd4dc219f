/*
 * Part of the replacement server for the Petster app's backend: my pets, pet images and medical records.
 */
package petster.server;

class MyPetApi {

	static void register(PetsterServer server) {
	}
}
