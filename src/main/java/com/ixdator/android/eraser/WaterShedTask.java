/*
 * All the work is in onPreExecute, on the main thread, before doInBackground, which does nothing.
 */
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

	WaterShedTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The keys are copied before the lists are cleared, so every dropped state can still be
		// deleted.
		ArrayList<String> droppedKeys = new ArrayList<>(activity.extractorUndoList);
		droppedKeys.addAll(activity.extractorRedoList);
		for (String key : droppedKeys) {
			(new DeleteStateTask(activity, key)).execute();
		}
		activity.extractorUndoList.clear();
		activity.extractorRedoList.clear();
		// CLEAR ignores the colour and makes every marks pixel transparent.
		activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		activity.sourceBitmap = null;
		// The blank marks become the single new state.
		activity.saveExtractorState();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
