/*
 * Exercises manual and repair strokes and the eraser history, including loads from files after
 * cache eviction, the undo cap and survival across recreation.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.image.background.cut.vklik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseTest extends EraserTestBase {
	@Test
	public void manualStrokeErasesItsPathAndRepairBringsItBack() {
		open(twoColours());
		stroke(10, 20, 40, 20);
		assertEquals(0, activity.editedBitmap.getPixel(10, 20));
		assertEquals(0, activity.editedBitmap.getPixel(40, 20));
		// Ten image pixels below the stroke is outside the brush, so that pixel stays red.
		assertEquals(RED, activity.editedBitmap.getPixel(25, 30));
		assertEquals("1", activity.undoButton.getText().toString());
		click(R.id.eraserRepairButton);
		// Repair over the same path brings back the original's red, and it counts as a state of
		// its own.
		stroke(10, 20, 40, 20);
		assertEquals(RED, activity.editedBitmap.getPixel(10, 20));
		assertEquals(RED, activity.editedBitmap.getPixel(40, 20));
		assertEquals("2", activity.undoButton.getText().toString());
	}

	@Test
	public void undoAndRedoStepThroughStatesAlsoFromTheirFiles() {
		open(twoColours());
		stroke(10, 20, 40, 20);
		stroke(10, 60, 40, 60);
		click(R.id.eraserUndoButton);
		// The first undo reverts only the second stroke.
		assertEquals(RED, activity.editedBitmap.getPixel(25, 60));
		assertEquals(0, activity.editedBitmap.getPixel(25, 20));
		assertEquals("1", activity.undoButton.getText().toString());
		assertEquals("1", activity.redoButton.getText().toString());
		// Emptying the cache makes the next undo miss, so the state has to come back from its
		// file.
		activity.bitmapCache.evictAll();
		click(R.id.eraserUndoButton);
		assertEquals(RED, activity.editedBitmap.getPixel(25, 20));
		// Back at the first state, undo is disabled and both strokes wait in redo.
		assertFalse(activity.undoButton.isEnabled());
		assertEquals("2", activity.redoButton.getText().toString());
		activity.bitmapCache.evictAll();
		click(R.id.eraserRedoButton);
		assertEquals(0, activity.editedBitmap.getPixel(25, 20));
		assertEquals(RED, activity.editedBitmap.getPixel(25, 60));
		assertEquals("1", activity.redoButton.getText().toString());
		// A new stroke after a redo clears the one redo step that was left.
		stroke(60, 80, 90, 80);
		assertFalse(activity.redoButton.isEnabled());
		assertEquals("2", activity.undoButton.getText().toString());
	}

	@Test
	public void atMostMaxUndoStepsAreKept() {
		open(twoColours());
		for (int i = 0; i < 11; i++) {
			// Eleven strokes, 8 pixels apart, each produce a distinct state.
			stroke(5, 5 + 8 * i, 15, 5 + 8 * i);
		}
		// Eleven steps were made but only 10 are kept.
		assertEquals("10", activity.undoButton.getText().toString());
		// The dropped state's file is gone: one file for each eraser state and the blank marks.
		assertEquals(12, activity.getFilesDir().list().length);
	}

	@Test
	public void recreationKeepsHistoryModeAndBrightness() {
		open(twoColours());
		stroke(10, 20, 40, 20);
		stroke(10, 60, 40, 60);
		click(R.id.eraserUndoButton);
		click(R.id.eraserBackgroundColorButton);
		click(R.id.eraserAutoButton);
		activity.seekBar.setProgress(40);
		// Recreation builds a new activity, which must come back in auto mode with threshold 40,
		// the dark background and the history in its undone position.
		controller.recreate();
		activity = controller.get();
		// Lets the new activity's load task redraw the newest kept state.
		settle();
		assertTrue(activity.autoButton.isSelected());
		assertEquals(40.0, activity.autoThreshold, 0);
		assertFalse(activity.isBright);
		assertEquals(0, activity.editedBitmap.getPixel(25, 20));
		assertEquals(RED, activity.editedBitmap.getPixel(25, 60));
		assertEquals("1", activity.undoButton.getText().toString());
		click(R.id.eraserRedoButton);
		// The redo kept across recreation brings back the second stroke.
		assertEquals(0, activity.editedBitmap.getPixel(25, 60));
	}
}
