/*
 * Sets up the mask screen's camera preview and the GL overlay that draws the chosen mask, then
 * hands the rest to the PreviewController base. onCreate starts the camera-open thread once.
 * initController picks the camera and builds the overlay before the base setup. Resume, pause and
 * destroy all wait for that thread before they touch the camera or GL view. The selected mask
 * index is kept here and is pushed to the overlay whenever the overlay exists.
 */
package com.evtanor.pororocamera.controller;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanor.automask.GLOverlayView;
import com.evtanor.automask.MaskResourceItem;
import com.evtanor.automask.SettingLoader;
import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;

import java.util.ArrayList;

/**
 * 마스크 모드 프리뷰 화면을 담당하는 제어자 클래스이다.
 * <p>
 * The camera preview with a GL view on top that draws the selected mask on the detected faces.
 * The camera is opened on a worker thread that waits until initController has chosen the camera
 * (countDownLatch).
 */
public class MaskPreviewController extends PreviewController {

	public MaskPreviewController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public MaskMediator getMediator() {
		return (MaskMediator) mMediator;
	}

	/**
	 * Runs once, although the activity and the mediator both call it.
	 */
	@Override
	public void onCreate() {
		// A non-null mLatch shows this has already run, so the second call returns at once.
		if (mLatch != null)
			return;
		super.onCreate();
		startOpenCameraThread();
	}

	/**
	 * 카메라가 2대인 경우 전면카메라(1)로 시작한다. Otherwise the back camera (0).
	 */
	private void initCameraId() {
		// Example: 2 cameras give id 1; 1 or 3 cameras give 0.
		if (getNumberOfCameras() == 2)
			mCameraId = 1;
		else
			mCameraId = 0;
	}

	@Override
	public void initController() {
		if (!mInit) {
			initCameraId();
			mView = (RelativeLayout) inflateStub(R.id.stub_mask_preview);

			// The overlay must exist before the base registers the orientation listener, which
			// passes every rotation to it.
			mMaskResList = new ArrayList<MaskResourceItem>();
			SettingLoader.getMaskItemList(getApplicationContext(), R.xml.setting, mMaskResList);
			mGLMaskOverlayer = new GLOverlayView(getApplicationContext(), mMaskResList);
			// Any index selected before initController is applied to the new overlay.
			mGLMaskOverlayer.setMaskIndex(mSelectedMaskIdx);

			// Translucent GL surface above the camera surface
			mGLSurfaceView = (GLSurfaceView) findViewById(R.id.mask_overlay_view);
			// 8 bits per RGBA channel, 16-bit depth, no stencil; the alpha channel lets the camera
			// show through.
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			// Media-overlay Z order puts this surface above the camera surface but below the
			// window.
			mGLSurfaceView.setZOrderMediaOverlay(true);
			mGLSurfaceView.setRenderer(mGLMaskOverlayer);

			super.initController();
		}
	}

	/**
	 * index : mask 0 to 6, or -1 for none. The face callback starts the balloon only while a mask
	 * is selected.
	 */
	public void selectMask(int index) {
		mSelectedMaskIdx = index;
		if (mGLMaskOverlayer != null)
			mGLMaskOverlayer.setMaskIndex(index);
	}

	// Public for HideCapture, which restarts the preview after the captured picture was shown.
	@Override
	public void restartPreview() {
		super.restartPreview();
	}

	@Override
	public void show() {
		if (mView != null) {
			mView.setVisibility(View.VISIBLE);
			findViewById(R.id.mask_camera_preview).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mView != null) {
			mView.setVisibility(View.GONE);
			findViewById(R.id.mask_camera_preview).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		waitStartPreviewThreadDone();
		// If the camera could not be started, the error is shown and both the base and GL resume
		// are skipped.
		if (mStartPreviewFail) {
			showCameraErrorAndFinish();
			return;
		}
		super.onResume();
		if (mGLSurfaceView != null)
			mGLSurfaceView.onResume();
	}

	@Override
	public void onPause() {
		waitStartPreviewThreadDone();
		if (mGLSurfaceView != null)
			mGLSurfaceView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A camera opened by the thread but never previewed is released too.
		countDownLatch();
		// The latch is released first, so a thread still waiting on it can finish, and this wait
		// does not depend on initController having run.
		waitStartPreviewThreadDone();
		closeCamera();
		mGLSurfaceView = null;
		mGLMaskOverlayer = null;
		super.onDestroy();
	}
}
