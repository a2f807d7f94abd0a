package com.midara.hads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Static entry point for banner and video placements. Every public call only logs an error until
 * init() has stored a non-null listener.
 */
public class MidaraAds {
	public enum Source {
		URL, STORAGE, PACKAGE
	}

	public static MidaraAdsListener sListener;

	private static final int BANNER_ACTIVITY = 1;
	private static final int VIDEO_ACTIVITY = 2;

	/**
	 * Request code of the last placement started, used by closeActivePlacement. It starts at 0,
	 * meaning none started, and nothing in this class resets it after a placement closes.
	 */
	private static int mCurrentActivity;

	/**
	 * Initialize interstitials plugin
	 * 
	 * @param plugin
	 *            listener which will receive interstitials plugin's callbacks
	 */
	public static void init(MidaraAdsListener plugin) {
		if (plugin == null) {
			Logger.E("Empty listener!");
			return;
		}
		sListener = plugin;
	}

	/**
	 * Play video in full screen mode.
	 * 
	 * @param activity
	 *            calling activity
	 * @param videoUri
	 *            uri of video to play
	 * @param imageUri
	 *            uri of image to display after video finishes playing
	 * @param type
	 *            source of the video (URL, Storage, Package)
	 * @param params
	 *            Array of parameters:
	 *            <ul>
	 *            <li>[0] CLOSE_VIDEO_AFTER_WATCHING - Whether video should be
	 *            closed after it has been completely watched. Value of this
	 *            parameter should be either 1 (true) or 0 (false)</li>
	 *            <li>[2] SHOW_X - time in seconds of playback after which
	 *            close button will appear. -1 means that close button will
	 *            never appear during playback, 0 means that it will always be
	 *            visible.</li>
	 *            <li>[3] ORIENTATION - requested orientation of the video
	 *            activity, e.g.:
	 *            <ul>
	 *            <li>ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED - automatic
	 *            orientation</li>
	 *            <li>ActivityInfo.SCREEN_ORIENTATION_PORTRAIT - portrait
	 *            orientation</li>
	 *            <li>ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE - landscape
	 *            orientation</li>
	 *            </ul>
	 *            </ul>
	 */
	public static void playVideo(Activity activity, String videoUri,
			String imageUri, Source type, int[] params) {
		if (sListener == null) {
			Logger.E("MidaraAds not initialized! Please call the init() function first!");
			return;
		}

		Uri video, image;
		// Both URIs are resolved with the same Source, so the video and the image must come from
		// the same kind of location.
		video = getUri(activity, videoUri, type);
		image = getUri(activity, imageUri, type);
		Logger.I("Opening video at: " + video.toString() + ", interstitial: "
				+ image.toString());
		Intent intent = new Intent(activity, MidaraVideoActivity.class);

		intent.putExtra("videoUri", video.toString());
		intent.putExtra("imageUri", image.toString());
		// The video activity reads this ordinal back. 0 (URL) downloads the image on a background
		// thread, and any other value loads it through ImageView.setImageURI, so reordering Source
		// changes that choice.
		intent.putExtra("location", type.ordinal());
		// Index 1 of params is never read, and index 3 is, so params needs at least four entries.
		intent.putExtra("closeVideoAfterWatching", params[0] != 0);
		intent.putExtra("showX", params[2]);
		intent.putExtra("orientation", params[3]);
		activity.startActivityForResult(intent, VIDEO_ACTIVITY);
		mCurrentActivity = VIDEO_ACTIVITY;
	}

	/**
	 * Show one of the predefined banners.
	 * 
	 * @param activity
	 *            calling activity
	 * @param imageUri
	 *            image to display
	 * @param type
	 *            source of the image (URL, Storage, Package)
	 */
	public static void showBanner(Activity activity, String imageUri,
			Source type) {
		if (sListener == null) {
			Logger.E("MidaraAds not initialized! Please call the init() function first!");
			return;
		}

		Uri image;
		image = getUri(activity, imageUri, type);
		Logger.I("Opening banner at: " + image.toString());
		// The image URI travels as the intent data, where the banner activity reads it with
		// getData().
		Intent intent = new Intent(Intent.ACTION_RUN, image, activity,
				MidaraBannerActivity.class);
		activity.startActivityForResult(intent, BANNER_ACTIVITY);
		mCurrentActivity = BANNER_ACTIVITY;
	}

	/**
	 * Close active banner or video placement
	 */
	public static void closeActivePlacement(Activity activity) {
		if (sListener == null) {
			Logger.E("MidaraAds not initialized! Please call the init() function first!");
			return;
		}
		if (mCurrentActivity == 0) {
			Logger.E("MidaraAds error: attempting to close a non-existant activity!");
			return;
		}
		// finishActivity matches by request code, so this only finishes a placement that was
		// started from this same activity.
		activity.finishActivity(mCurrentActivity);
	}

	public static void onVideoStarted() {
		if (sListener == null) {
			Logger.E("MidaraAds::onVideoStarted listener not initialized!");
			return;
		}
		sListener.onVideoStarted();
	}

	public static void onVideoFinished(boolean completed) {
		if (sListener == null) {
			Logger.E("MidaraAds::onVideoFinished listener not initialized!");
			return;
		}
		sListener.onVideoFinished(completed);
	}

	public static void onVideoError() {
		if (sListener == null) {
			Logger.E("MidaraAds::onVideoError listener not initialized!");
			return;
		}
		sListener.onVideoError();
	}

	public static void onBannerShown() {
		if (sListener == null) {
			Logger.E("MidaraAds::onBannerShown listener not initialized!");
			return;
		}
		sListener.onBannerShown();
	}

	public static void onAction() {
		if (sListener == null) {
			Logger.E("MidaraAds::onAction listener not initialized!");
			return;
		}
		sListener.onAction();
	}

	public static void onClose() {
		if (sListener == null) {
			Logger.E("MidaraAds::onClose listener not initialized!");
			return;
		}
		sListener.onClose();
	}

	private static Uri getUri(Activity activity, String uri, Source type) {
		Uri result = null;
		switch (type) {
		case STORAGE:
			result = Uri.parse("file://" + uri);
			break;
		case URL:
		default:
			result = Uri.parse(uri);
			break;
		}
		return result;
	}
}
