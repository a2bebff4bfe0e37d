// Stand-in for the app's ad helper: u.a() gives the one instance, and a(Context, String) does nothing.
package com.squareup.picasso;

import android.content.Context;

public class u {
	private static final u INSTANCE = new u();

	public static u a() {
		return INSTANCE;
	}

	public void a(Context context, String placementId) {
	}
}
