/*
 * Runs the main screen. onCreate() builds the mode, top menu and ad controllers and registers them
 * with the base mediator, and initControllers() initializes them. initLoading() and showLoading()
 * put up a colored loading cover, which onResume() hides through a delayed command. Looping
 * background music is created on every resume and released on pause, so a player exists only
 * between those two calls.
 */
package com.evtanor.pororocamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.MainAdController;
import com.evtanor.pororocamera.controller.MainModeController;
import com.evtanor.pororocamera.controller.MainTopMenuController;
import com.evtanor.utils.PororoLog;

public class MainMediator extends Mediator {
	/*
	 * member variable.
	 */
	private MediaPlayer mBackgroundSound;
	/**
	 * Last value read by readLicenseReg(); -1 means no registration flag has been saved.
	 */
	private int mLicenseReg = -1;

	private MainAdController mMainAdController;
	private MainModeController mMainModeController;
	private MainTopMenuController mMainTopMenuController;

	public MainModeController getMainModeController() {
		return mMainModeController;
	}

	public MainTopMenuController getMainTopMenuController() {
		return mMainTopMenuController;
	}

	public MainAdController getMainAdController() {
		return mMainAdController;
	}

	// 생성자
	public MainMediator(PororoMainActivity activity) {
		super(activity);
		// Mode code this mediator hands to the base class.
		mAppMode = 0;
	}

	@Override
	protected void createControllers() {
		super.createControllers();

		mMainModeController = new MainModeController(this);
		mMainTopMenuController = new MainTopMenuController(this);
		mMainAdController = new MainAdController(this);

		mControllers.add(mMainModeController);
		mControllers.add(mMainTopMenuController);
		mControllers.add(mMainAdController);
	}

	public void initControllers() {
		mMainModeController.initController();
		mMainTopMenuController.initController();
		mMainAdController.initController();
		// The base initController() runs only after all three controllers are initialized.
		super.initController();
	}

	public void initLoading(){
		mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_main_loading_screen);
		inflateStub(R.id.stub_main_black_cover);

		showLoading();
	}

	public void showLoading(){
		// Skipped until initLoading() has inflated the loading stub. This screen paints the view
		// in its own opaque color.
		if (mLoadingLayout != null){
			mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);

			mLoadingLayout.setBackgroundColor(Color.argb(255, 84, 228, 255));

			super.showLoading();
		}
	}

	public int readLicenseReg() {
		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_APPEND);
		// Reads the same flag that LicenseMediator writes: 1, 0, or -1 if it was never saved.
		mLicenseReg = pref.getInt("license_reg", -1);
		return mLicenseReg;
	}

	private void loadBackgroundSound() {
		// MediaPlayer.create() returns null when the resource cannot be loaded, so the listener is
		// set only on a non-null player. Looping and start happen inside the prepared callback.
		mBackgroundSound = MediaPlayer.create(getApplicationContext(), R.raw.main_bgm);
		if (mBackgroundSound != null) {
			mBackgroundSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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

	@Override
	public void onStart() {
		PororoLog.d(TAG, "[MainMediator] onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		PororoLog.d(TAG, "[MainMediator] onStop()");
		super.onStop();
	}

	@Override
	public void onResume() {
		PororoLog.d(TAG, "[MainMediator] onResume()");
		doCommandDelayed("com.evtanor.pororocamera.command.HideLoading", 50L);

		// A new player is made on each resume. onPause() stops it, releases it and nulls the
		// field, so players do not pile up across resumes.
		loadBackgroundSound();

		super.onResume();
	}

	@Override
	public void onPause() {
		PororoLog.d(TAG, "[MainMediator] onPause()");
		if (mBackgroundSound != null) {
			mBackgroundSound.stop();
			mBackgroundSound.release();
			mBackgroundSound = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		PororoLog.d(TAG, "[MainMediator] onDestroy()");

		// Releases the player here if onPause() has not already done so.
		if (mBackgroundSound != null) {
			mBackgroundSound.release();
			mBackgroundSound = null;
		}
		mMainModeController = null;
		mMainTopMenuController = null;
		mMainAdController = null;
		super.onDestroy();
	}

	// 각종 변수 초기화
	@Override
	public void onCreate() {
		PororoLog.d(TAG, "[MainMediator] onCreate()");
		createControllers();
		super.onCreate();
	}
}
