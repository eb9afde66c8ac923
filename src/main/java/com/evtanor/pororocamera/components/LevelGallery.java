/*
 * A Gallery whose items grow as they near its centre, by scaling each child's static
 * transformation on top of the one the base Gallery sets.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.evtanor.pororocamera.R;

/**
 * 찾기 모드 레벨 갤러리. The level at the centre is drawn larger, by
 * integer/level_gallery_zoom_amount percent, shrinking to normal size one item width away.
 */
public class LevelGallery extends Gallery {

	private int mZoomAmount;

	public LevelGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomAmount = context.getResources().getInteger(R.integer.level_gallery_zoom_amount);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery sets the unselected alpha; the zoom is added to it.
		super.getChildStaticTransformation(child, t);

		int width = child.getWidth();
		// Before layout a child has no width; the base transformation is kept, and the division
		// below is avoided.
		if (width == 0)
			return true;

		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		// dist is 0 at the centre and 1 from one item width away; example: width 100, child centre
		// 50 px off, zoom 20 gives dist 0.5 and scale 1.1.
		float dist = Math.min(1f, Math.abs(center - (child.getLeft() + width / 2)) / (float) width);
		float scale = 1f + mZoomAmount / 100f * (1f - dist);

		t.setTransformationType(Transformation.TYPE_BOTH);
		t.getMatrix().setScale(scale, scale, width / 2f, child.getHeight() / 2f);
		return true;
	}

	/**
	 * Detaches the item views, which the adapter keeps, before the screen is destroyed.
	 */
	public void unbindLevelGallery() {
		setStaticTransformationsEnabled(false);
		removeAllViewsInLayout();
	}
}
