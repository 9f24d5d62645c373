/*
 * Keeps decoded bitmaps in memory by URL for Volley's ImageLoader, dropping the least recently
 * used ones beyond the size limit.
 */
package com.norririx.norririx.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, bounded to an eighth of the heap.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		// The limit is in bytes; for example, a 256 MB heap gives 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 1080×1920 ARGB_8888 bitmap counts 4320 × 1920 = 8,294,400 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
