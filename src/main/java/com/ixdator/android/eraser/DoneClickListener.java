/*
 * Done always writes to the same file name, so each Done overwrites the last result.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;

// Done: the edited image goes back to the caller as a PNG, which keeps its transparency.
final class DoneClickListener implements View.OnClickListener {
	private final EraserActivity activity;

	DoneClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File file = new File(activity.getFilesDir(), "edited.png");
		BitmapStore.saveBitmap(file, activity.editedBitmap);
		// The result carries a file Uri to that PNG, not the pixels themselves.
		activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Finishing right after setResult hands the RESULT_OK and the Uri to the caller.
		activity.finish();
	}
}
