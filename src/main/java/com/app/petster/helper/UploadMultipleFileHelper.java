/*
 * Runs one signed multipart POST on an AsyncTask. SubmitTask starts the task, and onPreExecute
 * shows a progress dialog that cannot be canceled. doInBackground assembles the form parts and
 * posts them. onPostExecute dismisses the dialog and calls back into the caller activity. The
 * fields are set only in the constructor, so each task reads the same names, values and URL.
 */
package com.app.petster.helper;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.app.petster.HmacSHA1;
import com.app.petster.SessionManager;
import com.app.petster.networkUtils.ServiceHandler;

/**
 * Posts names/values as multipart/form-data to url. The first totalFile values are local file
 * paths: an existing file is sent as a file part, anything else ("" or a stored URL) as text.
 * Adds MemberID (unless already named) and PublicKey/Timestamp/Hash, then hands the HTTP status
 * (0 when no reply) to the caller's onTaskComplete on the main thread.
 */
public class UploadMultipleFileHelper {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", "UTF-8");

	private Activity caller;
	private String[] names, values;
	private String url;
	private int totalFile;

	/**
	 * names and values are paired by index, so values must be at least as long as names; totalFile
	 * counts the leading entries of values that may be file paths.
	 */
	public UploadMultipleFileHelper(Activity caller, String[] names, String[] values, String url, int totalFile) {
		this.caller = caller;
		this.names = names;
		this.values = values;
		this.url = url;
		this.totalFile = totalFile;
	}

	public void SubmitTask() {
		new UploadTask().execute();
	}

	private class UploadTask extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog Dialog;

		@Override
		protected void onPreExecute() {
			Dialog = new ProgressDialog(caller);
			Dialog.setMessage("Uploading..");
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			boolean hasMemberID = false;
			for (int i = 0; i < names.length; i++) {
				// A pair with an empty name is skipped entirely, so a caller can blank out a slot
				// without reshuffling the arrays.
				if (names[i].length() == 0) {
					continue;
				}
				if (names[i].equals("MemberID")) {
					hasMemberID = true;
				}
				String value = values[i];
				// value is checked for null before any File is built from it; a null value then
				// goes as the text "null" through String.valueOf.
				if (i < totalFile && value != null && new File(value).isFile()) {
					builder.addBinaryBody(names[i], new File(value));
				} else {
					builder.addTextBody(names[i], String.valueOf(value), TEXT_UTF8);
				}
			}
			if (!hasMemberID) {
				// The session's stored "id" detail supplies MemberID whenever the caller did not
				// name one.
				builder.addTextBody("MemberID", String.valueOf(new SessionManager(caller).getUserDetails().get("id")), TEXT_UTF8);
			}
			HmacSHA1 getHmacSHA1 = new HmacSHA1();
			String timeStamp = getHmacSHA1.getCurrentTimeStamp();
			try {
				// The hash signs the public key followed by the timestamp. The three auth fields
				// are added only after signing succeeds, so a signing failure sends none of them.
				String hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
				builder.addTextBody("PublicKey", PUBLIC_KEY, TEXT_UTF8);
				builder.addTextBody("Timestamp", timeStamp, TEXT_UTF8);
				builder.addTextBody("Hash", hash_key, TEXT_UTF8);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// post returns the status as text at index 1, and parseInt turns it into the value
			// handed to onPostExecute.
			return Integer.parseInt(new ServiceHandler().post(url, builder.build())[1]);
		}

		@Override
		protected void onPostExecute(Integer status) {
			// caller must implement OnTaskCompleteActivity; otherwise the cast that follows throws
			// after the upload has already been sent.
			Dialog.dismiss();
			((OnTaskCompleteActivity) caller).onTaskComplete(status);
		}
	}
}
