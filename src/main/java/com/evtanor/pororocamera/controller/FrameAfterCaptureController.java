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
import com.evtanor.pororocamera.FrameMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.io.ByteArrayOutputStream;

/**
 * 액자 모드 catptured Image와 저장여부, 다시찍기 여부를 결정하는 선택버튼을 표시하는 제어자 클래스이다.
 */
public class FrameAfterCaptureController extends Controller {

	/** captured Image : 캡쳐된 현재 액자 photo 파일 */
	Bitmap mPic;
	/** 촬영 후 화면 레이아웃 */
	RelativeLayout mStubFrameAfterCapture;
	/** frame picture : 현재 액자 photo */
	ImageView mFramePic; 

	/**
	 * OnclickListener
	 */
	private View.OnClickListener mFrameAfterCaptureListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.frame_back :
				startFramePreview();
				break;
			case R.id.frame_upload :
				// The save message is shown only when the picture was written.
				if (savePicture())
					getMediator().doCommand("com.evtanor.pororocamera.command.ShowSaveMessage");
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * 생성자
	 * @param mediator
	 */
	public FrameAfterCaptureController(Mediator mediator) {
		super(mediator);

	}

	@Override
	public FrameMediator getMediator() {
		return (FrameMediator) mMediator;
	}
	
	@Override
	public void initController() {
		if (!mInit) {
			mStubFrameAfterCapture = (RelativeLayout) inflateStub(R.id.stub_frame_after_capture);

			setTopMenu();
			
			mFramePic = (ImageView) findViewById(R.id.photo_frame_picture);
			
			mInit = true;
		}
	}
	
	private void startFramePreview() {
		// The scheduled HidePreview command is dropped before the preview restarts, so it cannot
		// fire afterwards.
		mMediator.removeScheduledCommand("com.evtanor.pororocamera.command.HidePreview");
		getMediator().getPreviewController().restartPreview();
	}

	/**
	 * top save, back 버튼 셋팅
	 */
	private void setTopMenu() {
		
		ImageView mFrameBackbtn = (ImageView) findViewById(R.id.frame_back);
		mFrameBackbtn.setOnClickListener(mFrameAfterCaptureListener);
		
		ImageView mSavebtn = (ImageView) findViewById(R.id.frame_upload);
		mSavebtn.setOnClickListener(mFrameAfterCaptureListener);
		
	}

	/**
	 * 캡쳐한 사진을 셋팅해준다. 
	 * 
	 * @param bitmap 셋팅할 비트맵 파일 
	 */
	public void setFramePic(Bitmap bitmap) {
		// Only the previous copy is recycled. The bitmap passed in stays owned by the caller.
		if(mPic != null) {
			if(!mPic.isRecycled()) 
				mPic.recycle();
			
			mPic = null;
		}
	
		if(bitmap != null) {
			// Keeps a mutable ARGB_8888 copy for saving, while the view shows bitmap itself. A null
			// bitmap clears the view and leaves nothing to save.
			mPic = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} 
		
		if(mFramePic != null) 
			mFramePic.setImageBitmap(bitmap);
		
	
	}

	/**
	 * 저장한다.
	 * <p>
	 * 저장버튼을 클릭하면 캡쳐된 사진을 JPEG 파일로 저장한다.
	 * 저장경로는 DCIM/PororoCamera이다.
	 *
	 * @return true once the picture is written
	 */
	private boolean savePicture() {
		byte[] jpegData = null;

		String filename = null;
		long dateTaken = System.currentTimeMillis();

		filename = Util.getFileName(dateTaken);
		int degree = 0;
		Uri uri = null;
		
		if(mPic != null) {
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			// JPEG at quality 90, then EXIF is added. Without a picture jpegData stays null and is
			// passed on as is.
			mPic.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
			jpegData = ostream.toByteArray();
			jpegData = Exif.processNewExif(jpegData, mPic, null, Build.MANUFACTURER, Build.MODEL);
		}
		
		try {
			uri = Util.saveToJpeg(getApplicationContext().getContentResolver(),
				filename,
				dateTaken,
				jpegData,  // 사진이 들어가있는 Byte array 
				null,
				Environment.getExternalStorageDirectory().toString()+"/DCIM/"+"PororoCamera",
				filename,
				degree);
		} catch (Exception ex) {
			PororoLog.e(TAG, "Exception while saving image.", ex);
			return false;
		} finally {
			// Only a written picture is announced; uri stays null when saving failed.
			if (uri != null)
				getApplicationContext().sendBroadcast(new Intent("com.evtanor.pororocamera.NEW_PICTURE", uri));
		}
		return uri != null;
	}
	
	@Override
	public void show() {
		if (mStubFrameAfterCapture != null) {
			mStubFrameAfterCapture.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mStubFrameAfterCapture != null) {
			mStubFrameAfterCapture.setVisibility(View.GONE);
		}
	}

	public boolean isVisible() {
		// mInit is tested first, so the layout is never read before initialization.
		return mInit && mStubFrameAfterCapture.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if(mPic != null) {
			mPic.recycle();
			mPic = null;
		}
		
		mStubFrameAfterCapture = null;
		mFramePic = null;
		
		super.onDestroy();
	}

}
