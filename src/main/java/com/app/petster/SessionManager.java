/*
 * Keeps the logged-in member in the private PetsterSession preferences. createLoginSession writes
 * the login flag, ID and name in one commit, and getUserDetails returns the ID and name under
 * KEY_ID and KEY_NAME, or null when they are absent. isLoggedIn reads the flag and defaults to
 * false. Every instance reads the same preferences file, so any Context gives the same session.
 */
package com.app.petster;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** The logged-in member, kept in SharedPreferences. */
public class SessionManager {

	private static final String PREF_NAME = "PetsterSession";
	private static final String IS_LOGIN = "IsLoggedIn";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";

	private final Context context;
	private final SharedPreferences pref;

	public SessionManager(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(String id, String name) {
		// commit() writes synchronously, so a SessionManager created right afterwards sees the new
		// values.
		pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_ID, id)
				.putString(KEY_NAME, name).commit();
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_ID, pref.getString(KEY_ID, null));
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		return user;
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	/** Opens the login form when no member is logged in. */
	public void checkLogin() {
		if (!isLoggedIn()) {
			Intent i = new Intent(context, LoginForm.class);
			// NEW_TASK is added because the stored context may not be an Activity, and starting an
			// activity from a non-Activity context requires this flag.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
