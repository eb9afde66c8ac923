/*
 * Runs the device camera behind a preview screen that several app modes share. It opens the
 * camera, configures it and starts the preview on a SurfaceView, runs autofocus followed by
 * capture, and post-processes the captured JPEG. The surface callbacks and the onResume and
 * onPause lifecycle calls drive startPreview, stopPreview and closeCamera. A one-shot preview
 * callback finishes mode-specific UI setup when the first frame arrives. A capture goes from
 * doFocusing through AutoFocusCallback to doCapture and then JpegPictureCallback, which mirrors
 * shots from camera id 1, draws masks or frames by app mode, and either passes the bitmap to an
 * after-capture controller or saves it to external storage. The camera can also be opened on a
 * background thread released by a latch, and ensureCameraDevice waits on a second latch while an
 * open is already in progress.
 */
package com.evtanor.pororocamera.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanor.automask.GLOverlayView;
import com.evtanor.automask.MaskResourceItem;
import com.evtanor.datastruct.Ola_FaceDetectorInfo;
import com.evtanor.library.EngineProcessor;
import com.evtanor.library.Exif;
import com.evtanor.library.FaceDetector;
import com.evtanor.library.ImageUtil;
import com.evtanor.pororocamera.DecoMediator;
import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.FrameMediator;
import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.CameraHardwareException;
import com.evtanor.pororocamera.components.CameraHolder;
import com.evtanor.pororocamera.components.CameraPreview;
import com.evtanor.utils.OnScreenHint;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the SurfaceHolder callback for its own preview view, so surface size changes restart
 * or re-attach the camera preview.
 */
public class PreviewController extends Controller implements SurfaceHolder.Callback {
	private static final int MAX_PICTURE_SIZE = 3000000;

	protected final static int NO_STORAGE_ERROR = -1;
	protected final static int CANNOT_STAT_ERROR = -2;
	protected final static int FOCUS_STATUS_IDLE = 0;
	protected final static int FOCUS_STATUS_FOCUSING = 1;
	protected final static int FOCUS_STATUS_FOCUSED = 2;
	protected final static int FOCUS_STATUS_FAILED = 3;
	
	protected int mCameraId;
	protected int mNumberOfCameras;
	protected Camera mCameraDevice;
	/**
	 * Moves from IDLE to FOCUSING in doFocusing, to FOCUSED or FAILED in AutoFocusCallback, and
	 * back to IDLE in clearFocusState; switchCameraId acts only while this is IDLE.
	 */
	protected int mFocusStatus = FOCUS_STATUS_IDLE;
	
	protected OrientationEventListener mOrientationListener;
	protected GLSurfaceView mGLSurfaceView;
	protected CameraPreview mSurfaceView;
	protected GLOverlayView mGLMaskOverlayer;
	protected Thread mStartPreviewThread;
	protected final ErrorCallback mErrorCallback = new ErrorCallback();
	protected final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	protected OneShotPreviewCallback mPreviewCallback = new OneShotPreviewCallback();
	protected JpegPictureCallback mPictureCallback = new JpegPictureCallback(null);

	private SurfaceHolder mSurfaceHolder = null;

	private int mFrameWidth;
	private int mFrameHeight;
	protected EngineProcessor mEngineProcessor = new EngineProcessor();
	protected FaceDetector mFaceDetector = null;
	/**
	 * Set by the background open thread when opening the camera throws; once set,
	 * ensureCameraDevice returns without opening and onResume skips startPreview.
	 */
	protected boolean mStartPreviewFail = false;

	/**
	 * True between a successful startPreview and the next stopPreview, closeCamera or capture; it
	 * decides whether stopPreview touches the device.
	 */
	private boolean mPreviewing = false;
	protected boolean mCameraSwitching = false;
	/**
	 * Set by doCapture and cleared at the start of onPictureTaken, so a second autofocus callback
	 * cannot start a second takePicture while one is pending.
	 */
	protected boolean mRequestCapture = false;

	private Camera.Parameters mParameters;
	private String mImgPath;
	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mPictureWidth;
	private int mPictureHeight;
	private OnScreenHint mStorageHint;
	private int mPicturesRemaining;
	
	/**
	 * -1 means no mask is selected; FaceDetectorCallback starts the balloon animation only when
	 * this is not -1.
	 */
	protected int mSelectedMaskIdx = -1;
	/**
	 * Display rotation rounded to 0, 90, 180 or 270 by the orientation listener; adjustOrientation
	 * reads it when a picture is taken.
	 */
	public int mLastRotation = 0;
	protected ArrayList<MaskResourceItem> mMaskResList;

	/**
	 * Non-null only while ensureCameraDevice is opening the camera; a second caller that finds it
	 * set waits on it instead of opening again.
	 */
	private CountDownLatch deviceOpenLatch = null;
	
	boolean mIsFaceDetected = false;
	protected CountDownLatch mLatch = null; 
    RelativeLayout mView;
    
	public PreviewController(Mediator mediator) {
		super(mediator);
	}

	public int getCameraId() {
		return mCameraId;
	}
	
	public int getNumOfCameras() {
		return mNumberOfCameras;
	}

