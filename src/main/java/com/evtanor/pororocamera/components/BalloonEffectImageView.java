/*
 * Draws an image that starts out shrunk to half size about a fixed point picked from the
 * configured canvas height, then plays a scale animation followed by a rotate animation when
 * start() is called. When the rotate animation ends, the view switches to drawing a burst bitmap
 * and calls Callback.balloonBurst(), unless init() or end() ran in the meantime. The flags
 * mIsFirst and mIsTouchUp are shared by onDraw and the animation listeners and decide what gets
 * drawn and whether the next step runs. setCallback must be called before the rotate animation can
 * finish.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

public class BalloonEffectImageView extends ImageView {

	private static final String TAG 		= "BalloonEffectImageView";

	private Callback mCallback;

	/**
	 * While true, meaning start() has not run since the last init(), onDraw shrinks the image to
	 * half size; start() clears it so the animated image draws at full scale.
	 */
	private boolean 	mIsFirst	  	= true;
	/**
	 * Once true, onDraw shows only the burst bitmap, and the rotate step and the callback are no
	 * longer triggered.
	 */
	private boolean     mIsTouchUp      = false;

	private Context mContext;

	public BalloonEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		mIsTouchUp = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		// Burst state draws the mask bitmap unscaled at the top-left corner and skips
		// super.onDraw, so the normal image is hidden.
		if(mIsTouchUp){
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.mask_btn_balloon_pang);

			canvas.drawBitmap(drawable.getBitmap(), 0, 0, paint);
		} else {
			if(mIsFirst){
				PororoLog.d(TAG, "BalloonEffectImageView onDraw");
				// Scales about a pivot by translating to it, scaling and translating back, so the
				// point (120,121) stays fixed; canvas heights other than 480, 720 or 800 get no
				// scaling.
				if(Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480){
					canvas.translate(120, 121);
					canvas.scale(0.5f,  0.5f);
					canvas.translate(-120, -121);
				} else if(Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720
						|| Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800
						){
					canvas.translate(162, 164);
					canvas.scale(0.5f,  0.5f);
					canvas.translate(-162, -164);
				}
			}

			super.onDraw(canvas);
		}
		// Pairs with the save() at the top so the pivot transform does not carry over to later
		// drawing.
		canvas.restore();
	}

	/**
	 * Returns to the half-size, not-yet-started state and cancels any animation; a listener that
	 * still fires then finds mIsFirst true and does nothing.
	 */
	public void init() {
		mIsFirst = true;
		mIsTouchUp = false;

		clearAnimation();
		invalidate();
	}

	public void start() {
		mIsTouchUp = false;
		mIsFirst = false;

		final Animation scale_anim 	= AnimationUtils.loadAnimation(mContext, R.anim.scale);
		scale_anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				PororoLog.d(TAG, "Scale Anim - End");
				final Animation rotate_anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_0_10);

				PororoLog.d(TAG, "Load Rotate anim");

				rotate_anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						// This guard makes balloonBurst fire at most once per start(), and never
						// after init() or end().
						if(mIsFirst == false && mIsTouchUp == false){
							mIsTouchUp = true;
							mCallback.balloonBurst();
						}
					}
				});

				// The rotate step is chained only if the view is still started and not yet burst.
				if(mIsFirst == false && mIsTouchUp == false){
					PororoLog.d(TAG, "start Rotate anim");
					startAnimation(rotate_anim);
				}
			}
		});
		PororoLog.d(TAG, "start Rotate anim");
		startAnimation(scale_anim);
	}

	/**
	 * Jumps straight to the burst bitmap without calling the callback.
	 */
	public void end() {
		PororoLog.d(TAG, "end()");
		mIsTouchUp = true;

		clearAnimation();
		invalidate();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public static interface Callback {
		public void balloonBurst();
	}
}
