/*
 * Draws the edited bitmap through one image-to-view matrix and maps the cursor back through its
 * inverse. fitImage resets the matrix to a centred fit whenever the view is sized or new images
 * are set. handleZoomTouch post-multiplies pans and zooms onto whatever fit or zoom is already
 * there. moveCursor must run before the cursor getters mean anything; they turn the cursor's view
 * point and size into bitmap pixels for the activity's edits. onDraw picks its layers by mode.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the edited image fitted into the view under a zoom/pan matrix, with the original beneath
 * it in repair and the extractor, the extractor's marks over it, and the cursor, which stands
 * cursorOffsetDip above the finger. Modes: 1 auto, 2 manual, 3 repair, 4 zoom, 5 keep, 6 remove,
 * 7 unselect, 8 extractor zoom.
 */
public class EraserImageView extends ImageView {
	/**
	 * Package-visible so the activity and the tests can map bitmap points to view pixels with the
	 * same transform.
	 */
	final Matrix matrix = new Matrix();
	private final Paint translucentPaint = new Paint();
	private final Paint cursorPaint = new Paint();
	private Bitmap editedBitmap;
	private Bitmap originalBitmap;
	private Bitmap marksBitmap;
	private int mode;
	/**
	 * In the shown code it only picks the cursor colour: blue when adding, red otherwise.
	 */
	private boolean addMode;
	private final float density;
	private int cursorOffsetDip;
	private double cursorSizeDip;
	/**
	 * Stays false until the first moveCursor, so no cursor is drawn at (0, 0) before any touch.
	 */
	private boolean cursorShown = false;
	private float cursorX;
	private float cursorY;
	// The last touch's point (the middle of two fingers), their distance and count, for zoom.
	private float touchX;
	private float touchY;
	private float touchDistance;
	private int touchCount;

	public EraserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// Alpha 96 of 255 makes the original and the marks faint under and over the edited image.
		translucentPaint.setAlpha(96);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(2 * density);
		cursorPaint.setAntiAlias(true);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	public final void setAddMode(boolean addMode) {
		this.addMode = addMode;
	}

	public final void setOriginalBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
		invalidate();
	}

	final void setImages(Bitmap edited, Bitmap marks) {
		editedBitmap = edited;
		marksBitmap = marks;
		fitImage();
	}

	final void setCursorSizeDip(double sizeDip) {
		cursorSizeDip = sizeDip;
	}

	public final void setCursorOffsetDip(int offsetDip) {
		cursorOffsetDip = offsetDip;
	}

	public final void moveCursor(double x, double y) {
		cursorShown = true;
		cursorX = (float) x;
		// Only y is shifted, by the offset in dip times the density: 90 dip at density 2 puts the
		// cursor 180 pixels above the finger. The offset is read here, so a new offset shows on
		// the next move.
		cursorY = (float) y - cursorOffsetDip * density;
	}

	private float[] cursorPointOnImage() {
		float[] point = {cursorX, cursorY};
		Matrix inverse = new Matrix();
		// A fresh inverse on each call maps view pixels back to bitmap pixels and leaves the
		// shared matrix untouched.
		matrix.invert(inverse);
		inverse.mapPoints(point);
		return point;
	}

	public final double getCursorPointXOnImage() {
		return cursorPointOnImage()[0];
	}

	public final double getCursorPointYOnImage() {
		return cursorPointOnImage()[1];
	}

	public final double getCursorRadiusOnImage() {
		// mapRadius(1) is the matrix's scale. Dividing the on-screen radius by it gives bitmap
		// pixels: 30 dip at density 2 is a 30-pixel radius, which at scale 3 covers 10 bitmap
		// pixels.
		return cursorSizeDip * density / 2 / matrix.mapRadius(1f);
	}

	public final Rect getVisibleRectOnImage() {
		if (editedBitmap == null) {
			return null;
		}
		RectF visible = new RectF(0, 0, getWidth(), getHeight());
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapRect(visible);
		Rect rect = new Rect();
		// Rounding outward keeps every bitmap pixel that is even partly on screen.
		visible.roundOut(rect);
		// intersect leaves the rect unchanged when nothing overlaps, so a view panned off the
		// image is emptied explicitly.
		if (!rect.intersect(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight())) {
			rect.setEmpty();
		}
		return rect;
	}

	/**
	 * One finger pans; two fingers pan by their middle and zoom by their distance about it.
	 */
	public final boolean handleZoomTouch(MotionEvent event) {
		int count = event.getPointerCount();
		float x = event.getX(0);
		float y = event.getY(0);
		float distance = 0;
		// Only the first two fingers count. Their midpoint is the anchor and their spacing the
		// zoom measure; with one finger the distance stays 0.
		if (count > 1) {
			x = (x + event.getX(1)) / 2;
			y = (y + event.getY(1)) / 2;
			distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
		int action = event.getActionMasked();
		// Deltas apply only on a move with the same finger count as the last event. A finger
		// landing therefore only re-anchors, and a midpoint jump does not pan the image.
		if (action == MotionEvent.ACTION_MOVE && count == touchCount) {
			matrix.postTranslate(x - touchX, y - touchY);
			if (count > 1 && touchDistance > 0) {
				// The scale is the ratio of the spacings about the midpoint, so going from 40 to
				// 120 pixels zooms by 3. The touchDistance check avoids dividing by zero.
				matrix.postScale(distance / touchDistance, distance / touchDistance, x, y);
			}
			invalidate();
		}
		// After a finger lifts, the next move only takes the new position.
		touchCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP ? 0 : count;
		touchX = x;
		touchY = y;
		touchDistance = distance;
		return true;
	}

	private void fitImage() {
		// Before layout the view has zero size, so no fit is made; onSizeChanged calls again once
		// there is a size.
		if (editedBitmap != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (editedBitmap == null) {
			return;
		}
		// Modes 5 to 8 are the extractor's.
		boolean extractor = mode >= 5;
		// Drawn first and translucent, so areas erased from the edited bitmap show the original
		// faintly beneath.
		if ((mode == 3 || extractor) && originalBitmap != null) {
			canvas.drawBitmap(originalBitmap, matrix, translucentPaint);
		}
		canvas.drawBitmap(editedBitmap, matrix, null);
		if (extractor) {
			canvas.drawBitmap(marksBitmap, matrix, translucentPaint);
		}
		// The two zoom modes, 4 and 8, show no cursor.
		if (cursorShown && mode != 4 && mode != 8) {
			cursorPaint.setColor(addMode ? Color.BLUE : Color.RED);
			// Auto shows a fixed 3-dip dot, as its size bar sets the fill threshold, not a brush.
			float radius = mode == 1 ? 3 * density : (float) (cursorSizeDip * density / 2);
			canvas.drawCircle(cursorX, cursorY, radius, cursorPaint);
		}
	}
}
