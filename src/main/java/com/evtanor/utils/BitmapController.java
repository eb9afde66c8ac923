/*
 * Fits any picture to the deco canvas size: it scales the picture to fill the canvas, crops it to
 * the centre and draws it through a Matrix onto a new ARGB_8888 bitmap.
 */
package com.evtanor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evtanor.pororocamera.R;

/**
 * Bitmap helpers for the deco canvas.
 */
public final class BitmapController {
	private BitmapController() {
	}

	/**
	 * Returns the picture at the canvas size (pororocamera_canvas_width x height), scaled to fill
	 * it and centre-cropped, so stickers placed on the canvas map 1:1 onto it. A picture already
	 * at that size is returned as it is; null gives null.
	 */
	public static Bitmap adjustPreviewSizeBitmap(Context context, Bitmap src) {
		if (src == null)
			return null;

		int width = Util.getPixelFromDimens(context, R.dimen.pororocamera_canvas_width);
		int height = Util.getPixelFromDimens(context, R.dimen.pororocamera_canvas_height);
		if (src.getWidth() == width && src.getHeight() == height)
			return src;

		// e.g. a 1200x1200 album photo over 640x480 gives scale 0.533, the top and bottom 80 px cut
		float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The offsets centre the scaled picture: in the 1200x1200 case x is (640-640)/2 = 0 and y
		// is (480-640)/2 = -80.
		matrix.postTranslate((width - src.getWidth() * scale) / 2f, (height - src.getHeight() * scale) / 2f);

		// The result is drawn into a new bitmap, and src is left as it was.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the scaled pixels instead of taking the nearest one.
		new Canvas(result).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
