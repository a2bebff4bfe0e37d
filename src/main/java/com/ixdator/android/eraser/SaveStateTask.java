/*
 * The file is written off the main thread, and the lists change only in onPostExecute on the main
 * thread. Subclasses choose which pair of lists and which buttons are affected.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Writes a new state's file, then keeps at most maxUndoSteps undo steps and ends redo, dropping
 * the states that leave the lists, and lets undo/redo be used again.
 */
abstract class SaveStateTask extends AsyncTask<Void, Void, Void> {
	final EraserActivity activity;
	private final Bitmap bitmap;
	private final String key;
	private final ArrayList<String> undoList;
	private final ArrayList<String> redoList;

	SaveStateTask(EraserActivity activity, Bitmap bitmap, String key, ArrayList<String> undoList, ArrayList<String> redoList) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.key = key;
		this.undoList = undoList;
		this.redoList = redoList;
	}

	@Override
	protected Void doInBackground(Void... params) {
		BitmapStore.saveBitmap(BitmapStore.getFile(activity, key), bitmap);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The list holds the current state plus its undo steps, hence the limit of maxUndoSteps +
		// 1. Entries are trimmed from the end, and each dropped key's bitmap and file are deleted.
		while (undoList.size() > activity.maxUndoSteps + 1) {
			(new DeleteStateTask(activity, undoList.remove(undoList.size() - 1))).execute();
		}
		// A new state ends the redo branch, so every redo key is dropped and deleted.
		while (redoList.size() > 0) {
			(new DeleteStateTask(activity, redoList.remove(0))).execute();
		}
		updateUndoRedo();
	}

	abstract void updateUndoRedo();
}
