/*
 * Hosts the frame screen by handing its lifecycle to a FrameMediator created in onCreate, and each
 * callback is forwarded to it before the superclass call. Key events go first to an
 * OnKeyEventListener built on the same mediator. onCreate runs the mediator's onCreate before
 * setContentView, then initLoading and initContrllers once the layout is set. Construction and
 * finalization raise and lower a shared instance counter in PororoConstants under its class lock.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evtanor.pororocamera.callbacks.OnKeyEventListener;
import com.evtanor.pororocamera.properties.PororoConstants;
import com.evtanor.utils.PororoLog;

public class PororoFrameActivity extends Activity {
	public static final String TAG = "PORORO";
	/**
	 * Null until onCreate assigns it, which is why the lifecycle forwarders test it first.
	 */
	private FrameMediator mMediator = null;
	private OnKeyEventListener mOnKeyEventListener;

	

	public PororoFrameActivity() {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_FRAME_INSTANCE_COUNT++;
		}
		PororoLog.i(TAG, "hb construct PororoFrame app_instance_cnt = "
				+ PororoConstants.APP_PORORO_FRAME_INSTANCE_COUNT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PororoLog.d(TAG, "[PororoFrameActivity] onCreate()");
		super.onCreate(savedInstanceState);

		mMediator = new FrameMediator(this);
		mMediator.onCreate();
		mOnKeyEventListener = new OnKeyEventListener(mMediator);
		
		setContentView(R.layout.pororocamera_frame);
		// Both init calls come after setContentView, so they run with this activity's layout
		// already inflated.
		mMediator.initLoading();
		mMediator.initContrllers();
	}

	private void keepScreenOnAwhile() {
		// Set on every resume and never cleared in this class, so the screen stays on for as long
		// as the window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		PororoLog.d(TAG, "[PororoFrameActivity] onDestroy()");
		if (mMediator != null) {
			mMediator.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		PororoLog.d(TAG, "[PororoFrameActivity] onPause()");
		if (mMediator != null) {
			mMediator.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		PororoLog.d(TAG, "[PororoFrameActivity] onResume()");
		if (mMediator != null) {
			mMediator.onResume();
		}
		keepScreenOnAwhile();
		super.onResume();
	}

	@Override
	protected void onStart() {
		PororoLog.d(TAG, "[PororoFrameActivity] onStart()");
		if (mMediator != null) {
			mMediator.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		PororoLog.d(TAG, "[PororoFrameActivity] onStop()");
		if (mMediator != null) {
			mMediator.onStop();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener gets the key first, and Activity.onKeyDown runs only when it returns false.
		// For example, a key the listener ignores falls through to the default handling.
		return mOnKeyEventListener.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mOnKeyEventListener.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void finalize() throws Throwable {
		// finalize runs on the finalizer thread, not the UI thread, so this decrement takes the
		// same lock as the constructor's increment.
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_FRAME_INSTANCE_COUNT--;
		}
		PororoLog.d(TAG, "hb finalize PororoFrame app_instance_cnt = "
				+ PororoConstants.APP_PORORO_FRAME_INSTANCE_COUNT);
		super.finalize();
	}
}
