/*
 * Keys are random UUID strings, and each key maps to one PNG file in the app's files directory, so
 * a state can be written and read back by key alone.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Each saved state is a PNG file in the app's own storage, named by its key.
 */
final class BitmapStore {
	private BitmapStore() {
	}

	static String newKey() {
		return UUID.randomUUID().toString();
	}

	static File getFile(Context context, String key) {
		return new File(context.getFilesDir(), key + ".png");
	}

	static Bitmap loadBitmap(File file) {
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	static void saveBitmap(File file, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and keeps the alpha channel, so erased pixels read back as
			// transparent.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// The checked IOException becomes unchecked, so callers on background threads need no
			// throws clause.
			throw new IllegalStateException("cannot write " + file, e);
		}
	}
}
