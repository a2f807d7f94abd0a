/*
 * Plays a video from the intent extras in a VideoView, counts the remaining seconds down on
 * screen, then shows an interstitial image whose tap closes the placement as an action. Playback
 * events go to the MidaraAds wrappers: onVideoStarted on the first start, onVideoFinished on
 * completion or an early close, onVideoError on failure. Flags tie the lifecycle together:
 * stopActivity finishes at most once, onPause saves the position onPrepared seeks back to, and
 * onStop marks the activity stopped, which silences late reports and lets onDestroy send onAction
 * and onClose once the video was prepared.
 */
package com.midara.hads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;

/**
 * Full-screen video placement. When playback completes it either stays open and shows the
 * interstitial image or closes, depending on closeVideoAfterWatching. Tapping the interstitial
 * finishes with onAction.
 */
public class MidaraVideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		View.OnTouchListener {
	private Uri mVideoUri;
	private Uri mImageUri;
	private boolean mCloseVideoAfterWatching;
	private int mShowX;
	private int mOrientation;

	private int mLocation;
	private VideoView mVideoView;
	private ImageView mInterstitialView;
	private ImageView mCloseButtonImage;
	private boolean mPrepared = false;
	private boolean mVideoCompleted = false;
	private boolean mClosingActivity = false;
	private boolean mTouchHandled = false;
	private boolean mStopHandled = false;

	/**
	 * Playback position saved in onPause; onPrepared treats a value above 0 as a resume and seeks
	 * there.
	 */
	private int mPausedMilliSec = 0;
	private boolean mPerformAction = false;
	
