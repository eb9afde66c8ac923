package com.evtanor.pororocamera.controller;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.library.ImageUtil;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;

public class AfterCaptureController extends Controller {

	RelativeLayout mLayout = null;

	ImageView mPhotoFramePicture;

	public AfterCaptureController(Mediator mediator) {
		super(mediator);
	}

	/**
	 * Only app modes 2 and 3 inflate a layout. In any other mode mLayout stays null and the
	 * controller stays uninitialised.
	 */
	public void initController() {
		if (mInit == false) {
			if (getMediator().getAppMode() == 2) {
				mLayout = (RelativeLayout) inflateStub(R.id.stub_mask_after_capture);
				mPhotoFramePicture = (ImageView) findViewById(R.id.mask_photo_frame_picture);
			} else if (getMediator().getAppMode() == 3) {
				mLayout = (RelativeLayout) inflateStub(R.id.stub_find_after_capture);
				mPhotoFramePicture = (ImageView) findViewById(R.id.find_photo_frame_picture);
			}

			if (mLayout != null) {
				mLayout.setVisibility(View.INVISIBLE);
				mInit = true;
			}
		}
	}

	// Recycles the previous bitmap before setting the new image
	public void setAfterCaptureImage(String path) {
		PororoLog.d(TAG, "hb AfterCaptureController setAfterCaptureImage path : " + path);

		// The old bitmap is recycled so only one captured image is held in memory at a time.
		if (mPhotoFramePicture != null) {
			if (mPhotoFramePicture.getDrawable() != null) {
				if (((BitmapDrawable) mPhotoFramePicture.getDrawable()).getBitmap() != null) {
					if (!((BitmapDrawable) mPhotoFramePicture.getDrawable()).getBitmap().isRecycled()) {
						((BitmapDrawable) mPhotoFramePicture.getDrawable()).getBitmap().recycle();
					}
				}
			}
		}
		mPhotoFramePicture.setImageBitmap(ImageUtil.makeBitmap(path));
	}

	public void show() {
		if (mInit == true)
			mLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (mInit == true) {
			if (mLayout != null)
				mLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false until initController has run.
	 */
	public boolean isVisible() {
		if (mInit == false || mLayout.getVisibility() != View.VISIBLE)
			return false;

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// A capture screen still showing on resume is hidden by command before the base resume
		// runs.
		if(isVisible()){
			mMediator.doCommand("com.evtanor.pororocamera.command.HideCapture");
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mLayout = null;
		if(mPhotoFramePicture != null) {
			// No drawable before a capture is shown, and no bitmap in it when the shot could not be
			// read back, e.g. because it was not saved.
			if (mPhotoFramePicture.getDrawable() != null
					&& ((BitmapDrawable) mPhotoFramePicture.getDrawable()).getBitmap() != null)
				((BitmapDrawable)mPhotoFramePicture.getDrawable()).getBitmap().recycle();
			mPhotoFramePicture = null;
		}
		super.onDestroy();
	}
}
