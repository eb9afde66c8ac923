/*
 * Wires the mask screen's home and camera-switch buttons through one click listener. Home shows
 * the loading view, hides the controllers and returns to the main activity. Switch picks the next
 * camera id, fades the button in, asks the preview controller to switch and updates the icon. The
 * switch button is made visible and clickable only when the preview reports two cameras, and both
 * buttons start disabled until setEnable(true).
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;

/**
 * 마스크 모드 상단 메뉴 : 홈 버튼과 카메라 전환 버튼.
 * <p>
 * Disabled until the first preview frame arrives (PreviewController enables it).
 */
public class MaskTopMenuController extends Controller {

	RelativeLayout mStubMaskTopMenu;
	ImageView mHome;
	ImageView mSwitch;

	public MaskTopMenuController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public MaskMediator getMediator() {
		return (MaskMediator) mMediator;
	}

	@Override
	public void initController() {
		if (!mInit) {
			mStubMaskTopMenu = (RelativeLayout) inflateStub(R.id.stub_mask_top_menu);

			mHome = (ImageView) findViewById(R.id.mask_home);
			mHome.setOnClickListener(mMaskTopMenuListener);

			// The switch button is wired only with exactly two cameras.
			mSwitch = (ImageView) findViewById(R.id.mask_switch);
			// With any other camera count the button keeps its layout visibility and gets no
			// listener.
			if (getMediator().getPreviewController().getNumOfCameras() == 2) {
				mSwitch.setVisibility(View.VISIBLE);
				mSwitch.setClickable(true);
				mSwitch.setOnClickListener(mMaskTopMenuListener);
				setSwitchIcon();
			}

			mInit = true;
			setEnable(false);
		}
	}

	/**
	 * Shared by both buttons; the view id picks the action.
	 */
	private View.OnClickListener mMaskTopMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mask_home:
				onClickHomeButton();
				break;
			case R.id.mask_switch:
				// Taps are ignored while a switch is still in progress.
				if (!getMediator().getPreviewController().getCameraSwitching())
					onClickSwitchButton();
				break;
			}
		}
	};

	private void onClickHomeButton() {
		// Loading is shown and the controllers hidden before startActivity, so this screen stops
		// showing its controls as it leaves.
		getMediator().showLoading(0);
		getMediator().hideControllers();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PororoMainActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to the existing main activity and finishes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivity(intent);
	}

	private void onClickSwitchButton() {
		MaskPreviewController preview = getMediator().getPreviewController();
		// With two cameras, 0 becomes 1 and 1 becomes 0.
		int camId = (preview.getCameraId() + 1) % preview.getNumOfCameras();
		PororoLog.d(TAG, "[MaskTopMenuController] onClickSwitchButton() camId = " + camId);

		// The fade plays on the button while the camera switches; when it ends the button is made
		// visible and raised above its siblings.
		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_enter);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mSwitch != null) {
					mSwitch.setVisibility(View.VISIBLE);
					mSwitch.bringToFront();
				}
			}
		});
		mSwitch.startAnimation(ani);

		// setSwitchIcon reads getCameraId, so it runs after switchCameraId to match the new state.
		preview.switchCameraId(camId);
		setSwitchIcon();
	}

	// The icon shows the other camera: camera 0 shows the front-camera image.
	private void setSwitchIcon() {
		// Example: after switching from 1 to 0 the front image is shown.
		if (getMediator().getPreviewController().getCameraId() == 0)
			mSwitch.setImageResource(R.drawable.selector_switch_cam_front);
		else
			mSwitch.setImageResource(R.drawable.selector_switch_cam_back);
	}

	/**
	 * Before initController this does nothing.
	 */
	public void setEnable(boolean enable) {
		if (mInit) {
			mHome.setEnabled(enable);
			// mSwitch is always looked up, so this also works with one camera, where that button
			// got no listener.
			mSwitch.setEnabled(enable);
		}
	}

	@Override
	public void show() {
		if (mStubMaskTopMenu != null) {
			mStubMaskTopMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mStubMaskTopMenu != null) {
			// INVISIBLE keeps the menu's space in the layout.
			mStubMaskTopMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		if (mHome != null) {
			// Listeners are removed and views dropped so they no longer refer to this controller.
			mHome.setOnClickListener(null);
			mHome = null;
		}
		if (mSwitch != null) {
			mSwitch.setOnClickListener(null);
			mSwitch = null;
		}
		mStubMaskTopMenu = null;

		super.onDestroy();
	}
}
