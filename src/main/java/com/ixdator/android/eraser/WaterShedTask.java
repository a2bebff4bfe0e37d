package com.ixdator.android.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Ends the extractor's session on leaving it: the marks are blank again with one blank state and
 * nothing to redo, the dropped states are deleted, and the next visit takes a new snapshot.
 */
final class WaterShedTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;
	private final ArrayList<String> droppedKeys = new ArrayList<String>();

	WaterShedTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		droppedKeys.addAll(activity.extractorUndoList);
		droppedKeys.addAll(activity.extractorRedoList);
		activity.extractorUndoList.clear();
		activity.extractorRedoList.clear();
		activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		activity.sourceBitmap = null;
		activity.saveExtractorState();
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (String key : droppedKeys) {
			activity.bitmapCache.remove(key);
			BitmapStore.getFile(activity, key).delete();
		}
		return null;
	}
}
