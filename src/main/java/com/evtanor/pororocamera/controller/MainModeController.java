/*
 * Runs the main mode-selection screen: a camera image that flips between a front side and a back
 * side, each showing its own mode buttons, plus a paged guide overlay drawn on top. A flip goes
 * through several steps. changeMainMode records the target side and starts anim1. When anim1
 * starts, the side being left is hidden and the mediator gets ChangeMainMode with changing 0. When
 * anim1 ends, the camera image is swapped and anim2 starts. When anim2 ends, the new side is shown
 * and ChangeMainMode with changing 1 is sent 100 ms later. A mode button plays a select sound on a
 * worker thread, shows loading, hides controllers and starts that mode's activity. initController
 * must run before the other methods, because it creates the views and the SoundPool they use;
 * onPause releases the pool and onResume recreates it.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.MainMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoDecoActivity;
import com.evtanor.pororocamera.PororoFindActivity;
import com.evtanor.pororocamera.PororoFrameActivity;
import com.evtanor.pororocamera.PororoLicenseActivity;
import com.evtanor.pororocamera.PororoMaskActivity;
import com.evtanor.pororocamera.PororoPlayActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.FrameAnimImageView;
import com.evtanor.pororocamera.components.RotateAnimImageView;
import com.evtanor.utils.PororoLog;

/**
 * mInit, TAG, mMediator, inflateStub and findViewById are not declared here, so they are inherited
 * through Controller.
 */
public class MainModeController extends Controller {
	RelativeLayout mStubMain;
	RelativeLayout mStubFront;
	RelativeLayout mStubBack;

	FrameAnimImageView mFrameAnim1;
	FrameAnimImageView mFrameAnim2;
	FrameAnimImageView mFrameAnim3;

	ImageView mModeBtn1;
	ImageView mModeBtn2;
	ImageView mModeBtn3;
	ImageView mModeBtn4;
	ImageView mModeBtn5;
	ImageView mModeBtn6;

	// 가운데 유리
	ImageView mGlassFront;
	ImageView mGlassBack;
	// 캐릭터들
	ImageView mBackCha0;
	ImageView mBackCha1;
	ImageView mBackCha2;
	ImageView mBackCha3;

	ImageView mLicenseImage;

	RotateAnimImageView mMainCamera;

	// 이펙트
	Animation anim1;
	Animation anim2;

