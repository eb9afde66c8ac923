/*
 * Runs the level-based find screen on top of the camera preview. It picks a starting camera,
 * inflates the find layout, wires the home, camera-switch and level-gallery buttons, and prepares
 * two chained slide animations for the level-clear banner. addFindView sets the current level,
 * plays a start sound, shows the level title for a second and replaces any earlier FindView with a
 * new one. That view's callback either disables the buttons or starts the banner slide, whose end
 * triggers focusing through doFocusing(false). overlayFind then draws the level's frame over the
 * captured bitmap and refreshes the level gallery, and the sound pool is released on pause and
 * rebuilt on resume.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.FindView;
import com.evtanor.pororocamera.components.RotateImageView;
import com.evtanor.utils.PororoLog;

/**
 * 찾기 프리뷰 화면을 담당하는 제어자 클래스이다.
 * <p>
 * 기본 프리뷰 제어자 클래스를 상속받아 화면제어를 모두 물려받으며, 찾기 기능이 추가된다.
 */
public class FindPreviewController extends PreviewController {

	/** FindView : 찾기 뷰이다. */
	FindView mFindView;

	/** LevelText : 상단 가이드 애니메이션 LevelText image */
	ImageView mLevelText;
	/** LevelNumber : 상단 가이드 애니메이션 LevelNumber image */
	ImageView mLevelNumber;

	/** anim1 : 레벨 클리어 이미지 등장 애니메이션 */
	TranslateAnimation anim1;
	/** anim2 : 레벨 클리어 이미지 퇴장 애니메이션 */
	TranslateAnimation anim2;

	/** Hides the level title a second after a level starts. */
	Handler mLevelTitleHandler;
	
	//sound
	private SoundPool mSoundPool;
	/**
	 * Sample ID returned by load and passed to play in initLevelTitle; it belongs to the pool that
	 * loaded it, so initSoundPool reloads it each time a new pool is built.
	 */
	private int mSound;
	
	/** 생성자 */
	public FindPreviewController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public FindMediator getMediator() {
		// The cast holds only when the mediator given to the constructor is a FindMediator; any
		// other mediator makes this throw ClassCastException.
		return (FindMediator) mMediator;
	}

	/**
	 * 카메라 아이디를 셋팅한다.
	 */
	private void initCameraId() {

		// Exactly two cameras start on id 1; one camera, zero cameras or more than two all start
		// on id 0.
		int cameraNum = getNumberOfCameras();

		/*
		 * 카메라가 1대만 있는 경우는 후면카메라(0)로 초기화한다.
		 */
		if (cameraNum == 1)
			mCameraId = 0;
		/*
		 * 카메라가 2대인 경우 전면카메라(1)로 초기화한다.
		 */
		else if (cameraNum == 2)
			mCameraId = 1;
		else
			mCameraId = 0;

	}

	@Override
	public void initController() {
		// The mInit guard makes later calls no-ops. The stub is inflated into mView before the
		// super call and the button setters look views up by id, and the screen ends hidden until
		// show() is called.
		if (!mInit) {

			initCameraId();
			
			initSoundPool();
			
			mView = (RelativeLayout) inflateStub(R.id.stub_find_preview);
			super.initController();
			setHomeButton();
			setSwapButton();
			setGoLevelGalleryButton();
			setAnim();

			hide();

			mInit = true;
		}
	}
	
	private void initSoundPool() {
		// One stream at a time on the music stream; load returns at once and decodes
		// asynchronously, so a play issued before loading completes may stay silent.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSound = mSoundPool.load(getApplicationContext(), R.raw.puzzle_go, 1);
	}

