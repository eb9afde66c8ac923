/*
 * Thin wrapper that forwards the action, coordinate and pointer queries to the MotionEvent it
 * holds, returning the values unchanged.
 */
package com.evtanor.pororocamera.components;

import android.view.MotionEvent;

public class WrapMotionEvent {
	protected MotionEvent mEvent;

	protected WrapMotionEvent(MotionEvent event) {
		mEvent = event;
	}

	/**
	 * The factory is the only public way to create one; the protected constructor leaves room for
	 * subclasses.
	 */
	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	public int getAction() {
		return mEvent.getAction();
	}

	public float getX() {
		return mEvent.getX();
	}

	public float getX(int pointerIndex) {
		return mEvent.getX(pointerIndex);
	}

	public float getY() {
		return mEvent.getY();
	}

	public float getY(int pointerIndex) {
		return mEvent.getY(pointerIndex);
	}

	public int getPointerCount() {
		return mEvent.getPointerCount();
	}

	public int getPointerId(int pointerIndex) {
		return mEvent.getPointerId(pointerIndex);
	}
}
