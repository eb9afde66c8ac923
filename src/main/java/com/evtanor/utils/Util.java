/*
 * Static helpers shared by the screens: a storage check, px dimension lookup, time-stamped file
 * names, JPEG saving with a media store entry, and a lock-screen check. saveToJpeg writes the file
 * first and registers it second, so the written file stays even when registration fails.
 */
package com.evtanor.utils;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;

import com.evtanor.pororocamera.Mediator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 공용 유틸리티.
 */
public final class Util {
	private static final String TAG = "PORORO";

	private Util() {
	}

	/**
	 * External storage 사용 가능 & SD카드 정상 장착 되었는지 검사
	 */
	public static boolean checkExternalMedia() {
		// Only MEDIA_MOUNTED counts; read-only or shared states give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Dimens are declared in px, so this is the value as written.
	 */
	public static int getPixelFromDimens(Context context, int dimenId) {
		// getDimensionPixelSize rounds to whole pixels, and a nonzero size gives at least 1.
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * File name with extension, in local time down to the millisecond, e.g.
	 * "PORORO_20120315_142530_123.jpg".
	 */
	public static String getFileName(long dateTaken) {
		// A new SimpleDateFormat is made on each call because an instance is not meant for use by
		// several threads at once; Locale.US keeps the digits ASCII, and the quoted parts are
		// copied as literal text.
		return new SimpleDateFormat("'PORORO_'yyyyMMdd_HHmmss_SSS'.jpg'", Locale.US).format(new Date(dateTaken));
	}

	/**
	 * Writes the JPEG to directory/filename and adds it to the media store.
	 * @return the new image's content Uri (a file Uri when the media store refuses the path), or
	 *         null when there is no JPEG or it cannot be written
	 */
	public static Uri saveToJpeg(ContentResolver cr, String title, long dateTaken, byte[] jpeg,
			Location location, String directory, String filename, int degree) {
		if (jpeg == null)
			return null;

		String filePath = directory + "/" + filename;
		FileOutputStream out = null;
		try {
			// The result of mkdirs is not checked: if the folder cannot be made, opening the
			// stream throws an IOException and null is returned.
			new File(directory).mkdirs();
			out = new FileOutputStream(filePath);
			out.write(jpeg);
		} catch (IOException ex) {
			PororoLog.e(TAG, "saveToJpeg: cannot write " + filePath, ex);
			return null;
		} finally {
			// A failed close after a good write is ignored, so the media store entry is still
			// made.
			try {
				if (out != null)
					out.close();
			} catch (IOException ex) {
				// nothing left to do
			}
		}

		// Room for the seven fixed keys plus latitude and longitude.
		ContentValues values = new ContentValues(9);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, filename);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, degree);
		values.put(Images.Media.DATA, filePath);
		values.put(Images.Media.SIZE, jpeg.length);
		if (location != null) {
			values.put(Images.Media.LATITUDE, location.getLatitude());
			values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		try {
			return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (IllegalArgumentException ex) {
			// A scoped-storage media store does not take a file path; the file is saved anyway.
			PororoLog.e(TAG, "saveToJpeg: media store refused " + filePath + ": " + ex.getMessage());
			return Uri.fromFile(new File(filePath));
		}
	}

	/**
	 * The preview is not started while the lock screen is up.
	 */
	public static boolean isScreenLocked(Mediator mediator) {
		KeyguardManager km = (KeyguardManager) mediator.getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing KeyguardManager counts as unlocked.
		return km != null && km.inKeyguardRestrictedInputMode();
	}
}
