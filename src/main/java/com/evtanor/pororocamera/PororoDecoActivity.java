/*
 * Hosts the photo decoration screen and passes its lifecycle, key and activity-result events to a
 * DecoMediator that owns the controllers. onCreate builds the mediator, then the key listener,
 * then the layout, loading view and controllers, and opens the picture picker. A picture chosen in
 * the album comes back with request code 0 and goes to the main controller in clear, locate, load
 * and show order. Any other request code is read as a sticker purchase and answered with a dialog.
 * A BACK flag is set on return from the album and cleared on a real key-down.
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
import com.evtanor.pororocamera.controller.DecoMainController;
import com.evtanor.pororocamera.properties.PororoConstants;
import com.evtanor.utils.PororoLog;

public class PororoDecoActivity extends Activity {
	public static final String TAG = "PORORO";
	private DecoMediator mMediator = null;
	private OnKeyEventListener mOnKeyEventListener;

	/**
	 * Counts live instances in a shared static under the PororoConstants class lock, since the
	 * constructor and finalize may run on different threads; finalize gives the count back.
	 */
	public PororoDecoActivity() {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_DECO_INSTANCE_COUNT++;
		}
		PororoLog.i(TAG, "hb construct PororoDeco app_instance_cnt = "
				+ PororoConstants.APP_PORORO_DECO_INSTANCE_COUNT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PororoLog.d(TAG, "[PororoDecoActivity] onCreate()");
		super.onCreate(savedInstanceState);

		// The mediator and its onCreate come first because the key listener is built around the
		// mediator.
		mMediator = new DecoMediator(this);
		mMediator.onCreate();
		mOnKeyEventListener = new OnKeyEventListener(mMediator);

		setContentView(R.layout.pororocamera_deco);
		// Loading view and controllers are set up only after setContentView, once the layout is in
		// place.
		mMediator.initLoading();
		mMediator.initControllers();
		// No picture yet, so the picker starts without its close button.
		mMediator.getDecoSelectController().show(false);
	}

	/**
	 * The flag is added again on every resume and stays on the window while it is shown.
	 */
	private void keepScreenOnAwhile() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		// mMediator is null only if onCreate has not run; each lifecycle step reaches the mediator
		// before the framework's own handling.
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
	 * requestCode 0 : 앨범에서 고른 사진 (DecoMediator.gotoAlbum). Otherwise 인앱 결제 결과 (stickers).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PororoLog.d(TAG, "PororoDecoActivityResult requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A BACK released in the album app may arrive here as a key-up without its key-down;
			// OnKeyEventListener swallows it once. onKeyDown clears the flag for a real BACK.
			mMediator.setKeyDownFromOtherApps(true);
			// A cancelled or empty pick leaves the screen as it was; only the flag above changes.
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				DecoMainController main = mMediator.getDecoMainController();
				mMediator.getDecoSelectController().hide();
				main.initController();
				// Drops an earlier picture and its stickers, as the camera's first frame does.
				main.clearController();
				// getDirFileName keeps the uri that loadBitmap decodes.
				main.getDirFileName(data.getData());
				main.loadBitmap();
				main.show();
			}
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();

			// A result without inAppStatus counts as a failure, and on failure arg1 is the text
			// shown.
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

			// The dialog has one OK button that only closes it; the purchase state was already
			// given to the mediator.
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
		// A key-down seen here means the following BACK key-up is a real one.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			mMediator.setKeyDownFromOtherApps(false);
		// The listener sees every key first; only keys it does not consume reach the framework.
		return mOnKeyEventListener.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mOnKeyEventListener.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_DECO_INSTANCE_COUNT--;
		}
		super.finalize();
	}
}
