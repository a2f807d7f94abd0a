/*
 * Adapts the native HadsSDK ad library to MoPub interstitials through HadsAndroidInterface.
 * Loading checks four server extras and configures the native side only while no listener is
 * registered. It then registers this instance as the global listener and reports loaded when the
 * native side can display. Native events forwarded through the listener interface become MoPub
 * callbacks. Because the listener slot is a single static, the most recently loaded or shown
 * instance receives every event.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.midara.device.HA;
import com.midara.hads.MidaraAdsListener;
import com.midara.hads_controller.HadsAndroidInterface;
import com.midara.hads_interface.MidaraAdsInterface;

import java.util.Map;

public class MidaraAdsInterstitial extends CustomEventInterstitial implements MidaraAdsListener {

    private CustomEventInterstitialListener listener;
    private Activity activity;

    private String placement;



    /*
     * CustomEventInterstitial implementation
     */

    static
    {
        // Loading happens when the class initializes, before any native method of
        // HadsAndroidInterface is called from here.
        System.loadLibrary("HadsSDK");
    }

    @Override
    public void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        listener = customEventInterstitialListener;

        placement = serverExtras.get("placement");
        String project = serverExtras.get("project");
        String sku = serverExtras.get("sku");
        String platform = serverExtras.get("backend");

        // The cast runs before validation, so a context that is not an Activity throws here.
        activity = (Activity) context;

        if( placement == null || placement.isEmpty() || project == null || project.isEmpty() || sku == null || sku.isEmpty() || platform == null || platform.isEmpty() ) {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The class-level lock keeps concurrent loads from configuring the native side twice. Once
        // a listener is set, later loads skip configuration and only take over the slot.
        synchronized(MidaraAdsListener.class) 
		{ 
			//there is no loaded listener from previous interstitial 
			if( HadsAndroidInterface.getListener() == null ) 
			{ 
				//set activity and context for HA
                HA.SetActivity( activity );
            	MidaraAdsInterface.nativeHadsSetContext(context);
				// On failure, return before setListener so the slot stays empty and the next load
				// retries configuration.
				if( !HadsAndroidInterface.setConfig( project, sku, platform ) ) 
				{ 
					listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
					return;
				} 
			} 
			
			HadsAndroidInterface.setListener( this );
        }

        if (HadsAndroidInterface.canDisplay())
        {
			listener.onInterstitialLoaded();
        }
        else
        {
            listener.onInterstitialFailed(MoPubErrorCode.VIDEO_NOT_AVAILABLE);
        }
    }

    @Override
    public void showInterstitial() {
        // Re-registering covers the case where another instance took the listener slot after this
        // one loaded.
        HadsAndroidInterface.setListener( this );

        if( HadsAndroidInterface.canDisplay() ) {
            HadsAndroidInterface.showPlacement(placement);
        } else {
            listener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onInvalidate() {

    }

    /**
     * Midara Ads listeners.
     */

    @Override
    public void onVideoStarted()
    {
        listener.onInterstitialShown();
    }

    @Override
    public void onVideoError()
    {
        listener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void onError()
    {
        // Only this callback is moved to the UI thread. The others invoke the MoPub listener on
        // whatever thread delivers the event.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                listener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        });
    }


    @Override
    public void onAction()
    {
        listener.onInterstitialClicked();
    }

    @Override
    public void onClose()
    {
        listener.onInterstitialDismissed();
    }

	//empty callbacks
    @Override
    public void onBannerShown()
    {
    }

    /**
     * Completion is ignored, and dismissal is reported only through onClose.
     */
    @Override
    public void onVideoFinished( boolean watched ) {

    }
}
