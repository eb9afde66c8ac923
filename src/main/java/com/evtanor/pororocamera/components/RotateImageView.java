/*
 * An ImageView that draws its image turned about its centre by a stored angle, which setDegree
 * normalizes and onDraw applies.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Button image that can be drawn turned about its centre, so it follows the device orientation.
 */
public class RotateImageView extends ImageView {
	private int mDegree = 0;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * degree is kept in 0 to 359, e.g. -90 becomes 270.
	 */
	public void setDegree(int degree) {
		degree = ((degree % 360) + 360) % 360;
		// Redraws only on a real change, e.g. with 90 stored, setDegree(450) normalizes to 90 and
		// does not redraw.
		if (degree != mDegree) {
			mDegree = degree;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Turned by -mDegree like MaskIconView, e.g. 90 draws the image a quarter turn
		// counterclockwise.
		canvas.save();
		canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		// restore undoes the rotation set after save, so later drawing on the canvas is not
		// turned.
		canvas.restore();
	}
}
