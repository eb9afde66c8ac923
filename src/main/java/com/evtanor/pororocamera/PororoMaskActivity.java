/*
 * Hosts the mask screen around a MaskMediator and its preview controller, and reports in-app
 * purchase results delivered through onActivityResult. onCreate follows a fixed order: build the
 * preview controller and run its onCreate, make the key listener, run the mediator's onCreate,
 * inflate the layout, then run initLoading, the preview's initController and countDownLatch, and
 * finally initControllers. Lifecycle callbacks reach the mediator before the superclass runs.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evtanor.pororocamera.callbacks.OnKeyEventListener;
import com.evtanor.pororocamera.properties.PororoConstants;
import com.evtanor.utils.PororoLog;

public class PororoMaskActivity extends Activity {

	public static final String TAG = "PORORO";
	MaskMediator mMediator = null;
	private OnKeyEventListener mOnKeyEventListener;

	public PororoMaskActivity() {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_MASK_INSTANCE_COUNT++;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMediator = new MaskMediator(this);
		// Must come first, because the following lines fetch the preview controller through
		// getPreviewController.
		mMediator.createPreviewController();
		mMediator.getPreviewController().onCreate();
		mOnKeyEventListener = new OnKeyEventListener(mMediator);
		mMediator.onCreate();
		
		setContentView(R.layout.pororocamera_mask);
		mMediator.initLoading();
		mMediator.getPreviewController().initController();
		// Called after the preview controller's initController and before the mediator's
		// initControllers, so new steps must keep that order.
		mMediator.getPreviewController().countDownLatch();
		mMediator.initControllers();
	}

	@Override
	protected void onStart() {
		mMediator.onStart();
		super.onStart();
	}

	@Override
	protected void onResume() {
		mMediator.onResume();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		PororoLog.d(TAG, "PororoMaskActivityResult requestCode = "
				+ requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, shows nothing and leaves the in-app status
		// untouched.
		if (resultCode == Activity.RESULT_OK) {

			Bundle bundle = data.getExtras();

			boolean inAppStatus = bundle.getBoolean(
					"inAppStatus", false);
			bundle.getString("arg0");
			String arg1 = bundle.getString("arg1");
			String arg2 = bundle.getString("arg2");

			// The status is stored before the dialog is built, so the mediator sees it whatever
			// message follows.
			mMediator.setInAppStatus(inAppStatus);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Example: status true with no arg2 shows inapp_success, and true with arg2
			// "REPURCHASE" shows inapp_already_purchase. False shows the text supplied in arg1.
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
		// A true result from the listener consumes the key, and false falls back to the default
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
			// Kept under the class lock because finalize runs on a separate thread from the
			// constructor.
			PororoConstants.APP_PORORO_MASK_INSTANCE_COUNT--;
		}
		super.finalize();
	}
}
