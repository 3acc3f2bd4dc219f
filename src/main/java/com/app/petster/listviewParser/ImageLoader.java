/*
 * DisplayImage records which cache key each ImageView now wants and serves a cached bitmap at
 * once. Otherwise it shows the placeholder and queues a download on a shared pool of three
 * threads. The worker downloads and decodes the bytes, caches the bitmap and posts back to the
 * main thread. There the view is updated only if its recorded key is unchanged, so a recycled list
 * row never shows an older request's image. The cache, the map of wanted keys and the pool are
 * static, so every loader and its subclass share them.
 */
package com.app.petster.listviewParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.app.petster.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list images over HTTP off the main thread, scaled down to thumbnail size, keeps them in a
 * memory cache and sets each on its ImageView if that view still wants the same URL. The view shows
 * the placeholder until then; a URL that cannot be loaded leaves the placeholder.
 */
public class ImageLoader {

	/**
	 * The capacity is an eighth of the heap limit, measured in KiB as sizeOf is. For example, a
	 * 256 MB limit gives 32768 KiB.
	 */
	private static final LruCache<String, Bitmap> cache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8 / 1024)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount() / 1024;
				}
			};
	/**
	 * Weak keys let an ImageView that is otherwise unreachable drop out of the map.
	 */
	private static final Map<ImageView, String> wanted =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** Longest side wanted in pixels; 0 keeps the full size. */
	private final int requiredSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this(context, 100);
	}

	ImageLoader(Context context, int requiredSize) {
		this.requiredSize = requiredSize;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The key includes requiredSize, so a thumbnail and a full-size copy of the same URL are
		// cached apart, under "100:" plus the URL and "0:" plus the URL.
		final String key = requiredSize + ":" + url;
		// The key is recorded before any early return, so an older download that finishes later
		// for this view finds a different key and is ignored.
		wanted.put(imageView, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The placeholder is set even for a null or empty URL, which then never loads.
		imageView.setImageResource(R.drawable.thumb_placeholder);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download is not cached, so the next DisplayImage for that URL tries
				// again, and meanwhile the view keeps the placeholder.
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the latest request for this view is honoured, and the bitmap stays
						// cached either way.
						if (key.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (requiredSize > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int scale = 1;
				// Doubles the scale while both sides stay at least requiredSize after halving. For
				// example, 800x600 with 100 passes at 400x300 and 200x150 and stops at 100x75, so
				// scale is 4 and the image decodes at 200x150.
				while (options.outWidth / (scale * 2) >= requiredSize
						&& options.outHeight / (scale * 2) >= requiredSize) {
					scale *= 2;
				}
				// A fresh Options object clears inJustDecodeBounds, so the second decode produces
				// pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
			}
			// With requiredSize 0 the options are defaults, so the image decodes at full size.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// Any failure, such as a bad URL, a timeout or undecodable data, returns null, and
			// finally still disconnects.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
