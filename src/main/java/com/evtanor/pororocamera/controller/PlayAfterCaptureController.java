/*
 * Shows the composed play-mode picture after capture and offers retake and save. setFramePic keeps
 * its own mutable ARGB_8888 copy of the picture. savePicture compresses that copy to JPEG, adds
 * EXIF, writes it under DCIM and announces it with a broadcast. Retake hides this screen, shows
 * the preview and menus again and restarts the preview. onDestroy recycles the kept copy.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.library.Exif;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.io.ByteArrayOutputStream;

/**
 * 놀이 모드 촬영 후 화면 : 캐릭터와 낮/밤 액자가 합성된 사진과 저장, 다시찍기 버튼을 표시한다.
 */
public class PlayAfterCaptureController extends Controller {

	/** captured Image : 저장할 사진 */
	Bitmap mPic;
	/** 촬영 후 화면 레이아웃 */
	RelativeLayout mStubPlayAfterCapture;
	/** 합성된 사진 */
	ImageView mFramePic;

	private View.OnClickListener mPlayAfterCaptureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons share this listener; other ids are ignored.
			switch(v.getId()) {
			case R.id.play_back :
				startPlayPreview();
				break;
			case R.id.play_upload :
				// The save message is shown only when the picture was written.
				if (savePicture())
					getMediator().doCommand("com.evtanor.pororocamera.command.ShowSaveMessage");
				break;
			default:
				break;
			}
		}
	};

	public PlayAfterCaptureController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public PlayMediator getMediator() {
		return (PlayMediator) mMediator;
	}

	@Override
	public void initController() {
		if (!mInit) {
			mStubPlayAfterCapture = (RelativeLayout) inflateStub(R.id.stub_play_after_capture);

			findViewById(R.id.play_back).setOnClickListener(mPlayAfterCaptureListener);
			findViewById(R.id.play_upload).setOnClickListener(mPlayAfterCaptureListener);
			mFramePic = (ImageView) findViewById(R.id.play_photo_frame_picture);

			mInit = true;
		}
	}

	/**
	 * 다시찍기 : HidePreview hid the menus and the preview, and the play first-frame callback does
	 * not show them again, so this screen does it before restarting the preview.
	 */
	private void startPlayPreview() {
		hide();
		getMediator().getPreviewController().show();
		getMediator().getPlayTopMenuController().show();
		getMediator().getPlayBottomMenuController().show();
		getMediator().getPreviewController().restartPreview();
	}

	/**
	 * 캡쳐한 사진을 셋팅해준다. The view shows bitmap; a mutable copy is kept for saving.
	 */
	public void setFramePic(Bitmap bitmap) {
		// The previous copy is recycled before it is replaced, so only one copy is held at a time.
		if(mPic != null) {
			if(!mPic.isRecycled())
				mPic.recycle();
			mPic = null;
		}

		if(bitmap != null) {
			// Saving uses this copy, not bitmap, which stays the caller's and is what the view
			// shows.
			mPic = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		// A null bitmap clears the view and leaves mPic null.
		if(mFramePic != null)
			mFramePic.setImageBitmap(bitmap);
	}

	/**
	 * 저장한다. JPEG(90) + EXIF, 저장경로는 DCIM/PororoCamera이다.
	 *
	 * @return true once the picture is written
	 */
	private boolean savePicture() {
		byte[] jpegData = null;
		long dateTaken = System.currentTimeMillis();
		// One timestamp names the file and sets its date taken, and filename is passed twice to
		// saveToJpeg.
		String filename = Util.getFileName(dateTaken);
		Uri uri = null;

		if(mPic != null) {
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			mPic.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
			// Quality 90; EXIF is built from the bitmap and the device's manufacturer and model.
			jpegData = Exif.processNewExif(ostream.toByteArray(), mPic, null, Build.MANUFACTURER, Build.MODEL);
		}

		try {
			uri = Util.saveToJpeg(getApplicationContext().getContentResolver(),
				filename,
				dateTaken,
				jpegData,
				null,
				Environment.getExternalStorageDirectory().toString()+"/DCIM/"+"PororoCamera",
				filename,
				0);
		} catch (Exception ex) {
			// A failure is only logged; uri stays null, so the method returns false and no save
			// message is shown.
			PororoLog.e(TAG, "Exception while saving image.", ex);
		} finally {
			// Only a written picture is announced; uri stays null when saving failed.
			if (uri != null)
				getApplicationContext().sendBroadcast(new Intent("com.evtanor.pororocamera.NEW_PICTURE", uri));
		}
		return uri != null;
	}

	@Override
	public void show() {
		if (mStubPlayAfterCapture != null) {
			mStubPlayAfterCapture.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mStubPlayAfterCapture != null) {
			mStubPlayAfterCapture.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Only the copy made in setFramePic is recycled here; the bitmap the view shows is left
		// alone.
		if(mPic != null) {
			mPic.recycle();
			mPic = null;
		}

		mStubPlayAfterCapture = null;
		mFramePic = null;

		super.onDestroy();
	}
}
