/*
 * Every method is synchronized on the processor, so a preview frame or capture never reaches an
 * engine while setEngine or destroy is swapping it.
 */
package com.evtanor.library;

import android.graphics.Bitmap;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.utils.PororoLog;

/**
 * Holds at most one engine and hands it the preview frames (camera callback thread) and the
 * captured still. Nothing is passed on while the engine is disabled.
 */
public class EngineProcessor {
	private static final String TAG = "PORORO";

	private BaseEngine mEngine = null;
	private boolean mFlipH = false;

	public synchronized boolean isEmptyEngine() {
		return mEngine == null;
	}

	/**
	 * 엔진 교체. 이전 엔진은 destroy 된다.
	 */
	public synchronized void setEngine(BaseEngine engine, boolean enable) {
		// Passing the same engine again keeps it alive but calls create() and enable() on it
		// again. Passing null destroys the old engine and leaves none.
		if (mEngine != null && mEngine != engine)
			mEngine.destroy();
		mEngine = engine;
		if (engine != null) {
			PororoLog.d(TAG, "setEngine : " + engine.getTag() + " enable = " + enable);
			engine.create();
			engine.enable(enable);
			// The flip is stored here so that an engine installed later starts with the current
			// setting.
			engine.setFlipHorizontal(mFlipH);
		}
	}

	/**
	 * @param frame NV21 preview frame, orientation already set by CameraPreview
	 */
	public synchronized int processPreview(JOlaBitmap frame) {
		// Returns -1 when nothing was run; otherwise the engine's own result is returned.
		if (mEngine == null || !mEngine.isEnabled() || frame == null || frame.imageData == null)
			return -1;
		return mEngine.processPreview(frame);
	}

	/**
	 * @param orientation quarter turns 0..3 (Ola_ImageOrientation)
	 */
	public synchronized int processCapture(Bitmap bitmap, int orientation) {
		if (mEngine == null || !mEngine.isEnabled() || bitmap == null)
			return -1;
		return mEngine.processImage(bitmap, orientation);
	}

	public synchronized void setFlipHorizontal(boolean flip) {
		mFlipH = flip;
		if (mEngine != null)
			mEngine.setFlipHorizontal(flip);
	}

	public synchronized void destroy() {
		if (mEngine != null) {
			mEngine.destroy();
			mEngine = null;
		}
	}
}
