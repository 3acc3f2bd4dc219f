package com.app.petster;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import petster.server.PetsterServer;

/**
 * Base of the app's tests: starts the replacement server on a free port with its seed, points the app
 * at it (petster.domain) and runs the screens' AsyncTasks.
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
		// The screens' AsyncTasks run where they are started, so a task's rows are never added while the
		// main thread lays a list out (the screens fill their adapters' lists in doInBackground).
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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

	/** Runs the main looper until the condition holds (images and uploads load on other threads). */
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

	/** Opens a section of MainActivity's menu, as a user does, and returns MainActivity. */
	protected MainActivity openSection(String title) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onOptionsItemSelected(new RoboMenuItem(java.util.Arrays.asList(MainActivity.SECTIONS)
				.indexOf(title)));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The list of a screen (the @android:id/list view) inside the activity's window. */
	protected ListView list(Activity activity) {
		return (ListView) activity.getWindow().getDecorView().findViewById(android.R.id.list);
	}

	/** Data rows the list's adapter holds (past the pull-to-refresh header and load-more footer). */
	protected int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the row holding data item i (the list's header row comes first). */
	protected void tapRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Taps the load-more footer. */
	protected void loadMore(ListView list) {
		list.performItemClick(null, list.getCount() - 1, 0);
	}

	/** The text the list's load-more footer shows ("Load more" or "Loading…"). */
	protected String footerText(ListView list) {
		return ((TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list))
				.getChildAt(0)).getText().toString();
	}

	/** The text of a TextView of data row i, as the row's adapter builds it. */
	protected String rowText(ListView list, int i, int viewId) {
		return ((TextView) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)
				.findViewById(viewId)).getText().toString();
	}

	/** The next activity the screen started. */
	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether a progress dialog is showing. */
	protected static boolean progressShowing() {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Closes the screen while its task waits (its progress dialog showing), then lets the tasks finish. */
	protected void closeWhileLoading(org.robolectric.android.controller.ActivityController<? extends Activity> screen,
			java.util.List<Runnable> pending) {
		org.junit.Assert.assertTrue(progressShowing());
		screen.pause().stop().destroy();
		org.junit.Assert.assertFalse(progressShowing());
		runPending(pending);
	}

	/** Runs the tasks held back, one by one, each with what it posts to the main looper. */
	protected void runPending(java.util.List<Runnable> pending) {
		while (!pending.isEmpty()) {
			pending.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the latest alert dialog. */
	protected String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null
				: ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Plays the gallery app: the screen has started ImagePickerActivity for a result; this runs the
	 * picker, answers its gallery request with a small PNG made here and hands the picker's result back
	 * to the screen.
	 */
	protected void pickImage(Activity screen) throws Exception {
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
		File image = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity pickerShadow = shadowOf(picker);
		pickerShadow.receiveResult(pickerShadow.getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		shadow.receiveResult(request.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
	}
}
