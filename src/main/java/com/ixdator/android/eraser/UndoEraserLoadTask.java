/*
 * Sends a cache-missed eraser undo back through the undo button.
 */
package com.ixdator.android.eraser;

final class UndoEraserLoadTask extends StateLoadTask {
	UndoEraserLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.undoButton);
	}
}
