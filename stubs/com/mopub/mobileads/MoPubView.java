/*
 * The listener, ad unit id and destroyed flag are read when a posted callback runs, not when it is
 * posted. A load or click with no listener does nothing. destroy() only sets a flag, so a
 * destroyed view never reports again. getAdHeight gives 50 for HEIGHT_50 and 0 before a size is
 * set.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for MoPub's banner view (an ad service, not rebuilt here): a load of a non-empty ad
 * unit id fills with a test ad, else fails with NO_FILL; a click on the view is an ad click.
 * Callbacks are posted to the main looper and stop after destroy().
 */
public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {
        HEIGHT_50(50);

        private final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;
    private String adUnitId;
    private MoPubAdSize adSize;
    private boolean destroyed;
    private boolean testing;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                postCallback(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerClicked(MoPubView.this);
                    }
                });
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public boolean getTesting() {
        return testing;
    }

    public int getAdHeight() {
        return adSize == null ? 0 : adSize.height;
    }

    public void loadAd() {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                } else {
                    listener.onBannerLoaded(MoPubView.this);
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
