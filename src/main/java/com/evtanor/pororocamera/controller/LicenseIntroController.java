/*
 * Builds and runs the license intro: a looping frame animation that puts a face (the saved one
 * from the mediator, or a default drawable) behind each intro frame and tilts it frame by frame,
 * plus a video whose end leads to the main activity or to the license screens. initController must
 * run first: it inflates the stub, wires the skip button and builds the animation, and
 * refreshAnimationDrawable and isVisible depend on the views it sets up. Face size and position
 * sit in static fields that each constructor call may overwrite from the canvas height dimension.
 * The skip click and the video completion make the same choice on getLicenseMode, and the pause
 * and resume callbacks touch the video only while the intro is visible.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.library.ImageUtil;
import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.FrameAnimImageView;
import com.evtanor.pororocamera.components.VideoViewCustom;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

public class LicenseIntroController extends Controller {

	RelativeLayout mStubLicenseIntro;
	FrameAnimImageView mIntroAnim;
	VideoViewCustom mVideoView;

	/**
	 * Shared by all instances and set from the canvas height in the constructor; they stay 0
	 * unless that height is 480, 720 or 800.
	 */
	static int FACE_SIZE = 0;
	static int FACE_POS_X = 0;
	static int FACE_POS_Y = 0;
	/**
	 * Milliseconds per frame as passed to AnimationDrawable.addFrame, so one loop of 20 frames
	 * lasts 20 × 70 = 1400 ms.
	 */
	static final int ANI_DURATION = 70;

	final static int[] ANI_RES_ID = {
		  R.drawable.intro_face_0,
		  R.drawable.intro_face_1,
		  R.drawable.intro_face_2,
		  R.drawable.intro_face_3,
		  R.drawable.intro_face_4,
		  R.drawable.intro_face_5,
		  R.drawable.intro_face_6,
		  R.drawable.intro_face_7,
		  R.drawable.intro_face_8,
		  R.drawable.intro_face_9,
		  R.drawable.intro_face_10,
		  R.drawable.intro_face_11,
		  R.drawable.intro_face_12,
		  R.drawable.intro_face_13,
		  R.drawable.intro_face_14,
		  R.drawable.intro_face_15,
		  R.drawable.intro_face_16,
		  R.drawable.intro_face_17,
		  R.drawable.intro_face_18,
		  R.drawable.intro_face_19,
	};

	/**
	 * Matched to ANI_RES_ID by index, so frame i tilts the face by ANI_DEGREES[i]; the second ten
	 * values repeat the first ten, so the face swings twice per loop.
	 */
	final static float[] ANI_DEGREES = {
		  0f,
		  -2.4f,
		  -4.8f,
		  -5.0f,
		  -3.0f,
		  -1f,
		  1f,
		  3f,
		  3.2f,
		  1.6f,
		  0f,
		  -2.4f,
		  -4.8f,
		  -5.0f,
		  -3.0f,
		  -1f,
		  1f,
		  3f,
		  3.2f,
		  1.6f,
	};

	/**
	 * Registered face to composite; null means the default face drawable is used instead.
	 */
	Bitmap mFaceBitmap = null;

	ImageView mIntroSkip;
	/**
	 * Set to true by the video's prepared callback.
	 */
	boolean isPrepared = false;

	public LicenseIntroController(Mediator mediator) {
		super(mediator);

		// Example: a 480 px canvas gives a 108 px face whose bottom center sits at (106, 254) in
		// frame coordinates.
		if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
			FACE_SIZE = 108;
			FACE_POS_X = 106;
			FACE_POS_Y = 254;
		} else if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720
				|| Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
			FACE_SIZE = 147;
			FACE_POS_X = 145;
			FACE_POS_Y = 341;
		}
	}

	@Override
	public LicenseMediator getMediator() {
		return (LicenseMediator) mMediator;
	}

	/**
	 * Guarded by mInit, so later calls do nothing; with isAnimStart false the animation is built
	 * and shows frame 0 but does not run.
	 */
	public void initController(boolean isAnimStart) {
		PororoLog.d(TAG, "hb [LicenseIntroController] initController(" + isAnimStart + ") / mInit = " + mInit);
		if (!mInit) {
			getMediator().setLicenseSubMode(1);

			mStubLicenseIntro = (RelativeLayout) inflateStub(R.id.stub_license_intro);

			mIntroSkip = (ImageView) findViewById(R.id.intro_skip);
			mIntroSkip.setClickable(true);
			mIntroSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback is stopped before leaving so the video does not keep running behind
					// the next screen.
					if (mVideoView != null && mVideoView.isPlaying()) {
						mVideoView.stopPlayback();
					}
					if (getMediator() != null) {
						// Mode 0 goes to the main activity and mode 1 to the license screens; any
						// other value only stops the video.
						if (getMediator().getLicenseMode() == 0) {
							gotoMain();
						} else if (getMediator().getLicenseMode() == 1) {
							gotoLicense();
						}
					}
				}
			});

			// setFaceBitmap ignores null, so if makeBitmap returns null, mFaceBitmap keeps its
			// earlier value (null on first init) and the default face is drawn.
			setFaceBitmap(ImageUtil.makeBitmap(getMediator().readFace()));

			mIntroAnim = (FrameAnimImageView) findViewById(R.id.intro_anim);

			setAnimationDrawable(mIntroAnim, mFaceBitmap);
			if (isAnimStart) {
				mIntroAnim.animStart();
			}
			mInit = true;
		}
	}

	public boolean getmInit() {
		return mInit;
	}

	public void setFaceBitmap(Bitmap bitmap) {
		PororoLog.d(TAG, "[LicenseIntroController] setFaceBitmap(" + (bitmap == null ? "null" : "not null") + ")");
		PororoLog.d(TAG, "hb mInit = " + mInit);

		// A null argument never clears the stored face; refreshAnimationDrawable assigns the field
		// directly when it needs to drop it.
		if (bitmap != null) {
			mFaceBitmap = bitmap;
		}
	}

	public void refreshAnimationDrawable() {
		PororoLog.d(TAG, "[LicenseIntroController] refreshAnimationDrawable()");
		if (mIntroAnim != null) {
			// The old animation is detached before a new one is built and set.
			mIntroAnim.setImageDrawable(null, null);
		}
		// The saved face is reloaded only when readLicenseReg() is 1; otherwise the default face is
		// drawn. mIntroAnim must already exist, so initController has to run first.
		mFaceBitmap = getMediator().readLicenseReg() == 1 ? ImageUtil.makeBitmap(getMediator().readFace()) : null;
		setAnimationDrawable(mIntroAnim, mFaceBitmap);
		mIntroAnim.animStart();
	}

	private void setAnimationDrawable(FrameAnimImageView view, Bitmap faceBitmap) {
		PororoLog.d(TAG, "[LicenseIntroController] setAnimationDrawable()");

		AnimationDrawable mAnimationDrawable = new AnimationDrawable();
		mAnimationDrawable.setOneShot(false);
		Bitmap drawFaceBitmap = null;

		PororoLog.d(TAG, "-> faceBitmap is (" + (faceBitmap == null ? "null" : "not null") + ")");

		// The default face is rendered into a FACE_SIZE square so both branches hand the frames a
		// bitmap of the same size.
		if (faceBitmap == null) {
			PororoLog.d(TAG, "-> draw default face!!");
			Drawable face = getActivity().getResources().getDrawable(R.drawable.intro_default_face);
			drawFaceBitmap = Bitmap.createBitmap(FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(drawFaceBitmap);
			face.setBounds(0, 0, drawFaceBitmap.getWidth(), drawFaceBitmap.getHeight());
			face.draw(c);
		} else {
			PororoLog.d(TAG, "-> draw registered face!!");
			// A face that is already FACE_SIZE square is used as is; any other size is stretched
			// into the square, for example a 200×150 face on a 480 canvas becomes 108×108.
			if (faceBitmap.getWidth() == FACE_SIZE && faceBitmap.getHeight() == FACE_SIZE) {
				drawFaceBitmap = faceBitmap;
			} else {
				drawFaceBitmap = Bitmap.createBitmap(FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(drawFaceBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);

				Rect srcRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
				Rect dstRect = new Rect(0, 0, drawFaceBitmap.getWidth(), drawFaceBitmap.getHeight());
				c.drawBitmap(faceBitmap, srcRect, dstRect, paint);
			}
		}

		// Each frame is a new bitmap holding the face, tilted by that frame's angle, with the
		// frame drawable painted over it.
		for (int i = 0; i < ANI_RES_ID.length; i++) {
			Drawable drawable = getActivity().getResources().getDrawable(ANI_RES_ID[i]);
			mAnimationDrawable.addFrame(getFaceDrawable(drawable, drawFaceBitmap, FACE_POS_X, FACE_POS_Y, ANI_DEGREES[i]), ANI_DURATION);
		}

		// Shows the first frame before the animation is started.
		mAnimationDrawable.selectDrawable(0);

		// Frames are scaled by scaledDensity, so with a value of 1.5 a 317×538 frame is displayed
		// at about 476×807.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		float scaledDensity = outMetrics.scaledDensity;
		Matrix mat = new Matrix();
		mat.preScale(scaledDensity, scaledDensity);

		view.setImageDrawable(mAnimationDrawable, mat);

		// the scaled copy is no longer needed once every frame has been rendered
		if (!drawFaceBitmap.equals(faceBitmap)) {
			drawFaceBitmap.recycle();
		}
	}

	/**
	 * The result bitmap is sized from the frame's intrinsic size on a 480 canvas and fixed at
	 * 317×538 on 720 or 800; the face is drawn first so the frame art covers it wherever the frame
	 * is opaque.
	 */
	private Drawable getFaceDrawable(Drawable drawable, Bitmap faceBitmap, int x, int y, float degrees) {
		PororoLog.d(TAG, "[LicenseIntroController] getFaceDrawable()");

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int width = 0;
		int height = 0;
		if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		} else if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720
				|| Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
			width = 317;
			height = 538;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		// place the face with its bottom center at (x, y) and rotate it around that point
		Matrix mat = new Matrix();
		// With FACE_SIZE 108 at (106, 254) the translation is (52, 146), so the face spans x 52 to
		// 160 and y 146 to 254 before it turns about (106, 254).
		mat.preTranslate(x - faceBitmap.getWidth() / 2, y - faceBitmap.getHeight());
		mat.postRotate(degrees, x, y);

		c.save();
		c.drawBitmap(faceBitmap, mat, paint);
		c.restore();

		// The frame drawable is stretched to fill the whole result bitmap, on top of the face.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(c);

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Hides the intro, then shows the license main, top menu and ad controllers and enables the
	 * main one.
	 */
	private void gotoLicense() {
		PororoLog.d(TAG, "[LicenseIntroController] gotoLicense()");
		hide();
		getMediator().getLicenseMainController().show();
		getMediator().getLicenseMainController().setEnable(true);
		getMediator().getLicenseTopMenuController().show();
		getMediator().getLicenseAdController().show();
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a running PororoMainActivity and clears the activities
	 * above it; the current activity is then finished so back does not return to the intro.
	 */
	private void gotoMain() {
		PororoLog.d(TAG, "[LicenseIntroController] gotoMain()");
		getMediator().showLoading(0);
		getMediator().hideControllers();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PororoMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivity(intent);
		mMediator.getActivity().finish();
	}

	/**
	 * Only stops the video and hides the intro; unlike gotoMain it starts no activity.
	 */
	public void stopVideoNgotoMain() {
		PororoLog.d(TAG, "[LicenseIntroController] stopVideoNgotoMain()");
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		hide();
	}

	/**
	 * Loads the raw resource size_sequence_01 through an android.resource URI, sizes the view for
	 * the canvas height and starts at once; completion then routes the same way as the skip
	 * button.
	 */
	public void playVideo() {
		PororoLog.d(TAG, "[LicenseIntroController] playVideo()");
		mVideoView = (VideoViewCustom) findViewById(R.id.intro_movie);
		Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/size_sequence_01");
		mVideoView.setVideoURI(uri);

		if (Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
			mVideoView.setDimensions(578, 325);
		} else if (Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720
				|| Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
			mVideoView.setDimensions(840, 475);
		}
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				isPrepared = true;
			}
		});

		if (mVideoView != null) {
			if (Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
				mVideoView.setDimensions(578, 325);
				// The surface buffer is fixed to the same size as the view, 578×325 on a 480
				// canvas and 840×475 on 720 or 800.
				mVideoView.getHolder().setFixedSize(578, 325);
			} else if (Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720
					|| Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
				mVideoView.setDimensions(840, 475);
				mVideoView.getHolder().setFixedSize(840, 475);
			}
			mVideoView.start();
			mVideoView.requestFocus();
		}

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// The player is suspended before routing, because both routes leave the intro.
				mVideoView.suspend();
				if (getMediator().getLicenseMode() == 0) {
					gotoMain();
				} else if (getMediator().getLicenseMode() == 1) {
					gotoLicense();
				}
			}
		});
	}

	/**
	 * mInit is tested first, so the stub view is only read after initController has inflated it.
	 */
	public boolean isVisible() {
		return mInit && (mStubLicenseIntro.getVisibility() == View.VISIBLE) ? true : false;
	}

	@Override
	public void show() {
		PororoLog.d(TAG, "[LicenseIntroController] show()");
		getMediator().setLicenseSubMode(1);
		if (mStubLicenseIntro != null) {
			mStubLicenseIntro.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		PororoLog.d(TAG, "[LicenseIntroController] hide()");
		if (mStubLicenseIntro != null) {
			// INVISIBLE keeps the stub's layout space while hiding it.
			mStubLicenseIntro.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		PororoLog.d(TAG, "[LicenseIntroController] onResume()");

		// Restarts the video only while the intro is showing, re-applying the same size as
		// playVideo before start.
		if (mVideoView != null && isVisible()) {
			if (Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
				mVideoView.setDimensions(578, 325);
				mVideoView.getHolder().setFixedSize(578, 325);
			} else if (Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720
					|| Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
				mVideoView.setDimensions(840, 475);
				mVideoView.getHolder().setFixedSize(840, 475);
			}
			mVideoView.start();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		PororoLog.d(TAG, "[LicenseIntroController] onPause()");
		if (mVideoView != null && isVisible()) {
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		PororoLog.d(TAG, "[LicenseIntroController] onDestroy()");
		// Clearing the drawable and the references lets the frame bitmaps and the video view be
		// released; the null checks make a repeated call harmless.
		if (mIntroAnim != null) {
			mIntroAnim.setImageDrawable(null, null);
			mIntroAnim = null;
		}
		if (mVideoView != null) {
			mVideoView.setVideoURI(null);
			mVideoView.setOnCompletionListener(null);
			mVideoView = null;
		}
		super.onDestroy();
	}
}
