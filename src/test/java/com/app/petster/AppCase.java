package com.app.petster;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import petster.server.PetsterServer;

/**
 * Base of the app's tests: starts the replacement server on a free port with its seed, points the app
 * at it (petster.domain) and waits for the screens' AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected PetsterServer server;

	@Before
	public void startServer() throws Exception {
		server = new PetsterServer(0);
		server.loadSeed();
		server.start();
		System.setProperty("petster.domain", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("petster.domain");
	}

	/** Logs the member in as LoginForm does. */
	protected void login(String id, String name) {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id, name);
	}

	/** Runs the main looper until the condition holds (the screens' tasks run on real threads). */
	protected void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Waits until the latest toast is this text. */
	protected void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
