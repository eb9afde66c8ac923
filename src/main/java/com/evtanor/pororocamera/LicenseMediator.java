/*
 * Coordinates the license screens. onCreate() reads the launch mode from the starting intent, then
 * builds the top menu, main, ad, preview, after-capture and intro controllers and registers them
 * with the base mediator; initControllers() and initIntroController() initialize them afterwards.
 * The player name, face uri and registration flag are read and written through the private
 * preferences file, and each read is cached in a field. The in-app purchase flags come from four
 * separate preference files. Loading covers are inflated by initLoading(), painted by
 * showLoading() and hidden by a delayed command queued in onResume().
 */
package com.evtanor.pororocamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.LicenseAdController;
import com.evtanor.pororocamera.controller.LicenseAfterCaptureController;
import com.evtanor.pororocamera.controller.LicenseIntroController;
import com.evtanor.pororocamera.controller.LicenseMainController;
import com.evtanor.pororocamera.controller.LicensePreviewController;
import com.evtanor.pororocamera.controller.LicenseTopMenuController;
import com.evtanor.utils.PororoLog;

/**
 * Mediator for the license screens. Its six controllers are built in onCreate(), and the player
 * name, face uri and registration flag live in the shared "com.evtanor.pororocamera_preferences"
 * file.
 */
public class LicenseMediator extends Mediator{
	/*
	 * controller members.
	 */
	private LicenseTopMenuController mLicenseTopMenuController = null;
	/**
	 * Typed references to controllers that createControllers() also adds to mControllers. They
	 * stay null until onCreate() runs and are cleared again in onDestroy().
	 */
	private LicenseMainController mLicenseMainController = null;
	private LicenseAdController mLicenseAdController = null;
	private LicenseAfterCaptureController mLicenseAfterCaptureController = null;
	private LicenseIntroController mLicenseIntroController = null;

	/*
	 * In App members
	 */
	private boolean mInAppStatusPlay;
	/**
	 * Purchase flags that only readInAppStatus() fills. Until it runs they keep the default false,
	 * so countInApp() returns 0.
	 */
	private boolean mInAppStatusMask;
	private boolean mInAppStatusPuzzle;
	private boolean mInAppStatusDeco;

	// Controller 접근
	public LicenseTopMenuController getLicenseTopMenuController() 	{ return mLicenseTopMenuController; }
	public LicenseMainController getLicenseMainController() 		{ return mLicenseMainController; }
	public LicenseAdController getLicenseAdController() 			{ return mLicenseAdController; }
	public LicenseAfterCaptureController getLicenseAfterCaptureController() { return mLicenseAfterCaptureController; }
	public LicenseIntroController getLicenseIntroController()		{ return mLicenseIntroController; }
	// PreviewController는 인터페이스를 사용하지 않고 바로 접근하도록 함.
	public LicensePreviewController getPreviewController()			{ return (LicensePreviewController)mPreviewController; }

	/**
	 * Launch mode from the intent extra "license_mode"; -1 means there was no intent or no such
	 * extra. The sub mode is only stored here and handed back on request.
	 */
	protected int mLicenseMode = -1;
	protected int mLicenseSubMode = 0;

	/**
	 * Last value read by readLicenseReg(): -1 when nothing was saved, otherwise the 1 or 0 written
	 * by saveLicenseReg().
	 */
	private int mLicenseReg = -1;

	/**
	 * Caches filled by readFace() and readName(). saveFace() and setName() do not update them, so
	 * they keep the value from the last read.
	 */
	public String mSavedFaceUri = null;
	public String mSavedName = null;

	public LicenseMediator(PororoLicenseActivity activity) {
		super(activity);
		// Mode code this mediator hands to the base class.
		mAppMode = 6;
	}

