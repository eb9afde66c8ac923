package com.evtanor.pororocamera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus rectangle view componet
 */
public class FocusRectangle extends View {

	private static final String TAG = "FocusRectangle";

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * All three show methods only swap the background; the caller decides which drawable means
	 * start, success or fail.
	 */
	private void setDrawable(int resId) {
		setBackgroundResource(resId);
	}

	/**
	 * show focus start
	 * @param resId src
	 */
	public void showStart(int resId) {
		setDrawable(resId);
	}

	/**
	 * show focus success
	 * @param resId src
	 */
	public void showSuccess(int resId) {
		setDrawable(resId);
	}

	/**
	 * show focus fail
	 * @param resId src
	 */
	public void showFail(int resId) {
		setDrawable(resId);
	}

	/**
	 * clear
	 */
	public void clear() {
		// Hides the rectangle until the next show call.
		setBackgroundDrawable(null);
	}
}
