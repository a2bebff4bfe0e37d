// Stand-in for the ad request that EraserActivity runs once on its first resume: it requests nothing.
package com.ixdator.android.eraser;

import android.os.AsyncTask;

final class AdLoadTask extends AsyncTask<Void, Void, Void> {
	AdLoadTask(EraserActivity activity) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
