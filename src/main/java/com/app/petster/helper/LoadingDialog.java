/*
 * Toggles a ProgressDialog the caller owns: a true show sets the message and displays it, and a
 * false show dismisses it only if it is showing.
 */
package com.app.petster.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows the caller's ProgressDialog with a message while data loads, and dismisses it afterwards.
 */
public class LoadingDialog {

	public void ShowDialog(Context context, String message, boolean show, ProgressDialog dialog) {
		if (show) {
			dialog.setMessage(message);
			dialog.show();
		} else if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
