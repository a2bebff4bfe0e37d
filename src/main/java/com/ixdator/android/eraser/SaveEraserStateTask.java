/*
 * Saves into the eraser's undo and redo lists and refreshes the eraser's undo and redo buttons.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

final class SaveEraserStateTask extends SaveStateTask {
	SaveEraserStateTask(EraserActivity activity, Bitmap bitmap, String key) {
		super(activity, bitmap, key, activity.undoList, activity.redoList);
	}

	@Override
	void updateUndoRedo() {
		activity.updateEraserUndoRedo(true);
	}
}
