/*
 * Builds the balloon shutter from its stub and plays a pop sound from a SoundPool whether the
 * balloon bursts by itself or is tapped. A tap becomes a focus request on the preview controller.
 * The sound pool exists only between onResume and onPause, and setEnable does nothing until
 * initController has run.
 */
package com.evtanor.pororocamera.controller;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.BalloonEffectImageView;

/**
 * 마스크 모드 셔터 패널 : 풍선 셔터.
 * <p>
 * While a masked face is in view the balloon wobbles (startAnimation) and pops by itself; a tap
 * pops it and takes the picture. Disabled until the first preview frame arrives.
 */
public class MaskPannelController extends Controller {

	RelativeLayout mStubMaskPannel;
	BalloonEffectImageView mShutter;

	private SoundPool mSoundPool;
	private int mSound;

	public MaskPannelController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public MaskMediator getMediator() {
		return (MaskMediator) mMediator;
	}

	@Override
	public void initController() {
		if (!mInit) {
			mStubMaskPannel = (RelativeLayout) inflateStub(R.id.stub_mask_pannel);

			mShutter = (BalloonEffectImageView) findViewById(R.id.mask_shutter);
			// A burst the balloon raises on its own plays the same sound as a tap.
			mShutter.setCallback(new BalloonEffectImageView.Callback() {
				@Override
				public void balloonBurst() {
					playBalloonSound();
				}
			});
			mShutter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickShutter();
				}
			});

			mInit = true;
			// mInit is set first because setEnable does nothing until then.
			setEnable(false);
		}
	}

	private void onClickShutter() {
		MaskPreviewController preview = getMediator().getPreviewController();
		// Focusing starts only when no switch is running and focus is idle; other taps do nothing.
		if (!preview.getCameraSwitching() && preview.mFocusStatus == PreviewController.FOCUS_STATUS_IDLE) {
			mShutter.end();
			playBalloonSound();
			preview.doFocusing(false);
		}
	}

	private void playBalloonSound() {
		// Full volume on both sides, priority 0, no loop, normal rate; while paused the pool is
		// null and nothing plays.
		if (mSoundPool != null)
			mSoundPool.play(mSound, 1, 1, 0, 0, 1.0f);
	}

	// 얼굴 인식 : 풍선 애니메이션 시작
	public void startAnimation() {
		// Both animation calls are ignored before initController or after onDestroy, when mShutter
		// is null.
		if (mShutter != null)
			mShutter.start();
	}

	// 풍선 초기화
	public void initAnimation() {
		if (mShutter != null)
			mShutter.init();
	}

	public void setEnable(boolean enable) {
		if (mInit) {
			mShutter.setEnabled(enable);
		}
	}

	@Override
	public void show() {
		if (mStubMaskPannel != null) {
			mStubMaskPannel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mStubMaskPannel != null) {
			// INVISIBLE keeps the panel's space in the layout.
			mStubMaskPannel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		// Released on pause and rebuilt here. load is asynchronous, so a pop right away is silent.
		if (mSoundPool == null) {
			// One stream at a time on the music stream; the id returned by load is the one play
			// uses.
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSound = mSoundPool.load(getApplicationContext(), R.raw.balloon, 1);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mShutter != null) {
			// The click listener is removed so the view no longer refers to this controller.
			mShutter.setOnClickListener(null);
			mShutter = null;
		}
		mStubMaskPannel = null;

		super.onDestroy();
	}
}
