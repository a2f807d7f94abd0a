/*
 * Holds one static Activity, replaced by each SetActivity call and null until the first call.
 */
package com.midara.device;

import android.app.Activity;

/**
 * Keeps the activity that the native ad engine works with.
 */
public class HA {
	static Activity sActivity;

	public static void SetActivity(Activity activity) {
		sActivity = activity;
	}
}
