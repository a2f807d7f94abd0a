/*
 * Declares callbacks for video start, finish, error, banner display, user action, close and engine
 * errors, one method per event.
 */
package com.midara.hads;

/**
 * Callbacks of the Midara placements, handed in by the app (MidaraAds.init) or registered on
 * HadsAndroidInterface for the native engine.
 */
public interface MidaraAdsListener {
	void onVideoStarted();

	void onVideoFinished(boolean completed);

	void onVideoError();

	void onBannerShown();

	void onAction();

	void onClose();

	void onError();
}
