/*
 * Drives an image background-eraser screen: the user picks a mode (extractor, auto, manual, repair
 * or zoom) and touches the image, and each mode paints into its own off-screen canvas. Manual
 * strokes clear pixels, repair strokes copy pixels back from the original bitmap, auto mode passes
 * the cursor point to a flood-fill task, and extractor mode paints keep and remove marks that a
 * native watershed call combines with the source image. After each finished stroke the affected
 * bitmap is copied, keyed, cached in an LRU cache and saved by a background task. Undo and redo
 * lists of those keys, with index 0 as the current state, let the canvases be redrawn. The lists,
 * brush size, threshold and selected buttons survive recreation through the saved-instance bundle.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.image.background.cut.vklik.R;

import java.io.File;
import java.util.ArrayList;

public class EraserActivity extends BaseEraserActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Copy of the edited image taken the first time extractor mode is entered. It is the pixel
	 * source for the watershed and is shown as the original while extracting. It is copied only
	 * while still null.
	 */
	Bitmap sourceBitmap = null;
	FrameLayout frameLayout;
	EraserImageView imageView;

	Button backgroundColorButton;

	/**
	 * Image size in pixels, used as the upper clamps for the repair dirty rectangle.
	 */
	double imageWidth;
	double imageHeight;
	static { System.loadLibrary("eraser"); }
	/**
	 * Both native methods are implemented in the library loaded by the static block above, which
	 * runs when the class is first initialised; if that library cannot be loaded, loadLibrary
	 * throws UnsatisfiedLinkError. nativeWaterShed takes pixel and mark arrays of width * height
	 * entries in row order, and runWaterShed reads the pixel array back afterwards.
	 */
	private native boolean nativeWaterShed(int[] pixels, int[] marks, int width, int height);
	final native void nativeFloodFill(int[] pixels, int imageWidth, int imageHeight, int seedX, int seedY);

	// back button, offset seek bar, done button
	Button titleAndBackButton;
	TextView offsetSeekBarTitle;
	SeekBar offsetSeekBar;
	Button doneButton;

	// extractor panel
	LinearLayout extractorPanel;
	Button extractorKeepButton;
	Button extractorRemoveButton;
	Button extractorUnselectButton;
	Button extractorZoomButton;
	Button extractorUndoButton;
	Button extractorRedoButton;

	TextView seekBarTitle;
	SeekBar seekBar;
	TextView seekBarValue;
	Button undoButton;
	Button redoButton;
	Button extractorButton;
	Button autoButton;
	Button manualButton;
	Button repairButton;
	Button zoomButton;
	/**
	 * Holds the bitmaps for keys in all four history lists. On a miss, callers reload the bitmap
	 * from its BitmapStore file and put it back into the cache.
	 */
	LruCache<String, Bitmap> bitmapCache;

	/**
	 * History lists of BitmapStore keys, newest first. Index 0 of an undo list is the state now
	 * shown, so undo needs at least two entries; index 0 of a redo list is the next state to redo.
	 */
	ArrayList<String> undoList;
	ArrayList<String> redoList;
	ArrayList<String> extractorUndoList;
	ArrayList<String> extractorRedoList;
	/**
	 * Last stroke point in image coordinates, so each ACTION_MOVE draws a segment from here to the
	 * new point.
	 */
	double lastX;
	double lastY;
	/**
	 * Stroke diameter on the image, set on ACTION_DOWN as twice the cursor radius and kept for the
	 * rest of the stroke.
	 */
	double brushWidth;
	int selectedEraserButtonId;
	int selectedExtractorButtonId;
	
	/**
	 * editedBitmap is the result being edited; mainCanvas receives manual, repair, undo and redo
	 * drawing.
	 */
	Bitmap editedBitmap;
	Canvas mainCanvas;
	private AdView fbAdView;
	
	/**
	 * Scratch bitmap for repair strokes: each step rebuilds the stroke area here before copying it
	 * into the main canvas.
	 */
	Bitmap overlayBitmap;
	Canvas overlayCanvas;
	
	/**
	 * Canvas of keep and remove marks drawn in extractor mode; its pixels become the marks array
	 * for the watershed.
	 */
	Bitmap extractorBitmap;
	Canvas extractorCanvas;
	
	/**
	 * Unedited image that repair strokes copy pixels from and that the view shows outside
	 * extractor mode.
	 */
	Bitmap originalBitmap;
	
	long maxUndoSteps = 10L;
	
	/**
	 * eraserPaint draws extractor marks and changes colour and transfer mode with the extractor
	 * tool; clearPaint erases in manual mode; maskPaint, repairPaint, srcInPaint and srcPaint
	 * build the repair composite.
	 */
	Paint eraserPaint;
	Paint clearPaint;
	Paint maskPaint;
	Paint repairPaint;
	Paint srcInPaint;
	Paint srcPaint;
	/**
	 * Region of the image touched by the current repair step, reset on every repair event.
	 */
	Rect dirtyRect;
	
	boolean autoFlag = false;
	boolean extractorActive = false;
	/**
	 * Takes the result of the last runWaterShed call; when true, leaving extractor mode saves the
	 * edited image as a new eraser undo state.
	 */
	boolean waterShedDone = false;
	
	/**
	 * Brush size shared by the extractor, manual and repair modes, and the threshold for auto
	 * mode. Both hold seek bar positions, get defaults in onCreate and are restored from the
	 * bundle.
	 */
	double eraserWidthDip;
	double autoThreshold;
	
	private boolean adsRequested = false;

	/**
	 * Bundle keys for the history lists, seek bar values and selected buttons written in
	 * onSaveInstanceState and read in onCreate and onRestoreInstanceState.
	 */
	private final String undoEraserKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
	private final String redoEraserKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
	private final String undoExtractorKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
	private final String redoExtractorKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
	private final String eraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
	private final String autoThresholdKey = "KEY_OF_AUTO_THRESHOLD";
	private final String selectedEraserButtonKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
	private final String selectedExtractorButtonKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";

	/**
	 * twoTouchActive is set when a second finger lands during a touch sequence and cleared on
	 * ACTION_UP; moveCount counts ACTION_MOVE events since the last ACTION_DOWN to tell a real
	 * stroke from the start of a pinch.
	 */
	Boolean twoTouchActive = false;
	int moveCount = 0;
	/**
	 * Chooses the bright or dark transparency background; saved in the bundle and flipped by the
	 * background colour button listener.
	 */
	boolean isBright = true;

	/**
	 * Selects one extractor tool, highlights its button and sets the view mode, paint and size
	 * controls to match. An id matching none of the four buttons changes nothing.
	 */
	private void selectExtractorTool(int id) {
		if (id == extractorKeepButton.getId()) {
			selectedExtractorButtonId = id;
			extractorKeepButton.setSelected(true);
			extractorRemoveButton.setSelected(false);
			extractorUnselectButton.setSelected(false);
			extractorZoomButton.setSelected(false);
			imageView.setMode(5);

			// SRC replaces pixels instead of blending, so a blue stroke over red leaves pure blue;
			// with anti-aliasing off every marked pixel holds exactly the stroke colour.
			eraserPaint.setColor(Color.BLUE);
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			imageView.setAddMode(true);
			setControlsEnabled(true);
		} else if (id == extractorRemoveButton.getId()) {
			selectedExtractorButtonId = id;
			extractorKeepButton.setSelected(false);
			extractorRemoveButton.setSelected(true);
			extractorUnselectButton.setSelected(false);
			extractorZoomButton.setSelected(false);
			imageView.setMode(6);

			// Remove marks use red, so keep and remove marks differ only by colour on the same
			// canvas.
			eraserPaint.setColor(Color.RED);
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			imageView.setAddMode(false);
			setControlsEnabled(true);
		} else if (id == extractorUnselectButton.getId()) {
			selectedExtractorButtonId = id;
			extractorKeepButton.setSelected(false);
			extractorRemoveButton.setSelected(false);
			extractorUnselectButton.setSelected(true);
			extractorZoomButton.setSelected(false);
			imageView.setMode(7);

			// CLEAR ignores the paint colour and makes stroked pixels transparent, wiping earlier
			// marks of either colour.
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			setControlsEnabled(true);
		} else if (id == extractorZoomButton.getId()) {
			selectedExtractorButtonId = id;
			extractorKeepButton.setSelected(false);
			extractorRemoveButton.setSelected(false);
			extractorUnselectButton.setSelected(false);
			extractorZoomButton.setSelected(true);
			imageView.setMode(8);
			// The zoom tool draws nothing, so the size and offset seek bars are disabled.
			setControlsEnabled(false);
		}
	}

	/**
	 * Enables or disables both seek bars with their labels; the Boolean is unboxed, so a null
	 * argument throws.
	 */
	private void setControlsEnabled(Boolean enabled) {
		seekBarTitle.setEnabled(enabled);
		seekBarValue.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		offsetSeekBarTitle.setEnabled(enabled);
		offsetSeekBar.setEnabled(enabled);
	}

	/**
	 * With false, both buttons are disabled, as while a state is being saved or loaded. With true,
	 * undo shows the number of earlier states (undo size minus one) and redo the redo size, and
	 * both stay disabled while extractor mode is active. Example: three undo keys and one redo key
	 * give labels 2 and 1.
	 */
	final void updateEraserUndoRedo(boolean enabled) {
		if (enabled == false) {
			undoButton.setEnabled(false);
			redoButton.setEnabled(false);
		} else {
			int size = undoList.size();
			if (size > 1 && extractorActive == false) {
				undoButton.setEnabled(true);
				undoButton.setText("" + (size - 1));
			} else {
				undoButton.setEnabled(false);
				undoButton.setText(getText(R.string.undo));
			}

			size = redoList.size();
			if (size > 0 && extractorActive == false) {
				redoButton.setEnabled(true);
				redoButton.setText("" + size);
			} else {
				redoButton.setEnabled(false);
				redoButton.setText(getText(R.string.redo));
			}
		}
	}

	/**
	 * INVISIBLE keeps the panel's space in the layout, so the rest of the screen does not shift
	 * when it hides.
	 */
	private void setExtractorPanelVisible(Boolean visible) {
		if (visible) {
			extractorPanel.setVisibility(View.VISIBLE);
		} else {
			extractorPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same labelling as the eraser version, for the extractor lists, with no check on extractor
	 * mode.
	 */
	final void updateExtractorUndoRedo(boolean enabled) {
		if (enabled == false) {
			extractorUndoButton.setEnabled(false);
			extractorRedoButton.setEnabled(false);
		} else {
			int size = extractorUndoList.size();
			if (size > 1) {
				extractorUndoButton.setEnabled(true);
				extractorUndoButton.setText("" + (size - 1));
			} else {
				extractorUndoButton.setEnabled(false);
				extractorUndoButton.setText(getText(R.string.undo));
			}

			size = extractorRedoList.size();
			if (size > 0) {
				extractorRedoButton.setEnabled(true);
				extractorRedoButton.setText("" + size);
			} else {
				extractorRedoButton.setEnabled(false);
				extractorRedoButton.setText(getText(R.string.redo));
			}
		}
	}

	// Drops the newest eraser state and redraws the one before it.
	static void restorePreviousEraserState(EraserActivity activity) {
		// Needs at least two entries: the drawn state is index 1, taken from the cache or, on a
		// miss, loaded from its BitmapStore file and cached again. The canvas is cleared first
		// because a plain draw would blend over pixels that the saved state has as transparent.
		// The dropped key is not pushed onto the redo list; its file is deleted by a background
		// task.
		if (activity.undoList.size() > 1) {
			String key = activity.undoList.get(1);
			Bitmap bitmap = activity.bitmapCache.get(key);

			if (bitmap == null) {
				File bitmapFile = BitmapStore.getFile(activity, key);
				bitmap = BitmapStore.loadBitmap(bitmapFile);
				activity.bitmapCache.put(key, bitmap);
			}
			activity.mainCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			activity.mainCanvas.drawBitmap(bitmap, 0, 0, null);
			String removedKey = activity.undoList.remove(0);
			(new DeleteStateTask(activity, removedKey)).execute();
		}
	}

	/**
	 * Snapshots the edited bitmap as the new current state. The copy keeps later strokes from
	 * changing the cached snapshot, and the key is cached before the background save starts, so an
	 * immediate undo finds it without reading the file. The undo and redo buttons are left
	 * disabled here.
	 */
	final void saveEraserState() {
		updateEraserUndoRedo(false);

		Bitmap bitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String key = BitmapStore.newKey();
		undoList.add(0, key);
		bitmapCache.put(key, bitmap);
		(new SaveEraserStateTask(this, bitmap, key)).execute();
	}
	
	/**
	 * Redraws the current undo state over the main canvas, discarding any drawing made since it
	 * was saved. onTouch uses this to drop a short stroke that turned out to be the start of a
	 * two-finger gesture. An empty list leaves the canvas as it is.
	 */
	final void refreshEraserCanvas() {
		if (undoList.size() > 0) {
			String key = undoList.get(0);
			Bitmap bitmap = bitmapCache.get(key);

			if (bitmap == null) {
				File bitmapFile = BitmapStore.getFile(this, key);
				bitmap = BitmapStore.loadBitmap(bitmapFile);
				bitmapCache.put(key, bitmap);
			}
			mainCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			mainCanvas.drawBitmap(bitmap, 0, 0, null);
			imageView.invalidate();
		}
	}

	/**
	 * Extractor counterpart of saveEraserState: copies the marks bitmap, caches it under a new key
	 * at the front of the extractor undo list and saves it in the background.
	 */
	final void saveExtractorState() {
		updateExtractorUndoRedo(false);
		Bitmap bitmap = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String key = BitmapStore.newKey();
		bitmapCache.put(key, bitmap);
		extractorUndoList.add(0, key);
		(new SaveExtractorStateTask(this, bitmap, key)).execute();
	}

	/**
	 * Extractor counterpart of refreshEraserCanvas, restoring the marks canvas to the newest saved
	 * marks.
	 */
	final void refreshExtractorCanvas() {
		if (extractorUndoList.size() > 0) {
			String key = extractorUndoList.get(0);
			Bitmap bitmap = bitmapCache.get(key);

			if (bitmap == null) {
				File bitmapFile = BitmapStore.getFile(this, key);
				bitmap = BitmapStore.loadBitmap(bitmapFile);
				bitmapCache.put(key, bitmap);
			}
			extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			extractorCanvas.drawBitmap(bitmap, 0, 0, null);
			imageView.invalidate();
		}
	}

	/**
	 * Runs after the marks change: on stroke end and after an extractor undo or redo.
	 */
	private void runExtractorAsync() {
		(new ExtractorTask(this)).execute();
	}

	/**
	 * Pairs a bright background with the dark button icon and a dark background with the bright
	 * icon.
	 */
	final void updateBackground() {
		Resources res = getResources();
		if (isBright) {
			frameLayout.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_repeat_bright));
			backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
		} else {
			frameLayout.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_repeat_dark));
			backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright, 0, 0);
		}
	}

	/**
	 * Highlights the mode button matching id, loads that mode's value into the shared seek bar and
	 * sets the view's numeric mode; an id matching no mode button only invalidates the view. The
	 * extractor branch runs its setup only when extractor mode is not already active, then shows
	 * the panel and applies extractorToolId.
	 */
	final void selectMode(int id, int extractorToolId) {
		if (id == extractorButton.getId()) {
			extractorButton.setSelected(true);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			if (!extractorActive) {
				extractorActive = true;
				seekBarTitle.setText(getResources().getString(R.string.marker_size));
				seekBar.setProgress((int) eraserWidthDip);
				updateSeekBarLabel();

				// Eraser undo and redo are disabled while the extractor owns the canvas;
				// exitExtractorMode re-enables them.
				updateEraserUndoRedo(false);

				if (sourceBitmap == null) {
					sourceBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				imageView.setOriginalBitmap(sourceBitmap);
			}
			setExtractorPanelVisible(true);
			selectExtractorTool(extractorToolId);
		} else if (id == autoButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(true);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			// Auto mode uses the seek bar for the threshold, while the other drawing modes use it
			// for brush size.
			seekBarTitle.setText(getResources().getString(R.string.auto_threshold));
			seekBar.setProgress((int) autoThreshold);
			updateSeekBarLabel();
			imageView.setMode(1);
			imageView.setAddMode(false);
			setControlsEnabled(true);

			setExtractorPanelVisible(false);
		} else if (id == manualButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(true);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.manual_size));
			seekBar.setProgress((int) eraserWidthDip);
			updateSeekBarLabel();
			imageView.setMode(2);
			imageView.setAddMode(false);
			setControlsEnabled(true);

			setExtractorPanelVisible(false);
		} else if (id == repairButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(true);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.repair_size));
			seekBar.setProgress((int) eraserWidthDip);
			updateSeekBarLabel();
			imageView.setMode(3);
			imageView.setAddMode(true);
			setControlsEnabled(true);

			setExtractorPanelVisible(false);
		} else if (id == zoomButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(true);
			imageView.setMode(4);
			setControlsEnabled(false);

			setExtractorPanelVisible(false);
		}
		imageView.invalidate();
	}

	/**
	 * Pads one-digit values with a leading space so the label keeps two characters: 7 shows as "
	 * 7", 12 as "12".
	 */
	final void updateSeekBarLabel() {
		int p = seekBar.getProgress();
		if (p < 10) {
			seekBarValue.setText(" " + p);
		} else {
			seekBarValue.setText(String.valueOf(p));
		}
	}

	/**
	 * Order matters: extractorActive is cleared before updateEraserUndoRedo(true), which keeps the
	 * buttons disabled while it is set, and a successful watershed result is saved as a new eraser
	 * state first so the counts include it. The view then shows the unedited image again and
	 * WaterShedTask runs.
	 */
	final void exitExtractorMode() {
		extractorActive = false;
		if (waterShedDone) {
			waterShedDone = false;
			saveEraserState();
		}
		updateEraserUndoRedo(true);
		imageView.setOriginalBitmap(originalBitmap);
		(new WaterShedTask(this)).execute();
	}

	/**
	 * sourceBitmap, extractorBitmap and editedBitmap must all be at least the source's width and
	 * height, or getPixels and setPixels throw. The marks array carries the keep and remove stroke
	 * colours pixel by pixel. The pixel array is written into editedBitmap whether or not the
	 * native call reports success; the return value only sets waterShedDone.
	 */
	final boolean runWaterShed() {
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();

		int[] pixels = new int[w * h];
		int[] marks = new int[w * h];

		sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		extractorBitmap.getPixels(marks, 0, w, 0, 0, w, h);
		boolean success = nativeWaterShed(pixels, marks, w, h);
		editedBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		waterShedDone = success;
		return success;
	}

	/**
	 * The cursor must lie strictly inside the visible part of the image: for a visible rect from 0
	 * to 100 on x, only x from 1 to 99 passes, since the check uses left + 1 and the
	 * pre-decremented right. Width and height are taken before that decrement. A fill starts only
	 * on a pixel whose alpha is not zero, so tapping an already erased area does nothing.
	 */
	final void floodFillAtCursor() {
		int cursorPointXOnImage = (int) imageView.getCursorPointXOnImage();
		int cursorPointYOnImage = (int) imageView.getCursorPointYOnImage();
		Rect visibleRectOnImage = imageView.getVisibleRectOnImage();
		if (visibleRectOnImage != null) {
			int left = visibleRectOnImage.left;
			int top = visibleRectOnImage.top;
			int right = visibleRectOnImage.right;
			int bottom = visibleRectOnImage.bottom;

			int w = right - left;
			int h = bottom - top;

			if (w != 0 && h != 0 && cursorPointXOnImage >= left + 1 && cursorPointYOnImage >= top + 1 && cursorPointXOnImage <= --right && cursorPointYOnImage <= --bottom) {
				int pixel = editedBitmap.getPixel(cursorPointXOnImage, cursorPointYOnImage);
				if (Color.alpha(pixel) != 0) {
					(new FloodFillTask(this, w, cursorPointYOnImage, top, cursorPointXOnImage, left, h)).execute();
				}
			}
		}
	}

	/**
	 * Shown for the back key; the listeners decide what the two dialog buttons do.
	 */
	public final void confirmStopEditing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog));
		builder.setTitle(getResources().getText(R.string.dialog_title_stop_editing));
		builder.setMessage(getResources().getText(R.string.dialog_message_stop_editing));
		builder.setPositiveButton(getResources().getText(R.string.stop_editing), new StopEditingPositiveListener(this));
		builder.setNegativeButton(getResources().getText(R.string.cancel), new StopEditingNegativeListener(this));
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// Every click except the auto button clears autoFlag.
		if (v.getId() != R.id.eraserAutoButton) {
			autoFlag = false;
		}

		switch (v.getId()) {
		// Redo draws redo[0] and moves its key to the front of the undo list. On a cache miss
		// RedoEraserLoadTask loads it in the background and the buttons stay disabled here.
		case R.id.eraserRedoButton:
			if (redoList.size() > 0) {
				updateEraserUndoRedo(false);
				String key = redoList.get(0);
				Bitmap bitmap = bitmapCache.get(key);
				if (bitmap != null) {
					mainCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					mainCanvas.drawBitmap(bitmap, 0, 0, null);
					imageView.invalidate();

					undoList.add(0, key);
					redoList.remove(key);
					updateEraserUndoRedo(true);
				} else {
					(new RedoEraserLoadTask(this, key)).execute();
				}
			}
			break;
		// Undo draws undo[1] and moves the current key to the front of the redo list. Example:
		// undo [C, B, A] and empty redo become undo [B, A] and redo [C]. On a cache miss
		// UndoEraserLoadTask does this in the background.
		case R.id.eraserUndoButton:
			if (undoList.size() > 1) {
				updateEraserUndoRedo(false);
				String key = undoList.get(1);
				Bitmap bitmap = bitmapCache.get(key);
				if (bitmap != null) {
					mainCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					mainCanvas.drawBitmap(bitmap, 0, 0, null);
					imageView.invalidate();

					String currentKey = undoList.get(0);
					redoList.add(0, currentKey);
					undoList.remove(currentKey);
					updateEraserUndoRedo(true);
				} else {
					(new UndoEraserLoadTask(this, key)).execute();
				}
			}
			break;
		case R.id.eraserExtractorRemoveButton:
		case R.id.eraserExtractorKeepButton:
		case R.id.eraserExtractorUnselectButton:
		case R.id.eraserExtractorZoomButton:
			selectExtractorTool(v.getId());
			imageView.invalidate();
			break;
		// Extractor undo and redo mirror the eraser ones on the marks canvas, then rerun the
		// extractor so the result follows the restored marks.
		case R.id.eraserExtractorUndoButton:
			if (extractorUndoList.size() > 1) {
				updateExtractorUndoRedo(false);
				String key = extractorUndoList.get(1);
				Bitmap bitmap = bitmapCache.get(key);
				if (bitmap != null) {
					extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					extractorCanvas.drawBitmap(bitmap, 0, 0, null);
					imageView.invalidate();

					String currentKey = extractorUndoList.get(0);
					extractorRedoList.add(0, currentKey);
					extractorUndoList.remove(currentKey);
					updateExtractorUndoRedo(true);
					runExtractorAsync();
				} else {
					(new UndoExtractorLoadTask(this, key)).execute();
				}
			}
			break;
		case R.id.eraserExtractorRedoButton:
			if (extractorRedoList.size() > 0) {
				updateExtractorUndoRedo(false);
				String key = extractorRedoList.get(0);
				Bitmap bitmap = bitmapCache.get(key);
				if (bitmap != null) {
					extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					extractorCanvas.drawBitmap(bitmap, 0, 0, null);
					imageView.invalidate();

					extractorUndoList.add(0, key);
					extractorRedoList.remove(key);
					updateExtractorUndoRedo(true);
					runExtractorAsync();
				} else {
					(new RedoExtractorLoadTask(this, key)).execute();
				}
			}
			break;
		// Leaving extractor mode with no extractor history (at most one undo entry and no redo)
		// switches at once; otherwise a dialog asks first, and its positive listener receives the
		// clicked view to carry on with.
		case R.id.eraserAutoButton:
		case R.id.eraserManualButton:
		case R.id.eraserRepairButton:
		case R.id.eraserZoomButton:
			if (extractorActive) {
				if (extractorUndoList.size() < 2 && extractorRedoList.size() == 0) {
					exitExtractorMode();
					selectMode(v.getId(), selectedExtractorButtonId);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog));
					builder.setTitle(getResources().getText(R.string.dialog_title_exit_extractor));
					builder.setMessage(getResources().getText(R.string.dialog_message_exit_extractor));
					builder.setPositiveButton(getResources().getText(R.string.exit_extractor), new ExitExtractorPositiveListener(this, v));
					builder.setNegativeButton(getResources().getText(R.string.cancel), new ExitExtractorNegativeListener(this));
					builder.show();
				}
			} else {
				selectMode(v.getId(), selectedExtractorButtonId);
			}
			break;
		// Entering extractor mode needs no confirmation.
		case R.id.eraserExtractorButton:
			selectMode(v.getId(), selectedExtractorButtonId);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eraser);
		
		com.squareup.picasso.u.a().a(this, "YOUR_FB_PLACEMENT_ID_1");
		// A banner ad view 50 dp high is added to the fb_banner container and asked to load;
		// onDestroy destroys it.
		fbAdView = new AdView(this, "YOUR_FB_PLACEMENT_ID_2", AdSize.BANNER_HEIGHT_50);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.fb_banner);
		adContainer.addView(fbAdView);
		fbAdView.loadAd();
		
		// back button, offset seek bar, help button, done button
		titleAndBackButton = (Button) findViewById(R.id.eraserTitleAndBackButton);
		offsetSeekBar = (SeekBar) findViewById(R.id.eraserOffsetSeekBar);
		offsetSeekBarTitle = (TextView) findViewById(R.id.eraserOffsetSeekBarTitleTextView);
		Button helpButton = (Button) findViewById(R.id.eraserHelpButton);
		doneButton = (Button) findViewById(R.id.eraserDoneButton);

		titleAndBackButton.setOnClickListener(new BackClickListener(this));
		titleAndBackButton.setClickable(false);
		helpButton.setOnClickListener(new HelpClickListener(this));
		doneButton.setOnClickListener(new DoneClickListener(this));
		doneButton.setClickable(false);

		frameLayout = (FrameLayout) findViewById(R.id.eraserFrameLayout);

		backgroundColorButton = (Button) findViewById(R.id.eraserBackgroundColorButton);
		backgroundColorButton.setOnClickListener(new BackgroundColorClickListener(this));

		// Defaults to the bright background on a fresh start and takes the saved choice when
		// recreating.
		isBright = true;
		if (savedInstanceState != null) {
			isBright = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
		}
		updateBackground();

		imageView = (EraserImageView) findViewById(R.id.eraserImageView);
		imageView.setOnTouchListener(this);

		// extractor panel
		extractorPanel = (LinearLayout) findViewById(R.id.eraserExtractorPanel);
		extractorKeepButton = (Button) findViewById(R.id.eraserExtractorKeepButton);
		extractorRemoveButton = (Button) findViewById(R.id.eraserExtractorRemoveButton);
		extractorUnselectButton = (Button) findViewById(R.id.eraserExtractorUnselectButton);
		extractorZoomButton = (Button) findViewById(R.id.eraserExtractorZoomButton);
		extractorUndoButton = (Button) findViewById(R.id.eraserExtractorUndoButton);
		extractorRedoButton = (Button) findViewById(R.id.eraserExtractorRedoButton);

		extractorKeepButton.setOnClickListener(this);
		extractorRemoveButton.setOnClickListener(this);
		extractorUnselectButton.setOnClickListener(this);
		extractorZoomButton.setOnClickListener(this);
		extractorUndoButton.setOnClickListener(this);
		extractorRedoButton.setOnClickListener(this);

		extractorKeepButton.setSelected(false);
		extractorRemoveButton.setSelected(false);
		extractorUnselectButton.setSelected(false);
		extractorZoomButton.setSelected(false);

		// mode selection button
		seekBarTitle = (TextView) findViewById(R.id.eraserSeekBarTitleTextView);
		seekBar	= (SeekBar) findViewById(R.id.eraserSeekBar);
		seekBarValue = (TextView) findViewById(R.id.eraserSeekBarValueTextView);
		undoButton = (Button) findViewById(R.id.eraserUndoButton);
		redoButton = (Button) findViewById(R.id.eraserRedoButton);

		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);

		extractorButton = (Button) findViewById(R.id.eraserExtractorButton);
		autoButton = (Button) findViewById(R.id.eraserAutoButton);
		manualButton = (Button) findViewById(R.id.eraserManualButton);
		repairButton = (Button) findViewById(R.id.eraserRepairButton);
		zoomButton = (Button) findViewById(R.id.eraserZoomButton);

		extractorButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		manualButton.setOnClickListener(this);
		repairButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);

		extractorButton.setSelected(false);
		autoButton.setSelected(false);
		manualButton.setSelected(false);
		repairButton.setSelected(false);
		zoomButton.setSelected(false);
		
		// Starts as blue SRC with anti-aliasing off, matching the keep tool, so marks are drawn
		// even before a tool changes the paint.
		eraserPaint = new Paint();
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setAntiAlias(false);
        eraserPaint.setColor(Color.BLUE);
        
        // CLEAR erases whatever the stroke covers; anti-aliasing softens the erased edge.
        clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setAntiAlias(true);
        
        maskPaint = new Paint();
        // Each output channel is 255 times the source alpha, clamped, so any pixel with alpha 1 or
        // more becomes opaque white and a fully transparent pixel stays transparent. Example:
        // alpha 1 gives 255 in every channel.
        maskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {0,0,0,255,0, 0,0,0,255,0, 0,0,0,255,0, 0,0,0,255,0})));
        
        // Only the stroke's opaque coverage matters, since SRC_IN later keeps original pixels
        // wherever the overlay is opaque.
        repairPaint = new Paint();
        repairPaint.setColor(Color.WHITE);
        repairPaint.setStrokeCap(Paint.Cap.ROUND);
        repairPaint.setStrokeJoin(Paint.Join.ROUND);
        repairPaint.setAntiAlias(true);
        
        // srcInPaint keeps the drawn pixels only where the overlay already has alpha; srcPaint
        // overwrites the target rectangle, including with transparency.
        srcInPaint = new Paint();
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        
        dirtyRect = new Rect();

		// The cursor offset runs from 0 to 90 dip and starts at its maximum.
		offsetSeekBar.setMax(90);
		offsetSeekBar.setProgress(90);
		imageView.setCursorOffsetDip(offsetSeekBar.getProgress());
		offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));
		// The brush size and threshold seek bar runs from 0 to 50.
		seekBar.setMax(50);
		seekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this));

		// calculate default bitmapCache size
		long totalMemory = Runtime.getRuntime().totalMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		// A quarter of the heap headroom in bytes. Example: max 256 MB, total 64 MB, free 16 MB
		// gives used 48 MB, headroom 208 MB and a cache of 52 MB.
		int cacheSize = (int) ((maxMemory - (totalMemory - freeMemory)) / 4L);

		bitmapCache = new BitmapLruCache(this, cacheSize);
		// When recreating, only the key lists come from the bundle; bitmaps come back by key from
		// the cache or BitmapStore files.
		if (savedInstanceState != null) {
			undoList = savedInstanceState.getStringArrayList(undoEraserKey);
			redoList = savedInstanceState.getStringArrayList(redoEraserKey);
		} else {
			undoList = new ArrayList<>();
			redoList = new ArrayList<>();
		}
		// Disabled regardless of restored history; a later updateEraserUndoRedo(true) call shows
		// the counts.
		updateEraserUndoRedo(false);

		if (savedInstanceState != null) {
			extractorUndoList = savedInstanceState.getStringArrayList(undoExtractorKey);
			extractorRedoList = savedInstanceState.getStringArrayList(redoExtractorKey);
		} else {
			extractorUndoList = new ArrayList<>();
			extractorRedoList = new ArrayList<>();
		}
		updateExtractorUndoRedo(false);

		// onRestoreInstanceState, which Android calls after onCreate when recreating, overwrites
		// these defaults with the saved values.
		eraserWidthDip = 15.0D;
		autoThreshold = 25.0D;

		// Restores which mode and extractor tool were selected; a fresh start uses manual mode and
		// the keep tool.
		if (savedInstanceState != null) {
			selectedEraserButtonId = savedInstanceState.getInt(selectedEraserButtonKey);
			selectedExtractorButtonId = savedInstanceState.getInt(selectedExtractorButtonKey);
		} else {
			selectedEraserButtonId = manualButton.getId();
			selectedExtractorButtonId = extractorKeepButton.getId();
		}
		// The seek bars stay disabled until a mode or tool selection enables them, and the image
		// is loaded by ImageLoadTask in the background.
		setControlsEnabled(false);
		(new ImageLoadTask(this)).execute();
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the activity finishes its own teardown.
		fbAdView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmStopEditing();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Any exception from these reads is ignored, leaving the defaults set in onCreate.
		try {
			eraserWidthDip = savedInstanceState.getDouble(eraserWidthKey);
			autoThreshold = savedInstanceState.getDouble(autoThresholdKey);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AdLoadTask runs once per activity instance; later resumes skip it.
		if (!adsRequested) {
			adsRequested = true;
			(new AdLoadTask(this)).execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Only keys are saved, not bitmaps. The saved mode falls back to the manual button and the
		// saved tool to the keep button when no other button is selected.
		savedInstanceState.putStringArrayList(undoEraserKey, undoList);
		savedInstanceState.putStringArrayList(redoEraserKey, redoList);
		savedInstanceState.putStringArrayList(undoExtractorKey, extractorUndoList);
		savedInstanceState.putStringArrayList(redoExtractorKey, extractorRedoList);
		savedInstanceState.putDouble(eraserWidthKey, eraserWidthDip);
		savedInstanceState.putDouble(autoThresholdKey, autoThreshold);
		savedInstanceState.putBoolean("KEY_OF_IS_BRIGHT", isBright);

		int id = manualButton.getId();
		if (extractorButton.isSelected()) {
			id = extractorButton.getId();
		} else if (autoButton.isSelected()) {
			id = autoButton.getId();
		} else if (repairButton.isSelected()) {
			id = repairButton.getId();
		} else if (zoomButton.isSelected()) {
			id = zoomButton.getId();
		}
		savedInstanceState.putInt(selectedEraserButtonKey, id);

		id = extractorKeepButton.getId();
		if (extractorRemoveButton.isSelected()) {
			id = extractorRemoveButton.getId();
		} else if (extractorUnselectButton.isSelected()) {
			id = extractorUnselectButton.getId();
		} else if (extractorZoomButton.isSelected()) {
			id = extractorZoomButton.getId();
		}
		savedInstanceState.putInt(selectedExtractorButtonKey, id);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events from the image view are handled; for any other view, or an action a mode
        // does not handle, false is returned so the event is not consumed.
        if (v.getId() == R.id.eraserImageView) {
            autoFlag = false;
            // Outside the zoom modes a second finger turns the gesture into a pinch handled by the
            // view.
            if (!zoomButton.isSelected() && !extractorZoomButton.isSelected()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveCount = 0;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ++moveCount;
                }
                if (event.getPointerCount() > 1) {
                    if (!twoTouchActive) {
                        twoTouchActive = true;
                        // With fewer than five moves since ACTION_DOWN the partial stroke is
                        // discarded by redrawing the saved state; with five or more it is kept by
                        // saving it. Example: down, three moves, then a second finger redraws the
                        // last state. Auto mode matches neither branch.
                        if (moveCount < 5) {
                            if (extractorButton.isSelected()) {
                                refreshExtractorCanvas();
                            } else if (manualButton.isSelected()) {
                                refreshEraserCanvas();
                            } else if (repairButton.isSelected()) {
                                refreshEraserCanvas();
                            }
                        } else if (extractorButton.isSelected()) {
                            saveExtractorState();
                        } else if (manualButton.isSelected()) {
                            saveEraserState();
                        } else if (repairButton.isSelected()) {
                            saveEraserState();
                        }
                    }
                    return imageView.handleZoomTouch(event);
                }
                // Once a two-finger gesture has started, further single-pointer events are
                // swallowed until ACTION_UP. This stops the leftover finger from drawing.
                if (twoTouchActive) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        twoTouchActive = false;
                        return imageView.handleZoomTouch(event);
                    }
                    return true;
                }
            }
            // Extractor strokes draw marks with eraserPaint, whose colour and transfer mode come
            // from the selected tool.
            if (extractorButton.isSelected() && !extractorZoomButton.isSelected()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The brush diameter is fixed at ACTION_DOWN from the view's cursor radius in
                    // image coordinates, so zooming mid-stroke does not change it.
                    brushWidth = imageView.getCursorRadiusOnImage() * 2.0;
                    eraserPaint.setStrokeWidth((float) brushWidth);
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    x = imageView.getCursorPointXOnImage();
                    y = imageView.getCursorPointYOnImage();
                    lastX = x;
                    lastY = y;
                    // The circle marks a tap that never moves; the paint's round caps and joins
                    // give the later segments rounded ends of the same width.
                    extractorCanvas.drawCircle((float) x, (float) y, (float) brushWidth / 2, eraserPaint);
                    imageView.invalidate();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    x = imageView.getCursorPointXOnImage();
                    y = imageView.getCursorPointYOnImage();
                    extractorCanvas.drawLine((float) lastX, (float) lastY, (float) x, (float) y, eraserPaint);
                    imageView.invalidate();
                    lastX = x;
                    lastY = y;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Saving before running the extractor puts the finished stroke into history
                    // first.
                    saveExtractorState();
                    runExtractorAsync();
                    return true;
                }
            } else if (autoButton.isSelected()) {
                // Down and move only move the cursor; lifting the finger starts the flood fill, so
                // the fill point is where the finger was released.
                if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        double x = event.getX();
                        double y = event.getY();
                        imageView.moveCursor(x, y);
                        imageView.invalidate();
                        floodFillAtCursor();
                        return true;
                    }
                } else {
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    imageView.invalidate();
                    return true;
                }
            } else if (manualButton.isSelected()) {
                // Manual strokes clear pixels on the main canvas with clearPaint, following the
                // same circle and segment pattern as extractor strokes.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    brushWidth = imageView.getCursorRadiusOnImage() * 2.0;
                    clearPaint.setStrokeWidth((float) brushWidth);
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    x = imageView.getCursorPointXOnImage();
                    y = imageView.getCursorPointYOnImage();
                    lastX = x;
                    lastY = y;
                    mainCanvas.drawCircle((float) x, (float) y, (float) brushWidth / 2, clearPaint);
                    imageView.invalidate();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    x = imageView.getCursorPointXOnImage();
                    y = imageView.getCursorPointYOnImage();
                    mainCanvas.drawLine((float) lastX, (float) lastY, (float) x, (float) y, clearPaint);
                    imageView.invalidate();
                    lastX = x;
                    lastY = y;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Each finished manual stroke becomes one undo step.
                    saveEraserState();
                    return true;
                }
            } else if (repairButton.isSelected()) {
                // Repair strokes restore original pixels under the brush through the overlay
                // composite.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    brushWidth = imageView.getCursorRadiusOnImage() * 2.0;
                    repairPaint.setStrokeWidth((float) brushWidth);
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    x = imageView.getCursorPointXOnImage();
                    y = imageView.getCursorPointYOnImage();
                    lastX = x;
                    lastY = y;
                    // On ACTION_DOWN lastX and lastY equal x and y, so the rectangle is the brush
                    // circle's bounding square clamped to the image.
                    dirtyRect.set((int) Math.max(0, Math.min(x, lastX) - brushWidth / 2), 
                    		(int) Math.max(0, Math.min(y, lastY) - brushWidth / 2), 
                    		(int) Math.min(imageWidth, Math.max(x, lastX) + brushWidth / 2), 
                    		(int) Math.min(imageHeight, Math.max(y, lastY) + brushWidth / 2));
                    // Clear the overlay, stamp the still-visible part of the edited image as
                    // opaque white through maskPaint, add the white brush mark, then draw the
                    // original with SRC_IN so it survives only where the overlay is opaque.
                    // Copying that with SRC replaces the rectangle in the main canvas, so the
                    // original returns under the brush and erased areas outside it stay
                    // transparent.
                    overlayCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    overlayCanvas.drawBitmap(editedBitmap, dirtyRect, dirtyRect, maskPaint);
                    overlayCanvas.drawCircle((float) x, (float) y, (float) brushWidth / 2, repairPaint);
                    overlayCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, srcInPaint);
                    mainCanvas.drawBitmap(overlayBitmap, dirtyRect, dirtyRect, srcPaint);
                    imageView.invalidate();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    double x = event.getX();
                    double y = event.getY();
                    imageView.moveCursor(x, y);
                    x = imageView.getCursorPointXOnImage();
                    y = imageView.getCursorPointYOnImage();
                    // Covers the segment from the last point to the new one, grown by half the
                    // brush on each side and clamped to the image. Example: brush 20, points (5,
                    // 40) and (30, 50) give left 0, top 30, right 40, bottom 60.
                    dirtyRect.set((int) Math.max(0, Math.min(x, lastX) - brushWidth / 2), 
                    		(int) Math.max(0, Math.min(y, lastY) - brushWidth / 2), 
                    		(int) Math.min(imageWidth, Math.max(x, lastX) + brushWidth / 2), 
                    		(int) Math.min(imageHeight, Math.max(y, lastY) + brushWidth / 2));
                    overlayCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    overlayCanvas.drawBitmap(editedBitmap, dirtyRect, dirtyRect, maskPaint);
                    overlayCanvas.drawLine((float) lastX, (float) lastY, (float) x, (float) y, repairPaint);
                    overlayCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, srcInPaint);
                    mainCanvas.drawBitmap(overlayBitmap, dirtyRect, dirtyRect, srcPaint);
                    imageView.invalidate();
                    lastX = x;
                    lastY = y;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Each finished repair stroke becomes one undo step.
                    saveEraserState();
                    return true;
                }
            } else if (zoomButton.isSelected() || extractorZoomButton.isSelected()) {
                // In zoom modes every event goes to the view's zoom handling.
                return imageView.handleZoomTouch(event);
            }
        }
        return false;
    }
}