	@Override
	protected void createControllers() {
		PororoLog.d(TAG, "[LicenseMediator] createControllers()");
		// The base setup runs first. The six controllers are then built and appended to
		// mControllers in this order.
		super.createControllers();

		mLicenseTopMenuController = new LicenseTopMenuController(this);
		mLicenseMainController = new LicenseMainController(this);
		mLicenseAdController = new LicenseAdController(this);
		// The preview controller goes into the inherited mPreviewController field, and
		// getPreviewController() casts it back.
		mPreviewController = new LicensePreviewController(this);
		mLicenseAfterCaptureController = new LicenseAfterCaptureController(this);
		mLicenseIntroController = new LicenseIntroController(this);

		mControllers.add(mLicenseTopMenuController);
		mControllers.add(mLicenseMainController);
		mControllers.add(mLicenseAdController);
		mControllers.add(mPreviewController);
		mControllers.add(mLicenseAfterCaptureController);
		mControllers.add(mLicenseIntroController);
	}

	public void initControllers() {
		PororoLog.d(TAG, "[LicenseMediator] initControllers()");

		// Only the preview, top menu, main and ad controllers are initialized here. The intro
		// controller has its own path in initIntroController(), and the base initController() runs
		// last.
		getPreviewController().initController();
		mLicenseTopMenuController.initController();
		mLicenseMainController.initController();
		mLicenseAdController.initController();
		super.initController();

	}

	public void initIntroController() {
		PororoLog.d(TAG, "[LicenseMediator] initIntroController()");
		// The intro is initialized with false before show() and playVideo(), so both of those
		// calls act on an initialized controller.
		mLicenseIntroController.initController(false);
		mLicenseIntroController.show();
		mLicenseIntroController.playVideo();
		super.initController();
	}

	public void initLoading() {
		PororoLog.d(TAG, "[LicenseMediator] initLoading()");
		// Both stubs are inflated before showLoading(), which does nothing while mLoadingLayout is
		// still null.
		mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_license_loading_screen);
		inflateStub(R.id.stub_license_black_cover);

