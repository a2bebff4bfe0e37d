/*
 * The bitmap is decoded off the main thread, and everything that depends on it is built in
 * onPostExecute. The other tasks and listeners touch editedBitmap and the canvases, so they assume
 * this step has completed.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * The start: reads the image of the Intent's data Uri, builds the bitmaps the editor draws into,
 * and saves the first states, or after recreation redraws the newest saved ones.
 */
final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final EraserActivity activity;

	ImageLoadTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try (InputStream in = activity.getContentResolver().openInputStream(activity.getIntent().getData())) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// With no bitmap nothing is built, and the title and Done views are not made clickable
		// here.
		if (bitmap == null) {
			return;
		}
		EraserActivity a = activity;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		a.originalBitmap = bitmap;
		// A mutable ARGB_8888 copy can be drawn on and hold transparency; the decoded original
		// stays as it was for repair.
		a.editedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		a.mainCanvas = new Canvas(a.editedBitmap);
		// The overlay and the marks start fully transparent at the image's size.
		a.overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		a.overlayCanvas = new Canvas(a.overlayBitmap);
		a.extractorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		a.extractorCanvas = new Canvas(a.extractorBitmap);
		a.imageWidth = w;
		a.imageHeight = h;
		a.imageView.setOriginalBitmap(bitmap);
		a.imageView.setImages(a.editedBitmap, a.extractorBitmap);
		a.imageView.setCursorSizeDip(a.eraserWidthDip);
		// An empty undo list means a first open, so the starting images become the first states.
		// Otherwise the lists survived recreation and their newest states are redrawn.
		if (a.undoList.isEmpty()) {
			a.saveEraserState();
			a.saveExtractorState();
		} else {
			a.refreshEraserCanvas();
			a.refreshExtractorCanvas();
			a.updateEraserUndoRedo(true);
			a.updateExtractorUndoRedo(true);
		}
		// Back and Done become usable only now that the bitmaps exist.
		a.titleAndBackButton.setClickable(true);
		a.doneButton.setClickable(true);
		a.selectMode(a.selectedEraserButtonId, a.selectedExtractorButtonId);
	}
}
