// Stand-in for the ad network's banner sizes.
package com.facebook.ads;

public class AdSize {
	/**
	 * No width or height here, unlike the library's size.
	 */
	public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
