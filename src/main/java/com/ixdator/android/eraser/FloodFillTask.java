/*
 * The fill works on a copy of only the visible rect's pixels, so it cannot spread past what the
 * user sees.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Auto erase: the native fill runs on the visible rect's pixels, which then go back into the
 * edited image as a new eraser state.
 */
final class FloodFillTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;
	private final int w;
	private final int cursorY;
	private final int top;
	private final int cursorX;
	private final int left;
	private final int h;

	FloodFillTask(EraserActivity activity, int w, int cursorY, int top, int cursorX, int left, int h) {
		this.activity = activity;
		this.w = w;
		this.cursorY = cursorY;
		this.top = top;
		this.cursorX = cursorX;
		this.left = left;
		this.h = h;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// One int per pixel of the w by h rect, row by row with stride w.
		int[] pixels = new int[w * h];
		activity.editedBitmap.getPixels(pixels, 0, w, left, top, w, h);
		// The seed is made rect-local: a cursor at (30, 40) with left 10 and top 20 seeds at (20,
		// 20).
		activity.nativeFloodFill(pixels, w, h, cursorX - left, cursorY - top);
		activity.editedBitmap.setPixels(pixels, 0, w, left, top, w, h);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.imageView.invalidate();
		// The state is saved on the main thread, only after the filled pixels are back in the
		// bitmap.
		activity.saveEraserState();
	}
}
