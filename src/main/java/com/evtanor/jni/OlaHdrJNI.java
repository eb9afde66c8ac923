package com.evtanor.jni;

import android.graphics.Bitmap;

import com.evtanor.define.Ola_Genernal;

public class OlaHdrJNI {
	/* Load libraries from native code. */
	static {
		// Loads the native library before ProcessFrame can be bound.
		Ola_Genernal.Ola_JniLibrary.loadLibrary();
	}

	/* Process section. */
	public static native int ProcessFrame(Bitmap[] inputBitmaps);
}
