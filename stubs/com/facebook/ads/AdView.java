// Stand-in for the ad network's banner view: it loads and shows nothing and uses no network.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		setVisibility(GONE);
	}

	/**
	 * Requests nothing, unlike the library's loadAd, which fetches an ad.
	 */
	public void loadAd() {
	}

	public void destroy() {
	}
}
