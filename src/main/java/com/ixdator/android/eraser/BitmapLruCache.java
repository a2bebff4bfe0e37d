/*
 * Each entry weighs its bitmap's byte count, so the limit passed in is a byte budget and least
 * recently used states are evicted first.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

// The state bitmaps held in memory, counted by their bytes.
final class BitmapLruCache extends LruCache<String, Bitmap> {
	BitmapLruCache(EraserActivity activity, int bytes) {
		super(bytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
