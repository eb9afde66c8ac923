/*
 * Each lifecycle method forwards to every controller in mControllers, in the order subclasses
 * added them, skipping null slots. A subclass fills mPreviewController and the list before
 * onCreate runs, since onCreate iterates the list. Commands go through one CommandManager built
 * with this mediator. onDestroy shuts down the controllers first, then removes scheduled commands
 * and any posts on the main-looper handler.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.command.CommandManager;
import com.evtanor.pororocamera.controller.Controller;
import com.evtanor.pororocamera.controller.PreviewController;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.util.ArrayList;

/**
 * Base of every screen's mediator. It owns the screen's controllers, passes the activity
 * lifecycle on to each of them, and runs commands through one CommandManager.
 * App modes: 0 main, 1 play, 2 mask, 3 find, 4 frame, 5 deco, 6 license.
 */
public abstract class Mediator {
	protected static final String TAG = "PORORO";

	/**
	 * Loading cover colour of each app mode (index = mode). Each screen's own showLoading() uses
	 * the same colour.
	 */
	private static final int[] LOADING_COLORS = {
		Color.argb(255, 84, 228, 255),	// 0 main
		Color.argb(255, 255, 120, 80),	// 1 play
		Color.argb(255, 255, 200, 63),	// 2 mask
		Color.argb(255, 255, 148, 126),	// 3 find
		Color.argb(255, 140, 225, 64),	// 4 frame
		Color.argb(255, 240, 126, 255),	// 5 deco
		Color.argb(255, 95, 139, 255),	// 6 license
	};

	/**
	 * Set by the subclass constructor (PlayMediator uses 1); also used as the index into
	 * LOADING_COLORS.
	 */
	protected int mAppMode;
	// Made here, so subclasses may add controllers before calling super.createControllers().
	protected ArrayList<Controller> mControllers = new ArrayList<Controller>();
	protected PreviewController mPreviewController;
	/**
	 * The loading cover view; every loading method does nothing while it is null, until a screen
	 * or showLoading(int) sets it.
	 */
	protected RelativeLayout mLoadingLayout;

	private Activity mActivity;
	private Handler mHandler;
	private CommandManager mCommandManager;

	public Mediator(Activity activity) {
		mActivity = activity;
		// Bound to the main looper, so posts run on the UI thread whichever thread builds the
		// mediator.
		mHandler = new Handler(Looper.getMainLooper());
		mCommandManager = new CommandManager(this);
	}

	public Activity getActivity() {
		return mActivity;
	}

	public Context getApplicationContext() {
		return mActivity.getApplicationContext();
	}

	public View findViewById(int id) {
		return mActivity.findViewById(id);
	}

	/**
	 * Returns null when no ViewStub has this id. That also happens on a second call, since an
	 * inflated stub removes itself. Controllers inflate theirs through this too.
	 */
	public View inflateStub(int id) {
		ViewStub stub = (ViewStub) findViewById(id);
		View result = null;
		if (stub != null) {
			result = stub.inflate();
		}

		return result;
	}

