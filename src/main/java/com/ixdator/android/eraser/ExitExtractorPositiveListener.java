/*
 * The view is the mode button clicked while the extractor was active, and confirming carries out
 * that click.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

// Exit: leaves the extractor for the mode whose button was clicked.
final class ExitExtractorPositiveListener implements DialogInterface.OnClickListener {
	private final EraserActivity activity;
	private final View view;

	ExitExtractorPositiveListener(EraserActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The extractor is left first, then the clicked button's mode is selected with the
		// remembered extractor button id.
		activity.exitExtractorMode();
		activity.selectMode(view.getId(), activity.selectedExtractorButtonId);
	}
}
