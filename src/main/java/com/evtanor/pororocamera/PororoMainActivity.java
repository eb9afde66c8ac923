/*
 * Hosts the main screen through a MainMediator that is created in onCreate and receives every
 * lifecycle callback. Key events are offered first to an OnKeyEventListener wrapping the same
 * mediator. The mediator's onCreate runs before setContentView, and initLoading and
 * initControllers run after it. Construction and finalization keep APP_PORORO_MAIN_INSTANCE_COUNT
 * in step with live instances.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evtanor.pororocamera.callbacks.OnKeyEventListener;
import com.evtanor.pororocamera.properties.PororoConstants;

public class PororoMainActivity extends Activity {
	public static final String TAG = "PORORO";
	/**
	 * Package-private, so other classes in this package can reach the mediator directly.
	 */
	MainMediator mMediator = null;
	private OnKeyEventListener mOnKeyEventListener;
	
	public PororoMainActivity() {
		// Locked because finalize() counts down on the finalizer thread.
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_MAIN_INSTANCE_COUNT++;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMediator = new MainMediator(this);		
		mMediator.onCreate();
		mOnKeyEventListener = new OnKeyEventListener(mMediator);
		
		setContentView(R.layout.pororocamera_main);
		mMediator.initLoading();
		mMediator.initControllers();
	}
	
	private void keepScreenOnAwhile() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	@Override
	protected void onDestroy() {
		if (mMediator != null) {
			mMediator.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (mMediator != null) {
			mMediator.onPause();
		}
		super.onPause();	
	}
	
	@Override
	protected void onResume() {
		// The Activity lifecycle always runs onCreate before onStart and onResume, so the mediator
		// is assigned by the time these run.
		mMediator.onResume();
		// Applied on every resume, and this class never clears the flag.
		keepScreenOnAwhile();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		mMediator.onStart();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if (mMediator != null) {
			mMediator.onStop();
		}
		super.onStop();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when the listener consumes the key. Otherwise the key goes to the default
		// Activity handling.
		return mOnKeyEventListener.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mOnKeyEventListener.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void finalize() throws Throwable {
		synchronized (PororoConstants.class) {
			// Mirrors the constructor's increment under the same class lock.
			PororoConstants.APP_PORORO_MAIN_INSTANCE_COUNT--;
		}
		super.finalize();
	}
}
