/*
 * Shows the camera preview with a chosen frame drawn over it, building on PreviewController for
 * the camera work. initController picks camera 0, inflates the stub, runs the base setup, wires
 * the home, switch, shutter and frame-menu buttons to one listener and starts hidden. The frame
 * button closes the camera and brings the frame menu in; the menu then calls restartPreview and
 * setFrame here. setFrame keeps the chosen drawable id, which overlayFrame later scales to a
 * captured bitmap's width and draws onto it.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.library.ImageUtil;
import com.evtanor.pororocamera.FrameMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;

public class FramePreviewController extends PreviewController {
    private RelativeLayout mStubFramePreview;
    private ImageView mFrameBG;
    private int mFrameResId;
    
    private ImageView mSwitch = null;

    public FramePreviewController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public FrameMediator getMediator() {
        return (FrameMediator) mMediator;
    }

    /**
     * Shows the views first, then re-enables orientation updates and restarts the preview.
     */
    protected void restartFramePreviewController() {
        show();

        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }

        restartPreview();
    }

    /**
     * Each branch sets 0, so the controller always starts on camera 0 whatever the count.
     */
    private void initCameraId() {
        int num = getNumberOfCameras();

        if (num == 1) {
            mCameraId = 0;
        } else if (num == 2) {
            mCameraId = 0;
        } else {
            mCameraId = 0;
        }
    }

    @Override
    public void initController() {
        if (mInit == false) {
            // Set camera info
            initCameraId();

            // Set view
            mStubFramePreview = (RelativeLayout) inflateStub(R.id.stub_frame_preview);
            // Runs after the stub is inflated, so the base setup can find views inside it.
            super.initController();
            setTopMenu();
            setPannel();
            setBottomMenu();
            mFrameBG = (ImageView) findViewById(R.id.pororo_frame_overlay);
            // Starts hidden; the frame menu is shown over it first.
            hide();
            mInit = true;
        }
    }

    private void setTopMenu() {
        ImageView mHome = (ImageView) findViewById(R.id.frame_home);
        mHome.setOnClickListener(mFramePreviewListener);

        // Set button
        if (mNumberOfCameras == 2) {
            mSwitch = (ImageView) findViewById(R.id.frame_switch);
            mSwitch.setVisibility(View.VISIBLE);
            mSwitch.setClickable(true);
            mSwitch.setOnClickListener(mFramePreviewListener);

            // The icon shows the camera the button switches to: front while on camera 0, back
            // otherwise.
            if (mCameraId == 0)
                mSwitch.setImageResource(R.drawable.selector_switch_cam_front);
            else
                mSwitch.setImageResource(R.drawable.selector_switch_cam_back);
        }
    }

    private void setPannel() {
        ImageView mFrameShutter = (ImageView) findViewById(R.id.frame_shutter);
        mFrameShutter.setOnClickListener(mFramePreviewListener);
    }

    private void setBottomMenu() {
        ImageView mFrameMenu = (ImageView) findViewById(R.id.frame_btn);
        mFrameMenu.setOnClickListener(mFramePreviewListener);
    }

    private void onClickHomeButton() {
        getMediator().showLoading(0);
        getMediator().hideControllers();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PororoMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    private View.OnClickListener mFramePreviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frame_home:
                    onClickHomeButton();
                    break;

                case R.id.frame_switch:
                    // Taps are ignored while a switch is still in progress.
                    if (mCameraSwitching == false)
                        onClickSwitchButton();
                    break;

                case R.id.frame_shutter:
                    PororoLog.d(TAG, "hb frame Shutter ");
                    PororoLog.d(TAG, "hb mCameraSwitching = " + mCameraSwitching + " / mFocusStatus = " + mFocusStatus);
                        if (!mCameraSwitching) {
                            // Shutter only starts focusing when focus is idle and no switch is
                            // running, so repeated taps during focusing do nothing.
                            if( mFocusStatus == FOCUS_STATUS_IDLE )
                                doFocusing(false);
                        }
                    break;

                case R.id.frame_btn:
                    // The preview is stopped before the camera is closed, then the menu is shown
                    // with its close button and flipped in; its animation end hides this preview.
                    stopPreview();
                    closeCamera();
                    getMediator().getFrameMenuController().show(true);
                    getMediator().getFrameMenuController().enterEffectAnimation();
                    break;
            }
        }
    };

    private void onClickSwitchButton() {
        int cameraId = getCameraId();

        // Cycles to the next camera id: with two cameras 0 becomes 1 and 1 becomes 0.
        int camId = (cameraId + 1) % getNumOfCameras();
        PororoLog.d(TAG, "[FramePreviewController] onClickSwitchButton() cameraId = " + cameraId + ", camId = " + camId);

        Animation ani = AnimationUtils.loadAnimation(getMediator().getActivity().getApplicationContext(), R.anim.alpha_enter);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // After the fade the button is redrawn, made visible and brought to the front so the
            // preview cannot cover it.
            @Override
            public void onAnimationEnd(Animation animation) {
                mSwitch.postInvalidate();
                mSwitch.setVisibility(View.VISIBLE);
                mSwitch.bringToFront();
            }
        });

        mSwitch.startAnimation(ani);

        switchCameraId(camId);

        // The icon is picked from the id after switchCameraId, matching the rule in setTopMenu.
        if (getCameraId() == 0)
            mSwitch.setImageResource(R.drawable.selector_switch_cam_front);
        else
            mSwitch.setImageResource(R.drawable.selector_switch_cam_back);
    }
    
    public void setFrame(int resId) {
        // Before initController sets mFrameBG the call does nothing, and the id is not stored
        // either.
        if (mFrameBG != null) {
            mFrameBG.setImageResource(resId);
            // Alpha 190 out of 255 lets the preview show partly through the frame overlay.
            mFrameBG.setAlpha(190);
            mFrameResId = resId;
        }
    }
    
    /**
     * Draws the stored frame onto the given bitmap in place; Canvas needs a mutable bitmap. The
     * return value is always 0.
     */
    public int overlayFrame(final Bitmap bitmap) {
        Canvas canvas             = new Canvas(bitmap);
        Bitmap frameBitmap        = ImageUtil.makeBitmap(getActivity().getResources(), mFrameResId);
        Matrix matrix             = new Matrix();
        
        // The frame is scaled evenly to match the bitmap width, for example a 720 px frame on a
        // 1080 px photo gives 1.5, and its height is scaled by the same factor from the top-left
        // corner.
        float ratio = (float)canvas.getWidth() / (float)frameBitmap.getWidth();
        matrix.setScale(ratio, ratio);
        
        canvas.drawBitmap(frameBitmap, matrix, null);
        
        return 0;
    }

    @Override
    public void show() {
        if (mStubFramePreview != null) {
            mStubFramePreview.setVisibility(View.VISIBLE);
            // The preview view inside the stub is shown and hidden together with the stub.
            findViewById(R.id.pororo_frame_preview).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mStubFramePreview != null) {
            mStubFramePreview.setVisibility(View.GONE);
            findViewById(R.id.pororo_frame_preview).setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        return mInit && mStubFramePreview.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        // Resume work of the base class only runs while this preview is showing, not while the
        // frame menu covers it.
        if (isVisible())
            super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mStubFramePreview = null;
        mSwitch = null;
        mFrameBG = null;

        super.onDestroy();
    }
}
