/*
 * Wraps android.util.Log behind one static switch; each method checks sLogOn and passes the tag
 * and message on unchanged.
 */
package com.evtanor.utils;

import android.util.Log;

/**
 * android.util.Log 래퍼. setLogOn(false) 이면 모든 로그를 끈다.
 */
public final class PororoLog {
	/**
	 * Static, so setLogOn holds for every caller in the process until it is changed again.
	 */
	private static boolean sLogOn = true;

	private PororoLog() {
	}

	public static void setLogOn(boolean on) {
		sLogOn = on;
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null, which Log would reject with an
		// exception.
		if (sLogOn) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (sLogOn) Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (sLogOn) Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (sLogOn) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		if (sLogOn) Log.e(tag, String.valueOf(msg), t);
	}
}
