/*
 * The progress is the cursor offset in dip. The view stores it, but the cursor only moves to the
 * new offset on the next touch; the redraw does not move it.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

final class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final EraserActivity activity;

	OffsetSeekBarListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.imageView.setCursorOffsetDip(progress);
		activity.imageView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
