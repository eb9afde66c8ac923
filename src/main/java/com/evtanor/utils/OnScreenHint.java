/*
 * Shows a text view in its own window through the WindowManager, much like a toast that has no
 * timeout. makeText inflates the view into mNextView. show and cancel only post mShow and mHide to
 * the main looper, so callers on any thread get the window changes on the main thread, in the
 * order called. mView holds the view attached now, and mShow removes it before attaching
 * mNextView.
 */
package com.evtanor.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanor.pororocamera.R;

/**
 * A hint that looks like a toast but stays on screen until cancel() (e.g. "no storage").
 * Its view (layout on_screen_hint) is added straight to the WindowManager.
 */
public class OnScreenHint {
	private final WindowManager mWM;
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private View mView;		// shown now
	private View mNextView;	// shown by the next show()

	private OnScreenHint(Context context) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The hint takes neither focus nor touches, so the screen below it keeps its input.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.Animation_OnScreenHint;
		// Made with the application context, so a toast window (no activity token).
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.setTitle("OnScreenHint");
		mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		mParams.y = context.getResources().getDimensionPixelSize(R.dimen.hint_y_offset);
	}

	/**
	 * textViewId is the TextView in on_screen_hint that shows the text.
	 */
	public static OnScreenHint makeText(Context context, CharSequence text, int textViewId) {
		OnScreenHint result = new OnScreenHint(context);
		// Inflated with no parent, because the view becomes the root of its own window.
		result.mNextView = LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
		result.setText(text, textViewId);
		return result;
	}

	/**
	 * This changes mNextView; after show that is the same view as mView, so the shown text changes
	 * in place.
	 */
	public void setText(CharSequence text, int textViewId) {
		((TextView) mNextView.findViewById(textViewId)).setText(text);
	}

	public void show() {
		mHandler.post(mShow);
	}

	public void cancel() {
		mHandler.post(mHide);
	}

	private final Runnable mShow = new Runnable() {
		public void run() {
			// A second show of the same view is skipped, so no view is added twice; a different
			// view replaces the one shown.
			if (mView != mNextView) {
				mHide.run();
				mView = mNextView;
				mWM.addView(mView, mParams);
			}
		}
	};

	private final Runnable mHide = new Runnable() {
		public void run() {
			if (mView != null) {
				// The parent check skips removeView for a view that is not attached, which would
				// throw.
				if (mView.getParent() != null)
					mWM.removeView(mView);
				mView = null;
			}
		}
	};
}
