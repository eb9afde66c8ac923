/*
 * Camera preview screen for decoration mode, built on PreviewController. initController inflates
 * the deco preview stub and routes the shutter, the home button and, only with exactly two
 * cameras, the switch button to one click listener. The shutter starts focusing only when no
 * camera switch is under way and focus is idle. The switch button moves to the next camera id, and
 * home hides the controllers and returns to PororoMainActivity. onDestroy detaches the listeners
 * before the base class drops the mediator.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.DecoMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.RotateImageView;

public class DecoPreviewController extends PreviewController {

	private RelativeLayout mStubDecoPreview;
	private ImageView mDecoShutter;
	private RotateImageView mHomeButton;
	private RotateImageView mSwapButton;

	public DecoPreviewController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public DecoMediator getMediator() {
		return (DecoMediator) mMediator;
	}

	protected void restartDecoPreviewController() {
		mMediator.removeScheduledCommand("com.evtanor.pororocamera.command.HidePreview");
		getMediator().doCommand("com.evtanor.pororocamera.command.ShowPreview");
		restartPreview();
	}

	@Override
	public void initController() {
		if (!mInit) {
			// The deco views looked up below live in this stub, so it is inflated before any
			// findViewById call here.
			mStubDecoPreview = (RelativeLayout) inflateStub(R.id.stub_deco_preview);

			super.initController();

			mDecoShutter = (ImageView) findViewById(R.id.deco_shutter);
			mDecoShutter.setClickable(true);
			mDecoShutter.setOnClickListener(mButtonClickListener);

 			mHomeButton = (RotateImageView) findViewById(R.id.deco_preview_home);
			mHomeButton.setClickable(true);
			mHomeButton.setOnClickListener(mButtonClickListener);

			// The switch button gets its listener only with exactly two cameras, so swapCamera is
			// reached only in that case; otherwise mSwapButton stays null.
			if (mNumberOfCameras == 2) {
				mSwapButton = (RotateImageView) findViewById(R.id.deco_preview_switch);
				mSwapButton.setVisibility(View.VISIBLE);
				mSwapButton.setClickable(true);
				mSwapButton.setOnClickListener(mButtonClickListener);
				mSwapButton.setDegree(0);

				// Camera id 0 shows the front-switch icon and any other id shows the back-switch
				// icon; swapCamera makes the same choice.
				if (mCameraId == 0) {
					mSwapButton.setImageResource(R.drawable.selector_switch_cam_front);
				} else {
					mSwapButton.setImageResource(R.drawable.selector_switch_cam_back);
				}
			}

			mInit = true;
		}
	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		// One Intent is reused for every home tap; addFlags ORs in the same flags again, so
		// repeating it changes nothing.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.deco_preview_switch:
				if (!mCameraSwitching) {
					swapCamera();
				}
				break;
			case R.id.deco_shutter:
				// Taps during a camera switch, or while focus is not idle, are ignored.
				if (!mCameraSwitching && mFocusStatus == FOCUS_STATUS_IDLE) {
					doFocusing(false);
				}
				break;
			case R.id.deco_preview_home:
				// Loading is shown and the controllers hidden first. CLEAR_TOP with SINGLE_TOP
				// brings an existing PororoMainActivity forward and clears the activities above it
				// instead of stacking a new one.
				getMediator().showLoading(0);
				getMediator().hideControllers();
				intent.setClass(getApplicationContext(), PororoMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
				break;
			}
		}
	};

	private void swapCamera() {
		mCameraId = getCameraId();
		// Cycles through the ids: with two cameras, 0 becomes 1 and 1 becomes 0.
		int nextCameraId = (mCameraId + 1) % getNumOfCameras();

		Animation anim = AnimationUtils.loadAnimation(getMediator().getActivity().getApplicationContext(),
				R.anim.alpha_enter);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade-in ends, the button is redrawn, made visible and raised above its
				// siblings.
				mSwapButton.postInvalidate();
				mSwapButton.setVisibility(View.VISIBLE);

				mSwapButton.bringToFront();
			}
		});

		mSwapButton.startAnimation(anim);

		switchCameraId(nextCameraId);
		// The icon is chosen from mCameraId after switchCameraId, so it reflects whatever id that
		// call leaves.
		if (mCameraId == 0) {
			mSwapButton.setImageResource(R.drawable.selector_switch_cam_front);
		} else {
			mSwapButton.setImageResource(R.drawable.selector_switch_cam_back);
		}
	}

	private void initCameraId() {
		// Every branch stores 0, so the camera id starts at 0 whatever the count.
		int count = getNumberOfCameras();

		if (count == 1) {
			mCameraId = 0;
		} else if (count == 2) {
			mCameraId = 0;
		}else{
			mCameraId = 0;
		}
	}

	@Override
	public void show() {
		if (mStubDecoPreview != null) {
			mStubDecoPreview.setVisibility(View.VISIBLE);
			findViewById(R.id.pororo_deco_preview).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		// Before initController the stub is null and both show and hide do nothing; hide uses GONE
		// on the stub and on its inner preview view.
		if (mStubDecoPreview != null) {
			mStubDecoPreview.setVisibility(View.GONE);
			findViewById(R.id.pororo_deco_preview).setVisibility(View.GONE);
		}
	}

	public void setEnable(boolean enable) {
		// Does nothing before initController; afterwards it toggles the home, switch and shutter
		// buttons together.
		if (mInit) {
			findViewById(R.id.deco_preview_home).setEnabled(enable);
			findViewById(R.id.deco_preview_switch).setEnabled(enable);
			findViewById(R.id.deco_shutter).setEnabled(enable);
		}
	}

	@Override
	public void onCreate() {
		// Runs before super.onCreate(), so mCameraId is already 0 when the parent's onCreate runs.
		initCameraId();
		super.onCreate();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The parent's resume work runs only while the deco main screen is hidden.
		if (!getMediator().getDecoMainController().isVisible()) {
			super.onResume();
		}
	}

	@Override
	public void onDestroy() {
		if (mDecoShutter != null) {
			mDecoShutter.setOnClickListener(null);
			mDecoShutter = null;
		}
		if (mHomeButton != null) {
			mHomeButton.setOnClickListener(null);
			mHomeButton = null;
		}

		if (mSwapButton != null) {
			mSwapButton.setOnClickListener(null);
			mSwapButton = null;
		}
		if (mStubDecoPreview != null) {
			mStubDecoPreview.setOnClickListener(null);
			mStubDecoPreview = null;
		}
		// Called last because the base onDestroy sets the mediator to null.
		super.onDestroy();
	}

}
