/*
 * Groups shared native definitions; the nested loader calls System.loadLibrary at most once per
 * process and logs a failure instead of throwing.
 */
package com.evtanor.define;

import com.evtanor.utils.PororoLog;

/**
 * General definitions shared by the Ola JNI classes.
 */
public class Ola_Genernal {

	/**
	 * Loads the native library behind com.evtanor.jni once. Without it, class loading still
	 * succeeds and only a native call fails (UnsatisfiedLinkError).
	 */
	public static class Ola_JniLibrary {
		private static final String LIBRARY_NAME = "olajni";
		private static boolean sTried = false;

		public static synchronized void loadLibrary() {
			if (sTried)
				return;
			// Set before loading, so a failed load is not retried on later calls.
			sTried = true;
			try {
				System.loadLibrary(LIBRARY_NAME);
			} catch (UnsatisfiedLinkError e) {
				PororoLog.e("PORORO", "native library " + LIBRARY_NAME + " not loaded: " + e.getMessage());
			}
		}
	}
}
