/*
 * Runs the mask screen. onCreate() builds the bottom menu, top menu, panel and after-capture
 * controllers and registers them together with the preview controller. initControllers() loads the
 * in-app purchase flag before initializing the menus and the panel, and initLoading() and
 * showLoading() put up the loading cover. The purchase flag lives in the "in_app_mask" preference
 * file; setInAppStatus() only moves it from false to true, saves it and lets the bottom menu
 * react. loadBackgroundSound() creates the background music on demand, and onPause() and
 * onDestroy() release it.
 */
package com.evtanor.pororocamera;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.AfterCaptureController;
import com.evtanor.pororocamera.controller.MaskBottomMenuController;
import com.evtanor.pororocamera.controller.MaskPannelController;
import com.evtanor.pororocamera.controller.MaskPreviewController;
import com.evtanor.pororocamera.controller.MaskTopMenuController;
import com.evtanor.utils.PororoLog;

public class MaskMediator extends Mediator{
	/*
	 * member variable.
	 */
	private MediaPlayer mBackgroundSound;
	/**
	 * Cached purchase flag, read from and written back to the "in_app_mask" preferences.
	 */
	private boolean mInAppStatus;

	private MaskTopMenuController mMaskTopMenuController;
	private MaskBottomMenuController mMaskBottomMenuController;
	private MaskPannelController mMaskPannelController;
	private AfterCaptureController mAfterCaptureController;

	@Override
	public MaskPreviewController getPreviewController() { return (MaskPreviewController) mPreviewController; }
	public MaskTopMenuController getMaskTopMenuController() { return mMaskTopMenuController; }
	public MaskBottomMenuController getMaskBottomMenuController() { return mMaskBottomMenuController; }
	public MaskPannelController getMaskPannelController() { return mMaskPannelController; }
	public AfterCaptureController getAfterCaptureController() { return mAfterCaptureController; }

	// 생성자
	public MaskMediator(PororoMaskActivity activity) {
		super(activity);
		mAppMode = 2;
	}

	protected void createdPreviewController() {
		mPreviewController = new MaskPreviewController(this);
	}

	protected void createPreviewController() {
		// Stores a mask preview controller in the inherited field.
		mPreviewController = new MaskPreviewController(this);
	}

	@Override
	protected void createControllers() {
		super.createControllers();

		mMaskBottomMenuController = new MaskBottomMenuController(this);
		mMaskTopMenuController = new MaskTopMenuController(this);
		mMaskPannelController = new MaskPannelController(this);
		mAfterCaptureController = new AfterCaptureController(this);

		// The preview controller is not built here. Whatever mPreviewController holds at this
		// point is registered first, ahead of the four controllers created above.
		mControllers.add(mPreviewController);
		mControllers.add(mMaskBottomMenuController);
		mControllers.add(mMaskTopMenuController);
		mControllers.add(mMaskPannelController);
		mControllers.add(mAfterCaptureController);
	}

	public void initControllers() {
		// The purchase flag is loaded before the controllers initialize, so getInAppStatus() gives
		// them the saved value rather than the default false.
		readInAppStatus();
		mMaskBottomMenuController.initController();
		mMaskTopMenuController.initController();
		mMaskPannelController.initController();
		super.initController();
	}

	public void initLoading() {
		mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_mask_loading_screen);
		inflateStub(R.id.stub_mask_black_cover);

		showLoading();
	}

	@Override
	public void showLoading() {
		// Does nothing until initLoading() has inflated the stub. After that it paints the loading
		// view in this screen's opaque color.
		if(mLoadingLayout != null) {
			mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);
			mLoadingLayout.setBackgroundColor(Color.argb(255, 255, 200, 63));

			super.showLoading();
		}
	}

	// 인앱 읽기
	public void readInAppStatus() {
		mInAppStatus = getActivity().getSharedPreferences("in_app_mask",0).getBoolean("in_app_mask", false);
	}

	// 인앱 기록
	public void writeInAppStatus() {
		SharedPreferences pref = getActivity().getSharedPreferences("in_app_mask", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("in_app_mask", mInAppStatus);
		editor.commit();
	}

	// 인앱 상태 얻기
	public boolean getInAppStatus() {
		return mInAppStatus;
	}

	public void setInAppStatus(boolean mStatus) {
		// Acts only on a change from false to true. For example, passing true while false saves
		// the flag and runs the purchase follow-up; passing false while true, or repeating the
		// current value, does nothing.
		if (mInAppStatus == false && mInAppStatus != mStatus) {
			mInAppStatus = mStatus;
			writeInAppStatus();
			afterInAppPurchaseProcess();
		}
	}

	// 인앱 결제후
	private void afterInAppPurchaseProcess() {
		mMaskBottomMenuController.afterInAppPurchaseProcess();
	}

	public void loadBackgroundSound() {
		// The null check stops repeated calls from creating a second player. onPause() and
		// onDestroy() clear the field, so the next call builds a fresh one.
		if (mBackgroundSound == null) {
			mBackgroundSound = MediaPlayer.create(getApplicationContext(),
					R.raw.mask_bgm);

			if (mBackgroundSound != null) {
				mBackgroundSound
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mBackgroundSound.setLooping(true);
								mBackgroundSound.start();
							}
						});
			} else {
				PororoLog.e(TAG, "mBackgroudSound is null...");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		PororoLog.d(TAG, "Start - MaskMediator onPuase");

		if (mBackgroundSound != null) {
			mBackgroundSound.release();
			mBackgroundSound = null;
		}
		super.onPause();

		PororoLog.d(TAG, "End - MaskMediator onPuase");
	}

	@Override
	public void onDestroy() {
		PororoLog.i("PORORO", "MaskMediator:onDestroy()!!!!!!");

		if (mBackgroundSound != null) {
			mBackgroundSound.release();
			mBackgroundSound = null;
		}
		// Only the typed fields are cleared; mControllers still holds the instances when
		// super.onDestroy() runs.
		mPreviewController = null;
		mMaskTopMenuController = null;
		mMaskBottomMenuController = null;
		mMaskPannelController = null;
		mAfterCaptureController = null;

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 각종 변수 초기화
	@Override
	public void onCreate() {
		// The controllers are built before the base onCreate() runs.
		createControllers();

		super.onCreate();
	}
}
