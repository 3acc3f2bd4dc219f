/*
 * Builds and shows a titled message dialog whose OK button has no listener, so tapping it only
 * dismisses the dialog.
 */
package com.app.petster.helper;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

	/** A simple alert with an OK button. */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message).setPositiveButton("OK", null).show();
	}
}
