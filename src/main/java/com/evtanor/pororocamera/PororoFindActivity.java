/*
 * Hosts the find (levels) screen and passes its lifecycle and key events to a FindMediator that
 * owns the controllers. onCreate builds the mediator and key listener before the layout, then sets
 * up the loading view and controllers. Every OK activity result is read as a purchase outcome; the
 * mediator is told the status, and a dialog reports it.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evtanor.pororocamera.callbacks.OnKeyEventListener;
import com.evtanor.pororocamera.properties.PororoConstants;
import com.evtanor.utils.PororoLog;

public class PororoFindActivity extends Activity {
	public static final String TAG = "PORORO";
	private FindMediator mMediator = null;
	private OnKeyEventListener mOnKeyEventListener;

	/**
	 * Same shared instance count scheme as the decoration screen, on this screen's own counter;
	 * finalize decrements it.
	 */
	public PororoFindActivity() {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_FIND_INSTANCE_COUNT++;
		}
		PororoLog.i(TAG, "hb construct PororoFind app_instance_cnt = "
				+ PororoConstants.APP_PORORO_FIND_INSTANCE_COUNT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PororoLog.d(TAG, "[PororoFindActivity] onCreate()");
		super.onCreate(savedInstanceState);

		// Built here, not in a field: the FindMediator constructor reads the saved levels.
		mMediator = new FindMediator(this);
		mMediator.onCreate();
		mOnKeyEventListener = new OnKeyEventListener(mMediator);

		setContentView(R.layout.pororocamera_find);
		// Loading view and controllers follow setContentView, so the layout exists when they are
		// set up.
		mMediator.initLoading();
		mMediator.initControllers();
	}

	private void keepScreenOnAwhile() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		if (mMediator != null) {
			mMediator.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (mMediator != null) {
			mMediator.onResume();
		}
		// FLAG_KEEP_SCREEN_ON is added on every resume, after the mediator has resumed.
		keepScreenOnAwhile();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMediator != null) {
			mMediator.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mMediator != null) {
			mMediator.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mMediator != null) {
			mMediator.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 인앱 결제 결과 (levels 4 to 21).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PororoLog.d(TAG, "PororoFindActivityResult requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked here: any OK result with data is treated as a purchase
		// result.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();

			// inAppStatus defaults to false, so a result without it is reported as failed, with
			// arg1 as the text.
			boolean inAppStatus = bundle.getBoolean("inAppStatus", false);
			String arg1 = bundle.getString("arg1");
			String arg2 = bundle.getString("arg2");

			mMediator.setInAppStatus(inAppStatus);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (inAppStatus) {
				if (arg2 == null) {
					builder.setMessage(R.string.inapp_success);
				} else if (arg2.equals("REPURCHASE")) {
					builder.setMessage(R.string.inapp_already_purchase);
				}
			} else {
				builder.setMessage(arg1);
			}

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the listener consumes stop here; the rest go to the framework.
		return mOnKeyEventListener.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mOnKeyEventListener.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_FIND_INSTANCE_COUNT--;
		}
		super.finalize();
	}
}
