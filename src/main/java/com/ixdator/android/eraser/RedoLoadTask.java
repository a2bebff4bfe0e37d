package com.ixdator.android.eraser;

final class RedoLoadTask extends StateLoadTask {
	RedoLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.extractorRedoButton);
	}
}
