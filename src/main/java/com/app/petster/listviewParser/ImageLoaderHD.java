/*
 * Passes requiredSize 0, which skips sampling in download and caches under keys that start with
 * "0:".
 */
package com.app.petster.listviewParser;

import android.content.Context;

/**
 * ImageLoader that keeps images at full size, for detail screens and large pictures.
 */
public class ImageLoaderHD extends ImageLoader {

	public ImageLoaderHD(Context context) {
		super(context, 0);
	}
}
