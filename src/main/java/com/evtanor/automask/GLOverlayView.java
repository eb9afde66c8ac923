/*
 * Draws the selected mask once for each detected face on a transparent GL surface. The setters
 * store the mask index, flip, animation flag and eye points under the object's lock. onDrawFrame
 * runs on the GL thread: it copies that state under the same lock and then draws outside it.
 * Textures are uploaded lazily when the index to draw differs from the one loaded, and
 * onSurfaceCreated resets that record because a new context has no textures. onSurfaceChanged must
 * run before drawing so that mWidth and the pixel projection match the surface.
 */
package com.evtanor.automask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import com.evtanor.datastruct.Ola_FaceDetectorInfo;
import com.evtanor.library.ImageUtil;
import com.evtanor.utils.PororoLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 1.0 renderer for the mask overlay: draws the selected mask on each detected face with the
 * same geometry as PreviewController.OverlayMask (256-px reference grid, mOffsetX/mOffsetY,
 * mScaleConst, eye-line angle). While animating, the mask's two images (mMaskResId[0], [1])
 * alternate. Eye points come in surface pixels (setEyePosition scales them).
 */
public class GLOverlayView implements GLSurfaceView.Renderer {
	private static final String TAG = "PORORO";

	/** 애니메이션 프레임 간격 (ms) */
	private static final long FRAME_TIME = 500;

	private final Resources mResources;
	private final ArrayList<MaskResourceItem> mMaskResList;

	/**
	 * A value of -1 draws nothing, and onDrawFrame also skips any index outside mMaskResList.
	 */
	private int mMaskIndex = -1;
	private int mRotation = 0;
	private boolean mAnimation = false;
	private boolean mHFlip = false;

	private int mNumFaces = 0;
	/**
	 * Four floats per face slot. Only the first mNumFaces slots are read; stale values in later
	 * slots are ignored.
	 */
	private final float[] mEyes = new float[Ola_FaceDetectorInfo.MAX_FACES * 4];	// lx, ly, rx, ry

	/* GL 쓰레드에서만 사용 */
	private int mWidth;
	/**
	 * Index whose images are now in mTextures; -1 forces loadTextures on the next frame.
	 */
	private int mLoadedIndex = -1;
	private final int[] mTextures = new int[2];
	/**
	 * Number of the two textures that hold an image (0..2). The animation frame is taken modulo
	 * this, so a mask with one image never alternates.
	 */
	private int mTextureCount = 0;
	private int mMaskWidth;
	private int mMaskHeight;
	/**
	 * Quad corners in mask-bitmap pixels, refilled by loadTextures. glVertexPointer and
	 * glTexCoordPointer read direct buffers in native order.
	 */
	private final FloatBuffer mVertices = floatBuffer(8);
	private final FloatBuffer mTexCoords = floatBuffer(8);

	public GLOverlayView(Context context, ArrayList<MaskResourceItem> maskResList) {
		mResources = context.getResources();
		mMaskResList = maskResList;
		// Corners in triangle-strip order, matching mVertices: (0,0), (w,0), (0,h), (w,h). Bitmap
		// row 0 is uploaded at t=0 and drawn at y=0, which is the top in this projection, so the
		// mask appears upright.
		mTexCoords.put(new float[] {0, 0, 1, 0, 0, 1, 1, 1}).position(0);
	}

	/**
	 * @param index index into the mask list, -1 = none
	 */
	public synchronized void setMaskIndex(int index) {
		mMaskIndex = index;
	}

	/**
	 * Device rotation 0/90/180/270. The mask angle comes from the eye line, which already
	 * includes the device turn, so this is only kept and logged.
	 */
	public synchronized void setRotation(int degrees) {
		if (mRotation != degrees)
			PororoLog.v(TAG, "GLOverlayView rotation = " + degrees);
		mRotation = degrees;
	}

	public synchronized void setEyePosition(Ola_FaceDetectorInfo info, double scaleX, double scaleY) {
		// Capped at MAX_FACES so the loop never reads past info's arrays or mEyes. A count of 0
		// stops drawing from the next frame.
		mNumFaces = Math.min(info.numDetectedFaces, Ola_FaceDetectorInfo.MAX_FACES);
		for (int i = 0; i < mNumFaces; i++) {
			mEyes[i * 4] = (float) (info.eyeLeft[i].x * scaleX);
			mEyes[i * 4 + 1] = (float) (info.eyeLeft[i].y * scaleY);
			mEyes[i * 4 + 2] = (float) (info.eyeRight[i].x * scaleX);
			mEyes[i * 4 + 3] = (float) (info.eyeRight[i].y * scaleY);
		}
	}

	/**
	 * Mask for face number 'face' of a detection (index into the mask list); -1 when no mask is
	 * selected or the face number is outside 0..MAX_FACES-1. Every face wears the selected mask.
	 */
	public synchronized int getMaskId(int face) {
		if (mMaskIndex < 0 || face < 0 || face >= Ola_FaceDetectorInfo.MAX_FACES)
			return -1;
		return mMaskIndex;
	}

	public synchronized void setAnimation(boolean on) {
		mAnimation = on;
	}

