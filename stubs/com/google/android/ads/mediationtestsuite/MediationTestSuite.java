package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads mediation test suite (an ad service, not rebuilt here): it
 * only logs that the suite was launched for the context.
 */
public class MediationTestSuite {
    public static void launch(Context context) {
        Log.i("MediationTestSuite", "launched for " + context);
    }
}
