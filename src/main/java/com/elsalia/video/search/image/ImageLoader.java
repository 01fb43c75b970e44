package com.elsalia.video.search.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network off the main thread into ImageViews. Until an image arrives, and
 * when it can't be had, the view shows nothing, leaving its background as the placeholder. A view
 * that was handed another address in the meantime (a reused list row) keeps its newer image.
 */
public class ImageLoader {

	/**
	 * Shared by all loaders and sized in bytes, at one eighth of the heap limit. A 256 MB limit
	 * gives 32 MB, and a 200x200 ARGB_8888 thumbnail counts 160,000 bytes.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/**
	 * At most three downloads run at once, and further requests queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds the latest address asked for each view. Weak keys let views that are gone drop out.
	 */
	private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, int stubId) {
	}

	/**
	 * @param cache whether the image is kept in the memory cache, as list thumbnails are
	 */
	public void displayImage(final String url, final ImageView imageView, final boolean cache) {
		// String.valueOf stores the text "null" for no address, so a late download for the older
		// address is still dropped.
		viewUrls.put(imageView, String.valueOf(url));
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		if (url == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				if (loaded == null) {
					return;
				}
				// Cached even if the view has moved on, so a later request is served from memory.
				if (cache) {
					memoryCache.put(url, loaded);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(viewUrls.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public void loadImage(String url, ImageView imageView, boolean cache) {
		displayImage(url, imageView, cache);
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			// decodeStream gives null for data that is not an image, and the caller treats that as
			// a failure.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageLoader", "no image from " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
