package com.evtanor.utils;

import android.os.Environment;

/**
 * 공용 유틸리티.
 */
public final class Util {
	private Util() {
	}

	/**
	 * External storage 사용 가능 & SD카드 정상 장착 되었는지 검사
	 */
	public static boolean checkExternalMedia() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