	/**
	 * shareInterpolator is true, so the set's interpolator drives both child animations; transAni2
	 * and rotateAni are added to it only once, in aniLeftRight.
	 */
	AnimationSet aniSet = new AnimationSet(true);
	/**
	 * The Y deltas are absolute pixels: transAni1 moves from -10 to 20 and transAni2 from -20 to
	 * 10. Durations and repeats are set later, in aniTopDown and aniLeftRight.
	 */
	TranslateAnimation transAni1 = new TranslateAnimation(0, 0, -10, 20);
	TranslateAnimation transAni2 = new TranslateAnimation(0, 0, -20, 10);
	/**
	 * Swings between -20 and 20 degrees around the view's own centre, because both pivots are 0.5
	 * of the view's size.
	 */
	RotateAnimation rotateAni = new RotateAnimation(-20, 20,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * Stays false until aniLeftRight has configured the animations, so addAnimation is not
	 * repeated each time the back side is entered.
	 */
	private boolean isBackAnimInitial = false;
	
	/**
	 * curPage runs from 1 to 4 while the guide is open; curLang is 0 (the _k content images) or 1
	 * (the plain images).
	 */
	private int curPage;	
	private int curLang;
	
	private SoundPool mSound;
	private int mSelectSoundId;
	/**
	 * Holds only the most recently started play thread; onPause joins it before releasing mSound.
	 */
	private Thread mSelectSoundThread;

	public MainModeController(Mediator mediator) {
		super(mediator);
	}

	public void initController() {
		// Runs once per controller. setMainCamera must come first because it inflates the front
		// and back stubs that setGuide, show and hide rely on. The guide is inflated visible and
		// hidden straight after.
		if(mInit == false){
			mStubMain = (RelativeLayout) inflateStub(R.id.stub_main_mode);
			mBackCha1 = (ImageView) findViewById(R.id.mode_back_char_1);
			mBackCha2 = (ImageView) findViewById(R.id.mode_back_char_2);

			setMainCamera();
			setGuide();
			mStubGuide.setVisibility(View.INVISIBLE);
			
			initSound();

			// Same view id as mModeBtn6, so the license button and the image whose drawable
			// enableBackCamera switches are one view.
			mLicenseImage = (ImageView) findViewById(R.id.mode_license);

			mInit = true;
		}
	}

	public MainMediator getMediator() {
		return (MainMediator) mMediator;
	}
	
	private void initSound(){
		// At most one stream plays at a time. mSelectSoundId holds the load id that play needs.
		mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSelectSoundId = mSound.load(getApplicationContext(), R.raw.main_select, 1);			
	}
	
	private void startSelectPlaySound(){
		// Each click starts a new thread and overwrites the field. After play, the thread sleeps
		// 500 ms, so a pause soon after a click blocks in waitSelectSoundThreadDone for about that
		// long before the pool is released.
		mSelectSoundThread = new Thread(new Runnable() {
			
			public void run() {
				mSound.play(mSelectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
		});
		
		mSelectSoundThread.start();
	}
	
	/**
	 * Blocks the calling thread until the last sound thread ends. The field is cleared only when a
	 * join actually happened; a thread that has already finished stays referenced.
	 */
	private void waitSelectSoundThreadDone() {
		try {
			if (mSelectSoundThread != null) {
				if (mSelectSoundThread.isAlive()) {
					mSelectSoundThread.join();
					mSelectSoundThread = null;
				}
			}
		} catch (InterruptedException e) {
			PororoLog.e(TAG, String.format("Failed to join mSelectSoundThread thread!"));
			e.printStackTrace();
		}
	}

	/**
	 * All six buttons share this listener and the sound plays before the id is checked. Each
	 * branch passes showLoading an index from 1 to 6 and starts its activity with SINGLE_TOP and
	 * CLEAR_TOP, so an existing instance of that activity in the task is reused and the activities
	 * above it are finished.
	 */
	private View.OnClickListener mModeClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();

			startSelectPlaySound();
			
			switch (v.getId()) {
			case R.id.mode_play:
				// 스폐셜
				getMediator().showLoading(1);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(),PororoPlayActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				break;
			case R.id.mode_mask:
				// 마스크
				getMediator().showLoading(2);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(), PororoMaskActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				break;
			case R.id.mode_find:
				// 찾기
				getMediator().showLoading(3);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(), PororoFindActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				break;
			case R.id.mode_frame:
				// 프레임
				getMediator().showLoading(4);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(), PororoFrameActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				break;
			case R.id.mode_deco:
				// 꾸미기
				getMediator().showLoading(5);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(), PororoDecoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				break;
			case R.id.mode_license:
				getMediator().showLoading(6);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(), PororoLicenseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Only the license branch adds an extra: license_mode with value 1.
				intent.putExtra("license_mode", 1);
				getActivity().startActivity(intent);
				break;
			}
		}
	};

	RelativeLayout mStubGuide;
	ImageView mGuidePage, mGuideContents, mGuideBefore,
			mGuideLanguage, mGuideNext;
	
	boolean mGuideEnable = false;

	/**
	 * before and next call checkContents with -1 and +1, language toggles curLang, and close
	 * restores the main screen.
	 */
	private View.OnClickListener mGuideListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.guide_close:
				hideGuide();
				break;
			case R.id.guide_before:
				checkContents(-1);
				break;
			case R.id.guide_language:
				changeLanguage();
				break;
			case R.id.guide_next:
				checkContents(+1);
				break;
			}
		}
	};			

	/**
	 * Toggles curLang between 0 and 1; the language button always shows the choice that is not
	 * active. Only the content image of the current page is reloaded; the page indicator and arrow
	 * buttons stay as they were.
	 */
	private void changeLanguage() {
		if (curLang == 0) {
			curLang = 1;
			mGuideLanguage.setImageResource(R.drawable.selector_guide_korean);
		} else if (curLang == 1) {
			curLang = 0;
			mGuideLanguage.setImageResource(R.drawable.selector_guide_english);
		}

		switch (curPage) {
		case 1:
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_1_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_1);
			break;
		case 2:
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_2_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_2);
			break;
		case 3:
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_3_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_3);
			break;
		case 4:
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_4_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_4);
			break;
		}
	}

	/**
	 * dir is -1 or +1. At page 1 or page 4 the method returns without redrawing, so the range
	 * stays 1 to 4. For example, curPage 3 with +1 becomes 4, and next is greyed out and made
	 * unclickable.
	 */
	private void checkContents(int dir) {
		if (dir == -1) { // 앞으로 넘기고 싶을때
			if (curPage == 1) // 이미 첫페이지일 경우 리턴
				return;
			else
				curPage--; // 아닐 경우 1을 감소시킴
		} else if (dir == 1) { // 뒤로 넘기고 싶을때
			if (curPage == 4) // 이미 마지막 페이지 일 경우 리턴
				return;
			else
				curPage++; // 아닐 경우 1을 증가시킴
		}
		switch (curPage) {
		case 1:
			mGuidePage.setImageResource(R.drawable.guide_page_1);
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_1_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_1);
			mGuideBefore.setImageResource(R.drawable.guide_btn_before_none);
			mGuideBefore.setClickable(false);
			mGuideNext.setImageResource(R.drawable.selector_guide_next);
			mGuideNext.setClickable(true);
			break;
		// Pages 2 and 3 update only the arrow on their own side. This is enough because pages
		// change one step at a time: entering 2 can only come from 1, where before was disabled,
		// and entering 3 only from 4, where next was disabled.
		case 2:
			mGuidePage.setImageResource(R.drawable.guide_page_2);
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_2_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_2);
			mGuideBefore.setImageResource(R.drawable.selector_guide_before);
			mGuideBefore.setClickable(true);
			break;
		case 3:
			mGuidePage.setImageResource(R.drawable.guide_page_3);
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_3_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_3);
			mGuideNext.setImageResource(R.drawable.selector_guide_next);
			mGuideNext.setClickable(true);
			break;
		case 4:
			mGuidePage.setImageResource(R.drawable.guide_page_4);
			if (curLang == 0)
				mGuideContents
						.setImageResource(R.drawable.guide_contents_4_k);
			else if (curLang == 1)
				mGuideContents.setImageResource(R.drawable.guide_contents_4);
			mGuideNext.setImageResource(R.drawable.guide_btn_next_none);
			mGuideNext.setClickable(false);
			break;
		}
	}

	public void setGuide() {
		mStubGuide = (RelativeLayout) inflateStub(R.id.stub_main_guide);
		// The alpha is (int)(255 * 0.75) = 191, so the overlay dims the screen at about 75% black.
		mStubGuide.setBackgroundColor(Color.argb((int) (255 * 0.75f), 0, 0, 0));
		mGuidePage = (ImageView) findViewById(R.id.guide_page);
		mGuideContents = (ImageView) findViewById(R.id.guide_contents);
		// Kept local because the close button never changes after setup.
		ImageView mGuideClose = (ImageView) findViewById(R.id.guide_close);
		mGuideClose.setOnClickListener(mGuideListener);
		mGuideBefore = (ImageView) findViewById(R.id.guide_before);
		mGuideBefore.setImageResource(R.drawable.guide_btn_before_none);
		mGuideBefore.setOnClickListener(mGuideListener);
		// Starts on page 1, so before is greyed and unclickable while next is active.
		mGuideBefore.setClickable(false);
		mGuideLanguage = (ImageView) findViewById(R.id.guide_language);
		mGuideLanguage.setImageResource(R.drawable.selector_guide_english);
		mGuideLanguage.setOnClickListener(mGuideListener);
		mGuideNext = (ImageView) findViewById(R.id.guide_next);
		mGuideNext.setOnClickListener(mGuideListener);
		mGuideNext.setClickable(true);
	}

	/**
	 * Resets to page 1 with curLang 0 and sets the images directly; checkContents(-1) at page 1
	 * would return without drawing anything. bringToFront puts the overlay above the front and
	 * back stubs. This controller, the top menu and the ad are then hidden, and this controller
	 * and the top menu are disabled.
	 */
	public void showGuide() {
		mGuideEnable = true;
		curPage = 1;
		curLang = 0;

		mStubGuide.bringToFront();
		mStubGuide.setVisibility(View.VISIBLE);

		mGuideBefore.setImageResource(R.drawable.guide_btn_before_none);
		mGuideBefore.setClickable(false);
		mGuideLanguage.setImageResource(R.drawable.selector_guide_english);
		mGuideNext.setImageResource(R.drawable.selector_guide_next);
		mGuideNext.setClickable(true);

		mGuidePage.setImageResource(R.drawable.guide_page_1);
		mGuideContents.setImageResource(R.drawable.guide_contents_1_k);

		hide();
		disable();
		
		getMediator().getMainTopMenuController().hide();
		getMediator().getMainTopMenuController().disable();
		getMediator().getMainAdController().hide();		
	}

	/**
	 * Also resets page and language, so the next showGuide and any language toggle start from page
	 * 1 and curLang 0.
	 */
	public void hideGuide() {
		mGuideEnable = false;
		curPage = 1;
		curLang = 0;
		mStubGuide.setVisibility(View.INVISIBLE);
		
		
		show();
		enable();
		
		getMediator().getMainTopMenuController().show();
		getMediator().getMainTopMenuController().enable();
		getMediator().getMainAdController().show();
	}

	public void disable() {
		// Only the two stub containers are toggled here; their child buttons keep their own
		// clickable state.
		mStubFront.setEnabled(false);
		mStubBack.setEnabled(false);
	}
	
	public void enable() {
		mStubFront.setEnabled(true);
		mStubBack.setEnabled(true);
	}
	
	public void show() {
		mStubFront.setVisibility(View.VISIBLE);
		mStubBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		mStubFront.setVisibility(View.INVISIBLE);
		mStubBack.setVisibility(View.INVISIBLE);
	}

	/*
	 * 애니메이션 함수 부분
	 */
	public void disableFrontCamera() {
		// Hides every front-side view. The click listeners stay attached, and invisible views do
		// not receive touches.
		mGlassFront.setVisibility(View.INVISIBLE);
		mFrameAnim1.setVisibility(View.INVISIBLE);
		mFrameAnim2.setVisibility(View.INVISIBLE);
		mFrameAnim3.setVisibility(View.INVISIBLE);
		mModeBtn1.setVisibility(View.INVISIBLE);
		mModeBtn2.setVisibility(View.INVISIBLE);
		mModeBtn3.setVisibility(View.INVISIBLE);
	}

	public void enableFrontCamera() {
		// Also shows the top menu. The shared listener is attached again each time, replacing the
		// same listener.
		getMediator().getMainTopMenuController().show();
		mGlassFront.setVisibility(View.VISIBLE);
		mFrameAnim1.setVisibility(View.VISIBLE);
		mFrameAnim2.setVisibility(View.VISIBLE);
		mFrameAnim3.setVisibility(View.VISIBLE);
		mModeBtn1.setVisibility(View.VISIBLE);
		mModeBtn1.setClickable(true);
		mModeBtn1.setOnClickListener(mModeClickListener);
		mModeBtn2.setVisibility(View.VISIBLE);
		mModeBtn2.setClickable(true);
		mModeBtn2.setOnClickListener(mModeClickListener);
		mModeBtn3.setVisibility(View.VISIBLE);
		mModeBtn3.setClickable(true);
		mModeBtn3.setOnClickListener(mModeClickListener);
	}

	public void disableBackCamera() {
		mGlassBack.setVisibility(View.INVISIBLE);
		mBackCha0.setVisibility(View.INVISIBLE);
		mBackCha1.setVisibility(View.INVISIBLE);
		mBackCha2.setVisibility(View.INVISIBLE);
		mBackCha3.setVisibility(View.INVISIBLE);
		mModeBtn4.setVisibility(View.INVISIBLE);
		mModeBtn5.setVisibility(View.INVISIBLE);
		mModeBtn6.setVisibility(View.INVISIBLE);
		// Stops the endless animations on characters 1 and 2; enableBackCamera restarts them
		// through aniTopDown and aniLeftRight.
		mBackCha2.clearAnimation();
		mBackCha1.clearAnimation();
	}

	public void aniTopDown() {
		if (isBackAnimInitial == false) {
			// 1500 ms per leg with REVERSE, so character 1 bobs from Y -10 to 20 and back every 3
			// seconds, forever.
			transAni1.setDuration(1500);
			transAni1.setRepeatMode(Animation.REVERSE);
			transAni1.setRepeatCount(Animation.INFINITE); // 무한반복
		}
		// aniTopDown never sets isBackAnimInitial, so it re-applies the same settings until
		// aniLeftRight has run once; enableBackCamera calls it first.
		mBackCha1.startAnimation(transAni1);
	}

	public void aniLeftRight() {
		if (isBackAnimInitial == false) {
			// The translate leg takes 1000 ms and the rotate leg 500 ms, both reversing forever,
			// so character 2 sways twice for each up-down trip.
			rotateAni.setDuration(500);

			transAni2.setDuration(1000);
			transAni2.setRepeatMode(Animation.REVERSE);
			transAni2.setRepeatCount(Animation.INFINITE); // 무한반복
			rotateAni.setRepeatMode(Animation.REVERSE);
			rotateAni.setRepeatCount(Animation.INFINITE); // 무한반복

			aniSet.addAnimation(transAni2);
			aniSet.addAnimation(rotateAni);
			
			isBackAnimInitial = true;
		}
		mBackCha2.startAnimation(aniSet);
	}

	public void enableBackCamera() {
		// The animations start before the views become visible. Characters 1 and 2 are hidden at
		// that point, so the motion appears together with the views.
		aniTopDown();
		aniLeftRight();

		mGlassBack.setVisibility(View.VISIBLE);
		mBackCha0.setVisibility(View.VISIBLE);
		mBackCha1.setVisibility(View.VISIBLE);
		mBackCha2.setVisibility(View.VISIBLE);
		mBackCha3.setVisibility(View.VISIBLE);
		mModeBtn4.setVisibility(View.VISIBLE);
		mModeBtn4.setClickable(true);
		mModeBtn4.setOnClickListener(mModeClickListener);

		mModeBtn5.setVisibility(View.VISIBLE);
		mModeBtn5.setClickable(true);
		mModeBtn5.setOnClickListener(mModeClickListener);

		mModeBtn6.setVisibility(View.VISIBLE);
		mModeBtn6.setClickable(true);
		mModeBtn6.setOnClickListener(mModeClickListener);

		// readLicenseReg is read up to three times. 0 or -1 selects the _none selector and 1 the
		// normal one; any other value keeps the current drawable.
		if (getMediator().readLicenseReg() == 0
				|| getMediator().readLicenseReg() == -1) {
			mLicenseImage.setImageResource(R.drawable.selector_mode_license_none);
		} else if (getMediator().readLicenseReg() == 1) {
			mLicenseImage.setImageResource(R.drawable.selector_mode_license);
		}
	}

	/**
	 * Read by the anim1 and anim2 listeners to decide which side to hide at the start of a flip
	 * and which side to show at the end.
	 */
	private boolean isFront = true;

	public void changeMainMode(int mode) {
		// 0 selects the front side; any other value selects the back side.
		if (mode == 0) {
			isFront = true;
		} else {
			isFront = false;
		}
		mMainCamera.startAnimation(anim1);
	}

	public void setMainCamera() {
		// 메인 카메라
		mMainCamera = (RotateAnimImageView) findViewById(R.id.main_camera);
		mMainCamera.setImageResource(R.drawable.main_camera_front);
		anim1 = new CameraAnim1();
		anim2 = new CameraAnim2();

		// Listeners are attached before the stubs and views below are looked up. This works
		// because they run only once a flip animation plays.
		anim1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// isFront already names the target side, so false means the flip goes to the back
				// and the front views are hidden.
				if (isFront == false) {
					disableFrontCamera();
				} else {
					disableBackCamera();
				}
				Bundle bundle = new Bundle();
				bundle.putInt("changing", 0);
				mMediator.doCommand("com.evtanor.pororocamera.command.ChangeMainMode", bundle);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// At the end of anim1 the view is edge-on (90 degrees), so swapping the image here
			// keeps the change out of sight before anim2 turns it back to face the viewer.
			public void onAnimationEnd(Animation animation) {
				if (isFront == false) {
					mMainCamera.setImageResource(R.drawable.main_camera_back);
				} else {
					mMainCamera.setImageResource(R.drawable.main_camera_front);
				}
				mMainCamera.startAnimation(anim2);
			}
		});
		anim2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The mediator's changing 1 command goes out 100 ms after the new side is shown,
			// delayed through doCommandDelayed.
			public void onAnimationEnd(Animation animation) {
				if (isFront == false) {
					enableBackCamera();
				} else {
					enableFrontCamera();
				}

				Bundle bundle = new Bundle();
				bundle.putInt("changing", 1);
				mMediator.doCommandDelayed("com.evtanor.pororocamera.command.ChangeMainMode",bundle, 100);
			}
		});

		// Both stubs must be inflated before the glass, character and button views inside them can
		// be found.
		mStubFront = (RelativeLayout) inflateStub(R.id.stub_main_mode_front);
		mStubBack = (RelativeLayout) inflateStub(R.id.stub_main_mode_back);

		mGlassFront = (ImageView) findViewById(R.id.mode_front_glass);
		mGlassBack = (ImageView) findViewById(R.id.mode_back_glass);
		mBackCha0 = (ImageView) findViewById(R.id.mode_back_char_0);
		mBackCha1 = (ImageView) findViewById(R.id.mode_back_char_1);
		mBackCha2 = (ImageView) findViewById(R.id.mode_back_char_2);
		mBackCha3 = (ImageView) findViewById(R.id.mode_back_char_3);

		mModeBtn4 = (ImageView) findViewById(R.id.mode_frame);
		mModeBtn5 = (ImageView) findViewById(R.id.mode_deco);
		mModeBtn6 = (ImageView) findViewById(R.id.mode_license);

		// The back side starts hidden. disableBackCamera does not touch mLicenseImage, which
		// initController assigns only after this method returns.
		disableBackCamera();

		mModeBtn1 = (ImageView) findViewById(R.id.mode_play);
		mModeBtn2 = (ImageView) findViewById(R.id.mode_mask);
		mModeBtn3 = (ImageView) findViewById(R.id.mode_find);

		mFrameAnim1 = (FrameAnimImageView) findViewById(R.id.mode_01);
		mFrameAnim1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.main_ani_1));
		mFrameAnim2 = (FrameAnimImageView) findViewById(R.id.mode_02);
		mFrameAnim2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.main_ani_2));
		mFrameAnim3 = (FrameAnimImageView) findViewById(R.id.mode_03);		
		mFrameAnim3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.main_ani_3));

		// The screen starts on the front side, which matches the camera drawable set earlier and
		// the initial isFront value of true.
		enableFrontCamera();
	}

	public boolean getGuidEnable(){
		return mGuideEnable;
	}
	
	public void onResume() {
		PororoLog.d(TAG, "[MainModeController] onResume()");
		
		// Does nothing before initController. mSound is null after onPause released it, so the
		// pool is rebuilt here.
		if (mInit == true) {		
			if (mSound == null) {
				initSound();
			}
			
			// While the guide is open, the stubs stay disabled even if something re-enabled them.
			if(mGuideEnable) {				
				PororoLog.d(TAG, "[MainModeController] onResume() - mGuideEnable is true");
				if ((mStubFront.isEnabled()) || (mStubBack.isEnabled())) {
					disable();
				}
			} else {
				PororoLog.d(TAG, "[MainModeController] onResume() - mGuideEnable is false");
				show();
				
				// On the back side the license image is refreshed, because the registration may
				// have changed while paused; here only 0 and 1 are handled.
				if (isFront == false) {
					if (getMediator().readLicenseReg() == 0) {
						mLicenseImage .setImageResource(R.drawable.selector_mode_license_none);
					} else if (getMediator().readLicenseReg() == 1) {
						mLicenseImage.setImageResource(R.drawable.selector_mode_license);
					}
				}
			}
		}
	}
	
	public void onPause() {
		PororoLog.d(TAG, "hb MainModeController onPause UI Thread is = " + Thread.currentThread());
		
		// Joining first means the worker thread's play call has run before release, so it is never
		// made on a released pool.
		waitSelectSoundThreadDone();

		if (mSound != null) {
			mSound.release();
			mSound = null;
		}		
		
		super.onPause();
	}
	
	/**
	 * Detaches the button listeners and drops view and animation references. The pool is released
	 * here too in case onPause did not run first.
	 */
	public void onDestroy() {
		// 객체 수에 따라 null 적용
		mMainCamera = null;
		mFrameAnim1 = null;
		mFrameAnim2 = null;
		mFrameAnim3 = null;
		if (mModeBtn1 != null) {
			mModeBtn1.setOnClickListener(null);
			mModeBtn1 = null;
		}
		if (mModeBtn2 != null) {
			mModeBtn2.setOnClickListener(null);
			mModeBtn2 = null;
		}
		if (mModeBtn3 != null) {
			mModeBtn3.setOnClickListener(null);
			mModeBtn3 = null;
		}
		if (mModeBtn4 != null) {
			mModeBtn4.setOnClickListener(null);
			mModeBtn4 = null;
		}		
		if (mModeBtn5 != null) {
			mModeBtn5.setOnClickListener(null);
			mModeBtn5 = null;
		}		
		if (mModeBtn6 != null) {
			mModeBtn6.setOnClickListener(null);
			mModeBtn6 = null;
		}
		mGlassFront = null;
		mGlassBack = null;
		mBackCha0 = null;
		mBackCha1 = null;
		mBackCha2 = null;
		mBackCha3 = null;
		mLicenseImage = null;
		anim1 = null;
		anim2 = null;
		
		if (mSound != null) {
			mSound.release();
			mSound = null;
		}		
		
		mStubMain = null;
		mStubFront = null;
		mStubBack = null;
		mStubGuide = null;
		aniSet = null;
		transAni1 = null;
		transAni2 = null;
		rotateAni = null;		
		mSelectSoundThread = null;
		
		super.onDestroy();
	}

	// First half of the camera flip: rotates from 0 to 90 degrees around the Y axis
	class CameraAnim1 extends Animation{
		float cx, cy;
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// Integer division happens before the conversion to float, so a width of 101 gives cx
			// = 50.
			cx = width / 2;
			cy = height / 2;
			
			this.setDuration(300);
			this.setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Camera cam = new Camera();
			Matrix m;
			float degrees;
			
			// With the linear interpolator over 300 ms, degrees goes from 0 to 90; at 90 the view
			// is edge-on and invisible.
			degrees = 90 * interpolatedTime;
			
			cam.rotateY(degrees);
			
			m = t.getMatrix();
			cam.getMatrix(m);
			
			// Moves the view centre to the origin before the rotation and back after it, so the
			// turn is about the vertical line through the centre, not the left edge.
			m.preTranslate(-cx,-cy);
			m.postTranslate(cx,cy);
		}
	}

	// Second half of the camera flip: rotates from 270 to 360 degrees around the Y axis
	class CameraAnim2 extends Animation{
		float cx, cy;
		Camera cam = new Camera();
				
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			cx = width / 2;
			cy = height / 2;
			
			this.setDuration(300);
			this.setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Camera cam = new Camera();
			float degrees;

			Matrix mat = t.getMatrix();
			PororoLog.i("MM", "applyTransformation : interpolatedTime(" + interpolatedTime + ")" + "t.getMatrix().MTRANS_X" + mat.MTRANS_X);

			// interpolatedTime from 0 to 1 gives 270 to 360 degrees, so the view starts edge-on
			// (the end position of anim1) and ends facing forward, where 360 is the same as 0.
			degrees = 90 * (3 + interpolatedTime);

			cam.rotateY(degrees);

			Matrix m = t.getMatrix();

			cam.getMatrix(m);

			// Applies the same centre pivot as CameraAnim1, so both halves turn about the same
			// axis.
			m.preTranslate(-cx,-cy);
			m.postTranslate(cx,cy);
		}
	}
}
