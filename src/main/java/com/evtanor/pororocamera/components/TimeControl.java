/*
 * Runs a timed progress bar with a draggable cursor and calls takePicture on the callback once the
 * tick count reaches mMaxTime. initControl must run after the child views exist and before any
 * other method, since it reads the pixel limits and looks up the bar and cursor. startTimer resets
 * the cursor to the mode's starting end and ticks every 10 ms on a Timer thread. Each tick adds
 * one to mCurSec and moves the cursor; a drag during a run changes mCurSec, and later ticks
 * continue from that count. mCurPos and mCurSec are shared between the Timer thread and UI-thread
 * drags and are guarded by this object's lock.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class TimeControl extends RelativeLayout {

	private TimeControlBar mBar;

	private ImageView mCursor;
	public static final int MODE_FORWARD = 0;
	public static final int MODE_BACKWARD = 1;

	public final String TAG = "TimeControl";
	private Mediator mMediator;
	private int mMode;
	/**
	 * Number of 10 ms ticks in one run, so a full run lasts about 30 seconds.
	 */
	public static final int MAX_TIME = 3000;
	private int mMaxTime = MAX_TIME;

	Context mContext;
	Timer mTimer;
	TimerTask mTimerTask;
	int	mSound;
	SoundPool mSoundPool;

	/**
	 * Pixel bounds for the cursor's left margin, filled by init; ONE_STEP_GAP is how many pixels
	 * the cursor moves per tick.
	 */
	private int CURSOR_POS_WIDTH;
	private int MAX_CURSOR_POS;
	private int MIN_CURSOR_POS;
	private float ONE_STEP_GAP;
	private int CURSOR_WIDTH;

	private int MAX_CURSOR_ABSOLUTE_AREA;
	private int MIN_CURSOR_ABSOLUTE_AREA;

	public TimeControl(Context context) {
		super(context);
		mContext = context;
		PororoLog.d(TAG, "TimeControl(Context context)");
	}

	public TimeControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		PororoLog.d(TAG, "TimeControl(Context context, AttributeSet attrs) ");
	}

	public void initControl(Mediator mediator) {
		init();
		mMediator = mediator;
		mMode = MODE_FORWARD;
		mBar = (TimeControlBar) findViewById(R.id.time_control_bar_bg);
		mBar.setStep(mMaxTime);

		mCursor = (ImageView) findViewById(R.id.time_control_bar_cursor);

		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSound = mSoundPool.load(mContext, R.raw.play_btn_8_do, 1);
	}

	private void init() {
		CURSOR_WIDTH = Util.getPixelFromDimens(mContext, R.dimen.time_control_cusor_width);

		MIN_CURSOR_ABSOLUTE_AREA = Util.getPixelFromDimens(mContext, R.dimen.time_control_min_cursor_absolute_area);
		MAX_CURSOR_ABSOLUTE_AREA = Util.getPixelFromDimens(mContext, R.dimen.time_control_max_cursor_absolute_area);

		CURSOR_POS_WIDTH = MAX_CURSOR_ABSOLUTE_AREA - MIN_CURSOR_ABSOLUTE_AREA;
		MIN_CURSOR_POS = MIN_CURSOR_ABSOLUTE_AREA;
		MAX_CURSOR_POS = MIN_CURSOR_POS + CURSOR_POS_WIDTH;

		// For example, an area from 100 to 400 px gives MIN 100, MAX 400 and a gap of 300 / 3000 =
		// 0.1 px per tick.
		ONE_STEP_GAP = (float) (MAX_CURSOR_POS - MIN_CURSOR_POS) / (float) MAX_TIME;
	}

	public synchronized void setCursor(int value) {
		// value is a delta, not a position; the sum is clamped, then converted back into a tick
		// count measured from the mode's starting end.
		mCurPos += value;

		if (mCurPos > MAX_CURSOR_POS)
			mCurPos = MAX_CURSOR_POS;
		if (mCurPos < MIN_CURSOR_POS) {
			mCurPos = MIN_CURSOR_POS;
		}

		if (mMode == MODE_FORWARD) {
			// With MIN 100, MAX 400 and a gap of 0.1, a position of 250 gives 1500 ticks in either
			// mode; a position of 300 gives 2000 forward and 1000 backward.
			mCurSec = (int) ((mCurPos - MIN_CURSOR_POS) / ONE_STEP_GAP);
		} else {
			mCurSec = (int) ((MAX_CURSOR_POS - mCurPos) / ONE_STEP_GAP);
		}
		RelativeLayout.LayoutParams param = (LayoutParams) mCursor.getLayoutParams();
		param.leftMargin = mCurPos;
		mCursor.setLayoutParams(param);

		mBar.setCurPos(mCurSec);
		mBar.invalidate();
	}

	public void initSetCursor() {
		if (mMode == MODE_FORWARD)
			mCurPos = MIN_CURSOR_POS;
		else
			mCurPos = MAX_CURSOR_POS;
		// A zero delta applies the clamped start position to both the cursor and the bar.
		setCursor(0);
		// Dragging is enabled only while a run is active; stopTimer removes this listener.
		mCursor.setOnTouchListener(mCursorTouchListener);
	}

	/**
	 * Starts at 0, because the field it copies is still unset when instances are built;
	 * initSetCursor assigns the real start.
	 */
	int mCurPos = MIN_CURSOR_ABSOLUTE_AREA;
	int mCurSec = 0;
	public void startTimer() {
		// Cancels any earlier run first, so a restart never leaves two tasks ticking.
		stopTimer();
		initSetCursor();

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so the bar uses postInvalidate and the cursor's layout
				// is changed on the UI thread. The lock keeps drags (setCursor) and unbinding out
				// of a tick, and a tick that waited past stopTimer does nothing.
				synchronized (TimeControl.this) {
					if (mTimerTask != this)
						return;
					mCurSec++;
					mBar.setCurPos(mCurSec);
					mBar.postInvalidate();

					if (mMode == MODE_FORWARD) {
						// The position is recomputed from the count on every tick, so a drag
						// carries over through mCurSec rather than through mCurPos.
						mCurPos = MIN_CURSOR_POS + (int) (mCurSec * ONE_STEP_GAP);
					} else {
						mCurPos = MAX_CURSOR_POS - (int) (mCurSec * ONE_STEP_GAP);
					}
					mMediator.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (mCursor != null) {
								RelativeLayout.LayoutParams param = (LayoutParams) mCursor.getLayoutParams();
								param.leftMargin = mCurPos;
								mCursor.setLayoutParams(param);
							}
						}
					});

					if (mCurSec >= mMaxTime) {
						stopTimer();

						// Runs on the Timer thread while holding this lock, after the run has
						// already been stopped.
						mCallback.takePicture();
					}
				}
			}
		};

		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mTimerTask, 10, 10);

	}

	/**
	 * Does nothing harmful when no run is active, but mBar and mCursor must already be set by
	 * initControl.
	 */
	public void stopTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mCurSec = 0;
		mBar.postInvalidate();
		mCursor.setOnTouchListener(null);
	}

	public boolean isTimerOnGoing() {
		// True from startTimer until stopTimer, including the stop made at the final tick.
		if (mTimer == null)
			return false;
		else
			return true;
	}

	public void changeMode() {
		// Toggles between 0 and 1; the cursor keeps its place until the next initSetCursor moves
		// it to the new mode's start.
		mMode = (mMode + 1) % 2;
		mBar.setProgressMode(mMode);
		mBar.setCurPos(0);
		if (mMode == MODE_FORWARD)
			mCursor.setImageResource(R.drawable.play_bar_sun);
		else
			mCursor.setImageResource(R.drawable.play_bar_moon);
	}

	OnTouchListener mCursorTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int x = (int) event.getX();

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mSoundPool.play(mSound, 1, 1, 0, 0, 1);
				break;
			case MotionEvent.ACTION_MOVE:
				// x is relative to the cursor view. The cursor moves right by how far the finger
				// is past its width, left by how far the finger is before its left edge, and not
				// at all in between; for example, CURSOR_WIDTH 40 and x 55 move it 15 px right.
				if (x - CURSOR_WIDTH > 0) {
					setCursor(x - CURSOR_WIDTH);
				} else if (x < 0) {
					setCursor(x);
				}
				break;
			}
			return true;
		}

	};

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public synchronized void unbindTimeControl() {
		PororoLog.d(TAG, "hb unbindTimeControl()");
		if (mCallback != null)
			mCallback = null;

		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		// stopTimer runs before the bar and cursor are cleared because it uses both, and the held
		// lock keeps a tick from running partway through.
		if (mTimer != null) {
			stopTimer();
		}

		if (mBar != null) {
			mBar.unbindTimeControllBar();
			mBar = null;
		}

		mCursor = null;
	}

	/**
	 * Set through setCallback; its takePicture runs off the UI thread.
	 */
	Callback mCallback;

	public interface Callback {
		void takePicture();
	}
}
