/*
 * Drives the login and forgot-password screens through Robolectric against the server from
 * AppCase: each test fills the form's fields, taps send, then waits on the screen's outcome.
 * Success is read back from the finishing state, the result code and a freshly built
 * SessionManager, so the login must leave its session where a new manager finds it, not only
 * inside the form. Failures are checked through the latest toast or alert dialog, and stopping the
 * server makes the request fail.
 */
package com.app.petster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

public class LoginTest extends AppCase {

	/**
	 * Every call starts a new activity, so state carries from one call to the next only through
	 * the session and the server.
	 */
	private LoginForm fill(String username, String password) {
		LoginForm form = Robolectric.setupActivity(LoginForm.class);
		((EditText) form.findViewById(R.id.username_lbl)).setText(username);
		((EditText) form.findViewById(R.id.password_lbl)).setText(password);
		form.findViewById(R.id.send_btn).performClick();
		return form;
	}

	/**
	 * A new manager on each call, built on the application context, so the asserts see what the
	 * login screen left behind rather than state held by the form.
	 */
	private SessionManager session() {
		return new SessionManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rightPasswordStoresTheSession() throws Exception {
		final LoginForm form = fill("demo", "demo123");
		// The login reply arrives asynchronously; the form finishing marks its end, and only then
		// are the result code and the session settled.
		await(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(session().isLoggedIn());
		assertEquals("1", session().getUserDetails().get("id"));
		assertEquals("demo", session().getUserDetails().get("name"));
	}

	@Test
	public void wrongPasswordStaysLoggedOutAndShowsTheMessage() throws Exception {
		LoginForm form = fill("demo", "wrong");
		awaitToast("Invalid username or password.");
		assertFalse(form.isFinishing());
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void emptyFieldGivesTheAlert() throws Exception {
		// A single space counts as empty input; the alert is read at once, without waiting, so it
		// must be raised on the click itself.
		fill("demo", " ");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Text input is empty!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void forgotPasswordMatchingPairShowsStatusAndCloses() throws Exception {
		final ForgotPasswordActivity screen = forgot("demo", "demo@petster.test");
		awaitToast("A new password has been sent to your e-mail.");
		await(() -> screen.isFinishing());
	}

	@Test
	public void forgotPasswordUnknownPairShowsTheMessage() throws Exception {
		ForgotPasswordActivity screen = forgot("demo", "other@petster.test");
		awaitToast("Username and e-mail do not match any member.");
		assertFalse(screen.isFinishing());
	}

	@Test
	public void forgotPasswordMalformedEmailGivesTheAlert() throws Exception {
		forgot("demo", "not-an-email");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid E-mail format!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void forgotPasswordNetworkErrorClosesTheDialogAndSaysSo() throws Exception {
		// With the server stopped the request fails: the progress dialog must be dismissed and the
		// screen must stay open.
		server.stop();
		ForgotPasswordActivity screen = forgot("demo", "demo@petster.test");
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error : "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	private ForgotPasswordActivity forgot(String username, String email) {
		ForgotPasswordActivity screen = Robolectric.setupActivity(ForgotPasswordActivity.class);
		((EditText) screen.findViewById(R.id.username_lbl)).setText(username);
		((EditText) screen.findViewById(R.id.email_lbl)).setText(email);
		screen.findViewById(R.id.send_btn).performClick();
		return screen;
	}
}
