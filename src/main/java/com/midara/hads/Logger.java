/*
 * Writes debug, info and error messages to the Android log under one shared tag, so a single
 * logcat filter shows them all.
 */
package com.midara.hads;

import android.util.Log;

/**
 * Debug, info and error logging of the Midara placements.
 */
public class Logger {
	private static final String TAG = "MidaraAds";

	public static void D(String message) {
		Log.d(TAG, message);
	}

	public static void I(String message) {
		Log.i(TAG, message);
	}

	public static void E(String message) {
		Log.e(TAG, message);
	}
}