	private void setAnim() {
		// Slides the banner in from 400 pixels to the left over 300 ms; its end listener starts
		// anim2, which slides it 400 pixels to the right over 200 ms.
		anim1 = new TranslateAnimation(-400, 0, 0, 0);
		anim1.setInterpolator(getApplicationContext(),
				android.R.anim.accelerate_decelerate_interpolator);
		anim1.setDuration(300);
		anim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.find_level_clear).startAnimation(anim2);
			}
		});

		anim2 = new TranslateAnimation(0, 400, 0, 0);
		anim2.setInterpolator(getApplicationContext(),
				android.R.anim.accelerate_interpolator);
		anim2.setDuration(200);
		anim2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideLevelClear();
				// Focusing starts only after both slides have finished, so capture begins about
				// 500 ms after showLevelClear.
				takePictures();
			}
		});
	}

	/**
	 * Reached through the FindView disableMenu callback; the buttons become clickable again only
	 * when show() calls enableButton.
	 */
	private void disableButton() {
		RotateImageView homeButton = (RotateImageView) findViewById(R.id.find_preview_home);
		homeButton.setClickable(false);

		ImageView levelButton = (ImageView) findViewById(R.id.find_level_gallery_go_btn);
		levelButton.setClickable(false);

		RotateImageView swapButton = (RotateImageView) findViewById(R.id.find_preview_switch);
		swapButton.setClickable(false);
	}

	private void enableButton() {
		RotateImageView homeButton = (RotateImageView) findViewById(R.id.find_preview_home);
		homeButton.setClickable(true);

		ImageView levelButton = (ImageView) findViewById(R.id.find_level_gallery_go_btn);
		levelButton.setClickable(true);

		RotateImageView swapButton = (RotateImageView) findViewById(R.id.find_preview_switch);
		swapButton.setClickable(true);
	}

	private void setHomeButton() {
		RotateImageView homeButton = (RotateImageView) findViewById(R.id.find_preview_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading indicator is shown and the controllers are hidden before the main
				// activity is relaunched.
				getMediator().showLoading(0);
				getMediator().hideControllers();
				onClickHomeButton();
			}
		});

	}

	/**
	 * 레벨갤러리로 이동하는 버튼을 설정한다.
	 * <p>
	 * 클릭하였을 때 gallery로 화면이 넘어간다.
	 */
	private void setGoLevelGalleryButton() {
		ImageView goLvGallery = (ImageView) findViewById(R.id.find_level_gallery_go_btn);
		goLvGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is stopped and closed before the gallery is shown. The FindView is
				// unbound, its callback cleared and it is removed, so its events no longer reach
				// this controller.
				getMediator().getPreviewController().stopPreview();
				getMediator().getPreviewController().closeCamera();

				getMediator().getPreviewController().hide();

				if (mFindView != null) {
					mFindView.unbindFindView();
					mFindView.setCallback(null);

					mView.removeView(mFindView);
					mFindView = null;
				}

				getMediator().getFindLevelGalleryController().setEnable(true);
				getMediator().getFindLevelGalleryController().show(true);
			}
		});
	}

	/**
	 * 전면, 후면 카메라개수에 따라 카메라 전환버튼을 콘트롤한다.
	 */
	private void setSwapButton() {
		// Only with exactly two cameras is the switch button made visible and given a listener;
		// otherwise it keeps whatever state the layout gave it.
		if (getMediator().getPreviewController().getNumOfCameras() == 2) {
			RotateImageView switchCam = (RotateImageView) findViewById(R.id.find_preview_switch);
			switchCam.setVisibility(View.VISIBLE);
			switchCam.setClickable(true);

			final int cameraId = getMediator().getPreviewController()
					.getCameraId();
			final int camId = (cameraId + 1)
					% getMediator().getPreviewController().getNumOfCameras();

			// Camera 0 gets the front-camera icon and any other id gets the back-camera icon, the
			// same rule that onClickSwapButton applies after a switch.
			if (cameraId == 0)
				switchCam
						.setImageResource(R.drawable.selector_switch_cam_front);
			else
			switchCam.setImageResource(R.drawable.selector_switch_cam_back);

			switchCam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickSwapButton();

				}
			});
		}
	}

	public void onClickSwapButton() {
		final RotateImageView switchCam = (RotateImageView) findViewById(R.id.find_preview_switch);
		int cameraId = getMediator().getPreviewController().getCameraId();
		// With two cameras the id alternates: 0 gives (0+1)%2 = 1 and 1 gives (1+1)%2 = 0.
		final int nextCameraId = (cameraId + 1)
				% getMediator().getPreviewController().getNumOfCameras();

		PororoLog.d(TAG, "hb cameraId = " + cameraId + " / camId = " + nextCameraId);

		Animation anim = AnimationUtils.loadAnimation(getMediator()
				.getActivity().getApplicationContext(), R.anim.alpha_enter);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end of the fade-in the button is redrawn, made visible and raised above
				// its siblings.
				switchCam.postInvalidate();
				switchCam.setVisibility(View.VISIBLE);
				switchCam.bringToFront();
			}
		});
		switchCam.startAnimation(anim);

		getMediator().getPreviewController().switchCameraId(nextCameraId);

		// Reads the id back after switchCameraId instead of using nextCameraId, so the icon
		// follows whatever id the preview controller actually holds.
		if (getMediator().getPreviewController().getCameraId() == 0)
			switchCam.setImageResource(R.drawable.selector_switch_cam_front);
		else
			switchCam.setImageResource(R.drawable.selector_switch_cam_back);
	}

	/**
	 * 홈버튼을 클릭하여 메인화면으로 이동한다.
	 */
	public void onClickHomeButton() {

		Intent reLaunchIntent = new Intent();
		reLaunchIntent.setClass(getApplicationContext(),
				PororoMainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing main activity in the task has the activities
		// above it finished and receives this intent through onNewIntent instead of being
		// recreated.
		reLaunchIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		getActivity().startActivity(reLaunchIntent);
	}

	/**
	 * Level정보를 표시한다.
	 */
	private void initLevelTitle() {
		// Plays at full volume on both channels with priority 0, no loop and normal rate.
		mSoundPool.play(mSound, 1, 1, 0, 0, 1.0f);
		
		mLevelText = (ImageView) findViewById(R.id.find_level);
		mLevelNumber = (ImageView) findViewById(R.id.find_level_number);
		mLevelText.setVisibility(View.VISIBLE);
		// Relies on the current level already being set; addFindView sets it before calling here.
		setLevelNumber(getMediator().getCurLevel());
		mLevelNumber.setVisibility(View.VISIBLE);

	}

	/**
	 * Level정보를 숨긴다.
	 */
	private void hideLevelTitle() {
		mLevelText.setVisibility(View.INVISIBLE);
		mLevelNumber.setVisibility(View.INVISIBLE);
	}

	/**
	 * Level 번호를 설정한다.
	 * 
	 * @param indexs
	 *            해당하는 Level
	 */
	private void setLevelNumber(int indexs) {

		int numberRes = 0;
		// The zero-based index maps to the image numbered one higher, so level 0 shows
		// puzzle_levelnumber_1 and level 20 shows puzzle_levelnumber_21. An index outside 0 to 20
		// leaves the image unchanged.
		if (indexs >= 0 && indexs <= 20) {

			switch (indexs) {
			case 0:
				numberRes = R.drawable.puzzle_levelnumber_1;
				break;
			case 1:
				numberRes = R.drawable.puzzle_levelnumber_2;
				break;
			case 2:
				numberRes = R.drawable.puzzle_levelnumber_3;
				break;
			case 3:
				numberRes = R.drawable.puzzle_levelnumber_4;
				break;
			case 4:
				numberRes = R.drawable.puzzle_levelnumber_5;
				break;
			case 5:
				numberRes = R.drawable.puzzle_levelnumber_6;
				break;
			case 6:
				numberRes = R.drawable.puzzle_levelnumber_7;
				break;
			case 7:
				numberRes = R.drawable.puzzle_levelnumber_8;
				break;
			case 8:
				numberRes = R.drawable.puzzle_levelnumber_9;
				break;
			case 9:
				numberRes = R.drawable.puzzle_levelnumber_10;
				break;
			case 10:
				numberRes = R.drawable.puzzle_levelnumber_11;
				break;
			case 11:
				numberRes = R.drawable.puzzle_levelnumber_12;
				break;
			case 12:
				numberRes = R.drawable.puzzle_levelnumber_13;
				break;
			case 13:
				numberRes = R.drawable.puzzle_levelnumber_14;
				break;
			case 14:
				numberRes = R.drawable.puzzle_levelnumber_15;
				break;
			case 15:
				numberRes = R.drawable.puzzle_levelnumber_16;
				break;
			case 16:
				numberRes = R.drawable.puzzle_levelnumber_17;
				break;
			case 17:
				numberRes = R.drawable.puzzle_levelnumber_18;
				break;
			case 18:
				numberRes = R.drawable.puzzle_levelnumber_19;
				break;
			case 19:
				numberRes = R.drawable.puzzle_levelnumber_20;
				break;
			case 20:
				numberRes = R.drawable.puzzle_levelnumber_21;
				break;

			default:
				break;
			}

			mLevelNumber.setImageDrawable(getActivity().getResources()
					.getDrawable(numberRes));
		}

	}

	/**
	 * 해당하는 레벨의 찾기 뷰를 화면에 넣어준다.
	 * 
	 * @param index
	 *            해당 레벨
	 */
	public void addFindView(int index) {
		// Must precede initLevelTitle, which reads the current level to choose the number image.
		getMediator().setCurLevel(index);
		initLevelTitle();
		// The Handler posts to the looper of the calling thread, so this must run on a thread with
		// a Looper. The title is hidden 1000 ms later. One handler serves every level, so
		// onDestroy drops each hide still pending.
		if (mLevelTitleHandler == null) {
			mLevelTitleHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					hideLevelTitle();
				}
			};
		}
		// Uses message what 0, the same value onDestroy removes.
		mLevelTitleHandler.sendEmptyMessageDelayed(0, 1000);

		// The previous level's view is unbound, loses its callback and is removed before the new
		// one is added, so only one FindView is attached at a time.
		if (mFindView != null) {
			mFindView.unbindFindView();
			mFindView.setCallback(null);

			mView.removeView(mFindView);
			mFindView = null;
		}
		mFindView = new FindView(mMediator.getActivity(), index);
		mFindView.setCallback(new FindView.Callback() {
			@Override
			public void takePicture() {
				// A completed level plays the banner slide first; capture starts only when the
				// slide ends.
				showLevelClear();
			}

			@Override
			public void disableMenu() {
				disableButton();
			}
		});

		// The new view is added last and so would cover the button layout, which the following
		// lines raise again.
		mView.addView(mFindView);
		
		// 컨트롤러 앞으로 가져오기 위함
		RelativeLayout btnLayout = (RelativeLayout) findViewById(R.id.find_preview_button_layout);
		mView.bringChildToFront(btnLayout);

	}

	@Override
	public void hide() {
		if (mView != null) {
			mView.setVisibility(View.GONE);
			// Both the inflated root and the inner preview view are toggled together, here and in
			// show().
			findViewById(R.id.pororo_find_preview).setVisibility(View.GONE);
		}
	}

	@Override
	public void show() {
		if (mView != null) {
			mView.setVisibility(View.VISIBLE);
			findViewById(R.id.pororo_find_preview).setVisibility(View.VISIBLE);
			
			// Restores the buttons that a FindView may have disabled through disableMenu.
			enableButton();
		}
	}

	public boolean isVisible() {
		// mInit is tested first, so mView is never read before initController has assigned it.
		return mInit && mView.getVisibility() == View.VISIBLE;
	}

	public void showLevelClear() {
		ImageView v = (ImageView) findViewById(R.id.find_level_clear);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(anim1);
	}

	public void hideLevelClear() {
		ImageView v = (ImageView) findViewById(R.id.find_level_clear);
		v.setVisibility(View.INVISIBLE);
	}

	public void takePictures() {
		doFocusing(false);
	}

	public void overlayFind(Bitmap data) {
		Canvas canvas = new Canvas(data);
		canvas.setBitmap(data);

		Bitmap frame = getTargetBitmap();

		Matrix mtx = new Matrix();
		// One scale factor from the width ratio is used on both axes. For example, a
		// 1200-pixel-wide capture and a 600-pixel frame give 2.0, so the frame is drawn from the
		// top-left at double size with its aspect ratio kept.
		float scale = (float) canvas.getWidth() / frame.getWidth();
		mtx.setScale(scale, scale);
		canvas.drawBitmap(frame, mtx, null);

		// The frame is decoded anew on every call, so it is recycled right after drawing.
		frame.recycle();
		
		// 최신 레벨을 추가했다면, 레벨 업데이트 
		boolean isAddedCurrLevel = getMediator().setNextLevel();
		// Only a true result from setNextLevel refreshes the gallery image; the gallery and its
		// level number are refreshed in every case.
		if(isAddedCurrLevel)
			getMediator().getFindLevelGalleryController().updateLevelGalleryImage();
		
		// 레벨 갤러리, 레벨 넘버 최신화 
		getMediator().getFindLevelGalleryController().setLevelGallery();
		getMediator().getFindLevelGalleryController().setLevelNumber(getMediator().getCurLevel()+1);
	}

	public Bitmap getTargetBitmap() {
		Bitmap frame = null;
		int levelId = getMediator().getCurLevel();

		// Three levels share each frame: levels 0 to 2 use frame_0 and levels 18 to 20 use
		// frame_6, so level 7 falls in 6 to 8 and gets frame_2. Any other level returns null.
		if (levelId >= 0 && levelId < 3) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_0);
		} else if (levelId >= 3 && levelId < 6) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_1);
		} else if (levelId >= 6 && levelId < 9) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_2);
		} else if (levelId >= 9 && levelId < 12) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_3);
		} else if (levelId >= 12 && levelId < 15) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_4);
		} else if (levelId >= 15 && levelId < 18) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_5);
		} else if (levelId >= 18 && levelId < 21) {
			frame = BitmapFactory.decodeResource(getMediator()
					.getActivity().getResources(), R.drawable.puzzle_frame_6);
		}
		return frame;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onPause() {
		// The pool is freed while paused, and onResume builds a new one and reloads the sound.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mSoundPool == null) {
			initSoundPool();
		}
		// The base resume runs only while this screen is initialized and visible.
		if (isVisible()) {
			super.onResume();
		}
	}

	@Override
	public void onDestroy() {
		PororoLog.d(TAG, "hb FindPreviewController onDestory()");

		// The view's callback is cleared so that late events cannot call back into a destroyed
		// controller.
		if (mFindView != null) {
			mFindView.unbindFindView();
			mFindView.setCallback(null);
			mFindView = null;
		}

		if (mLevelTitleHandler != null) {
			mLevelTitleHandler.removeMessages(0);
			mLevelTitleHandler = null;
		}
		mLevelText = null;
		mLevelNumber = null;

		// Clearing the listeners means an animation that ends after destruction starts neither
		// anim2 nor takePictures.
		if (anim1 != null) {
			anim1.setAnimationListener(null);
			anim1 = null;
		}
		if (anim2 != null) {
			anim2.setAnimationListener(null);
			anim2 = null;
		}
		
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		super.onDestroy();
	}

}
