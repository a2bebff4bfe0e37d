/*
 * Robolectric tests of zooming in EraserActivity: a pinch, either in zoom mode or as a second
 * finger in manual mode, scales the view by three, and in zoom mode a one-finger drag pans.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.image.background.cut.vklik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest extends EraserTestBase {
	@Test
	public void pinchZoomsAndDragPans() {
		open(twoColours());
		// Read before zooming: the pinch triples the scale, so the cursor radius in image pixels
		// drops to a third.
		double radius = activity.imageView.getCursorRadiusOnImage();
		click(R.id.eraserZoomButton);
		// Zoom mode disables both seek bars.
		assertFalse(activity.seekBar.isEnabled());
		assertFalse(activity.offsetSeekBar.isEnabled());
		pinch();
		assertEquals(radius / 3, activity.imageView.getCursorRadiusOnImage(), 1e-3);
		Rect zoomed = activity.imageView.getVisibleRectOnImage();
		assertTrue(zoomed.width() < 55 && zoomed.height() < 40);
		// A 30-pixel drag to the right moves the visible rect left on the image and, being
		// horizontal, keeps its top.
		activity.onTouch(activity.imageView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouch(activity.imageView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 100, 0));
		activity.onTouch(activity.imageView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 100, 0));
		Rect panned = activity.imageView.getVisibleRectOnImage();
		assertTrue(panned.left < zoomed.left);
		assertEquals(zoomed.top, panned.top);
	}

	// A second finger early in a stroke turns it into a zoom and takes the stroke back.
	@Test
	public void secondFingerInManualZoomsAndDropsTheStroke() {
		open(twoColours());
		double radius = activity.imageView.getCursorRadiusOnImage();
		// The down alone already erases at (25,50); the pinch restores red and leaves undo
		// disabled, so no step is recorded.
		touch(MotionEvent.ACTION_DOWN, 25, 50);
		assertEquals(0, activity.editedBitmap.getPixel(25, 50));
		pinch();
		assertEquals(RED, activity.editedBitmap.getPixel(25, 50));
		assertEquals(radius / 3, activity.imageView.getCursorRadiusOnImage(), 1e-3);
		assertFalse(activity.undoButton.isEnabled());
	}
}