	private Handler mVideoCounterHandler = new Handler();
	/**
	 * Runs on the Handler each second until stopActivity removes it: it shows the remaining whole
	 * seconds, e.g. 30500 ms duration at position 10200 ms shows 20, and reveals the close button
	 * once elapsed whole seconds reach mShowX, e.g. mShowX 5 from position 5000 ms on.
	 */
	private Runnable mVideoCounterRunnable = new Runnable() {
		@Override
		public void run() {
			TextView tv = (TextView)findViewById(R.id.video_counter_text);
			int elapsedSec = mVideoView.getCurrentPosition() / 1000;
		    tv.setText(String.valueOf((mVideoView.getDuration() - mVideoView
					.getCurrentPosition()) / 1000));
			mVideoCounterHandler.postDelayed(this, 1000);
			
			if (mShowX >= 0 && elapsedSec >= mShowX) {
				runOnUiThread(new Runnable() {
					public void run () {
						mCloseButtonImage.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	};
	
	private Bitmap bitmapFromUri;

	/**
	 * Opens the string only as a java.net.URL, so onCreate uses it only for the URL source;
	 * failures are logged and give null.
	 */
	private Bitmap getBitmapFromURL(String src) {
		Bitmap result = null;
		try {
			Logger.D("getBitmapFromURL: " + src);
			URL url = new URL(src);
			InputStream in = url.openStream();
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Logger.E("getBitmapFromURL: thrown exception");
			e.printStackTrace();
		}
		return result;
	}
	void stopActivity() {
		if (!mClosingActivity) {
			Logger.D("MidaraVideoActivity::stopActivity()");
			mClosingActivity = true;
			// Removing the callback ends the once-a-second ticks that would otherwise keep reading
			// the VideoView after finish.
			mVideoCounterHandler.removeCallbacks(mVideoCounterRunnable);
			setResult(RESULT_OK);
			finish();
		}
	}

	void onButtonClose() {
		// A tap while playing stops the video and switches to the interstitial instead of closing;
		// a tap when not playing, such as on the interstitial screen, finishes the activity.
		if (mVideoView.isPlaying()) {
			stopVideo();
			mVideoView.setVisibility(View.INVISIBLE);
			findViewById(R.id.logo_img).setVisibility(View.INVISIBLE);
			findViewById(R.id.video_counter).setVisibility(View.INVISIBLE);
			mInterstitialView.setVisibility(View.VISIBLE);
		} else {
			stopActivity();
		}
	}

	void stopVideo() {
		Logger.D("MidaraVideoActivity::stopVideo()");
		if (mVideoView.canPause()) {
			mVideoView.pause();
		} else {
			mVideoView.stopPlayback();
			mVideoView.pause();
			mVideoView.suspend();
		}

		// mVideoCompleted is always false inside this check, so an early stop reports
		// onVideoFinished(false); after completion or onStop nothing is reported.
		if (!mVideoCompleted && !mStopHandled) {
			MidaraAds.onVideoFinished(mVideoCompleted);
		}
	}

	public void onButtonCloseTap(View v) {
		Logger.D("MidaraVideoActivity::onButtonCloseTap()");
		onButtonClose();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.D("MidaraVideoActivity::onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.midara_video_activity_new);

		mVideoUri = Uri.parse(getIntent().getStringExtra("videoUri"));
		mImageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
		// location is the Source ordinal from MidaraAds; a missing value reads as 0 (URL).
		mLocation = getIntent().getIntExtra("location", 0);
		mCloseVideoAfterWatching = getIntent().getBooleanExtra(
				"closeVideoAfterWatching", false);
		mShowX = getIntent().getIntExtra("showX", 0);
		mOrientation = getIntent()
				.getIntExtra("orientation",
						0);

		mVideoView = (VideoView) findViewById(R.id.midara_video_view);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setVideoURI(mVideoUri);

		mInterstitialView = (ImageView) findViewById(R.id.interstitial);
		mInterstitialView.setOnTouchListener(this);
		
		mCloseButtonImage = (ImageView)findViewById(R.id.close_button_image);
		// Any nonzero mShowX hides the button until the counter or completion reveals it; with 0
		// it keeps the visibility the layout gives it.
		if (mShowX != 0) {
			runOnUiThread(new Runnable() {
				public void run () {
					mCloseButtonImage.setVisibility(View.GONE);
				}
				});
		}
		
		// URL images are downloaded on a worker thread and set back on the UI thread; other
		// sources are handed to setImageURI directly.
		if (mLocation == MidaraAds.Source.URL.ordinal()) {
			Thread t = new Thread(new Runnable() {
			    public void run() {
			    	bitmapFromUri = getBitmapFromURL(mImageUri.toString());
			    	runOnUiThread(new Runnable() {
				    	public void run () {
				    		mInterstitialView.setImageBitmap(bitmapFromUri);
				    	}
				    });
			    }
			  });
			  t.start();
		} else {
			mInterstitialView.setImageURI(mImageUri);
		}

		// VideoView.setOnInfoListener exists only from API 17, so older devices get no buffering
		// indicator changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						Logger.D("MidaraVideoActivity::onInfo(), MEDIA_INFO_BUFFERING_START");
						findViewById(R.id.loading_indicator).setVisibility(
								View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						Logger.D("MidaraVideoActivity::onInfo(), MEDIA_INFO_BUFFERING_END");
						findViewById(R.id.loading_indicator).setVisibility(
								View.INVISIBLE);
						break;
					}

					return false;
				}
			});
		}

		// A missing orientation extra reads as 0, which is
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
		setRequestedOrientation(mOrientation);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.D("MidaraVideoActivity::onPrepared()");
		// stop loading indicator, show video counter and start playing
		mPrepared = true;
		findViewById(R.id.loading_indicator).setVisibility(View.INVISIBLE);
		findViewById(R.id.video_counter).setVisibility(View.VISIBLE);
		// A saved position means this prepare follows a pause: playback restarts from it once the
		// seek completes, with the counter set first, e.g. 12000 ms into a 30000 ms video shows
		// 18; onVideoStarted is not sent again.
		if (mPausedMilliSec > 0) {
			mVideoView.seekTo(mPausedMilliSec);
			mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					int durationSeconds = (mVideoView.getDuration() - mPausedMilliSec)/1000;
				    Logger.D("MidaraVideoActivity::onSeekComplete(): position set to: " + durationSeconds);
				    TextView tv = (TextView)findViewById(R.id.video_counter_text);
				    tv.setText(String.valueOf(durationSeconds));
				    mVideoView.start();
				}
			});
		}
		// A fresh start posts the first counter tick and sends onVideoStarted; a pause saved at
		// exactly 0 ms also lands here and sends it again.
		if (mPausedMilliSec == 0) {
			mVideoView.start();
			TextView tv = (TextView)findViewById(R.id.video_counter_text);
		    tv.setText(String.valueOf((mp.getDuration()) / 1000));
			mVideoCounterHandler.postDelayed(mVideoCounterRunnable, 1000);
			MidaraAds.onVideoStarted();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.D("MidaraVideoActivity::onCompletion()");
		mVideoCompleted = true;
		MidaraAds.onVideoFinished(true);

		// Without close-after-watching, the video area gives way to the interstitial and the close
		// button is forced visible whatever mShowX was.
		if (!mCloseVideoAfterWatching) {
			mVideoView.setVisibility(View.INVISIBLE);
			findViewById(R.id.logo_img).setVisibility(View.INVISIBLE);
			findViewById(R.id.video_counter).setVisibility(View.INVISIBLE);
			mInterstitialView.setVisibility(View.VISIBLE);
			mCloseButtonImage.setVisibility(View.VISIBLE);
		} else {
			stopActivity();
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Logger.D("MidaraVideoActivity::onTouch(): mStopHandled: " + mStopHandled + ", mTouchHandled: " + mTouchHandled + ", event: " + event.getAction());
	    // Only the interstitial has this listener; the first ACTION_DOWN marks the close as an
	    // action, and touches still count after onStop.
	    if(!mTouchHandled && event.getAction() == MotionEvent.ACTION_DOWN) {
	    Logger.D("MidaraVideoActivity::onTouch()");
		    mTouchHandled = true;
		    mPerformAction = true;
		    stopActivity();
	    }
	    
	    return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.D("MidaraVideoActivity::onError()");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Logger.E("Media server connection died!");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Logger.E("Unknown media error!");
			break;
		default:
			Logger.E("Unrecognized error code - this should never happen!");
			break;
		}

		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			Logger.E("IO media error!");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Logger.E("Malformed video data error!");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Logger.E("Time out media error!");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Logger.E("Unsupported video format!");
			break;
		default:
			Logger.E("Low level system error!");
			break;
		}

