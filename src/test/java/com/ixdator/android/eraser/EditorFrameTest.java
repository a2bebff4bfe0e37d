/*
 * Checks the editor as a whole: its first screen and defaults, the two seek bars, the background
 * toggle, the back confirmation, the Done result and the help dialog. Each test opens the
 * two-colour image through the base class, so every result reflects the real activity wiring.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.image.background.cut.vklik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorFrameTest extends EraserTestBase {
	// -Deraser.screenshot=FILE saves the screen as a PNG.
	@Test
	public void opensTheImageInManualMode() {
		open(twoColours());
		// The whole window is drawn into a bitmap, so the pixel check covers the layout and the
		// view's matrix together.
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		if (System.getProperty("eraser.screenshot") != null) {
			BitmapStore.saveBitmap(new File(System.getProperty("eraser.screenshot")), shot);
		}
		// Skipped when another image replaces the two-colour one, because red at (25, 50) is known
		// only for the latter.
		if (System.getProperty("eraser.image") == null) {
			int[] location = new int[2];
			activity.imageView.getLocationInWindow(location);
			float[] point = {25, 50};
			activity.imageView.matrix.mapPoints(point);
			// A bitmap point becomes a window pixel through the view's matrix plus the view's own
			// offset in the window.
			assertEquals(RED, shot.getPixel(location[0] + (int) point[0], location[1] + (int) point[1]));
		}
		assertTrue(activity.manualButton.isSelected());
		// The defaults are a brush of 15 and an offset of 90.
		assertEquals("15", activity.seekBarValue.getText().toString());
		assertEquals(90, activity.offsetSeekBar.getProgress());
		// With only the first state saved there is nothing to undo or redo.
		assertFalse(activity.undoButton.isEnabled());
		assertFalse(activity.redoButton.isEnabled());
		assertTrue(activity.titleAndBackButton.isClickable());
		assertTrue(activity.doneButton.isClickable());
		// The ad banner container must hold an ad view as its first child.
		assertTrue(((LinearLayout) activity.findViewById(R.id.fb_banner)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void sizeSeekBarSetsBrushOrThresholdAndOffsetMovesTheCursor() {
		open(twoColours());
		activity.seekBar.setProgress(5);
		// The label is padded, so a single digit shows as " 5".
		assertEquals(" 5", activity.seekBarValue.getText().toString());
		// The expectation leaves out the density, so it holds only at density 1.
		assertEquals(5 / 2.0 / activity.imageView.matrix.mapRadius(1f), activity.imageView.getCursorRadiusOnImage(), 1e-6);
		click(R.id.eraserAutoButton);
		// In auto mode the bar sets only the threshold, and the brush width stays 5.
		activity.seekBar.setProgress(30);
		assertEquals(30.0, activity.autoThreshold, 0);
		assertEquals(5.0, activity.eraserWidthDip, 0);
		click(R.id.eraserManualButton);
		assertEquals(" 5", activity.seekBarValue.getText().toString());
		// With offset 0 the cursor sits under the finger.
		activity.offsetSeekBar.setProgress(0);
		stroke(25, 80, 26, 80);
		assertEquals(0, activity.editedBitmap.getPixel(25, 80));
		activity.offsetSeekBar.setProgress(30);
		stroke(25, 30, 26, 30);
		assertEquals(0, activity.editedBitmap.getPixel(25, 30));
		// The touch helper puts the finger 30 dip below the cursor. The pixel under the finger, 30
		// divided by the scale in image pixels lower, must stay red, so the erase happened at the
		// cursor.
		assertEquals(RED, activity.editedBitmap.getPixel(25, 30 + (int) (30 / activity.imageView.matrix.mapRadius(1f))));
	}

	@Test
	public void backgroundButtonSwapsCheckerAndIcon() {
		open(twoColours());
		click(R.id.eraserBackgroundColorButton);
		assertFalse(activity.isBright);
		// The expected red channels differ between dark and bright, both for the frame's checker
		// and for the button's top icon.
		assertEquals(60, centreRed(activity.frameLayout.getBackground()));
		assertEquals(245, centreRed(activity.backgroundColorButton.getCompoundDrawables()[1]));
		click(R.id.eraserBackgroundColorButton);
		assertEquals(230, centreRed(activity.frameLayout.getBackground()));
		assertEquals(40, centreRed(activity.backgroundColorButton.getCompoundDrawables()[1]));
	}

	private static int centreRed(android.graphics.drawable.Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Shifting right by 16 and masking with 0xFF takes the red byte of an ARGB pixel.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >> 16 & 0xFF;
	}

	@Test
	public void backAsksBeforeStopping() {
		open(twoColours());
		click(R.id.eraserTitleAndBackButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Cancel must leave the activity running.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		// The back key is consumed and asks again, like the back view does.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// Finishing without a result gives the caller RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void doneReturnsThePngWithTransparency() {
		open(twoColours());
		// The stroke erases along row 20 of the red half.
		stroke(10, 20, 40, 20);
		click(R.id.eraserDoneButton);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result is read back from the returned Uri's path, so this also checks that the PNG
		// file was written.
		Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
		// Alpha 0 in the decoded file shows that transparency survived the PNG save.
		assertEquals(0, result.getPixel(25, 20));
		assertEquals(RED, result.getPixel(25, 60));
		assertEquals(GREEN, result.getPixel(75, 60));
	}

	@Test
	public void helpShowsTheHelp() {
		open(twoColours());
		click(R.id.eraserHelpButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getText(R.string.help_message), shadowOf(dialog).getMessage());
	}
}
