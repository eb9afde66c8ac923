/*
 * An ImageView subclass that adds no behavior; its constructor only passes the layout attributes
 * to ImageView.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateAnimImageView extends ImageView {
	
	public RotateAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