		// After onStop, errors close the activity without reporting to the listener. Once the video
		// was prepared, onDestroy reports onClose.
		if (!mStopHandled) {
			MidaraAds.onVideoError();
			if (!mPrepared) {
				// onDestroy needs mPrepared, so for a video that never prepared this is its only
				// onClose.
				MidaraAds.onClose();
			}
			stopActivity();
		}

		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	protected void onPause() {
		Logger.D("MidaraVideoActivity::onPause()");
		super.onPause();
		mPausedMilliSec = mVideoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		Logger.D("MidaraVideoActivity::onResume()");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.D("MidaraVideoActivity::onWindowFocusChanged(): " + hasFocus);
		super.onWindowFocusChanged(hasFocus);

		// Focus loss only pauses; on regaining focus playback resumes only while the video view is
		// visible, so the interstitial screen does not restart the video.
		if (!hasFocus) {
			mVideoView.pause();
		} else {
			Logger.D("MidaraVideoActivity::onWindowFocusChanged():: mVideoView.Visibility: " + mVideoView.getVisibility());
			if (mVideoView.getVisibility() == View.VISIBLE) mVideoView.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping does not finish the activity; it only silences stopVideo's and onError's
		// reports and lets onDestroy send its callbacks.
		if (!mStopHandled) {
			mStopHandled = true;
			Logger.D("MidaraVideoActivity::onStop()");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Callbacks need both onStop and a prepared video; an unprepared video gets onClose only
		// through onError.
		if (mStopHandled && mPrepared) {
			if (mPerformAction) {
				Logger.D("MidaraVideoActivity::onDestroy() performing action!");
				MidaraAds.onAction();
			} else {
				Logger.D("MidaraVideoActivity::onDestroy() (no action)");
			}
			MidaraAds.onClose();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed, so the placement closes only through the close button, a tap on the
		// interstitial, completion with closeVideoAfterWatching or an error.
		Logger.D("MidaraVideoActivity::onBackPressed()");
		// do nothing
	}
}
