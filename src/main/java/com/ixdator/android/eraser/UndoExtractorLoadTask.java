/*
 * Sends a cache-missed extractor undo back through the extractor undo button.
 */
package com.ixdator.android.eraser;

final class UndoExtractorLoadTask extends StateLoadTask {
	UndoExtractorLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.extractorUndoButton);
	}
}
