/*
 * Robolectric tests of EraserActivity's extractor mode on the two-colour image, with red on the
 * left and green on the right: keep and remove strokes clear whole colour regions, each stroke is
 * one extractor undo step, and leaving the mode with marks asks before committing the result as
 * one eraser undo step.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.image.background.cut.vklik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest extends EraserTestBase {
	/**
	 * A keep stroke over the red half alone clears nothing, as the green check shows; the remove
	 * stroke over the green half then makes the extraction run.
	 */
	private void markBoth() {
		click(R.id.eraserExtractorButton);
		stroke(10, 20, 40, 20);
		assertEquals(GREEN, activity.editedBitmap.getPixel(75, 80));
		click(R.id.eraserExtractorRemoveButton);
		stroke(60, 20, 90, 20);
	}

	@Test
	public void keepAndRemoveMarksExtract() {
		open(twoColours());
		markBoth();
		// The strokes lie at y 20, yet green is cleared at y 80 and 99 from x 50, while red stays
		// at x 49, so whole regions are extracted.
		assertEquals(0, activity.editedBitmap.getPixel(75, 80));
		assertEquals(0, activity.editedBitmap.getPixel(50, 99));
		assertEquals(RED, activity.editedBitmap.getPixel(25, 80));
		assertEquals(RED, activity.editedBitmap.getPixel(49, 99));
		assertEquals("2", activity.extractorUndoButton.getText().toString());
	}

	@Test
	public void extractorUndoAndRedoRunTheExtractionAgain() {
		open(twoColours());
		markBoth();
		click(R.id.eraserExtractorUndoButton);
		assertEquals(GREEN, activity.editedBitmap.getPixel(75, 80));
		assertEquals("1", activity.extractorRedoButton.getText().toString());
		// Emptying the cache makes redo compute the extraction again instead of reusing a stored
		// bitmap.
		activity.bitmapCache.evictAll();
		click(R.id.eraserExtractorRedoButton);
		assertEquals(0, activity.editedBitmap.getPixel(75, 80));
		assertEquals("2", activity.extractorUndoButton.getText().toString());
	}

	@Test
	public void leavingWithMarksAsksAndKeepsTheResultAsAnEraserState() {
		open(twoColours());
		markBoth();
		// With marks present, switching mode opens a dialog: negative stays in the extractor, and
		// positive leaves and commits the result as one eraser undo step.
		click(R.id.eraserManualButton);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.extractorActive);
		click(R.id.eraserManualButton);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.extractorActive);
		assertTrue(activity.manualButton.isSelected());
		assertEquals("1", activity.undoButton.getText().toString());
		assertEquals(0, activity.editedBitmap.getPixel(75, 80));
		click(R.id.eraserUndoButton);
		assertEquals(GREEN, activity.editedBitmap.getPixel(75, 80));
		// The next visit starts with blank marks on the image as it is then.
		click(R.id.eraserExtractorButton);
		assertEquals(0, activity.extractorBitmap.getPixel(25, 20));
		assertFalse(activity.extractorUndoButton.isEnabled());
	}

	@Test
	public void leavingWithoutMarksAsksNothing() {
		open(twoColours());
		click(R.id.eraserExtractorButton);
		// Without marks the mode switch happens at once, with no dialog.
		click(R.id.eraserZoomButton);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.zoomButton.isSelected());
		assertFalse(activity.extractorActive);
	}
}
