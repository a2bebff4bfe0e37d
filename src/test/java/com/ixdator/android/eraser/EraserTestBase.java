/*
 * Every helper ends in settle, so a test reads results only after the background tasks and their
 * main-thread follow-ups have run. Touch helpers map bitmap coordinates through the view's live
 * matrix, so they stay correct after zoom and pan.
 */
package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Opens EraserActivity on an image as a caller would and touches it as a user would.
 */
abstract class EraserTestBase {
	/**
	 * Fully opaque red and green in ARGB.
	 */
	static final int RED = 0xFFFF0000;
	static final int GREEN = 0xFF00FF00;
	ActivityController<EraserActivity> controller;
	EraserActivity activity;

	// 100 x 100: red on the left half, green on the right.
	static Bitmap twoColours() {
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(RED);
		for (int y = 0; y < 100; y++) {
			for (int x = 50; x < 100; x++) {
				image.setPixel(x, y, GREEN);
			}
		}
		return image;
	}

	// -Deraser.image=FILE opens that image instead.
	final void open(Bitmap image) {
		// The image goes to a PNG in the cache directory and reaches the activity by a file Uri in
		// an edit Intent, as a caller's would.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "input.png");
		BitmapStore.saveBitmap(file, image);
		if (System.getProperty("eraser.image") != null) {
			file = new File(System.getProperty("eraser.image"));
		}
		Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(file), "image/png");
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(EraserActivity.class, intent).setup();
		activity = controller.get();
		settle();
	}

	// Waits for the tasks started so far and for what their results start in turn.
	final void settle() {
		// Four rounds cover chains such as load, then save, then delete.
		for (int i = 0; i < 4; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			// AsyncTask's serial executor runs tasks in order, so this latch counts down only
			// after every task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			try {
				latch.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Idling the main looper then runs their onPostExecute calls, which may queue new
			// tasks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	final void click(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	// Answers the newest dialog with its BUTTON_POSITIVE or BUTTON_NEGATIVE.
	final void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	// A touch whose cursor, offset above the finger, stands at (x, y) on the image.
	final boolean touch(int action, float x, float y) {
		float[] point = {x, y};
		activity.imageView.matrix.mapPoints(point);
		// The offset is in dip, so it is converted to pixels the same way the view does.
		float offset = activity.offsetSeekBar.getProgress() * activity.getResources().getDisplayMetrics().density;
		// The finger goes that many pixels lower, so the view's cursor, shifted up by the same
		// amount, lands on (x, y).
		return activity.onTouch(activity.imageView, MotionEvent.obtain(0, 0, action, point[0], point[1] + offset, 0));
	}

	static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The second pointer needs its own id, 1.
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		// A two-pointer event with pressure and size 1.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// Two fingers spread from 40 to 120 pixels apart about the view's centre: a zoom in by 3.
	final void pinch() {
		float x = activity.imageView.getWidth() / 2f;
		float y = activity.imageView.getHeight() / 2f;
		activity.onTouch(activity.imageView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 20, y, 0));
		// The second finger lands 40 pixels from the first, with their midpoint on the centre.
		activity.onTouch(activity.imageView, twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y));
		// Both fingers spread to 120 pixels with the same midpoint, so there is no pan, only a
		// zoom by 120 / 40 = 3.
		activity.onTouch(activity.imageView, twoFingers(MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y));
		// Each finger lifts through its own event, so the finger count resets before the next
		// move.
		activity.onTouch(activity.imageView, twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 60, y, x + 60, y));
		activity.onTouch(activity.imageView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 60, y, 0));
		settle();
	}

	final void stroke(float x0, float y0, float x1, float y1) {
		// The move from (x0, y0) to (x1, y1) draws the path, and the up ends the stroke.
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		// Waits for the state that the stroke saves.
		settle();
	}
}
