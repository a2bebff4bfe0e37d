/*
 * Both branches refresh the label, which shows whichever value the bar now sets.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

// In Auto the seek bar is the threshold of the fill; in the other modes it is the brush or marker size.
final class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final EraserActivity activity;

	SizeSeekBarListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Auto changes only the threshold, so the brush width is kept for when another mode is
		// selected again.
		if (activity.autoButton.isSelected()) {
			activity.autoThreshold = progress;
		} else {
			activity.eraserWidthDip = progress;
			// The view needs the size both to draw the cursor and to compute the cursor's radius
			// on the image.
			activity.imageView.setCursorSizeDip(progress);
			activity.imageView.invalidate();
		}
		activity.updateSeekBarLabel();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