	public Camera getCameraDevice() {
		return mCameraDevice;
	}
	
	
	/**
	 * Runs once, guarded by mInit. The app mode number picks which layout's CameraPreview this
	 * controller drives, because each mode has its own preview view id.
	 */
	public void initController(){
		if (!mInit) {
            mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();
            PororoLog.i(TAG, "Camera : " + mCameraId);
            PororoLog.i(TAG, "CameraNum : " + mNumberOfCameras);
            
            if(mMediator.getAppMode() == 2)
            	mSurfaceView = (CameraPreview) findViewById(R.id.mask_camera_preview);
            else if(mMediator.getAppMode() == 1)
            	mSurfaceView = (CameraPreview) findViewById(R.id.pororo_play_preview);
            else if(mMediator.getAppMode() == 5)
            	mSurfaceView = (CameraPreview) findViewById(R.id.pororo_deco_preview);
            else if(mMediator.getAppMode() == 3)
            	mSurfaceView = (CameraPreview) findViewById(R.id.pororo_find_preview);
            else if(mMediator.getAppMode() == 6)
            	mSurfaceView = (CameraPreview) findViewById(R.id.pororo_license_preview);
            else if(mMediator.getAppMode() == 4)
            	mSurfaceView = (CameraPreview) findViewById(R.id.pororo_frame_preview);
            
            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(this);
            // PUSH_BUFFERS is the surface type older Android versions need for a camera preview;
            // newer versions ignore it.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            registOrientationListener();
            // ErrorCallback is a static nested class, so it gets the mediator here rather than
            // through the outer instance.
            mErrorCallback.setMediator(mMediator);

            mInit = true;
        }
	}
	
	/**
	 * Creates the listener but does not enable it; onResume enables it.
	 */
	void registOrientationListener() {
		mOrientationListener = new OrientationEventListener(getApplicationContext()) {

		@Override public void onOrientationChanged(int orientation) {

			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

			// Sensor angles are shifted by 90 degrees before use, both for the preview view and
			// for the stored rotation.
			mSurfaceView.setOrientation(orientation+90);
			// Round to the nearest multiple of 90 degrees
			mLastRotation = (orientation + 90 + 45)/90 * 90;
			mLastRotation %= 360;
			// Only the mask mode has a GL overlay that must follow the rotation.
			if(mMediator.getAppMode() == 2)
				mGLMaskOverlayer.setRotation(mLastRotation);
		}

		};
	}

	
	protected int getNumberOfCameras() {
		return CameraHolder.instance().getNumberOfCameras();
	}

	/**
	 * Makes sure the device is open and stops any running preview. Unless the screen is locked, it
	 * then applies parameters, attaches the stored surface holder, and starts the preview with a
	 * one-shot callback that runs mode-specific setup on the first frame. If opening fails, the
	 * error dialog is shown and the method returns.
	 */
	public void startPreview() {
		PororoLog.d(TAG, "hb PreviewController startPreview()");
		PororoLog.d(TAG, "hb  / getActivity().isFinishing() = " + getActivity().isFinishing() + " / mPreviewing = " + mPreviewing);
		try {
			ensureCameraDevice();
		} catch (CameraHardwareException e) {
			e.printStackTrace();
			showCameraErrorAndFinish();
			return;
		}
		if (mPreviewing)
			stopPreview();
		
		boolean isScreenLock = Util.isScreenLocked(mMediator);
		PororoLog.d(TAG, "hb isScreenLock = " + isScreenLock);
		
		// While the screen is locked nothing starts and mPreviewing stays false, so a later
		// onResume will call startPreview again.
		if(!isScreenLock){
			setCameraParameters();
			
			setPreviewDisplay(mSurfaceHolder);
			
			mCameraDevice.setErrorCallback(mErrorCallback);
			
			try {
				mCameraDevice.startPreview();
				// Registered after startPreview so that the callback fires on the first frame of
				// this preview session.
				mCameraDevice.setOneShotPreviewCallback(mPreviewCallback);
			} catch (Throwable ex) {
				// The camera is released before the error dialog and the rethrow, so the device is
				// not left held by a failed session.
				closeCamera();
				showCameraErrorAndFinish();
				throw new RuntimeException("hb startPreview failed", ex);
			}
			mPreviewing = true;
			
			PororoLog.d(TAG, "hb PreviewController startPreview() end..................");
		}
		
	}

	/**
	 * Safe to call when nothing is running. The device is stopped only if it is open and
	 * previewing, but the focus state and flag are always reset.
	 */
	public void stopPreview() {
		PororoLog.d(TAG, "stopPreview mCameraDevice is ["+(mCameraDevice==null)+"] mPreviewing ["+mPreviewing+"]");
		if ( mCameraDevice != null && mPreviewing ) {
			PororoLog.v(TAG, "stopPreview1");
			mCameraDevice.stopPreview();
			// Detaches the continuous frame callback that OneShotPreviewCallback may have
			// installed for the engine.
			mSurfaceView.releasePreviewCallback(mCameraDevice);
		}
		clearFocusState();
		mPreviewing = false;
	}

	protected void restartPreview() {
		startPreview();
	}

	public void closeCamera() {
		if (mCameraDevice != null) {
			CameraHolder.instance().release();
			mCameraDevice.setZoomChangeListener(null);
			mCameraDevice = null;
			// Clearing mPreviewing keeps a later startPreview from calling stopPreview on a
			// released device.
			mPreviewing = false;
		}
	}

