/*
 * Runs on a background thread, so its cache removal can overlap main-thread cache use.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

// Drops a state that no list holds any more: its bitmap from the cache and its file.
final class DeleteStateTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;
	private final String key;

	DeleteStateTask(EraserActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.bitmapCache.remove(key);
		// The delete result is ignored, so a missing file causes no error.
		BitmapStore.getFile(activity, key).delete();
		return null;
	}
}
