/*
 * Integer codes for pixel layouts, grouped into families. Each family has a label constant (0x100
 * RGB, 0x200 packed YUV, 0x400 planar YUV), and each format code is that label plus a small index.
 * Each label is a separate bit and every index stays below 0x100, so masking a code with a label
 * tests its family.
 */
package com.evtanor.define;

public class Ola_ImageFormat {
	/**
	 * Gray is 1, which falls outside every labeled family.
	 */
	public static final int OLA_IMAGE_FORMAT_GRAY = 1;

	/* Bitmap formats for RGB images. Label : 0x100 */
	public static final int OLA_IMAGE_FORMAT_RGB_LABEL = 0x100;
	
	/**
	 * For example, RGB888 is 0x100 + 1 = 0x101 and BGR8880 is 0x104.
	 */
	public static final int OLA_IMAGE_FORMAT_RGB888 = OLA_IMAGE_FORMAT_RGB_LABEL + 1;
	public static final int OLA_IMAGE_FORMAT_BGR888 = OLA_IMAGE_FORMAT_RGB_LABEL + 2;
	public static final int OLA_IMAGE_FORMAT_RGB8880 = OLA_IMAGE_FORMAT_RGB_LABEL + 3;
	public static final int OLA_IMAGE_FORMAT_BGR8880 = OLA_IMAGE_FORMAT_RGB_LABEL + 4;

	/* Bitmap formats for YUV packed samples. Label : 0x200 */
	public static final int OLA_IMAGE_FORMAT_YUVPACKED_LABEL = 0x200;
	
	public static final int OLA_IMAGE_FORMAT_YUVPACKED_Y411 = OLA_IMAGE_FORMAT_YUVPACKED_LABEL + 1;

	/* Bitmap formats for YUV planar samples. Label : 0x400 */
	public static final int OLA_IMAGE_FORMAT_YUVPLANAR_LABEL = 0x400;
	
	/**
	 * NV12 is 0x401, and NV21_SPLIT is 0x404, the default of an empty JOlaBitmap.
	 */
	public static final int OLA_IMAGE_FORMAT_YUVPLANAR_NV12 = OLA_IMAGE_FORMAT_YUVPLANAR_LABEL + 1;
	public static final int OLA_IMAGE_FORMAT_YUVPLANAR_NV21 = OLA_IMAGE_FORMAT_YUVPLANAR_LABEL + 2;
	public static final int OLA_IMAGE_FORMAT_YUVPLANAR_NV12_SPLIT = OLA_IMAGE_FORMAT_YUVPLANAR_LABEL + 3;
	public static final int OLA_IMAGE_FORMAT_YUVPLANAR_NV21_SPLIT = OLA_IMAGE_FORMAT_YUVPLANAR_LABEL + 4;
}
