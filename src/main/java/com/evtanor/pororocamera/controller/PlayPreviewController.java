/*
 * Drives the play mode's camera preview: onCreate starts a thread that opens the camera once
 * initController has chosen the camera, so the device opens while the layout is inflated on the UI
 * thread. The timer in the top menu reaches takePicture through the mediator, and that starts a
 * focus pass when the camera is idle. onResume and onPause first wait for the start-preview
 * thread. onDestroy releases the latch before it waits, so the thread is never left blocked, and
 * then closes the camera.
 */
package com.evtanor.pororocamera.controller;

import android.view.View;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.pororocamera.R;


/**
 * 놀이 모드 프리뷰 화면을 담당하는 제어자 클래스이다.
 * <p>
 * The camera is opened on a worker thread that waits until initController has chosen the camera
 * (countDownLatch), so the device opens while the rest of the screen is built. There is no
 * shutter button: the top menu's timer takes the picture through takePicture().
 */
public class PlayPreviewController extends PreviewController {

	public PlayPreviewController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public PlayMediator getMediator() {
		return (PlayMediator) mMediator;
	}

	/**
	 * Runs once, although the activity and the mediator both call it.
	 */
	@Override
	public void onCreate() {
		// A latch already set marks an earlier call; going on would start a second open thread for
		// the same camera.
		if (mLatch != null)
			return;
		super.onCreate();
		startOpenCameraThread();
	}

	// 카메라가 2대여도 후면카메라(0)로 시작한다.
	private void initCameraId() {
		mCameraId = 0;
	}

	@Override
	public void initController() {
		// Guarded so the stub is inflated and the camera id set only on the first call; later
		// calls do nothing.
		if (!mInit) {
			// Chosen before countDownLatch releases the open thread.
			initCameraId();
			mView = (RelativeLayout) inflateStub(R.id.stub_play_preview);
			super.initController();
		}
	}

	/**
	 * The timer's shot: focus, then capture, as the shutter of the other screens. Skipped while
	 * the camera is switching, focusing or closed.
	 */
	public void takePicture() {
		if (mCameraDevice != null && !mCameraSwitching && mFocusStatus == FOCUS_STATUS_IDLE)
			doFocusing(false);
	}

	// Public for the after-capture screen's retake.
	@Override
	public void restartPreview() {
		// A HidePreview command still queued would otherwise hide the preview that is being
		// restarted.
		mMediator.removeScheduledCommand("com.evtanor.pororocamera.command.HidePreview");
		super.restartPreview();
	}

	@Override
	public void show() {
		if (mView != null) {
			mView.setVisibility(View.VISIBLE);
			// The preview view inside the stub is switched together with the stub root, so the two
			// always agree.
			findViewById(R.id.pororo_play_preview).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mView != null) {
			mView.setVisibility(View.GONE);
			findViewById(R.id.pororo_play_preview).setVisibility(View.GONE);
		}
	}

	public boolean isVisible() {
		// mInit is checked first, so before initController this returns false without reading
		// mView.
		return mInit && mView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onResume() {
		// The wait comes first so that mStartPreviewFail has its final value when it is read.
		waitStartPreviewThreadDone();
		if (mStartPreviewFail) {
			showCameraErrorAndFinish();
			return;
		}
		// Skipped while the captured picture is shown; retake restarts the preview.
		if (isVisible())
			super.onResume();
	}

	@Override
	public void onPause() {
		waitStartPreviewThreadDone();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A camera opened by the thread but never previewed is released too.
		countDownLatch();
		// The latch is released before the wait, because a thread still blocked on it would never
		// finish and the wait would not return; closeCamera comes after, so it also sees a device
		// the thread opened.
		waitStartPreviewThreadDone();
		closeCamera();
		super.onDestroy();
	}
}
