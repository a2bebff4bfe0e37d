/*
 * The watershed runs off the main thread, and the view is redrawn on the main thread whether or
 * not it reported success.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

// Runs the watershed on the current marks and shows its result.
final class ExtractorTask extends AsyncTask<Void, Void, Boolean> {
	private final EraserActivity activity;

	ExtractorTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return activity.runWaterShed();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		activity.imageView.invalidate();
	}
}
