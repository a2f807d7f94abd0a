package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view (an ad service, not rebuilt here): a load of a non-empty ad
 * unit id fills with a test ad, else fails with error code 1; a click on the view is an ad click.
 * Callbacks are posted to the main looper and stop after destroy().
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                postCallback(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked();
                    }
                });
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The real AdView throws IllegalStateException if the ad size or the ad unit id is unset at
     * loadAd. This stub ignores the size and reports a missing id as a failed load.
     */
    public void loadAd(AdRequest request) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onAdFailedToLoad(1);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private void postCallback(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    callback.run();
                }
            }
        });
    }
}
