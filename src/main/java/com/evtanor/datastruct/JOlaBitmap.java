/*
 * Mutable holder pairing raw image bytes with a width, a height, an Ola_ImageFormat code and an
 * orientation code. It is the image parameter type of the native methods in the jni package.
 */
package com.evtanor.datastruct;

import com.evtanor.define.Ola_ImageFormat;

public class JOlaBitmap {

	/* Data section. */

	public int width;
	public int height;
	public int imageFormat;
	public int orientation;

	public byte[] imageData;

	/* Constructor section. */

	public JOlaBitmap() {
		width = 0;
		height = 0;
		// An empty bitmap defaults to the NV21 split planar format, and imageData stays null until
		// it is assigned.
		imageFormat = Ola_ImageFormat.OLA_IMAGE_FORMAT_YUVPLANAR_NV21_SPLIT;
		orientation = 0;

		imageData = null;
	}

	public JOlaBitmap(int width, int height, int format, int orientation, byte[] data) {

		this.width = width;
		this.height = height;
		imageFormat = format;
		this.orientation = orientation;

		imageData = data;
	}
}
