/*
 * Draws a two-position slide switch: a background box with a baby or mom button bitmap on top.
 * While a drag is in progress, the button's left edge follows the last touch; otherwise it rests
 * at the side of the current mode. Touch events write the shared position and move flag, and
 * onDraw reads them after each invalidate. Releasing a drag snaps the button to the nearer side,
 * sets the mode and reports it through the callback, while a tap changes nothing. When disabled
 * the switch is drawn dimmed and touches are ignored.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;

public class SlidingAnimImageView extends ImageView {

	private Bitmap mBabyBitmap;
	private Bitmap mMomBitmap;
	private Bitmap mBgBitmap;
	private float mX;
	private float mY;
	private int mBackgroundWidth;
	private int mBackgroundHeight;
	private int mButtonWidth;
	private int mStartPoint;
	private int mEndPoint;
	private boolean mIsMove;
	private boolean mIsEnable;
	private final int MODE_BABY = 0;
	private final int MODE_MOM = 1;
	private int mMode;
	
	private Callback mCallback;

	public interface Callback {
		void changeMode(int mode);
	}
	public SlidingAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(R.drawable.main_btn_mode_bar_baby);
		mBabyBitmap = drawable.getBitmap();

		drawable = (BitmapDrawable) res.getDrawable(R.drawable.main_btn_mode_bar_mom);
		mMomBitmap = drawable.getBitmap();

		drawable = (BitmapDrawable) res.getDrawable(R.drawable.main_btn_mode_box);
		mBgBitmap = drawable.getBitmap();

		this.mBackgroundWidth = this.mBgBitmap.getWidth();
		this.mBackgroundHeight = this.mBgBitmap.getHeight();
		this.mButtonWidth = this.mBabyBitmap.getWidth();

		mX = 0;
		mY = 0;
		mStartPoint = 0;
		// Rightmost left edge for the button, so its right side lines up with the box; for
		// example, a 200 px box and an 80 px button give 120.
		mEndPoint = this.mBackgroundWidth - this.mButtonWidth;
		mMode = MODE_BABY;
		mIsMove = false;
		mIsEnable = true;
		
		PororoLog.d("PORORO", "SlidingAnimImageView(" + mStartPoint + ", " + mEndPoint + ")" + "bitmap : " + mBabyBitmap.getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float x = 0;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix colorMatrix = new ColorMatrix();
		if (mIsMove == true)
			x = mX;
		else if (mMode == MODE_BABY)
			x = mStartPoint;
		else
			x = mEndPoint;

		// Clamps the drawn left edge into the range from mStartPoint to mEndPoint.
		if (x < 0)
			x = mStartPoint;
		else if (x > mEndPoint)
			x = mEndPoint;

		// Darken the control when disabled, identity otherwise
		if (mIsEnable == false)
		{
			colorMatrix.set(new float[] { 	1, 0, 0, 0, -127,
											0, 1, 0, 0, -127,
											0, 0, 1, 0, -127,
											0, 0, 0, 1, 0 });
		}
		else {
			colorMatrix.set(new float[] {	1, 0, 0, 0, 0,
											0, 1, 0, 0, 0,
											0, 0, 1, 0, 0,
											0, 0, 0, 1, 0 });
		}
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawBitmap(mBgBitmap, 0, 0, paint);

		// The mode only changes on release, so during a drag the button that moves is the old
		// mode's bitmap.
		if (mMode == MODE_BABY)
			canvas.drawBitmap(mBabyBitmap, x, 0, paint);
		else
			canvas.drawBitmap(mMomBitmap, x, 0, paint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if(mIsEnable == true) {
			int action = event.getAction();
			mX = event.getX();
			mY = event.getY();
	
			// mX is used directly as the button's left edge, not its center.
			if (mX < 0)
				mX = 0;
	
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				PororoLog.d("PPP", "MotionEvent.ACTION_DOWN!!");
				mIsMove = false;
				return true;
	
			case MotionEvent.ACTION_MOVE:
				PororoLog.d("PPP", "MotionEvent.ACTION_MOVE!!");
				mIsMove = true;
				// A move that would push the button's right side past the box pins it at
				// mEndPoint.
				if (mX + mButtonWidth > mBackgroundWidth)
					mX = mEndPoint;
				break;
	
			case MotionEvent.ACTION_UP:
				PororoLog.d("PPP", "MotionEvent.ACTION_UP");
	
				// A tap with no move snaps back to the current side and leaves the mode and
				// callback untouched.
				if (mIsMove == false) {
					if (mMode == MODE_BABY)
						mX = mStartPoint;
					else
						mX = mEndPoint;
				} else {
					// Snap to whichever side the button's center is closer to
					if (mX + mButtonWidth / 2 > mBackgroundWidth / 2) {
						// Both halves use integer division; with a 200 px box and an 80 px button
						// the test is mX + 40 > 100, so a release with mX above 60 selects mom.
						mX = mEndPoint;
						mMode = MODE_MOM;
					} else {
						mX = mStartPoint;
						mMode = MODE_BABY;
					}
					
					// Called on every drag release, even when the side stays the same, so
					// setCallback must run before the first drag ends.
					mCallback.changeMode(mMode);
				}
				break;
			}
	
			PororoLog.d("PORORO", "mX : " + mX + "Action : " + action);
			invalidate();
		}
		// Events are consumed even while disabled.
		return true;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Redraws at once so the dimming filter in onDraw reflects the new state.
	 */
	public void setEnable(boolean enable) {
		mIsEnable = enable;
		invalidate();
	}
}
