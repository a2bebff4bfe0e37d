/*
 * Sends a cache-missed eraser redo back through the redo button.
 */
package com.ixdator.android.eraser;

final class RedoEraserLoadTask extends StateLoadTask {
	RedoEraserLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.redoButton);
	}
}
