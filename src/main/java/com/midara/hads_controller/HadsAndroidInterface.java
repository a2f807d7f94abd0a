/*
 * Bridges the native "HadsSDK" library and a single Java listener. Configuration, display checks
 * and placement display are native calls. The static callback methods each log the event and
 * forward it to whichever listener was registered last through setListener. When no listener is
 * registered, the callbacks do nothing beyond logging.
 */
package com.midara.hads_controller;

import android.util.Log;

import com.midara.hads.MidaraAdsListener;

public class HadsAndroidInterface
{
    /**
     * The one listener slot shared by every caller. Each setListener call replaces the previous
     * listener, and null leaves the callbacks log-only.
     */
    private static MidaraAdsListener sListener;

    public static void setListener( MidaraAdsListener listener )
    {
        sListener = listener;
    }


    public static MidaraAdsListener getListener()
    {
        return sListener;
    }


    /**
     * Native methods live in the "HadsSDK" library, which MidaraAdsInterstitial loads in its
     * static initializer.
     */
    public static native boolean canDisplay();
    public static native void showPlacement( String placement );
    public static native void closePlacement();

    // <editor-fold desc="Callbacks">

    public static void onAction()
    {
        Log.d( "MidaraAdsListener", "onAction" );
        // The same null guard appears in every callback, so events that arrive before any
        // registration are dropped rather than throwing.
        if( sListener != null ) {
            sListener.onAction();
        }
    }


    public static void onVideoStarted()
    {
        Log.d( "MidaraAdsListener", "onVideoStarted" );
        if( sListener != null ) {
            sListener.onVideoStarted();
        }
    }


    public static void onVideoFinished( boolean watched )
    {
        Log.d( "MidaraAdsListener", "onVideoFinished: completed: " + watched);
        if( sListener != null ) {
            sListener.onVideoFinished( watched );
        }
    }

    public static void onVideoError()
    {
        Log.d( "MidaraAdsListener", "onVideoError" );
        if( sListener != null ) {
            sListener.onVideoError();
        }
    }


    public static void onBannerShown()
    {
        Log.d( "MidaraAdsListener", "onBannerShown" );
        if( sListener != null ) {
            sListener.onBannerShown();
        }
    }


    public static void onClose()
    {
        Log.d( "MidaraAdsListener", "onClose" );
        if( sListener != null ) {
            sListener.onClose();
        }
    }


    public static void onError()
    {
        Log.d( "MidaraAdsListener", "onError" );
        if( sListener != null ) {
            sListener.onError();
        }
    }

	// </editor-fold>

	//----utils-----

	public static native String getActivePlacementName();
    /**
     * MidaraAdsInterstitial treats a false return as a configuration failure and does not register
     * its listener in that case.
     */
    public static native boolean setConfig( String applicationId, String sku, String platform);
}
