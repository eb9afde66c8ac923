/*
 * processPreview and processImage both go through detect. detect builds a downsampled upright
 * RGB_565 copy and runs the platform detector on it. It then turns each face's mid-point and eye
 * distance into two eye points in the source image's pixels and stores the result as mInfo.
 * Preview results are also posted to the callback on the main looper, while stills are read back
 * through getFDInfo. detect is synchronized because it shares the cached detector and its size
 * fields.
 */
package com.evtanor.library;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.datastruct.Ola_FaceDetectorInfo;
import com.evtanor.define.Ola_ImageFormat;
import com.evtanor.utils.PororoLog;

/**
 * Face engine on top of the platform detector (android.media.FaceDetector), which takes an
 * upright RGB_565 bitmap of even width. Frames and stills are turned upright by their orientation
 * (content turned orientation * 90 degrees clockwise), and each face's eyes are set from its
 * mid-point and eye distance, then mapped back to the pixels of the image given: preview pixels
 * for frames, bitmap pixels for the still.
 */
public class FaceDetector extends BaseEngine {
	public static final String TAG = "FaceDetector";

	/** 프리뷰 프레임은 가로세로 1/2 로 줄여서 찾는다 */
	private static final int PREVIEW_STEP = 2;

	public interface Callback {
		void onFaceDetected(Ola_FaceDetectorInfo info);
	}

	private Callback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so that a reader on another thread sees each new result; each result object is
	 * filled completely before it is stored.
	 */
	private volatile Ola_FaceDetectorInfo mInfo = new Ola_FaceDetectorInfo();
	private android.media.FaceDetector mDetector = null;
	private int mDetWidth;
	private int mDetHeight;

	public FaceDetector(Callback callback) {
		mCallback = callback;
	}

	/**
	 * 검출 상태 초기화 (얼굴 0 개)
	 */
	public int initialize() {
		mInfo = new Ola_FaceDetectorInfo();
		return 0;
	}

