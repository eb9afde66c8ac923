package com.evtanor.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the platform face detector (android.media.FaceDetector), whose native part does
 * not run on the host. findFaces reports one face: the bounding box of the pixels that differ
 * from the top-left (background) colour, eyes at 40% of its height, eye distance 40% of its
 * width. A picture with nothing face-sized on it gives no face. Like the platform, it takes only
 * RGB_565 bitmaps of even width. Register with @Config(shadows = ShadowFaceDetectorStandIn.class).
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetectorStandIn {

	@RealObject
	private FaceDetector mRealDetector;

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Unlike the platform, this does not check that the bitmap's size matches the
		// constructor's or that faces holds maxFaces.
		if (bitmap.getConfig() != Bitmap.Config.RGB_565 || (w & 1) != 0)
			throw new IllegalArgumentException("only RGB_565 bitmaps of even width");
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		int bg = px[0];
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				int diff = Math.abs(((c >> 16) & 0xff) - ((bg >> 16) & 0xff))
						+ Math.abs(((c >> 8) & 0xff) - ((bg >> 8) & 0xff)) + Math.abs((c & 0xff) - (bg & 0xff));
				if (diff > 60) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right - left < w / 10 || bottom - top < h / 10)
			return 0;
		FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
				ClassParameter.from(FaceDetector.class, mRealDetector));
		// Confidence is fixed here; the platform computes one per face.
		ReflectionHelpers.setField(face, "mConfidence", 0.6f);
		ReflectionHelpers.setField(face, "mMidPointX", (left + right) / 2f);
		ReflectionHelpers.setField(face, "mMidPointY", top + (bottom - top) * 0.4f);
		ReflectionHelpers.setField(face, "mEyesDist", (right - left) * 0.4f);
		faces[0] = face;
		return 1;
	}
}
