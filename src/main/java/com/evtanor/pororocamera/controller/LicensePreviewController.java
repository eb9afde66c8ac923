/*
 * Drives the camera preview screen of the license flow on top of PreviewController. It inflates
 * its own stub layout and chooses the starting camera before the base setup runs. It routes the
 * shutter, cancel and camera-switch buttons through one click listener. Cancel tears down the
 * preview and camera and hands the screen back to the license main, top-menu and ad controllers
 * through the LicenseMediator. onResume ignores its first call, and after that resumes the base
 * preview only while this screen is visible.
 */
package com.evtanor.pororocamera.controller;

import android.hardware.Camera;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;

public class LicensePreviewController extends PreviewController {

    private RelativeLayout mStubLicensePreview;
    private ImageView mLicenseShutter;
    private ImageView mCancel;
    private ImageView mSwapButton;

    private boolean mPreviewReady = false;

    public LicensePreviewController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public LicenseMediator getMediator() {
        // The cast assumes the constructor received a LicenseMediator; any other Mediator makes
        // this throw ClassCastException.
        return (LicenseMediator) mMediator;
    }

    @Override
    public void restartPreview() {
        PororoLog.d(TAG, "[LicensePreviewController] restartPreview()");
        // A pending command registered under the HidePreview name is dropped before the base
        // restart, so it cannot run after the preview has been restarted.
        mMediator.removeScheduledCommand("com.evtanor.pororocamera.command.HidePreview");
        super.restartPreview();
    }

    // With two cameras the license preview starts on the second one
    private void initCameraId() {
        int num = getNumberOfCameras();
        // With one camera, or with three or more, the back-facing id is used. Only exactly two
        // cameras select the front-facing id.
        if (num == 1) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else if (num == 2) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    @Override
    public void initController() {
        PororoLog.d(TAG, "[LicensePreviewController] initController()");
        // The mInit guard makes repeated calls no-ops, so the stub is inflated and the listeners
        // are attached once.
        if (!mInit) {
            mStubLicensePreview = (RelativeLayout) inflateStub(R.id.stub_license_preview);
            // The camera id is chosen before super.initController(), so the base setup already
            // finds it in mCameraId.
            initCameraId();
            super.initController();

            mLicenseShutter = (ImageView) findViewById(R.id.license_shutter);
            mLicenseShutter.setClickable(true);
            mLicenseShutter.setOnClickListener(mButtonClickListener);

            mCancel = (ImageView) findViewById(R.id.license_preview_cancel);
            mCancel.setClickable(true);
            mCancel.setOnClickListener(mButtonClickListener);

            // The switch button is looked up and wired only with exactly two cameras; otherwise
            // mSwapButton stays null and the button keeps its layout visibility.
            if (mNumberOfCameras == 2) {
                mSwapButton = (ImageView) findViewById(R.id.license_preview_switch);
                mSwapButton.setVisibility(View.VISIBLE);
                mSwapButton.setClickable(true);
                mSwapButton.setOnClickListener(mButtonClickListener);

                // The icon names the camera a tap would switch to: with the back camera active (id
                // 0) the front icon is shown, and the reverse.
                if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ){
                    mSwapButton.setImageResource(R.drawable.selector_switch_cam_front);
                }else{
                    mSwapButton.setImageResource(R.drawable.selector_switch_cam_back);
                }
            }
            // The controller starts hidden after init; show() must be called to reveal the
            // preview.
            hide();
            mInit = true;
        }
    }

    private void swapCamera() {
        PororoLog.d(TAG, "[LicensePreviewController] swapCamera()");
        mCameraId = getCameraId();
        // The next id wraps around the camera count. With two cameras, id 0 gives 1 and id 1 gives
        // (1+1)%2 = 0.
        int camId = (mCameraId + 1) % getNumOfCameras();

        Animation ani = AnimationUtils.loadAnimation(getMediator().getActivity().getApplicationContext(), R.anim.alpha_enter);
        ani.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-in ends, the button is made visible again and raised above its
                // siblings so the preview does not cover it.
                mSwapButton.postInvalidate();
                mSwapButton.setVisibility(View.VISIBLE);
                mSwapButton.bringToFront();
            }
        });

        mSwapButton.startAnimation(ani);
        switchCameraId(camId);

        // The icon is chosen from mCameraId after switchCameraId(camId), using the same rule as
        // initController.
        if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ){
            mSwapButton.setImageResource(R.drawable.selector_switch_cam_front);
        }else{
            mSwapButton.setImageResource(R.drawable.selector_switch_cam_back);
        }
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all three buttons and dispatches on the view id.
            switch (v.getId()) {
            case R.id.license_preview_cancel:
                // The preview is stopped before the camera is closed, and both happen before this
                // screen is hidden and the main license controllers are shown and re-enabled.
                stopPreview();
                closeCamera();
                hide();
                getMediator().getLicenseMainController().show();
                getMediator().getLicenseMainController().setEnable(true);
                getMediator().getLicenseTopMenuController().show();
                getMediator().getLicenseAdController().show();
                break;
            case R.id.license_preview_switch:
                // Taps are ignored while mCameraSwitching is set, so a second switch cannot start
                // during the first.
                if (!mCameraSwitching) {
                    swapCamera();
                }
                break;
            case R.id.license_shutter:
                // The shutter only triggers focusing when no switch is running and focus is idle,
                // so repeated taps during an active focus are dropped.
                if (!mCameraSwitching && mFocusStatus == FOCUS_STATUS_IDLE) {
                    doFocusing(false);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void show() {
        PororoLog.d(TAG, "[LicensePreviewController] show()");
        // The null check makes show() a no-op before initController() has inflated the stub and
        // after onDestroy() has cleared it.
        if (mStubLicensePreview != null) {
            mStubLicensePreview.setVisibility(View.VISIBLE);
            findViewById(R.id.pororo_license_preview).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        PororoLog.d(TAG, "[LicensePreviewController] hide()");
        if (mStubLicensePreview != null) {
            mStubLicensePreview.setVisibility(View.GONE);
            findViewById(R.id.pororo_license_preview).setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        // mInit is tested first, so the stub is not read before it has been inflated.
        return mInit && (mStubLicensePreview.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onCreate() {
        PororoLog.d(TAG, "[LicensePreviewController] onCreate()");
        super.onCreate();
    }

    @Override
    public void onResume() {
        // The first resume only sets mPreviewReady. On each later resume the base preview restarts
        // only if the stub is visible; for example, resuming while the main license screen is
        // showing leaves the camera closed.
        if (mPreviewReady) {
            if (isVisible()) {
                super.onResume();
            }
        } else {
            mPreviewReady = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        PororoLog.d(TAG, "[LicensePreviewController] onDestroy()");

        // The view references are dropped before the base teardown runs.
        mLicenseShutter = null;
        mCancel = null;
        mSwapButton = null;
        mStubLicensePreview = null;

        super.onDestroy();
    }
}
