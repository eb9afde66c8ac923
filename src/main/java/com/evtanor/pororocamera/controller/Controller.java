/*
 * Base class for the screen controllers. Each one reaches views, stub inflation, the activity, and
 * the version and storage checks through the shared Mediator passed to its constructor. The
 * lifecycle hooks do nothing by default, every subclass must implement show and hide, and the
 * mInit flag limits initController's view setup to a single run.
 */
package com.evtanor.pororocamera.controller;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evtanor.pororocamera.Mediator;

public abstract class Controller {
	protected static String TAG = "PORORO";

	protected Mediator mMediator = null;

	/**
	 * Subclasses set this to true once their views are found; their init, show and hide methods
	 * check it.
	 */
	protected boolean mInit = false;

	public Controller(Mediator mediator) {
		mMediator = mediator;
	}

	protected Mediator getMediator() {
		return mMediator;
	}

	protected Activity getActivity() {
		return mMediator.getActivity();
	}

	protected Context getApplicationContext() {
		return mMediator.getApplicationContext();
	}

	protected View findViewById(int id) {
		return mMediator.findViewById(id);
	}

	protected View inflateStub(int id) {
		return mMediator.inflateStub(id);
	}

	protected boolean checkVersion() {
		return mMediator.checkVersion();
	}

	protected boolean checkExternalMedia() {
		return mMediator.checkExternalMedia();
	}

	public void initController() {
	}

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {

	}

	public void onDestroy() {
		// After this, every helper that goes through mMediator throws NullPointerException, so
		// subclasses release their own views before calling super.onDestroy().
		mMediator = null; 
	}

	public void onStop() {
	}

	public void onTouchEvent(MotionEvent event) {
	}

	public void showMsg(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	public abstract void hide();

	public abstract void show();
}
