package com.evtanor.pororocamera.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.define.Ola_ImageFormat;
import com.evtanor.define.Ola_ImageOrientation;
import com.evtanor.jni.OlaAndroidBitmapJNI;
import com.evtanor.jni.OlaBitmapGraphicsJNI;
import com.evtanor.library.EngineProcessor;
import com.evtanor.utils.PororoLog;

import java.util.Date;

/**
 * Camera Preview View Component
 */
public class CameraPreview extends SurfaceView {

	public static final String TAG = "AUTO_MASK";

	/**
	 * Camera Buffer Multithread Support
	 */
	private static final boolean USE_THREAD = false;

	protected EngineProcessor mEngineProcessor = null;
	protected JOlaBitmap mRawContext = null;			/** Preview Raw Format */
	protected int mOrientation = 0;						/** Native Correspond Image Orientation */
	protected int mOrientationFlip = 0;

	/** Preview Callback */
	Camera.PreviewCallback mParentPreviewCallback 	= null;
	/** Preview Callback */
	CameraPreviewCallback mPreviewCallback 	= new CameraPreviewCallback();

	/** Preview Zoom Support */
	protected float mZoom = 1.0f;
	protected Matrix mZoomMatrix = new Matrix();
	protected JOlaBitmap mCropContext = null;			/** Zoom cropped context */

	/** Engine Processor Setting */
	protected boolean mFlipH = false;

	/** Function Profiling */
	protected static final boolean PRINT_FUNC_PROFILING 	= false;

	private ProcessorThread mThread = null;


	public CameraPreview(Context ctx) {
		super(ctx);
	}

