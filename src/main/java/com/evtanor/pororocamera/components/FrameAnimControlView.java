/*
 * ImageView subclass that adds no behaviour; both constructors pass straight through to ImageView.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FrameAnimControlView extends ImageView {

	public FrameAnimControlView(Context context) {
		super(context);
	}

	public FrameAnimControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
