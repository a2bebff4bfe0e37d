/*
 * The key and the button come from a subclass. The button must be the one whose click handler
 * found the key missing from the cache.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

/**
 * The cache miss of an undo or redo click: the state is read back from its file into the cache,
 * and the click is handled again, now by its in-memory branch.
 */
abstract class StateLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final EraserActivity activity;
	private final String key;
	private final View button;

	StateLoadTask(EraserActivity activity, String key, View button) {
		this.activity = activity;
		this.key = key;
		this.button = button;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Reading runs on a background thread.
		return BitmapStore.loadBitmap(BitmapStore.getFile(activity, key));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Caching before re-clicking makes the second click find the key in memory, so it does not
		// start another load.
		activity.bitmapCache.put(key, bitmap);
		activity.onClick(button);
	}
}