		showLoading();
	}

	//인앱 읽어오기
	public void readInAppStatus() {
		PororoLog.d(TAG, "[LicenseMediator] readInAppStatus()");
		// 플레이 InAppStatus 읽어오기
		mInAppStatusPlay = getActivity().getSharedPreferences("in_app_play",0).getBoolean("in_app_play", false);
		// 마스크 InAppStatus 읽어오기
		mInAppStatusMask = getActivity().getSharedPreferences("in_app_mask",0).getBoolean("in_app_mask", false);
		// 퍼즐 InAppStatus 읽어오기
		mInAppStatusPuzzle = getActivity().getSharedPreferences("in_app_find",0).getBoolean("in_app_find", false);
		// 데코 InAppStatus 읽어오기
		mInAppStatusDeco = getActivity().getSharedPreferences("in_app_deco",0).getBoolean("in_app_deco", false);
	}

	// 인앱 숫자 판별
	public int countInApp() {
		PororoLog.d(TAG, "[LicenseMediator] countInApp()");
		int reVal = 0;
		// Each purchased feature adds one, so the result lies between 0 and 4; for example, play
		// and deco bought gives 2.
		if (mInAppStatusPlay) reVal++;
		if (mInAppStatusMask) reVal++;
		if (mInAppStatusPuzzle) reVal++;
		if (mInAppStatusDeco) reVal++;

		return reVal;
	}


	public void showLoading() {
		PororoLog.d(TAG, "[LicenseMediator] showLoading()");

		// Runs only after initLoading() has set the layout. The field is then pointed at the view
		// with id common_init_loading and given this screen's fully opaque color before the base
		// shows it.
		if(mLoadingLayout != null){
			mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);

			mLoadingLayout.setBackgroundColor(Color.argb(255, 95, 139, 255));

			super.showLoading();
		}
	}

	public int getLicenseMode(){
		PororoLog.d(TAG, "[LicenseMediator] getLicenseMode()");
		PororoLog.i(TAG, "-> mLicenseMode : "+mLicenseMode);
		return mLicenseMode;
	}


	public int getLicenseSubMode() {
		return mLicenseSubMode;
	}

	public void setLicenseSubMode(int mode) {
		mLicenseSubMode = mode;
	}

	/*
	 * ~ License Status : 라이센스 인증여부
	 */
	public void saveLicenseReg(boolean isReg) {
		PororoLog.d(TAG, "[LicenseMediator] saveLicenseReg(" + (isReg ? "true" : "false") + ")");

		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// The flag is stored as an int so that readLicenseReg() can tell three states apart: 1
		// registered, 0 not registered, and -1 never saved.
		if (isReg)
			editor.putInt("license_reg", 1);
		else
			editor.putInt("license_reg", 0);
		// commit() writes synchronously, so a later read sees the new value.
		editor.commit();
	}

	public int readLicenseReg() {
		PororoLog.d(TAG, "[LicenseMediator] readLicenseReg()");

		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_APPEND);
		mLicenseReg = pref.getInt("license_reg", -1);
		PororoLog.i(TAG, "-> mLicenseReg : "+mLicenseReg);
		return mLicenseReg;
	}

	/*
	 * ~ Face uri : 캐릭터 얼굴 저장
	 */
	public String readFace(){
		PororoLog.d(TAG, "[LicenseMediator] readFace()");
		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_APPEND);
		// Null when no face was ever saved. The result is also kept in mSavedFaceUri, and
		// readName() works the same way with mSavedName.
		mSavedFaceUri = pref.getString("face", null);
		PororoLog.i(TAG, "-> mSavedFaceUri : "+mSavedFaceUri);
		return mSavedFaceUri;
	}

	public void saveFace(String uri) {
		PororoLog.d(TAG, "[LicenseMediator] saveFace("+uri+")");

		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("face", uri);
		editor.commit();
	}

	/*
	 *	~ Player Name : 캐릭터 이름 저장
	 */
	public String readName(){
		PororoLog.d(TAG, "[LicenseMediator] readName()");
		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_APPEND);
		mSavedName = pref.getString("name", null);
		PororoLog.i(TAG, "-> mSavedName : "+mSavedName);
		return mSavedName;
	}

	public void setName(String name){
		PororoLog.d(TAG, "[LicenseMediator] setName("+name+")");
		SharedPreferences pref  = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("name", name);
		editor.commit();
	}

	/*
	 * ~ LifeCycle LicenseMediator 조정
	 */
	@Override
	public void onResume() {
		PororoLog.d(TAG, "[LicenseMediator] onResume()");

		// The HideLoading command is queued with a delay of 30 before the base resume runs.
		doCommandDelayed("com.evtanor.pororocamera.command.HideLoading", 30L);
		super.onResume();
	}

	@Override
	public void onPause() {
		PororoLog.d(TAG, "[LicenseMediator] onPause()");

		super.onPause();
	}

	@Override
	public void onDestroy() {
		PororoLog.d(TAG, "[LicenseMediator] onDestroy()");

		// Only these typed fields are cleared. The instances added in createControllers() are
		// still in mControllers when super.onDestroy() runs.
		mLicenseTopMenuController = null;
		mLicenseMainController = null;
		mLicenseAdController = null;
		mPreviewController = null;
		mLicenseAfterCaptureController =null;
		mLicenseIntroController = null;

		super.onDestroy();
	}

	@Override
	public void onCreate() {
		PororoLog.d(TAG, "[LicenseMediator] onCreate()");
		//mLicenseMode 받아오는 부분
		Intent intent = getActivity().getIntent();
		// Without an intent the mode stays -1, and getIntExtra also gives -1 when the extra is
		// missing.
		if(intent != null) {
			mLicenseMode = intent.getIntExtra("license_mode", -1);
		}
		// The mode is read before the controllers are built and before the base onCreate(), so
		// getLicenseMode() already returns the intent's value during both.
		createControllers();
		PororoLog.i(TAG, "-> mLicenseMode : "+mLicenseMode);
		PororoLog.i(TAG, "-> mLicenseReg : "+mLicenseReg);

		super.onCreate();
	}





}
