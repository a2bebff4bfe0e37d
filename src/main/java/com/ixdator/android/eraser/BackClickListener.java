/*
 * Any click on the title-and-back view asks the activity to confirm before editing stops.
 */
package com.ixdator.android.eraser;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private final EraserActivity activity;

	BackClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmStopEditing();
	}
}
