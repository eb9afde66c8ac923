/*
 * Base for UI commands that are looked up by class name and run against a shared mediator. Each
 * command can run directly, on the UI thread, or as a Runnable posted to the mediator's handler
 * once or at a fixed rate. mPosted records whether a run is still scheduled; CommandManager sets
 * it and run clears it for one-shot runs. A subclass supplies execute() and may override
 * execute(Object) to read an argument.
 */
package com.evtanor.pororocamera.command;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.evtanor.pororocamera.Mediator;

abstract public class Command implements Runnable {
	/**
	 * Each constant is a fully qualified class name that CommandManager loads by reflection, so
	 * renaming a command class breaks its constant.
	 */
	public static final String  CHANGE_MODE                   = "com.evtanor.pororocamera.command.ChangeMainMode";	
	public static final String  SHOW_PREVIEW                  = "com.evtanor.pororocamera.command.ShowPreview";
	public static final String  HIDE_PREVIEW                  = "com.evtanor.pororocamera.command.HidePreview";
	public static final String  SHOW_CAPTURE                  = "com.evtanor.pororocamera.command.ShowCapture";
	public static final String  HIDE_CAPTURE                  = "com.evtanor.pororocamera.command.HideCapture";
	public static final String  SHOW_GALLERY                  = "com.evtanor.pororocamera.command.ShowGallery";
	public static final String  SHOW_SAVE_MESSAGE             = "com.evtanor.pororocamera.command.ShowSaveMessage";
	public static final String  HIDE_SAVE_MESSAGE             = "com.evtanor.pororocamera.command.HideSaveMessage";
	public static final String  HIDE_LOADING                  = "com.evtanor.pororocamera.command.HideLoading";
	public static final String  SWAP_CAMERA                   = "com.evtanor.pororocamera.command.SwapCamera";
	public static final String  TEST                          = "com.evtanor.pororocamera.command.Test";
	public static final String  TEST1                          = "com.evtanor.pororocamera.command.Test1";
	
	
	/******************************
	 * 마스크 모드
	 ******************************/
	public static final String  START_BALLOON_ANIMATION       = "com.evtanor.pororocamera.command.StartBalloonAnimation";
	public static final String  INIT_MASK_FACEINFO   		  = "com.evtanor.pororocamera.command.InitMaskFaceInfo";
	
	/******************************
	 * 유틸리티 모드
	 ******************************/
	public static final String  START_MASK_INIT   = 		  "com.evtanor.pororocamera.command.StartMaskInit";

	public static final String TAG = "PORORO";
	
	protected  Mediator mMediator = null;
	/**
	 * Repeat period in milliseconds; 0 or less means a single run.
	 */
	private long mPeriod = 0;
	/**
	 * Uptime of the next scheduled run; 0 marks that no run has started since the last reset.
	 */
	private long mStartTime = 0;
	/**
	 * Argument handed to execute(Object) when the handler runs this command; null makes run call
	 * execute().
	 */
	private Object mArgment = null;
	private boolean mPosted = false;
	public Command(Mediator m) {
		mMediator = m;
	}
	public Activity getActivity() {
		return mMediator.getActivity();
	}
	public Mediator getMediator() {
		return mMediator;
	}
	
	protected View findViewById(int resID) {
		return mMediator.findViewById(resID);
	}
	public abstract void execute();
	
	/**
	 * The default ignores arg and calls execute(). It first clears mPosted, but only subclasses
	 * that do not override this method get that clearing.
	 */
	public void execute(Object arg) {
		if(mPosted)
			mPosted = false;
		execute();
	}
	
	public void resetStartTime() {
		mStartTime = 0;
	}
	
	public void setRepeat(long period) {
		mPeriod = period;
	}
	
	/**
	 * Repeats are posted at absolute times. With period 100 and a first run at 5000, later runs
	 * fall at 5100 and 5200, so a slow execute does not shift the schedule. A one-shot run is no
	 * longer scheduled once it starts.
	 */
	public void run() {
		if(mPeriod<=0)
			mPosted = false;
		// The first run after resetStartTime fixes the base time that all later repeats are added
		// to.
		if(mStartTime==0)
			mStartTime = SystemClock.uptimeMillis();
		if(mArgment!=null)
			execute(mArgment);
		else
			execute();
		if(mPeriod>0) {
			// schedule the next run one period after the previous one
			mStartTime += mPeriod;
			mMediator.getHandler().postAtTime(this, mStartTime);
		}
	}
	
	/**
	 * Removes pending posts of this instance but leaves mPosted unchanged.
	 */
	public void stop() {
		mMediator.getHandler().removeCallbacks(this);
	}
	
	public void setArgument(Object arg) {
		mArgment = arg;
	}
	
	
	public boolean getPosted() {
		return mPosted;
	}
	
	public void setPosted(boolean posted) {
		mPosted = posted;
	}
	
}