	/**
	 * Last result; never null.
	 */
	public Ola_FaceDetectorInfo getFDInfo() {
		return mInfo;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public boolean needRenderMode() {
		return false;
	}

	@Override
	public int create() {
		return 0;
	}

	@Override
	public synchronized int destroy() {
		// Drops a pending callback post so no result arrives after destroy; the detector is
		// rebuilt on the next detect.
		mHandler.removeCallbacksAndMessages(null);
		mDetector = null;
		mInfo = new Ola_FaceDetectorInfo();
		return 0;
	}

	/**
	 * Detects on an NV21 frame and reports the result to the callback on the UI thread.
	 */
	@Override
	public int processPreview(JOlaBitmap frame) {
		// Rejects other formats and buffers too short for a full NV21 frame (w*h luma bytes plus
		// w*h/2 chroma bytes).
		if (frame.imageFormat != Ola_ImageFormat.OLA_IMAGE_FORMAT_YUVPLANAR_NV21
				|| frame.imageData.length < frame.width * frame.height * 3 / 2)
			return -1;
		final Ola_FaceDetectorInfo info = detect(frame.imageData, null, frame.width, frame.height,
				frame.orientation, PREVIEW_STEP);
		mHandler.post(new Runnable() {
			public void run() {
				if (mCallback != null)
					mCallback.onFaceDetected(info);
			}
		});
		return info.numDetectedFaces;
	}

	/**
	 * Detects on the captured still; the result is read back with getFDInfo().
	 */
	@Override
	public int processImage(Bitmap frame, int orientation) {
		if (frame.isRecycled()) {
			initialize();
			return -1;
		}
		int w = frame.getWidth();
		int h = frame.getHeight();
		int[] argb = new int[w * h];
		frame.getPixels(argb, 0, w, 0, 0, w, h);
		return detect(null, argb, w, h, orientation, 1).numDetectedFaces;
	}

	/**
	 * 원본(nv21 또는 argb, w x h)을 step 간격으로 읽어 바로 선 사본을 만들고 얼굴을 찾는다.
	 */
	private synchronized Ola_FaceDetectorInfo detect(byte[] nv21, int[] argb, int w, int h, int orientation, int step) {
		// Example: a 640x480 frame with orientation 1 and step 2 gives sw 320 and sh 240. The
		// turned copy is 240x320, and copy pixel (x, y) reads full-resolution source pixel (638 -
		// 2y, 2x).
		int turns = orientation & 3;
		int sw = w / step;
		int sh = h / step;
		// 플랫폼 검출기는 짝수 폭만 받는다
		int uw = (turns % 2 == 0 ? sw : sh) & ~1;
		int uh = (turns % 2 == 0 ? sh : sw);
		int[] pixels = new int[uw * uh];
		for (int y = 0; y < uh; y++) {
			for (int x = 0; x < uw; x++) {
				int sx = x, sy = y;
				if (turns == 1) { sx = sw - 1 - y; sy = x; }
				else if (turns == 2) { sx = sw - 1 - x; sy = sh - 1 - y; }
				else if (turns == 3) { sx = y; sy = sh - 1 - x; }
				sx *= step;
				sy *= step;
				pixels[y * uw + x] = (nv21 != null) ? nv21ToColor(nv21, w, h, sx, sy) : argb[sy * w + sx];
			}
		}
		Bitmap upright = Bitmap.createBitmap(pixels, uw, uh, Bitmap.Config.RGB_565);

		// The platform detector is built for one image size, so it is rebuilt only when the
		// upright size changes between calls.
		if (mDetector == null || mDetWidth != uw || mDetHeight != uh) {
			mDetector = new android.media.FaceDetector(uw, uh, Ola_FaceDetectorInfo.MAX_FACES);
			mDetWidth = uw;
			mDetHeight = uh;
		}
		android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[Ola_FaceDetectorInfo.MAX_FACES];
		int count = mDetector.findFaces(upright, faces);
		upright.recycle();

		Ola_FaceDetectorInfo info = new Ola_FaceDetectorInfo();
		PointF mid = new PointF();
		// Only the first count slots of faces are filled. The eyes are placed level at the
		// mid-point, half the eye distance to each side, in upright coordinates.
		for (int i = 0; i < count; i++) {
			faces[i].getMidPoint(mid);
			float half = faces[i].eyesDistance() / 2;
			toSource(mid.x - half, mid.y, turns, sw, sh, step, info.eyeLeft[i]);
			toSource(mid.x + half, mid.y, turns, sw, sh, step, info.eyeRight[i]);
		}
		info.numDetectedFaces = count;
		if (count > 0)
			PororoLog.v(TAG, "faces = " + count + " eye L " + info.eyeLeft[0] + " R " + info.eyeRight[0]);
		mInfo = info;
		return info;
	}

	/** 바로 선 사본의 좌표를 원본 픽셀 좌표로 되돌린다 */
	private static void toSource(float x, float y, int turns, int sw, int sh, int step, Point out) {
		float sx = x, sy = y;
		// Reverses the copy mapping in continuous coordinates, then scales back by step. Example
		// with turns 1, sw 320 and step 2: upright (100, 50) becomes (270, 100), then (540, 200).
		if (turns == 1) { sx = sw - y; sy = x; }
		else if (turns == 2) { sx = sw - x; sy = sh - y; }
		else if (turns == 3) { sx = y; sy = sh - x; }
		out.set(Math.round(sx * step), Math.round(sy * step));
	}

	private static int nv21ToColor(byte[] nv21, int w, int h, int x, int y) {
		int lum = nv21[y * w + x] & 0xff;
		// NV21 stores full-size luma, followed by one interleaved V,U pair per 2x2 block; (y >> 1)
		// * w selects the chroma row and x & ~1 selects the pair.
		int uv = w * h + (y >> 1) * w + (x & ~1);
		int v = (nv21[uv] & 0xff) - 128;
		int u = (nv21[uv + 1] & 0xff) - 128;
		// Integer conversion with coefficients scaled by 1024 and shifted back; clamp keeps each
		// channel within 0..255.
		int r = clamp(lum + ((1436 * v) >> 10));
		int g = clamp(lum - ((352 * u + 731 * v) >> 10));
		int b = clamp(lum + ((1815 * u) >> 10));
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
