/*
 * Play-screen mediator. onCreate builds the top menu, bottom menu and after-capture controllers
 * and adds them after the preview controller; createPreviewController must have run first, or a
 * null slot is added and skipped. The purchase flag is kept in SharedPreferences and decides which
 * bottom-menu buttons are locked. A looping background track is created on demand and released on
 * pause and on destroy.
 */
package com.evtanor.pororocamera;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.PlayAfterCaptureController;
import com.evtanor.pororocamera.controller.PlayBottomMenuController;
import com.evtanor.pororocamera.controller.PlayPreviewController;
import com.evtanor.pororocamera.controller.PlayTopMenuController;
import com.evtanor.utils.PororoLog;

/**
 * Mediator for the play screen (app mode 1). It holds the play in-app purchase flag and a looping
 * background track that is released on every pause.
 */
public class PlayMediator extends Mediator {
	/*
	 * member variable.
	 */
	private MediaPlayer mBackgroundSound;
	/**
	 * Purchase flag cached from SharedPreferences; only setInAppStatus changes it, from false to
	 * true.
	 */
	private boolean mInAppStatus;

	private PlayTopMenuController mPlayTopMenuController;
	private PlayBottomMenuController mPlayBottomMenuController;
	private PlayAfterCaptureController mPlayAfterCaptureController;

	@Override
	public PlayPreviewController getPreviewController() { return (PlayPreviewController) mPreviewController; }
	public PlayTopMenuController getPlayTopMenuController() { return mPlayTopMenuController; }
	public PlayBottomMenuController getPlayBottomMenuController() { return mPlayBottomMenuController; }
	public PlayAfterCaptureController getPlayAfterCaptureController() { return mPlayAfterCaptureController; }

	// 생성자
	public PlayMediator(PororoPlayActivity activity) {
		super(activity);
		mAppMode = 1;
	}

	// Made before onCreate, so the camera can be opened while the layout is built.
	protected void createPreviewController() {
		mPreviewController = new PlayPreviewController(this);
	}

	@Override
	protected void createControllers() {
		super.createControllers();

		mPlayTopMenuController = new PlayTopMenuController(this);
		mPlayBottomMenuController = new PlayBottomMenuController(this);
		mPlayAfterCaptureController = new PlayAfterCaptureController(this);

		// The preview controller is added first, so every lifecycle step reaches the camera before
		// the menus.
		mControllers.add(mPreviewController);
		mControllers.add(mPlayTopMenuController);
		mControllers.add(mPlayBottomMenuController);
		mControllers.add(mPlayAfterCaptureController);
	}

	public void initControllers() {
		// The bottom menu draws buttons 3 to 7 from the purchase flag, so it is read first. The
		// after-capture screen is initialised on the first capture.
		readInAppStatus();
		mPlayTopMenuController.initController();
		mPlayBottomMenuController.initController();
		super.initController();
	}

	public void initLoading() {
		// inflateStub returns null on a second call, which leaves mLoadingLayout null and makes
		// showLoading do nothing.
		mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_play_loading_screen);
		inflateStub(R.id.stub_play_black_cover);

		showLoading();
	}

	@Override
	public void showLoading() {
		// Does nothing unless initLoading found the stub. The cover is then taken from the
		// inflated layout by its common id and given the play colour, the same as
		// LOADING_COLORS[1].
		if(mLoadingLayout != null) {
			mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);
			mLoadingLayout.setBackgroundColor(Color.argb(255, 255, 120, 80));

			super.showLoading();
		}
	}

	// 인앱 읽기
	public void readInAppStatus() {
		// false when the flag was never written. LicenseMediator reads the same file and key.
		mInAppStatus = getActivity().getSharedPreferences("in_app_play", 0).getBoolean("in_app_play", false);
	}

	// 인앱 기록
	public void writeInAppStatus() {
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("in_app_play", 0).edit();
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		editor.putBoolean("in_app_play", mInAppStatus);
		editor.commit();
	}

	// 인앱 상태 얻기
	public boolean getInAppStatus() {
		return mInAppStatus;
	}

	public void setInAppStatus(boolean mStatus) {
		// The flag only ever changes from false to true, so a purchase is written and handled once.
		if (mInAppStatus == false && mInAppStatus != mStatus) {
			mInAppStatus = mStatus;
			writeInAppStatus();
			// 인앱 결제후 : the bottom menu redraws its buttons unlocked.
			mPlayBottomMenuController.afterInAppPurchaseProcess();
		}
	}

	/**
	 * 0 = day, otherwise night. The top menu's day/night timer holds the mode.
	 */
	public int getMode() {
		return mPlayTopMenuController.getMode();
	}

	public void loadBackgroundSound() {
		// Called on every first preview frame; a player that already exists is kept.
		if (mBackgroundSound == null) {
			// MediaPlayer.create returns null when the resource cannot be opened or prepared.
			mBackgroundSound = MediaPlayer.create(getApplicationContext(), R.raw.play_bgm);

			if (mBackgroundSound != null) {
				mBackgroundSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setLooping(true);
						mp.start();
					}
				});
			} else {
				PororoLog.e(TAG, "mBackgroudSound is null...");
			}
		}
	}

	@Override
	public void onPause() {
		if (mBackgroundSound != null) {
			// The next loadBackgroundSound() creates a fresh player.
			mBackgroundSound.release();
			mBackgroundSound = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		PororoLog.i(TAG, "PlayMediator:onDestroy()");

		if (mBackgroundSound != null) {
			mBackgroundSound.release();
			mBackgroundSound = null;
		}
		// Cleared before the base onDestroy runs. The getters return null from here on.
		mPreviewController = null;
		mPlayTopMenuController = null;
		mPlayBottomMenuController = null;
		mPlayAfterCaptureController = null;

		super.onDestroy();
	}

	// 각종 변수 초기화
	@Override
	public void onCreate() {
		// The controllers must exist before the base onCreate loops over mControllers.
		createControllers();

		super.onCreate();
	}
}
