/*
 * Static Java bindings for native image routines. The static block loads the native library when
 * the class is first used, before any native method can run.
 */
package com.evtanor.jni;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.define.Ola_Genernal;

public class OlaBitmapGraphicsJNI {

	private static final String TAG = "OlaBitmapGraphicsJNI";

	/* Load libraries from native code. */
	static {
		Ola_Genernal.Ola_JniLibrary.loadLibrary();
	}

	/* Image processing section. */
	public static native int zoomInJOlaBitmap(JOlaBitmap inJOlaBitmap, JOlaBitmap outJOlaBitmap, float zoomRate);

	/**
	 * Works on a raw byte array instead of a JOlaBitmap, so the caller keeps track of width,
	 * height and format.
	 */
	public static native byte[] rotateYuv(byte[] src, int srcWidth, int srcHeight, int orientation);
}
