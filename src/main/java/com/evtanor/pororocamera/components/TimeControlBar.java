/*
 * Draws a row of step markers as a progress bar. A circle bitmap sits at each end cell and square
 * bitmaps fill the cells between, spaced mGap pixels apart across the width taken from a dimension
 * resource. setStep fixes the cell count and spacing, and setProgressMode picks forward or reverse
 * filling. setCurPos stores the position that onDraw later reads, and in reverse mode it stores
 * the complement so the bar shrinks from the left. setProgressMode and setStep must both come
 * before setCurPos, because setCurPos reads both of them.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtanor.pororocamera.R;
import com.evtanor.utils.Util;

public class TimeControlBar extends ImageView {
	public final String TAG = "TimeControlBar";

	private int mCurPos = 0;
	private int mStep;
	private float mGap;

	private Bitmap mSquare;
	private Bitmap mCircle;
	private int mWidth;
	private int mDrawBitmpMarginTop;
	private int mProgressMode;

	private Context mContext;

	public TimeControlBar(Context context) {
		super(context);
	}

	public TimeControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		mWidth = Util.getPixelFromDimens(mContext, R.dimen.time_control_bar_bg_width);
		mDrawBitmpMarginTop = Util.getPixelFromDimens(mContext, R.dimen.time_control_bar_draw_bitmap_marginTop);
		
		Resources res = getResources();
		BitmapDrawable bd = (BitmapDrawable) res.getDrawable(R.drawable.play_bar_circle);
		// The resource bitmap is copied into a mutable ARGB_8888 bitmap that this view owns, so
		// recycling it in unbindTimeControllBar leaves the drawable's own bitmap untouched.
		mCircle = bd.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		
		bd = (BitmapDrawable) res.getDrawable(R.drawable.play_bar_square);
		mSquare = bd.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		
		mProgressMode = TimeControl.MODE_FORWARD;
	}

	public void setStep(int step) {
		mStep = step;
		// Example: a 300 px width with 10 steps gives a 30 px gap, so cell i is drawn at x = i *
		// 30. Until this runs, mStep and mGap are both 0.
		mGap = (float) mWidth / (float) mStep;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 증가바 일때
		if (mProgressMode == TimeControl.MODE_FORWARD) {
			for (int i = 0; i < mCurPos; i++) {
				if (i == 0) {
					// 첫 셀 그리기
					canvas.drawBitmap(mCircle, 0, mDrawBitmpMarginTop, paint);
				} else if (i == mStep - 1) {
					// 마지막 셀 그리기
					canvas.drawBitmap(mCircle, i * mGap - 4.9166f, mDrawBitmpMarginTop, paint);
				} else if ((mCircle.getWidth() / 2) < i * mGap) {
					canvas.drawBitmap(mSquare, i * mGap, mDrawBitmpMarginTop, paint);
				}
			}
		}
		// 감소바 일때
		else {
			for (int i = mCurPos; i < mStep; i++) {
				if (i == mStep - 1) {
					// 마지막 셀 그리기.
					canvas.drawBitmap(mCircle, mWidth - mCircle.getWidth(), mDrawBitmpMarginTop, paint);
				} else if (i == 0) {
					// 첫 셀 그리기
					canvas.drawBitmap(mCircle, 0, mDrawBitmpMarginTop, paint);
				} else if ((mWidth - (mCircle.getWidth() / 2) - mSquare.getWidth()) > i * mGap) {
					canvas.drawBitmap(mSquare, i * mGap, mDrawBitmpMarginTop, paint);
				}
			}
		}
	}

	public void setCurPos(int curPos) {
		if(mProgressMode == TimeControl.MODE_FORWARD) {
			mCurPos = curPos;
		}else {
			// Example: with 10 steps, a position of 3 stores 7, so onDraw fills cells 7 through 9,
			// and cell 9 is a circle at the right edge.
			mCurPos = mStep - curPos;
		}
	}
	
	public void setProgressMode(int mode) {
		mProgressMode = mode;
	}
	
	/**
	 * onDraw reads both bitmaps, so this belongs only after the bar will no longer be drawn.
	 */
	public void unbindTimeControllBar() {
		if(mCircle != null) {
			mCircle.recycle();
			mCircle = null;
		}
		
		if(mSquare != null) {
			mSquare.recycle();
			mSquare = null;
		}
	}
}