	/** 전면 카메라: 화면이 좌우 반전되어 보이므로 눈 위치도 반전해서 그린다 */
	public synchronized void setHFlip(boolean flip) {
		mHFlip = flip;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Bitmap 은 premultiplied alpha
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// 새 GL 컨텍스트: 텍스처는 다시 올린다
		gl.glGenTextures(2, mTextures, 0);
		// Resetting both makes the next frame upload the current mask again into the new texture
		// names.
		mLoadedIndex = -1;
		mTextureCount = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 화면 픽셀 좌표, y 는 아래쪽
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		int index;
		int numFaces;
		boolean hflip;
		int frame = 0;
		// Copied under the lock so that a concurrent setEyePosition cannot change points halfway
		// through a frame.
		float[] eyes = new float[mEyes.length];
		synchronized (this) {
			index = mMaskIndex;
			numFaces = mNumFaces;
			hflip = mHFlip;
			System.arraycopy(mEyes, 0, eyes, 0, eyes.length);
			// Alternates between 0 and 1 every FRAME_TIME ms; for example, uptime 1700 ms gives
			// 1700 / 500 = 3, and 3 % 2 = 1. Without animation the frame stays 0.
			if (mAnimation)
				frame = (int) (SystemClock.uptimeMillis() / FRAME_TIME % 2);
		}
		// Nothing is drawn when no mask is set, the index is outside the list or there are no
		// faces; the clear above still empties the surface.
		if (index < 0 || index >= mMaskResList.size() || numFaces == 0)
			return;
		if (index != mLoadedIndex)
			loadTextures(gl, index);
		if (mTextureCount == 0)
			return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[frame % mTextureCount]);

		MaskResourceItem item = mMaskResList.get(index);
		// Mask parameters are given on a 256-px grid and scaled to the bitmap. Example: a 512-px
		// wide mask gives ratio 2.0, so mScaleConst 60 becomes an eye distance of 120 px, and
		// mOffsetX 0 puts the eye centre at x 256.
		double maskBitmapRatio = mMaskWidth / 256.0;
		int maskEyeDist = (int) (item.mScaleConst * maskBitmapRatio + 0.5);
		int maskEyeCenterX = (int) ((128 - item.mOffsetX) * maskBitmapRatio + 0.5);
		int maskEyeCenterY = (int) ((128 - item.mOffsetY) * maskBitmapRatio + 0.5);

		for (int i = 0; i < numFaces; i++) {
			float lx = eyes[i * 4], ly = eyes[i * 4 + 1], rx = eyes[i * 4 + 2], ry = eyes[i * 4 + 3];
			// Mirrors the points across the surface width. Example with mWidth 720 and eyes
			// l=(100,y1), r=(180,y2): the new left eye is (540,y2) and the new right eye is
			// (620,y1), so the left eye keeps the smaller x.
			if (hflip) {
				// 반전하면 좌우 눈이 바뀐다
				float x = lx, y = ly;
				lx = mWidth - rx; ly = ry;
				rx = mWidth - x; ry = y;
			}
			float xDist = rx - lx;
			float yDist = ry - ly;
			double dist = Math.sqrt(xDist * xDist + yDist * yDist);
			// Skips eyes that coincide and a mask eye distance that rounds to zero; either would
			// give a zero scale or a division by zero.
			if (dist < 1 || maskEyeDist <= 0)
				continue;
			// Example: eyes 80 px apart against a mask eye distance of 120 give ratio 0.667. Level
			// eyes give angle 0, and a lower right eye gives a positive angle that turns the
			// mask's x axis onto the eye line.
			float ratio = (float) (dist / maskEyeDist);
			float angle = (float) Math.toDegrees(Math.atan2(yDist, xDist));

			// The calls apply to the vertices in reverse order: the mask's eye centre moves to the
			// origin, is scaled by ratio, turned by angle, then placed at the eyes' mid-point.
			gl.glLoadIdentity();
			gl.glTranslatef((lx + rx) / 2, (ly + ry) / 2, 0);
			gl.glRotatef(angle, 0, 0, 1);
			gl.glScalef(ratio, ratio, 1);
			gl.glTranslatef(-maskEyeCenterX, -maskEyeCenterY, 0);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	/**
	 * Uploads the mask's images into the two textures (scaled to power-of-two sizes for GLES 1.0);
	 * the quad keeps the first image's real size.
	 */
	private void loadTextures(GL10 gl, int index) {
		MaskResourceItem item = mMaskResList.get(index);
		// Reset first. If no image decodes, the count stays 0 and nothing is drawn, while
		// mLoadedIndex still records the index so the load is not retried every frame.
		mTextureCount = 0;
		// Uses at most two images, the size of the texture array. Zero ids are skipped, so the
		// filled texture slots stay packed from the start.
		for (int i = 0; i < item.mMaskResId.length && i < 2; i++) {
			if (item.mMaskResId[i] == 0)
				continue;
			Bitmap bmp = ImageUtil.makeBitmap(mResources, item.mMaskResId[i]);
			if (bmp == null)
				continue;
			// Only the first loaded image sets the quad size; a second image is stretched to it.
			if (mTextureCount == 0) {
				mMaskWidth = bmp.getWidth();
				mMaskHeight = bmp.getHeight();
			}
			// GLES 1.0 textures need power-of-two sides. Texture coordinates 0..1 cover the whole
			// scaled image and the quad keeps the real size, so the scale-up does not change the
			// drawn size.
			Bitmap pot = Bitmap.createScaledBitmap(bmp, pow2(bmp.getWidth()), pow2(bmp.getHeight()), true);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[mTextureCount]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pot, 0);
			// createScaledBitmap can return the same bitmap when the size already fits, so it is
			// recycled only once.
			if (pot != bmp)
				pot.recycle();
			bmp.recycle();
			mTextureCount++;
		}
		mVertices.put(new float[] {0, 0, mMaskWidth, 0, 0, mMaskHeight, mMaskWidth, mMaskHeight}).position(0);
		mLoadedIndex = index;
		PororoLog.d(TAG, "GLOverlayView mask textures loaded : " + mTextureCount);
	}

	/**
	 * Returns the smallest power of two not below n: 300 gives 512, 256 stays 256, and 0 or 1
	 * gives 1.
	 */
	private static int pow2(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	private static FloatBuffer floatBuffer(int count) {
		// Allocates 4 bytes per float.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
