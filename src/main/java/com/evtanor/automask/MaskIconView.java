/*
 * Shows one mask icon that switches between a normal and a selected drawable and, when a selected
 * drawable exists, draws itself rotated about its center by the last orientation given.
 */
package com.evtanor.automask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class MaskIconView extends ImageView {
	Drawable mDrawableNormal = null;
	Drawable mDrawableSelected = null;
	
	private boolean mIsRotationSupported = true;
	private int mOrientation = 0;
	private int mDegree = 0;

	/**
	 * A selectedId of 0 means there is no selected drawable, and it also turns rotation off for
	 * the life of the view.
	 */
	public MaskIconView(Context context, int iconId, int selectedId) {
		super(context);
		
		mDrawableNormal = context.getResources().getDrawable(iconId);
		if (selectedId == 0) {
			mIsRotationSupported = false;
		} else {
			mDrawableSelected = context.getResources().getDrawable(selectedId);
		}		

		this.setImageDrawable(mDrawableNormal);
	}
	
	private void startRotation(int orientation){
		setDegree(orientation);
		mOrientation = orientation;
	}
	
	/**
	 * Stores the new angle only when it differs; nothing here invalidates, so the change appears
	 * on the next draw.
	 */
	public void setOrientation(int orientation){
		if (mIsRotationSupported == false)
			return;
		
		if(mOrientation != orientation){			
			startRotation(orientation);			
		}
	}
	
	@Override
	public void setSelected(boolean isSelected){
		super.setSelected(isSelected);		
	}
	
	public void setSelectedMask(boolean isSelected){
		if(isSelected){
			this.setImageDrawable(mDrawableSelected);
		}else{
			this.setImageDrawable(mDrawableNormal);
		}
		postInvalidate();
	}
	
	private void setDegree(int deg){
		mDegree = deg;
	}
	
	/**
	 * Draws the current drawable directly instead of calling super.onDraw; for orientation 90 the
	 * canvas first turns by -90 degrees around the view center.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		Drawable drawable = getDrawable();
		if (mIsRotationSupported) {
			int centerCoodrinateX = this.getWidth() / 2;
			int centerCoodrinateY = this.getHeight() / 2;
			canvas.translate(centerCoodrinateX, centerCoodrinateY);
			canvas.rotate(-mDegree);
			canvas.translate(-centerCoodrinateX, -centerCoodrinateY);			
		}		
		drawable.draw(canvas);
	}
}
