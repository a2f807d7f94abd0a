package com.apponboard.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppOnboard's init arguments (an ad service, not rebuilt here): the zone ids to
 * get ready.
 */
public class AppOnboardInitArgs {
    final List<String> zoneIds = new ArrayList<>();

    public AppOnboardInitArgs(Activity activity, String appId) {
    }

    public void addZoneId(String zoneId) {
        zoneIds.add(zoneId);
    }
}
