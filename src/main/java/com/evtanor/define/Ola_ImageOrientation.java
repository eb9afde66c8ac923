/*
 * Clockwise rotation codes in 90-degree steps, so the code times 90 gives the angle: CW270 is 3.
 */
package com.evtanor.define;

public class Ola_ImageOrientation {
	public static final int OLA_IMAGE_ORIENTATION_NORMAL = 0;
	public static final int OLA_IMAGE_ORIENTATION_CW90 = 1;
	public static final int OLA_IMAGE_ORIENTATION_CW180 = 2;
	public static final int OLA_IMAGE_ORIENTATION_CW270 = 3;
}
