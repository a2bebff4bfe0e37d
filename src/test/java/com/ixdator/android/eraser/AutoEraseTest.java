/*
 * Drives auto mode with taps on the two-colour image and checks the fill's extent, the threshold's
 * effect and the clip to the visible rect, reading pixels straight from the edited bitmap.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.image.background.cut.vklik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoEraseTest extends EraserTestBase {
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Lets the fill task and the state save it starts finish before the test checks pixels.
		settle();
	}

	@Test
	public void tapErasesTheConnectedAreaOfLikeColourOnce() {
		open(twoColours());
		click(R.id.eraserAutoButton);
		// (25, 50) is in the red left half, so the fill should clear x 0 to 49 and stop at the
		// green column at x 50.
		tap(25, 50);
		assertEquals(0, activity.editedBitmap.getPixel(0, 0));
		assertEquals(0, activity.editedBitmap.getPixel(49, 99));
		assertEquals(GREEN, activity.editedBitmap.getPixel(50, 0));
		assertEquals("1", activity.undoButton.getText().toString());
		// The second tap lands on pixels already transparent, and the undo count must stay at 1.
		tap(25, 50);
		assertEquals("1", activity.undoButton.getText().toString());
	}

	@Test
	public void thresholdDecidesWhetherAShadeIsLikeTheSeed() {
		Bitmap image = twoColours();
		image.eraseColor(RED);
		for (int y = 0; y < 100; y++) {
			// A full-height stripe at x 20 whose red channel is 236, against 255 around it.
			image.setPixel(20, y, 0xFFEC0000);
		}
		open(image);
		click(R.id.eraserAutoButton);
		// With threshold 10, the fill from x 10 must leave the stripe and the red beyond it.
		activity.seekBar.setProgress(10);
		tap(10, 50);
		assertEquals(0xFFEC0000, activity.editedBitmap.getPixel(20, 50));
		assertEquals(RED, activity.editedBitmap.getPixel(30, 50));
		// Undo restores the unfilled image before the retry with threshold 20, which must clear
		// the stripe and x 30.
		click(R.id.eraserUndoButton);
		activity.seekBar.setProgress(20);
		tap(10, 50);
		assertEquals(0, activity.editedBitmap.getPixel(20, 50));
		assertEquals(0, activity.editedBitmap.getPixel(30, 50));
	}

	@Test
	public void fillStopsAtTheVisibleRect() {
		open(twoColours());
		click(R.id.eraserZoomButton);
		// A threefold zoom about the centre leaves only the middle of the image visible.
		pinch();
		Rect visible = activity.imageView.getVisibleRectOnImage();
		click(R.id.eraserAutoButton);
		tap(visible.left + 3, visible.centerY());
		assertEquals(0, activity.editedBitmap.getPixel(visible.left, visible.top));
		// The row just above the rect is the same red but stays untouched, so the fill stopped at
		// the rect, not at a colour edge.
		assertEquals(RED, activity.editedBitmap.getPixel(visible.left, visible.top - 1));
		// Without this check, left 0 would make the next pixel read fall outside the image.
		assertTrue(visible.left > 0);
		assertEquals(RED, activity.editedBitmap.getPixel(visible.left - 1, visible.centerY()));
	}
}
