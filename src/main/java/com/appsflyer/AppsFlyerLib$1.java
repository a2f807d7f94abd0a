/*
 * Merges attribution results into a map shared with AppsFlyerLib, saves it as JSON under
 * "deeplinkAttribution" through AppsFlyerLib.access$4100, and hands it on: success always forwards
 * it to AppsFlyerLib.access$5800, while failure saves and reports only when attributionListener is
 * set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements AttributionCallback {
	private AppsFlyerLib appsFlyerLib;
	private Map attributionData;
	private WeakReference contextRef;

	AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
		this.appsFlyerLib = lib;
		this.attributionData = map;
		this.contextRef = reference;
	}

	public final void onSuccess(Map<String, String> map) {
		for (String key : map.keySet()) {
			this.attributionData.put(key, map.get(key));
		}
		this.storeAttribution(this.attributionData);
		AppsFlyerLib.access$5800(this.attributionData);
	}

	public final void onError(String error) {
		if (AppsFlyerLib.attributionListener != null) {
			this.storeAttribution(this.attributionData);
			AppsFlyerLib.attributionListener.onAttributionFailure(error);
		}
	}

	private void storeAttribution(Map<String, String> map) {
		// If the Context has been garbage-collected nothing is saved, yet onSuccess still forwards
		// the map.
		if (this.contextRef.get() != null) {
			String json = new JSONObject(map).toString();
			AppsFlyerLib.access$4100((Context)this.contextRef.get(),
					"deeplinkAttribution", json);
		}
	}
}
