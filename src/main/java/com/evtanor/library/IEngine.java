/*
 * Contract for image engines: a tag, an enable switch, create and destroy lifecycle, and per-frame
 * hooks for preview frames and captured bitmaps.
 */
package com.evtanor.library;

import android.graphics.Bitmap;

import com.evtanor.datastruct.JOlaBitmap;

interface IEngine {

    public abstract void enable(boolean enable);

    public abstract String getTag();

    public abstract boolean needRenderMode();

    public abstract int create();

    public abstract int destroy();

    public abstract int processPreview(JOlaBitmap frame);

    public abstract int processImage(Bitmap frame, int orientation);
}
