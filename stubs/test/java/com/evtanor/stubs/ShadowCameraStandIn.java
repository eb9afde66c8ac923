package com.evtanor.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device: a Robolectric shadow of android.hardware.Camera. Register with
 * {@code @Config(shadows = ShadowCameraStandIn.class)}.
 * <ul>
 * <li>2 cameras: id 0 back, id 1 front.</li>
 * <li>After startPreview, while a preview callback is set, FRAMES NV21 frames of the preview size
 * are posted to the main looper, one per post (a one-shot callback gets one). Setting a callback
 * or starting the preview again gives FRAMES more. Idle the main looper to receive them.</li>
 * <li>autoFocus reports success, posted.</li>
 * <li>takePicture stops the preview and posts a JPEG of the picture size to the jpeg callback: a
 * plain picture with a light background and a face-like oval (two eyes, a mouth) in the middle.</li>
 * </ul>
 */
@Implements(Camera.class)
public class ShadowCameraStandIn extends ShadowCamera {
	public static final int FRAMES = 5;

	@RealObject private Camera mCamera;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Camera.PreviewCallback mCallback;
	private boolean mOneShot;
	private boolean mPreviewing;
	private int mFramesLeft;
	private Runnable mFocus;

	private final Runnable mFrame = new Runnable() {
		public void run() {
			if (!mPreviewing || mCallback == null || mFramesLeft <= 0)
				return;
			mFramesLeft--;
			Camera.PreviewCallback cb = mCallback;
			if (mOneShot)
				mCallback = null;
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			// Frames are always NV21 here, even if setPreviewFormat chose another format, which
			// the platform would deliver.
			cb.onPreviewFrame(makeNv21(size.width, size.height), mCamera);
			if (mFramesLeft > 0)
				schedule();
		}
	};

	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// Orientation is fixed per id here; on a device it comes from how the sensor is mounted.
		info.orientation = cameraId == 1 ? 270 : 90;
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		mPreviewing = true;
		mFramesLeft = FRAMES;
		schedule();
	}

	@Implementation
	protected void stopPreview() {
		super.stopPreview();
		mPreviewing = false;
		mHandler.removeCallbacks(mFrame);
	}

	@Implementation
	protected void release() {
		stopPreview();
		cancelAutoFocus();
		super.release();
	}

	@Implementation
	protected void setPreviewCallback(Camera.PreviewCallback cb) {
		setCallback(cb, false);
	}

	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
		setCallback(cb, true);
	}

	@Implementation
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
		// On the platform this callback gets frames only in buffers queued by addCallbackBuffer
		// and drops frames when none are queued; here frames arrive without any buffer.
		setCallback(cb, false);
	}

	@Implementation
	protected void addCallbackBuffer(byte[] buffer) {
		// Frames are made fresh, so returned buffers are not kept.
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback cb) {
		cancelAutoFocus();
		mFocus = new Runnable() {
			public void run() {
				mFocus = null;
				cb.onAutoFocus(true, mCamera);
			}
		};
		mHandler.post(mFocus);
	}

	@Implementation
	protected void cancelAutoFocus() {
		if (mFocus != null)
			mHandler.removeCallbacks(mFocus);
		mFocus = null;
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		// Like the device, taking a picture ends the preview.
		stopPreview();
		Camera.Size size = mCamera.getParameters().getPictureSize();
		final byte[] data = makeJpeg(size.width, size.height);
		mHandler.post(new Runnable() {
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, mCamera);
				if (jpeg != null)
					jpeg.onPictureTaken(data, mCamera);
			}
		});
	}

	private void setCallback(Camera.PreviewCallback cb, boolean oneShot) {
		mCallback = cb;
		mOneShot = oneShot;
		mFramesLeft = FRAMES;
		schedule();
	}

	private void schedule() {
		mHandler.removeCallbacks(mFrame);
		if (mPreviewing && mCallback != null)
			mHandler.post(mFrame);
	}

	/** The picture, as ARGB pixels: light background, skin oval, dark eyes and mouth. */
	static int[] makePixels(int w, int h) {
		int[] px = new int[w * h];
		float cx = w / 2f, cy = h / 2f, rx = w * 0.16f, ry = h * 0.3f;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float dx = (x - cx) / rx, dy = (y - cy) / ry;
				int c = 0xFFE8EEF4;
				if (dx * dx + dy * dy <= 1f) {
					c = 0xFFE0B090;
					float ex = Math.abs(dx) - 0.4f, ey = dy + 0.25f;
					float mx = dx / 0.45f, my = (dy - 0.45f) / 0.08f;
					if (ex * ex + ey * ey <= 0.016f || mx * mx + my * my <= 1f)
						c = 0xFF302020;
				}
				px[y * w + x] = c;
			}
		}
		return px;
	}

	static byte[] makeJpeg(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(makePixels(w, h), 0, w, 0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bmp.recycle();
		return out.toByteArray();
	}

	/** NV21: the picture's luma (w*h bytes), then neutral interleaved V/U (w*h/2 bytes). */
	static byte[] makeNv21(int w, int h) {
		int[] px = makePixels(w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++) {
			int c = px[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			frame[i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
		}
		for (int i = w * h; i < frame.length; i++)
			frame[i] = (byte) 128;
		return frame;
	}
}
