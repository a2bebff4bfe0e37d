/*
 * Sends a cache-missed extractor redo back through the extractor redo button.
 */
package com.ixdator.android.eraser;

final class RedoExtractorLoadTask extends StateLoadTask {
	RedoExtractorLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.extractorRedoButton);
	}
}