	public CameraPreview(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	/**
	 * Engine processor setting
	 * @param processor Engine. EngineProcessor
	 */
	public void setEngineProcessor(EngineProcessor processor) {
		mEngineProcessor = processor;
	}

	/**
	 * engine flip setting
	 * @param flipH
	 */
	public void setFlipHorizontal(boolean flipH) {
		if (mEngineProcessor != null) {
			mEngineProcessor.setFlipHorizontal(flipH);
		}

		mFlipH = flipH;
	}

	/**
	 * Preview callback setting
	 * @param camera Camera
	 */
	public void setPreviewCallback(Camera camera) {
		PororoLog.v(TAG, "setPreviewCallback()");
		PixelFormat pixelinfo = new PixelFormat();

		int pixelformat = camera.getParameters().getPreviewFormat();
		PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);

		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		// Buffered mode: each frame comes in the one buffer given here, which the callback hands
		// back once it has been read.
		camera.setPreviewCallbackWithBuffer(mPreviewCallback);
		camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * pixelinfo.bitsPerPixel / 8]);

		// The raw context has no buffer, because each frame's array is attached in
		// processPreviewFrame. The crop buffer is width*height*3/2 bytes, e.g. 640x480 gives
		// 460800.
		mRawContext = new JOlaBitmap(previewSize.width, previewSize.height,
				Ola_ImageFormat.OLA_IMAGE_FORMAT_YUVPLANAR_NV21, mOrientation, null);
		mCropContext = new JOlaBitmap(previewSize.width, previewSize.height,
				Ola_ImageFormat.OLA_IMAGE_FORMAT_YUVPLANAR_NV21, mOrientation, new byte[previewSize.width * previewSize.height * 3 / 2]);
	}

	/**
	 * Preview callback release
	 * @param camera Camera
	 */
	public void releasePreviewCallback(Camera camera) {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.setPreviewCallback(null);
		}
	}

	/**
	 * Preview zoom set
	 * @param scale zoom scale value
	 */
	public void zoomTo(float scale) {
		// Zoom is clipped to safe input range
		if (scale < 1.0f) {
			mZoom = 1.0f;
		} else {
			mZoom = scale;
		}

		updateZoomMatrix();
	}

	private void updateZoomMatrix() {
		if (mRawContext != null) {
			float srcWidth;
			float srcHeight;
			float dstWidth;
			float dstHeight;

			dstWidth = mRawContext.width;
			dstHeight = mRawContext.height;

			// With zoom 2 on 640x480, the source is 320x240, offset to (160, 120) so it stays
			// centred.
			srcWidth = dstWidth / mZoom;
			srcHeight = dstHeight / mZoom;

			RectF srcRect = new RectF(0, 0, srcWidth, srcHeight);
			RectF dstRect = new RectF(0, 0, dstWidth, dstHeight);

			// Center the cropped source area inside the full frame
			srcRect.offset((dstRect.width() - srcRect.width()) / 2,
					(dstRect.height() - srcRect.height()) / 2);

			mZoomMatrix.reset();
			mZoomMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
		}
	}

	/**
	 * set Preview callback
	 * @param callback Camera.PreviewCallback
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		mParentPreviewCallback = callback;
	}

	/**
	 * set orientation valud for rotation
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		// Store ad caculate mOrientation value for OLA context, AXIS orientation conversion
		orientation %= 360;

		// Rounds to the nearest quadrant. For example, 100 falls in the 90 bucket, giving
		// mOrientation 3 and flip 1.
		if (orientation < 45) {
			// 0
			mOrientation = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_NORMAL;
			mOrientationFlip = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_NORMAL;
		} else if(orientation < 135) {
			// 90
			mOrientation = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_CW270;
			mOrientationFlip = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_CW90;
		} else if(orientation < 225) {
			// 180
			mOrientation = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_CW180;
			mOrientationFlip = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_CW180;
		} else if(orientation < 315) {
			// 270
			mOrientation = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_CW90;
			mOrientationFlip = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_CW270;
		} else {
			// 0
			mOrientation = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_NORMAL;
			mOrientationFlip = Ola_ImageOrientation.OLA_IMAGE_ORIENTATION_NORMAL;
		}
	}

	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * get current Bitmap
	 * @return Bitmap bitmap
	 */
	public Bitmap getPreviewBitmap() {
		Bitmap bitmap;
		// mRawContext is only set by setPreviewCallback(Camera), which must run first.
		bitmap = Bitmap.createBitmap(mRawContext.width, mRawContext.height, Bitmap.Config.ARGB_8888);
		if (bitmap != null) {
			OlaAndroidBitmapJNI.convertJOlaBitmap(bitmap, mRawContext);
		}

		return bitmap;
	}


	/**
	 * run next frame 
	 * @param frame preview data
	 */
	public void processPreviewFrameAsync(byte[] frame) {
		if (mThread != null) {
			mThread.nextFrame(frame);
		}
	}

	/**
	 * process prieview frame
	 * @param frame preview data
	 */
	public void processPreviewFrame(byte[] frame) {
		JOlaBitmap context = mRawContext;

		if (mEngineProcessor != null) {
			// The frame array is attached, not copied. The camera gets it back only after this
			// call returns.
			context.imageData = frame;

			/** front cam call flipH => enginer Flip => Zoom */
			if (mFlipH) {
				context.orientation = mOrientationFlip;
			} else {
				context.orientation = mOrientation;
			}

			/** zoom */
			if (mZoom > 1.0f) {
				OlaBitmapGraphicsJNI.zoomInJOlaBitmap(mCropContext, context, mZoom);
				mCropContext.orientation = context.orientation;
				context = mCropContext;
			}

			mEngineProcessor.processPreview(context);

		} else {
			PororoLog.v(TAG, "mEngineProcessor is null");
		}
	};

	private void startProcessorThread() {
		if (mThread == null) {
			mThread = new ProcessorThread();
			mThread.setPriority(Thread.MAX_PRIORITY);
		}

		if (!mThread.isAlive()) {
			mThread.start();
		}
	}

	private void stopProcessorThread() {
		if (mThread != null) {
			if (mThread.isAlive()) {
				PororoLog.v(TAG, "Thread interrupted!!");

				// join waits at most 1000 ms, and mThread is cleared even if the thread is still
				// alive then.
				mThread.interrupt();

				try {
					// Allow thread max wait 1000ms on join
					mThread.join(1000);
					mThread = null;

					PororoLog.v(TAG, "stopPreviewRender(), thread joined");

				} catch (InterruptedException ex) {
					PororoLog.e(TAG, "Cannot stop the thread: " + mThread.getName(), ex);
				}
			}
		}
	}

	/**
	 * Processor thread class
	 */
	class ProcessorThread extends Thread {

		private static final String TAG = "ProcessorThread";

		private boolean newFrame = false;
		private byte[] curFrame;

		/**
		 * run holds the monitor except inside wait(). An interrupt while waiting ends the loop.
		 */
		@Override
		public synchronized void run() {
			setName(TAG);

			while (true) {
				if (newFrame) {
					newFrame = false;

					// The frame is cloned so the camera may reuse its buffer while the clone is
					// processed.
					byte[] buffer = curFrame.clone();
					processPreviewFrame(buffer);
					yield();
				} else {
					try {
						wait();
					} catch (InterruptedException e) {
						PororoLog.i(TAG, "ProcessorThread.run(), InterruptedException!");
						break;
					}
				}
			}
		}

		final void nextFrame(byte[] frame) {
			// Frames are accepted only while the thread waits. Frames arriving while it is busy
			// are dropped, not queued.
			if (getState() == Thread.State.WAITING) {
				curFrame = frame;
				newFrame = true;
				synchronized(this) {
					notify();
				}
			} else {
				PororoLog.v(TAG, "thread waiting!");
			}
		}
	}

	/**
	 * Preview callback class
	 */
	class CameraPreviewCallback implements Camera.PreviewCallback {
		public static final String TAG = "CameraPreviewCallback";

		/** Check Fps */
		private boolean mCheckFps = true;
		Date start = new Date();
		int fcount = 0;

		private void printFps() {
			fcount ++;

			// Logs the average fps over every 100 frames, e.g. 100 frames in 4000 ms gives 25.
			if (fcount % 100 == 0) {
				long elapsed = new Date().getTime() - start.getTime();

				double fps = fcount / (elapsed / 1000.0);  // fps
				PororoLog.i(TAG, "fps:" + fps);

				start = new Date();
				fcount = 0;
			}
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			System.currentTimeMillis();

			processPreviewFrame(data);

			// User callback
			if (mParentPreviewCallback != null) {
				mParentPreviewCallback.onPreviewFrame(data, camera);
			}
			// The buffer is returned only after the engine and the user callback have both read
			// it.
			camera.addCallbackBuffer(data);

			if (mCheckFps) {
				printFps();
			}
		}
	}
}
