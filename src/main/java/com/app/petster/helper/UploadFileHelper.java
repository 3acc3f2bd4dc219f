/*
 * Fixes totalFile at 1, so only values[0] may be sent as a file and the other values always go as
 * text.
 */
package com.app.petster.helper;

import android.app.Activity;

/** A multipart upload whose first value is the only file path. */
public class UploadFileHelper extends UploadMultipleFileHelper {

	public UploadFileHelper(Activity caller, String[] names, String[] values, String url) {
		super(caller, names, values, url, 1);
	}
}
