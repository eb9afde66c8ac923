/*
 * Holds one mutable static int counter per activity; all start at 0 and are shared across the
 * process, and nothing here changes them.
 */
package com.evtanor.pororocamera.properties;

/**
 * 액티비티별 인스턴스 카운터.
 */
public final class PororoConstants {
	public static int APP_PORORO_LOADING_INSTANCE_COUNT = 0;
	public static int APP_PORORO_LICENSE_INSTANCE_COUNT = 0;
	public static int APP_PORORO_MAIN_INSTANCE_COUNT = 0;
	public static int APP_PORORO_PLAY_INSTANCE_COUNT = 0;
	public static int APP_PORORO_MASK_INSTANCE_COUNT = 0;
	public static int APP_PORORO_FIND_INSTANCE_COUNT = 0;
	public static int APP_PORORO_FRAME_INSTANCE_COUNT = 0;
	public static int APP_PORORO_DECO_INSTANCE_COUNT = 0;

	/**
	 * Private, so the class is never instantiated.
	 */
	private PororoConstants() {
	}
}