	/**
	 * Shows a non-cancelable alert whose only button finishes the activity, so the user cannot
	 * dismiss it and stay on a dead preview.
	 */
	public void showCameraErrorAndFinish(){
		Resources resources = getActivity().getResources();
		
		DialogInterface.OnClickListener buttonListener =
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getMediator().getActivity().finish();
			}
		};
		
		new AlertDialog.Builder(getMediator().getActivity())
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(resources.getString(R.string.camera_error_title))
		.setMessage(resources.getString(R.string.cannot_connect_camera))
		.setNeutralButton(R.string.ok, buttonListener)
		.show();

	}
	/**
	 * If another thread is already opening the camera (deviceOpenLatch set), this waits up to
	 * three one-second tries for it to finish, unless the earlier open already failed. If the
	 * device is still null afterwards, it opens the camera itself, but only when CameraHolder
	 * reports no current users; otherwise mCameraDevice stays null. Throws CameraHardwareException
	 * from CameraHolder.open.
	 */
	protected void ensureCameraDevice() throws CameraHardwareException {
		PororoLog.d(TAG, "ensureCameraDevice()");
		if(deviceOpenLatch != null) {
			if(mStartPreviewFail) {
				return;
			} else {
				int trial = 1;
				// trial starts at 1 and the loop runs while it is below 4, so at most three timed
				// waits happen before falling through.
				while(trial < 4) {
					try {
						if(mCameraDevice == null) {
							PororoLog.d(TAG, String.format(" Camera device is opening in another thread, wait for done %d...", trial));
							PororoLog.d(TAG, String.format(" currently camera device:%s",mCameraDevice));
						}
						boolean opened = deviceOpenLatch.await(1000, TimeUnit.MILLISECONDS);
						if(opened == false) {
							PororoLog.e(TAG, String.format(" Device open latch timeout! startPreviewFail:%b",mStartPreviewFail));
							trial++;
							continue;
						} else {
							PororoLog.d(TAG, String.format(" Opened. Camera device:%s",mCameraDevice));
							break;
						}
					} catch(InterruptedException e) {
						e.printStackTrace();
						// An interrupt stops the waiting, and the code below opens the device
						// itself if it is still null.
						break;
					}
				}
			}
		}
		
		if(mCameraDevice == null) {
			deviceOpenLatch = new CountDownLatch(1);
			try {
				if (CameraHolder.instance().getUsers() == 0) {
					PororoLog.d(TAG, String.format("call CameraHolder.open(%d)",mCameraId));
					mCameraDevice = CameraHolder.instance().open(mCameraId);
					PororoLog.d(TAG, String.format("open routine done"));
				} else {
					PororoLog.e(TAG, String.format("Camera device user != 0 SOMETHING WRONG!!"));
				}
				PororoLog.d(TAG, String.format("Camera device opening done."));
			} finally {
				deviceOpenLatch.countDown();
				deviceOpenLatch = null;
				PororoLog.d(TAG, String.format("latch countDown called"));
			}
		}
	}
	
	/**
	 * Reads, changes and writes back the whole parameter set; mParameters is kept because
	 * doCapture sets it on the device again before taking a picture.
	 */
	private void setCameraParameters() {
		mParameters = mCameraDevice.getParameters();
		updateCameraParametersInitialize();
		mCameraDevice.setParameters(mParameters);
	}
	
	/**
	 * Picks the highest preview frame rate the device reports (for example 30 from [15, 24, 30])
	 * and logs the supported formats and sizes. The picture and preview sizes come from dimension
	 * resources, and the stored width and height are later used to rescale captured bitmaps.
	 */
	private void updateCameraParametersInitialize(){
		List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
		if (frameRates != null) {
			Integer max = Collections.max(frameRates);
			mParameters.setPreviewFrameRate(max);
		}
		List<Integer> supportedFormats = mParameters.getSupportedPictureFormats();

		if(supportedFormats != null){
			for(int format : supportedFormats){
				PororoLog.v(TAG, "supported picture format = "+format);
			}
		}else PororoLog.e(TAG, "supported format is null");
		
		List<Camera.Size> supportedPictureSize = mParameters.getSupportedPictureSizes();
		if(supportedPictureSize != null){
			for(Camera.Size size : supportedPictureSize){
				PororoLog.v(TAG, "supported picture size = "+size.width+" x "+size.height);
			}
		}else PororoLog.e(TAG, "supported picture size is null");
		
		List<Camera.Size> supportedPreviewSize = mParameters.getSupportedPreviewSizes();
		if(supportedPreviewSize != null){
			for(Camera.Size size : supportedPreviewSize){
				PororoLog.v(TAG, "supported preview size = "+size.width+" x "+size.height);
			}
		}else PororoLog.e(TAG, "supported preview size is null");
		

		mPictureWidth = Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_picture_width);
		mPictureHeight = Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_picture_height);
		mParameters.setPictureSize(mPictureWidth, mPictureHeight);
		PororoLog.d(TAG, "picture size set to "+mPictureWidth+" x "+mPictureHeight);
		
		mPreviewWidth = Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_preview_width);
		mPreviewHeight = Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_preview_height);
		mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
		PororoLog.d(TAG, "preview optimal size x = "+mPreviewWidth+" y = "+mPreviewHeight);

	}
	
	private void clearFocusState() {
		mFocusStatus = FOCUS_STATUS_IDLE;
	}
	
	/**
	 * Turns mLastRotation into a quarter-turn code from 0 to 3 for the engine. For the mirrored
	 * camera (frontMode true), 90 and 270 map to 1 and 3; for the other camera they map the other
	 * way round. Any other value returns 0.
	 */
	private int adjustOrientation(boolean frontMode) {
	    int retOrientation = 0;
	    switch(mLastRotation) {
	    case 0:
	        retOrientation = 0;
	        break;
	    case 90:
	        retOrientation = frontMode ? 1 : 3;
	        break;
	    case 180:
	        retOrientation = 2;
	        break;
	    case 270:
	        retOrientation = frontMode ? 3 : 1;
	        break;
	    }
	    return retOrientation;
	}
	
	/**
	 * Re-initialises the face detector and pushes its fresh detection info to the overlay at a
	 * scale of 1.0, then clears the detected flag so the next detection counts as a change.
	 */
	public void InitMaskInfor() {
		mFaceDetector.initialize();
		mGLMaskOverlayer.setEyePosition(mFaceDetector.getFDInfo() ,1.0,1.0);
		mIsFaceDetected = false;
	}

	
	/**
	 * Draws each detected face's chosen mask straight onto the bitmap, so the bitmap must be
	 * mutable. Faces whose overlay mask id is negative are skipped, and each remaining face is
	 * drawn with its own matrix. Always returns 0.
	 */
	private int OverlayMask(Bitmap bitmap, int bitmapOri, Ola_FaceDetectorInfo fdInfo, boolean flipX){

		Canvas canvas = new Canvas(bitmap);
		Bitmap maskBitmap = null;
		int id = -1;

		for (int i = 0; i < fdInfo.numDetectedFaces; i++) {

			int maskId = mGLMaskOverlayer.getMaskId(i);
			if (maskId < 0)
				continue;

			id = mMaskResList.get(maskId).mMaskResId[0];
			

			PororoLog.d("PORORO", "mask resource id : "+id);

			maskBitmap = ImageUtil.makeBitmap(getActivity().getResources(), id);

			// The capture is mirrored as a whole afterwards, so the mask art is mirrored here
			// first; after both flips it comes out the right way round.
			if (flipX){
				Matrix flipMatrix = new Matrix();
				flipMatrix.preScale(-1f, 1f);
				Bitmap flipMaskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), flipMatrix, false);
				maskBitmap.recycle();
				maskBitmap = flipMaskBitmap;
			}

			// Scale, move and rotate the mask so its eye points match the detected eyes
			Matrix matrix = new Matrix();
			int xDist = fdInfo.eyeRight[i].x - fdInfo.eyeLeft[i].x;
			int yDist = fdInfo.eyeRight[i].y - fdInfo.eyeLeft[i].y;
			double dist = Math.abs(Math.sqrt((xDist*xDist+yDist*yDist)));
			double maskBiampRatio = (1.0 * maskBitmap.getWidth()) / 256.0;
			int maskEyeDist = (int) (mMaskResList.get(maskId).mScaleConst * maskBiampRatio + 0.5);
			float ratio =  (float) dist / maskEyeDist;
			int maskEyeCenterX = (int) ((128 - mMaskResList.get(maskId).mOffsetX) * maskBiampRatio + 0.5);
			int maskEyeCenterY = (int) ((128 - mMaskResList.get(maskId).mOffsetY) * maskBiampRatio + 0.5);

			matrix.setScale(ratio,ratio, maskEyeCenterX, maskEyeCenterY );  
			int eyeMiddleX = (fdInfo.eyeLeft[i].x+fdInfo.eyeRight[i].x)/2;
			int eyeMiddleY = (fdInfo.eyeLeft[i].y+fdInfo.eyeRight[i].y)/2;
			int dx =  (eyeMiddleX - maskEyeCenterX);
			int dy =  (eyeMiddleY - maskEyeCenterY);
			matrix.postTranslate( dx, dy );

			// acos gives an angle from 0 to pi, so the sign comes from yDist. Example: left eye
			// (100,100) and right eye (200,0) give xDist 100, yDist -100, dist of about 141.4 and
			// 45 degrees. Because yDist is negative, it becomes -45, and the mask is rotated
			// around the eye midpoint.
			double radian = Math.acos(xDist/dist);
			if(-(yDist/dist) > 0.0 )   radian = -radian;
			int angle = (int) (180 / Math.PI * radian); 
			matrix.postRotate(angle , eyeMiddleX, eyeMiddleY);
			canvas.drawBitmap(maskBitmap, matrix, null);
	
		}

		return 0;
	}
	

	/**
	 * Called when autofocus finishes, whether focus succeeded or not. It detaches the engine frame
	 * callback and pauses the mask animation, re-applies the saved parameters, and starts
	 * takePicture. The mRequestCapture guard lets only one capture be pending.
	 */
	private int doCapture() {
		
		if (mPreviewing && !mRequestCapture){
			mSurfaceView.releasePreviewCallback(mCameraDevice);
			mRequestCapture = true;
			
			if(mMediator.getAppMode() == 2) mGLMaskOverlayer.setAnimation(false);
			mCameraDevice.setParameters(mParameters);
			mCameraDevice.takePicture(null, null, mPictureCallback);
			// takePicture stops the preview on its own, so the flag is cleared to match; a later
			// startPreview must restart it.
			mPreviewing = false;
			PororoLog.d(TAG, "wait capture callback...");
		}
		return 0;
	}

	public boolean isFaceDetected(){
		return mIsFaceDetected;
	}
	
	/**
	 * Handles the JPEG result of doCapture. The constructor argument is ignored.
	 */
	private final class JpegPictureCallback implements Camera.PictureCallback {
		public JpegPictureCallback(Object object) {
		}

		/**
		 * Decodes the JPEG, mirrors shots from camera id 1 (except on one listed model), and makes
		 * a mutable copy scaled to the configured picture size. It then applies the mode's
		 * overlay. Modes 1, 4, 5 and 6 pass the bitmap to their after-capture screen and return.
		 * Other modes re-encode and save to external storage and report the saved path with the
		 * ShowCapture command.
		 */
		public void onPictureTaken(byte[] jpegData, Camera camera) {

			mRequestCapture = false;
			long dateTaken = System.currentTimeMillis();
			Bitmap bitmap = null;
			
		
			boolean flipX = false;
			boolean flipY = false;
			bitmap = ImageUtil.makeBitmap(jpegData);
			
			if (mCameraId == 1){				
				PororoLog.e(TAG, "=========> Modle name is (" +Build.MODEL+")");
				if (Build.MODEL.contains("HTC Incredible S")) {
					
				} else{
					flipX = true;
				}
			}
			
			// Resize image to standard size
			Bitmap resizedBitmap = null;
			
			if (bitmap != null) {
				// copy gives a mutable ARGB_8888 bitmap, which the Canvas in OverlayMask and the
				// frame overlays need in order to draw on it.
				resizedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				if (mPictureWidth != resizedBitmap.getWidth() || mPictureHeight != resizedBitmap.getHeight()) {
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, mPictureWidth, mPictureHeight, true);
				}
			}
			/**
			 * Overlay mask or frame
			 */
			if (resizedBitmap != null) {
				// Release origin bitmap memory
				bitmap.recycle();
				/** Mask flow */
				if(mMediator.getAppMode() == 2){					
					// In mask mode the engine and the mask overlay work on the bitmap before the
					// mirror flip below, in the same orientation the camera delivered it.
					int orientation = adjustOrientation(flipX);
					mEngineProcessor.processCapture(resizedBitmap, orientation);
					OverlayMask(resizedBitmap ,orientation ,mFaceDetector.getFDInfo(), flipX);
					
				}
				/** End */

				if (flipX || flipY){
					Matrix flipMatrix = new Matrix();
					if (flipY){
						flipMatrix.postScale(1,-1);
					}
					if (flipX){
						flipMatrix.postScale(-1,1);
					}

					Bitmap flippedBitmap = Bitmap.createBitmap(
							resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), flipMatrix, true);
					resizedBitmap.recycle();
					resizedBitmap = flippedBitmap;
				}
				
				/** Play flow */
				if(mMediator.getAppMode() == 1){
					((PlayMediator)mMediator).getPlayBottomMenuController().overlayPlay(resizedBitmap);
				}
				/** End */

				/** Find flow */
				else if(mMediator.getAppMode() == 3){
					((FindMediator)mMediator).getPreviewController().overlayFind(resizedBitmap);
				}
				/** End */
				
				/** Frame flow*/
				else if(mMediator.getAppMode() == 4){
					((FrameMediator)mMediator).getPreviewController().overlayFrame(resizedBitmap);
				}
				/** End */
				
				// Modes with an after-capture screen hand the bitmap over and do not save here
				if(mMediator.getAppMode() == 1){
					((PlayMediator)mMediator).getPlayAfterCaptureController().initController();
					((PlayMediator)mMediator).getPlayAfterCaptureController().setFramePic(resizedBitmap);
					((PlayMediator)mMediator).getPlayAfterCaptureController().show();

					// Each after-capture branch hides the preview with a 500 ms delay and returns
					// before the saving code, so these modes write nothing to storage here.
					mMediator.doCommandDelayed("com.evtanor.pororocamera.command.HidePreview", true, 500);
					return;
				}else if(mMediator.getAppMode() == 5){
					((DecoMediator)mMediator).getDecoMainController().initController();
					((DecoMediator)mMediator).getDecoMainController().setBitmap(resizedBitmap);
					((DecoMediator)mMediator).getDecoMainController().show();
					
					mMediator.doCommandDelayed("com.evtanor.pororocamera.command.HidePreview", true, 500);
					return;
					
				}else if(mMediator.getAppMode() == 6){
					((LicenseMediator)mMediator).getLicenseAfterCaptureController().initController();
					((LicenseMediator)mMediator).getLicenseAfterCaptureController().setBitmap(resizedBitmap);
					((LicenseMediator)mMediator).getLicenseAfterCaptureController().show();

					mMediator.doCommandDelayed("com.evtanor.pororocamera.command.HidePreview", true, 500);
					return;
				}else if(mMediator.getAppMode() == 4){
					((FrameMediator)mMediator).getFrameAfterCaptureController().initController();
					((FrameMediator)mMediator).getFrameAfterCaptureController().show();
					((FrameMediator)mMediator).getFrameAfterCaptureController().setFramePic(resizedBitmap);
					
					mMediator.doCommandDelayed("com.evtanor.pororocamera.command.HidePreview", true, 500);
					return;
				}else{
					// Re-encodes the processed bitmap at JPEG quality 90 with fresh EXIF data,
					// replacing jpegData. If decoding failed earlier, the outer check is skipped
					// and the camera's original bytes are saved instead.
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
					jpegData = Exif.processNewExif(ostream.toByteArray(), resizedBitmap, null, Build.MANUFACTURER, Build.MODEL);
					resizedBitmap.recycle();
				}
			}
			
			// The file name comes from the capture time, and the same name is used below to build
			// mImgPath.
			String filename = Util.getFileName(dateTaken);

			Uri uri = null;
			int degree = 0;

			try {
				uri = Util.saveToJpeg(getActivity().getContentResolver(), filename, dateTaken, jpegData, null,
								Environment.getExternalStorageDirectory().toString() + "/DCIM/" + "PororoCamera",
								filename, degree);
			} catch (Exception ex) {
				PororoLog.e(TAG, "Exception while saving image.", ex);
			} finally {

				// Only a written picture is announced; uri stays null when saving failed.
				if (uri != null)
					getApplicationContext().sendBroadcast(new Intent("com.evtanor.pororocamera.NEW_PICTURE", uri));
			}
			
			// After each save, free space is converted into a picture count, and a storage hint is
			// shown only when fewer than one picture remains or storage could not be read.
			calculatePicturesRemaining();
			
			if (mPicturesRemaining < 1) {
				updateStorageHint(mPicturesRemaining);
			}
			
			mImgPath = Environment.getExternalStorageDirectory().toString()+"/DCIM/"+"PororoCamera"+"/"+filename;
			
			Bundle ShowtCaptureBundle = new Bundle();
			ShowtCaptureBundle.putString("imgUri", mImgPath);

			mMediator.doCommand("com.evtanor.pororocamera.command.ShowCapture", ShowtCaptureBundle);
			
			clearFocusState();

			// Mask mode resets the face info 100 ms later, so detection starts fresh for the next
			// shot.
			if(mMediator.getAppMode() == 2){
				getMediator().doCommandDelayed("com.evtanor.pororocamera.command.InitMaskFaceInfo", 100);
			}
			
		}
	}

	/**
	 * Records whether focus succeeded and captures in either case, so a failed focus still takes
	 * the picture.
	 */
	private final class AutoFocusCallback implements Camera.AutoFocusCallback {
		public void onAutoFocus(boolean focused, Camera camera) {	
			if (focused){
				mFocusStatus = FOCUS_STATUS_FOCUSED;
			}else{
				mFocusStatus = FOCUS_STATUS_FAILED;
			}
			doCapture();

		}
	}
	
	private static final class ErrorCallback implements Camera.ErrorCallback {

		Mediator m_mediator;
		public void setMediator(Mediator mediator){
			m_mediator = mediator;
		}
		/**
		 * When the media server dies, this stops and closes the camera through the mediator,
		 * sleeps three seconds on the callback thread, and starts the preview again. An unknown
		 * error shows the blocking error dialog. Other codes are ignored.
		 */
		public void onError(int error, Camera camera) {
			switch(error){
				case Camera.CAMERA_ERROR_SERVER_DIED :
						PororoLog.e(TAG, "media server died");
						
						if(m_mediator != null){
							m_mediator.stopPreview();
							m_mediator.closeCamera();
							
							try{
								PororoLog.e(TAG, "wait three second for restart MediaServer");
								Thread.sleep(3000);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
							m_mediator.startPreview();
						}else{
							PororoLog.d(TAG, "mediator is null");
						}
					break;
				case Camera.CAMERA_ERROR_UNKNOWN :
					PororoLog.e(TAG, "Camera Driver ErrorCAMERA_ERROR_UNKNOWN");
					if(m_mediator != null){
						m_mediator.getPreviewController().showCameraErrorAndFinish();
					}
					break;
				default :
					break;
			}
        }
    }
	
	/**
	 * Fires once, on the first preview frame after startPreview. Each mode uses it to bring its
	 * preview UI back and hide screens from the previous capture. Mask mode also creates the face
	 * detector on first use and makes it the engine. After that, if an engine is set, continuous
	 * per-frame delivery moves to the surface view.
	 */
	private final class OneShotPreviewCallback implements Camera.PreviewCallback {
        public void onPreviewFrame(byte[] data, Camera camera) {
			PororoLog.i(TAG, "hb OneShotPreviewCallbackreceive preview callback!");
			if(mMediator.getAppMode() == 6){
				LicenseMediator licenseMediator = (LicenseMediator)mMediator; 
				licenseMediator.getPreviewController().show();

				// Only one group is hidden: the after-capture screen if it is visible, otherwise
				// the main, top menu and ad controllers.
				if(licenseMediator.getLicenseAfterCaptureController().isVisible()){
					licenseMediator.getLicenseAfterCaptureController().hide();
				}else{
					licenseMediator.getLicenseMainController().hide();
					licenseMediator.getLicenseTopMenuController().hide();
					licenseMediator.getLicenseAdController().hide();
				}
			}
			if(mMediator.getAppMode() == 4){
				FrameMediator frameMediator = (FrameMediator)mMediator;
				frameMediator.getPreviewController().show();
				if(frameMediator.getFrameAfterCaptureController().isVisible()){
					frameMediator.getFrameAfterCaptureController().hide();
				}else if(frameMediator.getFrameMenuController().isVisible()){
					frameMediator.getFrameMenuController().hide();
				}
			}

			if(mMediator.getAppMode() == 3){
				((FindMediator)mMediator).getPreviewController().show();
				((FindMediator)mMediator).getFindLevelGalleryController().hide();
			}
			
			if(mMediator.getAppMode() == 5){
				if(((DecoMediator)mMediator).getDecoMainController().isInitialized())
					((DecoMediator)mMediator).getDecoMainController().clearController();
			}
			
			if(mMediator.getAppMode() == 1){
				mMediator.hideLoading();
					((PlayMediator)mMediator).loadBackgroundSound();
					((PlayMediator)mMediator).getPlayBottomMenuController().initSoundPool1();
					
					// On the listed device models, and on one model when running Ice Cream
					// Sandwich or later, a second sound pool is also initialised.
					if( Build.MODEL.contains("SU640")|| Build.MODEL.contains("LU6200")||Build.MODEL.contains("IM-A800S")||
							(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250"))){
						((PlayMediator)mMediator).getPlayBottomMenuController().initSoundPool2();
					}

					((PlayMediator)mMediator).getPlayBottomMenuController().setEnable(true);
			 }
			
			 if(mMediator.getAppMode() == 2){
				 if(mFaceDetector == null){
					mFaceDetector = new FaceDetector(new FaceDetectorCallback());
				}
				mFaceDetector.initialize();
				// Only an empty processor gets the face detector, so repeated previews keep the
				// detector already installed.
				if(mEngineProcessor.isEmptyEngine()) 
					mEngineProcessor.setEngine(mFaceDetector, true);
				
				mMediator.hideLoading();
				((MaskMediator)mMediator).loadBackgroundSound();
				((MaskMediator)mMediator).getMaskBottomMenuController().initSoundPool();
				((MaskMediator)mMediator).getMaskTopMenuController().setEnable(true);
				((MaskMediator)mMediator).getMaskPannelController().setEnable(true);
				((MaskMediator)mMediator).getMaskBottomMenuController().setEnable(true);
				
			}

			
			if(!mEngineProcessor.isEmptyEngine()){
				mSurfaceView.setPreviewCallback(mCameraDevice);
			}
			
			mSurfaceView.setEngineProcessor(mEngineProcessor);
			if (Build.MODEL.contains("HTC Incredible S")) {
				mSurfaceView.setFlipHorizontal(false);
			} else{
				// The preview is mirrored for camera id 1, matching the mirroring applied to
				// captured pictures.
				mSurfaceView.setFlipHorizontal(mCameraId == 1); 
			}
			
			if(mMediator.getAppMode() == 2){
				mGLMaskOverlayer.setAnimation(true);
				mGLMaskOverlayer.setHFlip(mCameraId == 1);
			}
			
			// Reads back the preview size the device is actually using and keeps it, because
			// FaceDetectorCallback divides the surface size by these values.
			Camera.Size size = mCameraDevice.getParameters().getPreviewSize();
			// preview size changed
			if(mPreviewWidth != size.width || mPreviewHeight != size.height){
				mPreviewWidth = size.width; 
				mPreviewHeight = size.height;
			} 
        }
    }

	/**
	 * Maps detected eye positions from preview pixels to surface pixels. Example: a 1280x720
	 * surface over a 640x480 preview gives scales of 2.0 and 1.5. It also toggles the balloon
	 * animation when face presence changes.
	 */
	protected class FaceDetectorCallback implements FaceDetector.Callback{

		@Override
		public void onFaceDetected(Ola_FaceDetectorInfo fd_info) {
			mGLSurfaceView.setVisibility(View.VISIBLE);
			mGLMaskOverlayer.setEyePosition(
					fd_info, 
					mFrameWidth * 1.0 / mPreviewWidth, 
					mFrameHeight  * 1.0/ mPreviewHeight);	
			Bundle balloonBundle = new Bundle();
			
			if(fd_info.numDetectedFaces > 0){
				balloonBundle.putBoolean("mIsFaceDetected", true);
			}
			else{
				balloonBundle.putBoolean("mIsFaceDetected", false);
			}

			// The animation command fires, and the stored flag updates, only when a mask is
			// selected and the found-or-not state differs from the last one reported.
			if(mSelectedMaskIdx != -1 && (mIsFaceDetected != balloonBundle.getBoolean("mIsFaceDetected"))){
				mMediator.doCommand("com.evtanor.pororocamera.command.StartBalloonAnimation", balloonBundle);
				mIsFaceDetected = balloonBundle.getBoolean("mIsFaceDetected");
			}
		}
	
	}
	
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(holder.getSurface() == null){
			PororoLog.d(TAG, "holder.getSurface() == null");
		}else{
			mFrameWidth = width;
			mFrameHeight = height;
			mSurfaceHolder = holder;

			if(mCameraDevice != null){
				if (mPreviewing && holder.isCreating())
					setPreviewDisplay(holder);
				else
					restartPreview();
			}
		}
		
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The preview must stop before the surface goes away, and the null holder stops a later
     * startPreview from using a dead surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
		PororoLog.d(TAG, "surfaceDestroyed");
		stopPreview();
		mSurfaceHolder = null;
    }

	/**
	 * On failure the camera is closed before the exception goes up, so the device is not left
	 * held.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		PororoLog.d(TAG, "setPreviewDisplay()");
		try {
			mCameraDevice.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	/**
	 * Switching happens only while focus is IDLE; otherwise the call does nothing except hide the
	 * GL view in mask mode. The new id is saved to the "setting" preferences with a synchronous
	 * commit and read back before the camera is closed and reopened, so the id in use is the
	 * persisted one.
	 */
	public void switchCameraId(int cameraId) {
		
		if(getMediator().getAppMode() == 2)	mGLSurfaceView.setVisibility(View.GONE);
		if (mFocusStatus == FOCUS_STATUS_IDLE) {

			mCameraSwitching = true;
			mCameraId = cameraId;
			PororoLog.i(TAG, "PreviewController:switchCameraId - cameraId(" + cameraId + ")");
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
			editor.putInt("camera-id", mCameraId);
			editor.commit();

			stopPreview();
			closeCamera();
			if(getMediator().getAppMode() == 2){
			    getMediator().doCommand("com.evtanor.pororocamera.command.InitMaskFaceInfo");
			}
			mCameraId = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("camera-id", 0);
			restartPreview();
			mCameraSwitching = false;
		}
	}

	public boolean getCameraSwitching(){
		return mCameraSwitching;
	}

	public void setCameraSwitching(boolean switching){
		mCameraSwitching = switching;
	}

	/**
	 * With cancel set and focus in progress, this cancels autofocus and marks it failed. Any other
	 * call, including a cancel when nothing is focusing, starts a new autofocus whose callback
	 * then captures.
	 */
	public void doFocusing(boolean cancel) {
		PororoLog.d(TAG, "cancel : " + cancel );
		if (cancel && (mFocusStatus == FOCUS_STATUS_FOCUSING)) {
			mCameraDevice.cancelAutoFocus();
			mFocusStatus = FOCUS_STATUS_FAILED;
		} else {
			PororoLog.d(TAG, "hb mCameraDevice = "+ mCameraDevice + " / mAutoFocusCallback = " + mAutoFocusCallback);
			mCameraDevice.autoFocus(mAutoFocusCallback);
			mFocusStatus = FOCUS_STATUS_FOCUSING;

		}
	}
	
	/**
	 * Gets the remaining number of pictures could be taken.
	 * Returns NO_STORAGE_ERROR or CANNOT_STAT_ERROR if error.
	 */
	private int calculatePicturesRemaining() {
		// Example: 300,000,000 available bytes divided by 1,500,000 gives 200 pictures. Storage
		// that is missing or not writable gives NO_STORAGE_ERROR, and a stat exception gives
		// CANNOT_STAT_ERROR.
		try {
			if (!hasStorage(true)) {
				mPicturesRemaining = NO_STORAGE_ERROR;
			} else {
				String storageDirectory = Environment.getExternalStorageDirectory().toString();
				StatFs stat = new StatFs(storageDirectory);
				float remaining = ((float) stat.getAvailableBlocks() * (float) stat.getBlockSize()) / 1500000f;
				mPicturesRemaining = (int) remaining;
			}
		} catch (Exception ex) {
			PororoLog.e(TAG, "Fail to access sdcard", ex);
			mPicturesRemaining = CANNOT_STAT_ERROR;
		}
		PororoLog.d(TAG, "calculate Pictures Remaining : " + mPicturesRemaining);
		return mPicturesRemaining;
	}
	
	/**
	 * Check if current storage can be used normally or not.
	 * One can pass true to check READ and WRITE or pass false to check READ
	 * only.
	 */
	private boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();
		boolean retVal = true;

		// For write access, a missing DCIM directory is created first, and the result is whether
		// it can be written. A read-only mount passes only when write access is not required.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (requireWriteAccess) 
			{
				String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
				File directory = new File(directoryName);
				
				if (!directory.isDirectory()) {
					directory.mkdirs();
				}
				retVal = directory.canWrite();
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && !requireWriteAccess) {
			retVal = true;
		} else {
			retVal = false;
		}

		return retVal;
	}
	
    /**
     * Chooses a message for NO_STORAGE_ERROR (which distinguishes a card that is still being
     * checked), for CANNOT_STAT_ERROR, or for fewer than one picture. One hint is reused and shown
     * again; a value with no message cancels and drops the existing hint.
     */
    private void updateStorageHint(int remaining) {
    	String noStorageText = null;

        if (remaining == NO_STORAGE_ERROR) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_CHECKING.equals(state)) {
                noStorageText = getApplicationContext().getString(R.string.preparing_sd);
            } else {
                noStorageText = getApplicationContext().getString(R.string.no_storage);
            }
        } else if (remaining == CANNOT_STAT_ERROR) {
            noStorageText = getApplicationContext().getString(R.string.access_sd_fail);
        } else if (remaining < 1) {
            noStorageText = getApplicationContext().getString(R.string.not_enough_space);
        }

        if (noStorageText != null) {
        	if (mStorageHint == null) {
        		mStorageHint = OnScreenHint.makeText(getApplicationContext(), noStorageText, R.id.message);
        	} else {
        		mStorageHint.setText(noStorageText, R.id.message);
        	}
        	mStorageHint.show();
        } else if (mStorageHint != null) {
        	mStorageHint.cancel();
        	mStorageHint = null;
        }
    }
    
    /**
     * Each call replaces the previous latch, so countDownLatch releases only the most recently
     * created one.
     */
    public CountDownLatch setLatch(){
    	mLatch = new CountDownLatch(1);
    	return mLatch;	
    }
    
	public void countDownLatch() {
		if(mLatch != null)
			mLatch.countDown();
	}
	
	/**
	 * Starts the thread that opens the camera once countDownLatch releases it; a failure is kept
	 * in mStartPreviewFail for onResume.
	 */
	protected void startOpenCameraThread() {
		// The thread blocks on this latch until countDownLatch is called, and only then opens the
		// camera through ensureCameraDevice.
		final CountDownLatch latch = setLatch();
		mStartPreviewThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
					ensureCameraDevice();
				} catch (CameraHardwareException e) {
					PororoLog.e(TAG, "camera open failed", e);
					mStartPreviewFail = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		mStartPreviewThread.start();
	}

	/**
	 * Waits for the background open to finish before camera state is used. The reference is
	 * cleared only after a completed join.
	 */
	protected void waitStartPreviewThreadDone() {
		try {
			if(mStartPreviewThread != null && mStartPreviewThread.isAlive()) {
				mStartPreviewThread.join();
				mStartPreviewThread = null;
			}
		} catch (InterruptedException e) {
			PororoLog.e(TAG, String.format("Failed to join startPreview thread!"));
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void onCreate() {
	}
	
	public void onPause() {
		PororoLog.d(TAG, "hb Start - MaskPreviewcontroller onPause");
		super.onPause();
		// The preview stops before the camera is released, and the orientation listener is turned
		// off so it does not keep running while paused.
		stopPreview();
		closeCamera();
		if(mOrientationListener != null)
			mOrientationListener.disable();
		PororoLog.d(TAG, "hb End - Previewcontroller onPause");
	}
	public void onResume(){
		
		PororoLog.d(TAG, "hb Start - Previewcontroller onResume"); 
		super.onResume();
		// Does nothing before initController has run. Otherwise it re-enables or recreates the
		// orientation listener and starts the preview, unless one is already running or the
		// background open failed.
		if(mInit){
			 if (mOrientationListener != null)
				mOrientationListener.enable();
			else {
				registOrientationListener();
				mOrientationListener.enable();
			}
			
			PororoLog.d(TAG, "hb mPreviewing = " + mPreviewing+" / mStartPreviewFail = "+mStartPreviewFail);
			if(!mPreviewing && !mStartPreviewFail){
				startPreview();
			}
			 
		}
	}
	
	public void onDestroy(){
		super.onDestroy(); 
		// Releases the engine's resources and drops the mask list and other references when the
		// activity is destroyed.
		if(mEngineProcessor != null)
			mEngineProcessor.destroy();

		if (mMaskResList != null) {
			mMaskResList.clear();
			mMaskResList = null;
		}
			
		mView = null;
		
		mLatch = null;
		mStartPreviewThread = null;
		
	}
}
