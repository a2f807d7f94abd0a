package com.midara.hads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MidaraAdsTest {
	private final List<String> events = new ArrayList<>();
	private Activity host;

	@Before
	public void setUp() {
		MidaraAds.sListener = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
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

	private ActivityController<MidaraVideoActivity> playVideo(MidaraAds.Source type, String image, int showX) {
		MidaraAds.playVideo(host, "/ads/video.mp4", image, type,
				new int[] { 0, 0, showX, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT });
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MidaraVideoActivity.class, intent).setup();
	}

	private static MediaPlayer preparedPlayer(int durationMs) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("video");
		player.prepare();
		return player;
	}

	@Test
	public void videoPlaysAndShowsTheEndImageOnCompletion() throws Exception {
		init();
		MidaraVideoActivity video = playVideo(MidaraAds.Source.STORAGE, "/ads/end.png", 0).get();
		VideoView videoView = video.findViewById(R.id.midara_video_view);
		ShadowVideoView player = shadowOf(videoView);
		assertEquals("file:///ads/video.mp4", player.getVideoURIString());

		player.getOnPreparedListener().onPrepared(preparedPlayer(30500));
		assertTrue(videoView.isPlaying());
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_counter).getVisibility());
		player.getOnCompletionListener().onCompletion(null);

		assertEquals(List.of("started", "finished true"), events);
		assertEquals(View.VISIBLE, video.findViewById(R.id.interstitial).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.close_button_image).getVisibility());
	}
}
