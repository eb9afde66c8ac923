/*
 * Three decode paths (resource id, JPEG bytes, file path) each wrap BitmapFactory and turn an
 * OutOfMemoryError into a logged null, so callers only need a null check.
 */
package com.evtanor.library;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtanor.utils.PororoLog;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap decoding. Every call decodes a new bitmap, since callers recycle what they get.
 * Each returns null when there is nothing to decode or decoding fails.
 */
public class ImageUtil {
	private static final String TAG = "PORORO";

	public static Bitmap makeBitmap(Resources res, int resId) {
		try {
			// decodeResource itself returns null when the data cannot be decoded.
			return BitmapFactory.decodeResource(res, resId);
		} catch (OutOfMemoryError e) {
			PororoLog.e(TAG, "makeBitmap: out of memory for resource " + resId);
			return null;
		}
	}

	public static Bitmap makeBitmap(byte[] jpegData) {
		if (jpegData == null)
			return null;
		try {
			return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
		} catch (OutOfMemoryError e) {
			PororoLog.e(TAG, "makeBitmap: out of memory for " + jpegData.length + " bytes");
			return null;
		}
	}

	public static Bitmap makeBitmap(String filePath) {
		if (filePath == null)
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			// A missing or unreadable file raises an IOException from the stream constructor and
			// also yields null.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			PororoLog.e(TAG, "makeBitmap: cannot read " + filePath);
			return null;
		} catch (OutOfMemoryError e) {
			PororoLog.e(TAG, "makeBitmap: out of memory for " + filePath);
			return null;
		} finally {
			// The stream is closed on every path, including after a successful decode.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
