package com.evtanor.jni;

import android.graphics.Bitmap;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.define.Ola_Genernal;

/**
 * Java entry points into native code for Android bitmaps. Each int result is the native status
 * code.
 */
public class OlaAndroidBitmapJNI {

	private static final String TAG = "OlaAndroidBitmapJNI";

	/* Load libraries from native code. */
	static {
		// Loads the native library when the class is first used. Without it, any native call fails
		// with UnsatisfiedLinkError.
		Ola_Genernal.Ola_JniLibrary.loadLibrary();
	}

	/* Converting section. */
	/**
	 * @brief Make an Android bitmap with the given parameters.
	 * @param width
	 *            : width of the bitmap
	 * @param height
	 *            : height of the bitmap
	 * @param cfgEngineNo
	 *            : engine number for configuring the bitmap
	 * @param hasAlpha
	 *            : alpha channel
	 * @param mutable
	 *            : mutable
	 * @return Bitmap with the given parameters.
	 */
	public static native Bitmap createAndroidBitmap(int width, int height, int cfgEngineNo, boolean hasAlpha,
			boolean mutable);

	/**
	 * @brief Convert the given Android bitmap to an Evtanor bitmap form.
	 * @param srcAndroidBitmap
	 *            : source Android bitmap
	 * @param dstJOlaBitmap
	 *            : destination Evtanor bitmap
	 */
	public static native int convertJOlaBitmap(Bitmap srcAndroidBitmap, JOlaBitmap dstJOlaBitmap);

	/**
	 * @brief Flip the Android bitmap along X-axis.
	 * @param androidBitmap
	 *            : an Android bitmap.
	 */
	public static native int mirrorXBitmap(Bitmap androidBitmap);

	/**
	 * @brief Flip the Android bitmap along Y-axis.
	 * @param androidBitmap
	 *            : an Android bitmap.
	 */
	public static native int mirrorYBitmap(Bitmap androidBitmap);
}