	public int getAppMode() {
		return mAppMode;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void runOnUiThread(Runnable r) {
		// Activity.runOnUiThread runs r at once when already on the UI thread, unlike
		// postOnUiThread.
		mActivity.runOnUiThread(r);
	}

	/**
	 * Always posted, never run inline, even on the UI thread.
	 */
	public void postOnUiThread(Runnable r) {
		mHandler.post(r);
	}

	/*
	 * Commands: cmd is the command's class name (Command constants).
	 */
	public void doCommand(String cmd) {
		mCommandManager.doCommand(cmd);
	}

	public void doCommand(String cmd, Object arg) {
		mCommandManager.doCommand(cmd, arg);
	}

	public void doCommandDelayed(String cmd, long delayMillis) {
		// A null argument clears one left over from an earlier call of the same command.
		mCommandManager.doCommandDelayed(cmd, null, delayMillis);
	}

	public void doCommandDelayed(String cmd, Object arg, long delayMillis) {
		mCommandManager.doCommandDelayed(cmd, arg, delayMillis);
	}

	public void removeScheduledCommand(String cmd) {
		mCommandManager.removeScheduledCommand(cmd);
	}

	/*
	 * Loading cover
	 */
	public void showLoading() {
		showLoadingLayout();
	}

	/**
	 * Shows the loading cover in the colour of the screen about to open (targetMode is its app
	 * mode).
	 */
	public void showLoading(int targetMode) {
		// Looked up on every call, so a cover inflated after an earlier call is picked up; if the
		// view is not a RelativeLayout, the previous cover is kept.
		View v = findViewById(R.id.common_init_loading);
		if (v instanceof RelativeLayout)
			mLoadingLayout = (RelativeLayout) v;
		// A mode outside the table, such as 7 or -1, shows the cover without changing its colour.
		if (mLoadingLayout != null && targetMode >= 0 && targetMode < LOADING_COLORS.length)
			mLoadingLayout.setBackgroundColor(LOADING_COLORS[targetMode]);
		showLoadingLayout();
	}

	private void showLoadingLayout() {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			// bringToFront lifts the cover above its siblings that were added after it.
			mLoadingLayout.bringToFront();
		}
	}

	public void hideLoading() {
		if (mLoadingLayout != null)
			mLoadingLayout.setVisibility(View.GONE);
	}

	/*
	 * Controllers
	 */
	public void hideControllers() {
		// Null entries are skipped here and in every lifecycle loop, since a field added to the
		// list may still be null.
		for (Controller c : mControllers) {
			if (c != null)
				c.hide();
		}
	}

	// Hook for controllers every screen has; there are none yet.
	protected void createControllers() {
	}

	// Controllers are initialised by each screen itself, some only when first needed.
	public void initController() {
	}

	public PreviewController getPreviewController() {
		return mPreviewController;
	}

	public void startPreview() {
		if (mPreviewController != null)
			mPreviewController.startPreview();
	}

	public void stopPreview() {
		if (mPreviewController != null)
			mPreviewController.stopPreview();
	}

	public void closeCamera() {
		if (mPreviewController != null)
			mPreviewController.closeCamera();
	}

	// Multi-camera API (Camera.open(int), CameraInfo) needs Gingerbread.
	public boolean checkVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public boolean checkExternalMedia() {
		return Util.checkExternalMedia();
	}

	// Only the deco screen opens the album.
	public void gotoAlbum() {
	}

	/*
	 * Lifecycle: passed to every controller in insertion order.
	 */
	public void onCreate() {
		for (Controller c : mControllers) {
			if (c != null)
				c.onCreate();
		}
	}

	public void onStart() {
		for (Controller c : mControllers) {
			if (c != null)
				c.onStart();
		}
	}

	public void onResume() {
		for (Controller c : mControllers) {
			if (c != null)
				c.onResume();
		}
	}

	public void onPause() {
		for (Controller c : mControllers) {
			if (c != null)
				c.onPause();
		}
	}

	public void onStop() {
		for (Controller c : mControllers) {
			if (c != null)
				c.onStop();
		}
	}

	/**
	 * Subclasses have already dropped their own controller fields; the list still holds them.
	 * Pending commands and posts are dropped so none runs on a destroyed screen.
	 */
	public void onDestroy() {
		PororoLog.d(TAG, "[Mediator] onDestroy() mode " + mAppMode);
		// Controllers are destroyed in insertion order before the list is cleared, so each
		// onDestroy runs once even though subclasses have already nulled their fields.
		for (Controller c : mControllers) {
			if (c != null)
				c.onDestroy();
		}
		mControllers.clear();
		mCommandManager.removeScheduledAllCommand();
		// With a null token this removes every pending post on the handler, including those from
		// postOnUiThread and from callers of getHandler.
		mHandler.removeCallbacksAndMessages(null);
	}
}
