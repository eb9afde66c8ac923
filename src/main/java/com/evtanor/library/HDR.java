/*
 * Buffers a burst of still images for a native HDR merge: once frameMax frames arrive,
 * processImage reorders them, passes the array to OlaHdrJNI.ProcessFrame, recycles the spent
 * frames and resets for the next burst. Preview, create and destroy are no-ops.
 */
package com.evtanor.library;

import android.graphics.Bitmap;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.jni.OlaHdrJNI;
import com.evtanor.utils.PororoLog;

public class HDR extends BaseEngine {
    public static final String TAG = "HDR";

    private Bitmap[] mFrames = null;
    private int mCount = 0;

    public HDR(int frameMax) {
        mFrames = new Bitmap[frameMax];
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
    public int destroy() {
        return 0;
    }

    @Override
    public int processPreview(JOlaBitmap frame) {
        return 0;
    }

    @Override
    public int processImage(Bitmap frame, int orientation) {
        mCount++;

        // Slots fill from the end backward: with three frames the first lands in slot 2, the
        // second in 1, the third in 0, and the swap below gives [third, first, second].
        mFrames[mFrames.length - mCount] = frame;
        if (mCount == mFrames.length) {
            if (mFrames.length == 3) {
                Bitmap temp = mFrames[1];
                mFrames[1] = mFrames[2];
                mFrames[2] = temp;
            }

            OlaHdrJNI.ProcessFrame(mFrames);

            // Starts at 1, so the last frame received, in slot 0, is only dropped from the array,
            // not recycled.
            for (int i = 1; i < mFrames.length; i++) {
                if (mFrames[i] != null)
                    mFrames[i].recycle();
                mFrames[i] = null;
            }
            mCount = 0;
            mFrames[0] = null;
        }
        return 0;
    }

    public int getFrameMax() {
        return mFrames.length;
    }

    public int getFrameCount() {
        PororoLog.d(TAG, "getFrameCount = " + mCount);
        return mCount;
    }

}
