/*
 * Fetches images over HTTP on a two-thread pool, decodes them with an optional downsampling
 * factor, and posts each result back to the main thread. Up to 64 decoded bitmaps are cached under
 * a key of url plus factor. A weak map remembers the last url asked for each ImageView, so a late
 * result for a view reused for another url is dropped.
 */
package com.tordevia.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network off the UI thread into ImageViews, keeping recent ones in memory.
 */
public class ImageFetcher {

	/**
	 * LruCache's default sizeOf counts each entry as 1, so 64 is a number of bitmaps, not bytes.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(64);
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a view be collected without its entry being removed here.
	 */
	private final Map<ImageView, String> mRequested = new WeakHashMap<ImageView, String>();

	public void loadImage(String url, ImageView view) {
		load(url, view, 0, 1);
	}

	public void loadImage(String url, ImageView view, int defaultResId) {
		load(url, view, defaultResId, 1);
	}

	/** Loads the bitmap at half its size. */
	public void loadThumbnailImage(String url, ImageView view, int defaultResId) {
		load(url, view, defaultResId, 2);
	}

	/** Fetches on the calling thread; null when it fails. */
	public Bitmap getImage(String url) {
		return fetch(url, 1);
	}

	private void load(final String url, final ImageView view, int defaultResId, final int sampleSize) {
		// Recorded before the cache check, so a cache hit also overrides any fetch still pending
		// for this view.
		mRequested.put(view, url);
		// The key joins url and factor, so the same url at factor 2 is cached apart from factor 1.
		Bitmap cached = StringUtils.isEmpty(url) ? null : mCache.get(url + sampleSize);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultResId != 0) {
			view.setImageResource(defaultResId);
		}
		// An empty url leaves the default image, or whatever the view showed, and starts no fetch.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, sampleSize);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// the view may have been recycled for another url meanwhile
						if (bitmap != null && url.equals(mRequested.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, int sampleSize) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = mCache.get(url + sampleSize);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			// Ten-second connect and read timeouts; an IOException is logged, null is returned and
			// nothing is cached.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 keeps every other pixel in each direction, so a 400x300 image
				// decodes to 200x150.
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			Logger.e(e);
		}
		if (bitmap != null) {
			mCache.put(url + sampleSize, bitmap);
		}
		return bitmap;
	}
}
