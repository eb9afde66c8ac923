/*
 * Static native bindings for a panorama process whose state lives on the native side; the class
 * holds no Java state. Calls run from create and initialize, through feeding frames, to
 * processSynthesis, with destroy at the end. The Java side checks none of this ordering.
 */
package com.evtanor.jni;

import com.evtanor.datastruct.JOlaBitmap;
import com.evtanor.datastruct.Ola_PanoramaInfo;
import com.evtanor.define.Ola_Genernal;

public class OlaPanoramaJNI {

	private static final String TAG = "OlaPanoramaJNI";

	/* Load libraries from native code. */
	static {
		Ola_Genernal.Ola_JniLibrary.loadLibrary();
	}

	/* Panorama configuration section. */
	public static native int create();

	public static native int destroy();

	public static native int initialize();

	public static native int setFrame(JOlaBitmap frame);
	
	/**
	 * Adds the frame's position in the sequence and the total frame count.
	 */
	public static native int setFrameEx(JOlaBitmap frame, int sequenceNum, int totalCount);

	public static native int processFrame(JOlaBitmap frame, Ola_PanoramaInfo panoramaInfo);

	public static native int getProcessStatus();

	public static native int processSynthesis(JOlaBitmap panoramaImage);

	public static native int cancelProcess();
}
