/*
 * Form checks a screen runs before it submits. Each method is independent and keeps no state.
 */
package com.app.petster.helper;

import android.util.Patterns;

/** Form checks; true lets the submit go on. */
public class ValidationManager {

	/** True when each of the first count values is set and not blank. */
	public boolean CheckTextInputEmptyWithLength(String[] values, int count) {
		// count must not exceed values.length, and values past count are not checked.
		for (int i = 0; i < count; i++) {
			if (values[i] == null || values[i].trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 7 to 15 digits, optionally written with "+", "-" or spaces. */
	public boolean isValidPhoneLength(String phone) {
		// Separators are stripped before counting. For example, "+1 555-123 4567" becomes
		// 15551234567, 11 digits, and passes; letters or parentheses fail.
		return phone.replaceAll("[ +-]", "").matches("[0-9]{7,15}");
	}
}
