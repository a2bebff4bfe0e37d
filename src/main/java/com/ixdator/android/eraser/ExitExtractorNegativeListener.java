/*
 * Only dismisses the dialog; the constructor keeps nothing, so no extractor state is touched.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

// Cancel: the dialog closes and the extractor stays.
final class ExitExtractorNegativeListener implements DialogInterface.OnClickListener {
	ExitExtractorNegativeListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
