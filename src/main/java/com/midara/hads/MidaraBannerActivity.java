/*
 * Shows an image banner taken from the intent's data URI, loading the bitmap on a worker thread.
 * The banner finishes on the first touch, on loss of window focus or in onStop, and stopActivity
 * lets finish run only once. The flags set along the way decide onDestroy's callbacks: onAction
 * when a touch caused the close, then onClose, both only after onStop. Back is ignored, so those
 * are the only ways out besides the close button.
 */
package com.midara.hads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

public class MidaraBannerActivity extends Activity implements View.OnTouchListener {
	private Uri mImageUri;
	private ImageView mImageView;
	private boolean mClosingActivity = false;
	private boolean mTouchHandled = false;
	/**
	 * Set once in onStop; afterwards touches are ignored, and onDestroy sends callbacks only when
	 * it is set.
	 */
	private boolean mStopHandled = false;
	/**
	 * Set only by a touch; onDestroy reads it to choose whether onAction goes out before onClose.
	 */
	private boolean mPerformAction = false;
	private Bitmap bitmapFromUri;

	private Bitmap getBitmapFromURL(String src) {
		Bitmap result = null;
		try {
			Logger.D("getBitmapFromURL: " + src);
			Uri uri = Uri.parse(src);
			// java.net.URL rejects the android.resource scheme, so those URIs go through the
			// ContentResolver; http and file URIs use a URL stream.
			InputStream in = ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())
					? getContentResolver().openInputStream(uri) : new URL(src).openStream();
			// decodeStream gives null for data it cannot decode; that null and any exception both
			// leave the result null.
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Logger.E("getBitmapFromURL: thrown exception");
			e.printStackTrace();
		}
		return result;
	}

	void stopActivity() {
		// Touch, focus loss and onStop can each arrive in turn; the flag lets only the first one
		// set the result and call finish.
		if (!mClosingActivity) {
			Logger.D("MidaraBannerActivity::stopActivity()");
			mClosingActivity = true;
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onButtonCloseTap(View v) {
		Logger.D("MidaraBannerActivity::onButtonCloseTap()");
		stopActivity();
	}

	int getThemeId()
	{
		try
		{
			// getThemeResId is looked up by reflection; on any failure the method returns 0, which
			// onCreate compares against R.style.PopupBanner.
			Method method = Context.class.getMethod("getThemeResId");
			method.setAccessible(true);
			return (Integer) method.invoke(this);
		}
		catch(Exception e)
		{
	     e.printStackTrace();
	  }

	  return 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.D("MidaraBannerActivity::onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.midara_banner_activity_new);

		mImageUri = getIntent().getData();
		
		mImageView = (ImageView)findViewById(R.id.midara_banner_img);
		mImageView.setOnTouchListener(this);
		
		// For the popup theme the root layout is widened to the full display width in pixels; the
		// height stays as the layout sets it.
		if (getThemeId() == R.style.PopupBanner) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			FrameLayout layoutObject = (FrameLayout)findViewById(R.id.banner_activity_layout);
			ViewGroup.LayoutParams layoutParams = layoutObject.getLayoutParams();
			layoutParams.width = dm.widthPixels;
			layoutObject.setLayoutParams(layoutParams);
		}
		
		// Downloads (or reads a package resource) off the UI thread and posts the bitmap back,
		// because views may only be changed on the UI thread. A failed download yields null, which
		// leaves the view without an image.
		Thread t = new Thread(new Runnable() {
		    public void run() {
		    	bitmapFromUri = getBitmapFromURL(mImageUri.toString());
		    		runOnUiThread(new Runnable() {
				    	public void run () {
				    		mImageView.setImageBitmap(bitmapFromUri);
				    	}
				    });
		    }
		  });
		t.start();

		// This calls sListener directly, not through the null-checked MidaraAds wrappers, so
		// init() must have run before this activity starts.
		MidaraAds.sListener.onBannerShown();
	}

	public boolean onTouch(View view, MotionEvent event) {
	    // Only the first ACTION_DOWN counts, and none after onStop; it marks the close as an
	    // action so onDestroy sends onAction.
	    if(!mTouchHandled && event.getAction() == MotionEvent.ACTION_DOWN && !mStopHandled) {
	    Logger.D("MidaraBannerActivity::onTouch()");
		    mTouchHandled = true;
		    mPerformAction = true;
		    stopActivity();
	    }
	    
	    // Every event is consumed, including the ones ignored above.
	    return true;
	}
	
	@Override
	protected void onPause() {
		Logger.D("MidaraBannerActivity::onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.D("MidaraBannerActivity::onResume()");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.D("MidaraBannerActivity::onWindowFocusChanged(): " + hasFocus);
		super.onWindowFocusChanged(hasFocus);

		// Any loss of window focus closes the banner, not just a pause.
		if (!hasFocus) {
			stopActivity();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStop itself calls stopActivity, so a stopped banner is always also finished.
		if (!mStopHandled) {
			mStopHandled = true;
			Logger.D("MidaraBannerActivity::onStop()");
			stopActivity();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mStopHandled) {
			if (mPerformAction) {
				Logger.D("MidaraBannerActivity::onDestroy() performing action!");
				MidaraAds.sListener.onAction();
			} else {
				Logger.D("MidaraBannerActivity::onDestroy() (no action)");
			}
			MidaraAds.sListener.onClose();
		}

	}

	@Override
	public void onBackPressed() {
		Logger.D("MidaraBannerActivity::onBackPressed()");
		// do nothing
	}
}
