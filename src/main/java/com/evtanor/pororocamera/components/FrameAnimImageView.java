/*
 * Keeps the drawable it is given as an AnimationDrawable so that animStart() or a window focus
 * change can start it if it is not already running.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FrameAnimImageView extends ImageView {
	
	private AnimationDrawable mAnim;
	
	public FrameAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setImageDrawable(Drawable drawable) {
		// The cast throws ClassCastException for any drawable that is not an AnimationDrawable, so
		// only frame animations may be set here.
		mAnim = (AnimationDrawable)drawable;
		super.setImageDrawable(drawable);
	}

	public void setImageDrawable(Drawable drawable, Matrix matrix) {
		mAnim = (AnimationDrawable)drawable;

		// MATRIX scale type is set first so the given matrix controls where the frames are placed.
		super.setScaleType(ImageView.ScaleType.MATRIX);
		super.setImageMatrix(matrix);
		super.setImageDrawable(drawable);
	}
	
	
	public void animStart() {
		if(mAnim != null && !mAnim.isRunning()){
			mAnim.start();
		}
	}
	
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Runs on both gaining and losing focus, starting the animation if it has stopped.
		if(mAnim != null && !mAnim.isRunning()){
			mAnim.start();
		}
	}

	
}
