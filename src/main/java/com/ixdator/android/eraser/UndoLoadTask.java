package com.ixdator.android.eraser;

final class UndoLoadTask extends StateLoadTask {
	UndoLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.extractorUndoButton);
	}
}
