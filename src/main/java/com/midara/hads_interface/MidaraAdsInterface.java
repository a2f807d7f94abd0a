/*
 * Declares one native method that passes an Android Context to native code.
 */
package com.midara.hads_interface;

import android.content.Context;

/**
 * Native entry of the "HadsSDK" library, which MidaraAdsInterstitial loads in its static
 * initializer.
 */
public class MidaraAdsInterface {
	public static native void nativeHadsSetContext(Context context);
}
