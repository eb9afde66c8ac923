/*
 * Hosts the license screen and, in onCreate, chooses which controllers to start. The intro
 * controller starts when the mediator reports registration state 1 together with license mode 0,
 * and the main license controllers start otherwise. A LicenseMediator receives every lifecycle
 * callback, and an OnKeyEventListener wrapping it sees key events before the platform does.
 * Instance construction and finalization adjust a shared counter in PororoConstants under its
 * class lock.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evtanor.pororocamera.callbacks.OnKeyEventListener;
import com.evtanor.pororocamera.properties.PororoConstants;
import com.evtanor.utils.PororoLog;

public class PororoLicenseActivity extends Activity {
	public static final String TAG = "PORORO";
	/**
	 * Stays null until onCreate, so each forwarding callback checks it before use.
	 */
	private LicenseMediator mMediator = null;
	private OnKeyEventListener mOnKeyEventListener;

	public PororoLicenseActivity() {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_LICENSE_INSTANCE_COUNT++;
		}
		PororoLog.i(TAG, "hb construct PororoLicense app_instance_cnt = "
				+ PororoConstants.APP_PORORO_LICENSE_INSTANCE_COUNT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PororoLog.d(TAG, "[PororoLicenseActivity] onCreate()");
		super.onCreate(savedInstanceState);

		mMediator = new LicenseMediator(this);
		mMediator.onCreate();
		mOnKeyEventListener = new OnKeyEventListener(mMediator);
		
		setContentView(R.layout.pororocamera_license);
		mMediator.initLoading();

		// These two lines only log. The branch below queries both values again rather than reusing
		// these results.
		PororoLog.i(TAG, "[PororoLicenseActivity] onCreate() - mMediator.readLicenseReg() is " + mMediator.readLicenseReg());
		PororoLog.i(TAG, "[PororoLicenseActivity] onCreate() - mMediator.getLicenseMode() is " + mMediator.getLicenseMode());
		
		// 등록 상태가 1이고 mode가 0이면 intro화면을 보여준다.
		if (mMediator.readLicenseReg() == 1 && mMediator.getLicenseMode() == 0) {
			PororoLog.i(TAG, "-> License is <Loading->License Intro> mode");

			// Example: registration 1 with mode 0 lands here. Registration 1 with mode 1, or
			// registration 0 with any mode, goes to the else branch.
			mMediator.initIntroController();
		} 
		else {
			PororoLog.i(TAG, "-> License is <Loading->License Main> mode");
			
			// Every other combination, for instance an unregistered state, starts the full set of
			// license controllers.
			mMediator.initControllers();
		}
	}

	private void keepScreenOnAwhile() {
		// Added on each resume and never removed here.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		PororoLog.d(TAG, "[PororoLicenseActivity] onDestroy()");
		if (mMediator != null) {
			mMediator.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		PororoLog.d(TAG, "[PororoLicenseActivity] onPause()");
		if (mMediator != null) {
			mMediator.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		PororoLog.d(TAG, "[PororoLicenseActivity] onResume()");
		if (mMediator != null) {
			mMediator.onResume();
		}
		keepScreenOnAwhile();
		super.onResume();
	}

	@Override
	protected void onStart() {
		PororoLog.d(TAG, "[PororoLicenseActivity] onStart()");
		if (mMediator != null) {
			mMediator.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		PororoLog.d(TAG, "[PororoLicenseActivity] onStop()");
		if (mMediator != null) {
			mMediator.onStop();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The shared listener decides first, and only a false result passes the key to the default
		// Activity handling.
		return mOnKeyEventListener.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mOnKeyEventListener.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void finalize() throws Throwable {
		// Locked because the finalizer thread can run this while the UI thread constructs another
		// instance.
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_LICENSE_INSTANCE_COUNT--;
		}
		PororoLog.d(TAG, "hb finalize PororoLicense app_instance_cnt = "
				+ PororoConstants.APP_PORORO_LICENSE_INSTANCE_COUNT);
		super.finalize();
	}
}
