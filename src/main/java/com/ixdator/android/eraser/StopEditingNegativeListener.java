/*
 * Only dismisses the dialog; the constructor keeps nothing, and editing is not touched.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

// Cancel: the dialog closes and editing goes on.
final class StopEditingNegativeListener implements DialogInterface.OnClickListener {
	StopEditingNegativeListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
