/*
 * Plays video at a fixed size: the measured size is whatever setDimensions last stored, and the
 * parent's measure specs are ignored. Until setDimensions is called, the view measures 0 by 0.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

    private int mForceHeight = 0;
    private int mForceWidth = 0;

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // to set VideoView's dimensions
    public void setDimensions(int w, int h) {
        // This only stores the size and requests no layout, so the new size takes effect at the
        // next measure pass.
        this.mForceHeight = h;
        this.mForceWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(mForceWidth, mForceHeight);
    }
}
