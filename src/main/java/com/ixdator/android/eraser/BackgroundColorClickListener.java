/*
 * Each click flips the activity's shared isBright flag, then has the activity repaint its
 * background from the new value.
 */
package com.ixdator.android.eraser;

import android.view.View;

final class BackgroundColorClickListener implements View.OnClickListener {
	private final EraserActivity activity;

	BackgroundColorClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isBright = !activity.isBright;
		activity.updateBackground();
	}
}
