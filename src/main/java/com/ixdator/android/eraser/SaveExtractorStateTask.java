/*
 * Saves into the extractor's undo and redo lists and refreshes the extractor's undo and redo
 * buttons.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

final class SaveExtractorStateTask extends SaveStateTask {
	SaveExtractorStateTask(EraserActivity activity, Bitmap bitmap, String key) {
		super(activity, bitmap, key, activity.extractorUndoList, activity.extractorRedoList);
	}

	@Override
	void updateUndoRedo() {
		activity.updateExtractorUndoRedo(true);
	}
}
