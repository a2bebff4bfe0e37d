/*
 * finish without setResult leaves the caller's result at RESULT_CANCELED.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

// Stop editing: the activity finishes without a result.
final class StopEditingPositiveListener implements DialogInterface.OnClickListener {
	private final EraserActivity activity;

	StopEditingPositiveListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
