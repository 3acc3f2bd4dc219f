/*
 * Decodes an image in two passes. The first pass reads only the dimensions. The second decodes
 * with a power-of-two sample size so that the longer side lands between 512 and 1023 pixels.
 */
package com.app.petster.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes an image file scaled down to about 512 px on its longer side, for previews. */
public class ReduceImageSizeHelper {

	private static final int MAX_SIZE = 512;
	private String filePath;

	public ReduceImageSizeHelper(Activity activity, String filePath) {
		this.filePath = filePath;
	}

	/** The scaled bitmap, or null when the file cannot be decoded. */
	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int sample = 1;
		// Example: a 3000 px side gives 1500, then 750, and 375 stops the loop, so sample is 4 and
		// the decoded side is about 750. Images under 1024 px, or a file that reports -1 sizes,
		// keep sample 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
