/*
 * Opens the system content chooser on first creation. onActivityResult then copies the picked
 * content into a new temp file in the cache directory and returns that file's absolute path. The
 * activity finishes in every case, and the result is set only when the copy completes.
 */
package com.app.petster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

/**
 * Lets the user choose an image from a gallery app, copies it into the cache directory and
 * returns that copy's path as the String extra "imagepath". The "crop" extra is always false,
 * so no cropping step exists.
 */
public class ImagePickerActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is skipped when the activity is recreated from saved state, so a rotation while the
		// chooser is open doesn't launch a second chooser.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The extension comes from the content's MIME type first, so image/png gives "png".
			// The URL's own extension is the fallback, and an empty result becomes "jpg".
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
			if (ext == null) {
				ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			}
			if (ext.length() == 0) {
				ext = "jpg";
			}
			try {
				// createTempFile gives each pick a unique name, so earlier copies are not
				// overwritten.
				File file = File.createTempFile("picked", "." + ext, getCacheDir());
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("imagepath", file.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
