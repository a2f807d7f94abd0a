/*
 * Robolectric tests that drive the Midara video and banner placements end to end. Each test starts
 * a placement from a host activity, rebuilds the launched activity from the recorded intent, then
 * simulates playback, taps and closes, and checks the listener's events in order. setUp resets the
 * static state of MidaraAds so no test inherits another's listener or activity counter. It also
 * serves a tiny PNG from a local HTTP server, which URL-sourced images download. The helpers all
 * share the events list, which the listener from init fills.
 */
package com.midara.hads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MidaraAdsTest {
	/** The app's activity; it records the request codes of the placements it is asked to finish. */
	public static class HostActivity extends Activity {
		/**
		 * Request codes passed to finishActivity, in call order. The override records instead of
		 * finishing, so the code that closeActivePlacement targets can be checked.
		 */
		final List<Integer> finished = new ArrayList<>();

		@Override
		public void finishActivity(int requestCode) {
			finished.add(requestCode);
		}
	}

	/**
	 * Events from the init listener in callback order; "finished" carries the completed flag, as
	 * in "finished true".
	 */
	private final List<String> events = new ArrayList<>();
	private HostActivity host;
	private HttpServer server;
	private String imageUrl;
	private File imageFile;

	@Before
	public void setUp() throws Exception {
		// MidaraAds keeps its listener and current-activity counter in statics that outlive a
		// test. Clearing both makes each test start uninitialized, with the counter back at zero.
		MidaraAds.sListener = null;
		java.lang.reflect.Field current = MidaraAds.class.getDeclaredField("mCurrentActivity");
		current.setAccessible(true);
		current.setInt(null, 0);
		// setup() drives the host through create, start and resume, so it can start placements for
		// result.
		host = Robolectric.buildActivity(HostActivity.class).setup().get();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 RGB PNG is tiny but decodes to a real bitmap, which is all the image views need.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// The same PNG on disk backs the STORAGE banner test; tearDown deletes it.
		imageFile = File.createTempFile("end", ".png");
		Files.write(imageFile.toPath(), png.toByteArray());
		// Port 0 lets the OS pick a free port, and imageUrl is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/end.png", exchange -> {
			// The declared length equals the body size, so the client reads exactly the PNG bytes.
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/end.png";
	}

	@After
	public void tearDown() {
		// stop(0) shuts the server down at once instead of waiting for open exchanges.
		server.stop(0);
		imageFile.delete();
	}

	private void init() {
		MidaraAds.init(new MidaraAdsListener() {
			public void onVideoStarted() { events.add("started"); }
			public void onVideoFinished(boolean completed) { events.add("finished " + completed); }
			public void onVideoError() { events.add("error"); }
			public void onBannerShown() { events.add("shown"); }
			public void onAction() { events.add("action"); }
			public void onClose() { events.add("close"); }
			public void onError() { events.add("engine error"); }
		});
	}

	/**
	 * The int array is {first, 0, showX, orientation}. The countdown test shows showX is the
	 * number of seconds before the close button appears. The last slot is the requested
	 * orientation, and a first slot of 1 closes the placement on completion. The placement is
	 * started for result, so its intent is taken from the host's shadow and used to build the real
	 * activity.
	 */
	private ActivityController<MidaraVideoActivity> playVideo(MidaraAds.Source type, String image, int showX) {
		MidaraAds.playVideo(host, "/ads/video.mp4", image, type,
				new int[] { 0, 0, showX, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT });
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MidaraVideoActivity.class, intent).setup();
	}

	private ActivityController<MidaraBannerActivity> showBanner(MidaraAds.Source type, String image) {
		MidaraAds.showBanner(host, image, type);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MidaraBannerActivity.class, intent).setup();
	}

	private static ShadowVideoView startPlaying(Activity video) throws Exception {
		// Registering a 30.5 s media entry lets the shadow player prepare. 30500 ms is what the
		// countdown test reads as 30 seconds left.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"),
				new ShadowMediaPlayer.MediaInfo(30500, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("video");
		player.prepare();
		ShadowVideoView videoView = shadowOf((VideoView) video.findViewById(R.id.midara_video_view));
		videoView.setDuration(30500);
		// The prepared listener is fired by hand; in these tests this is what starts playback and
		// shows the counter.
		videoView.getOnPreparedListener().onPrepared(player);
		return videoView;
	}

	/** Waits for the activity's download thread to hand the image to the main looper. */
	private static ImageView downloaded(Activity activity, int id) throws InterruptedException {
		ImageView view = activity.findViewById(id);
		// Polls up to 200 times at 25 ms, about 5 s in all, idling the main looper each round so a
		// posted drawable gets set. The view is returned even if it stayed empty, and the caller's
		// assertion decides.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	private static void tap(View view) {
		// Only ACTION_DOWN is sent. The tap tests show it alone is enough to trigger the action.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void videoPlaysAndShowsTheEndImageOnCompletion() throws Exception {
		init();
		// ImageView opens a file URI through the content resolver; Robolectric's serves the file.
		shadowOf(host.getContentResolver()).registerInputStream(Uri.parse("file:///sdcard/end.png"),
				new ByteArrayInputStream(Files.readAllBytes(imageFile.toPath())));
		// Unlike URL images, the stored end image is already set when setup returns, so no
		// downloaded() wait is needed.
		MidaraVideoActivity video = playVideo(MidaraAds.Source.STORAGE, "/sdcard/end.png", 0).get();
		// The video path is played as a file URI.
		assertEquals("file:///ads/video.mp4", shadowOf((VideoView) video.findViewById(R.id.midara_video_view)).getVideoURIString());
		assertNotNull(((ImageView) video.findViewById(R.id.interstitial)).getDrawable());

		ShadowVideoView player = startPlaying(video);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_counter).getVisibility());
		// Completion is fired with a null player; the listener must not need it.
		player.getOnCompletionListener().onCompletion(null);

		// A full play reports started, then finished with completed = true.
		assertEquals(List.of("started", "finished true"), events);
		assertEquals(View.VISIBLE, video.findViewById(R.id.interstitial).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.close_button_image).getVisibility());
	}

	@Test
	public void videoClosesOnCompletionWhenClosingAfterWatching() throws Exception {
		init();
		// First slot 1 and showX -1: this placement finishes itself when the video completes
		// instead of showing the end image.
		MidaraAds.playVideo(host, "/ads/video.mp4", imageUrl, MidaraAds.Source.URL,
				new int[] { 1, 0, -1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT });
		ActivityController<MidaraVideoActivity> controller = Robolectric.buildActivity(MidaraVideoActivity.class,
				shadowOf(host).getNextStartedActivityForResult().intent).setup();
		startPlaying(controller.get()).getOnCompletionListener().onCompletion(null);
		assertTrue(controller.get().isFinishing());
		// The lifecycle is run to destroy before the check, and close is expected last.
		controller.pause().stop().destroy();
		assertEquals(List.of("started", "finished true", "close"), events);
	}

	@Test
	public void closeButtonShowsAfterShowXSecondsAndTheCounterCountsDown() throws Exception {
		init();
		// showX 10 hides the close button until 10 s of playback have passed.
		MidaraVideoActivity video = playVideo(MidaraAds.Source.URL, imageUrl, 10).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		assertNotNull(downloaded(video, R.id.interstitial).getDrawable());
		View close = video.findViewById(R.id.close_button_image);
		TextView counter = video.findViewById(R.id.video_counter_text);
		assertEquals(View.GONE, close.getVisibility());

		VideoView videoView = video.findViewById(R.id.midara_video_view);
		startPlaying(video);
		// The counter shows whole seconds left. At position 0 of 30500 ms it shows 30, after
		// seeking to 5000 it shows 25, and after 12000 it shows 18.
		assertEquals("30", counter.getText().toString());
		videoView.seekTo(5000);
		// Idling one second lets the periodic counter update run against the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("25", counter.getText().toString());
		assertEquals(View.GONE, close.getVisibility());
		videoView.seekTo(12000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("18", counter.getText().toString());
		// At 12 s, past showX = 10, the close button appears.
		assertEquals(View.VISIBLE, close.getVisibility());
	}

	@Test
	public void closeWhilePlayingShowsTheEndImageAndASecondCloseFinishes() throws Exception {
		init();
		ActivityController<MidaraVideoActivity> controller = playVideo(MidaraAds.Source.URL, imageUrl, 0);
		MidaraVideoActivity video = controller.get();
		View close = video.findViewById(R.id.close_button_image);
		assertEquals(View.VISIBLE, close.getVisibility());
		ShadowVideoView player = startPlaying(video);

		// The first close during playback pauses the video, hides it and shows the end image
		// without finishing. It reports "finished false".
		close.performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, video.findViewById(R.id.interstitial).getVisibility());
		assertEquals(View.INVISIBLE, video.findViewById(R.id.midara_video_view).getVisibility());
		assertFalse(video.isFinishing());
		// The second close, from the end image, finishes the activity.
		close.performClick();
		assertTrue(video.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("started", "finished false", "close"), events);
	}

	@Test
	public void tapOnTheEndImageGivesActionThenClose() throws Exception {
		init();
		ActivityController<MidaraVideoActivity> controller = playVideo(MidaraAds.Source.URL, imageUrl, 0);
		MidaraVideoActivity video = controller.get();
		startPlaying(video).getOnCompletionListener().onCompletion(null);
		// Tapping the end image reports action, then finishes, and close follows.
		tap(video.findViewById(R.id.interstitial));
		assertTrue(video.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("started", "finished true", "action", "close"), events);
	}

	@Test
	public void mediaErrorReportsErrorAndClosesOnce() throws Exception {
		init();
		ActivityController<MidaraVideoActivity> controller = playVideo(MidaraAds.Source.URL, imageUrl, 0);
		MidaraVideoActivity video = controller.get();
		// The error comes before any prepare, so "error" and "close" arrive with no "started".
		shadowOf((VideoView) video.findViewById(R.id.midara_video_view)).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertTrue(video.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("error", "close"), events);

		events.clear();
		// The second run errors after playback started. close appears once, even with error and
		// finish both ending the placement.
		controller = playVideo(MidaraAds.Source.URL, imageUrl, 0);
		startPlaying(controller.get()).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		controller.pause().stop().destroy();
		assertEquals(List.of("started", "error", "close"), events);
	}

	@Test
	public void bannerShowsTheDownloadedImageAndATapActsThenCloses() throws Exception {
		init();
		ActivityController<MidaraBannerActivity> controller = showBanner(MidaraAds.Source.URL, imageUrl);
		MidaraBannerActivity banner = controller.get();
		// "shown" is reported during setup, before the image finishes downloading.
		assertEquals(List.of("shown"), events);
		ImageView image = downloaded(banner, R.id.midara_banner_img);
		assertNotNull(image.getDrawable());

		// Back is ignored by the banner; only a tap or the close button ends it.
		banner.onBackPressed();
		assertFalse(banner.isFinishing());
		tap(image);
		assertTrue(banner.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("shown", "action", "close"), events);
	}

	@Test
	public void bannerCloseButtonClosesWithoutAction() throws Exception {
		init();
		ActivityController<MidaraBannerActivity> controller = showBanner(MidaraAds.Source.STORAGE, imageFile.getPath());
		MidaraBannerActivity banner = controller.get();
		// The close control is looked up as the second child of the banner layout, and clicking it
		// reports close with no action.
		assertNotNull(downloaded(banner, R.id.midara_banner_img).getDrawable());
		((ViewGroup) banner.findViewById(R.id.banner_activity_layout)).getChildAt(1).performClick();
		assertTrue(banner.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("shown", "close"), events);
	}

	@Test
	public void bannerShowsAPackageImage() throws Exception {
		init();
		// The PACKAGE source takes an android.resource URI of a drawable in the library's package.
		MidaraBannerActivity banner = showBanner(MidaraAds.Source.PACKAGE, "android.resource://com.midara.hads/drawable/close_button").get();
		assertNotNull(((BitmapDrawable) downloaded(banner, R.id.midara_banner_img).getDrawable()).getBitmap());
	}

	@Test
	public void closeActivePlacementFinishesThePlacementLastStarted() {
		// Without init, nothing is started and the first log entry says the placements are not
		// initialized.
		MidaraAds.playVideo(host, "/ads/video.mp4", imageUrl, MidaraAds.Source.URL, new int[] { 0, 0, 0, 0 });
		MidaraAds.closeActivePlacement(host);
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		assertTrue(ShadowLog.getLogsForTag("MidaraAds").get(0).msg.contains("not initialized"));

		init();
		// After init but before any placement, closing finishes nothing and logs a message about a
		// non-existant activity.
		MidaraAds.closeActivePlacement(host);
		assertTrue(host.finished.isEmpty());
		assertTrue(ShadowLog.getLogsForTag("MidaraAds").get(2).msg.contains("non-existant activity"));
		MidaraAds.playVideo(host, "/ads/video.mp4", imageUrl, MidaraAds.Source.URL, new int[] { 0, 0, 0, 0 });
		MidaraAds.closeActivePlacement(host);
		MidaraAds.showBanner(host, imageUrl, MidaraAds.Source.URL);
		MidaraAds.closeActivePlacement(host);
		// The video close recorded 2 and the banner close 1. Each close targets the request code
		// of the placement last started.
		assertEquals(List.of(2, 1), host.finished);
	}
}
