/*
 * Builds the play mode's top bar around a TimeControl and a background image. The timer's callback
 * fires on its own thread and is handed to the UI thread, where it asks the preview controller,
 * through the mediator, to take the picture. A tap on the background flips mMode between 0 and 1,
 * changes the TimeControl's own mode with it and swaps the day and night images. Until
 * initController runs, startTimer and stopTimer do nothing; hiding and pausing both stop the
 * timer.
 */
package com.evtanor.pororocamera.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.TimeControl;

/**
 * 놀이 모드 상단 메뉴 : 낮/밤 타이머 바.
 * <p>
 * The timer starts on the first character selection and takes the picture when it runs out.
 * Tapping the top background switches between day (sun) and night (moon); the mode picks the
 * frame drawn into the photo.
 */
public class PlayTopMenuController extends Controller {

	RelativeLayout mStubPlayTopMenu;
	ImageView mTopBG;
	TimeControl mTimeControl;

	/** TimeControl.MODE_FORWARD (0) = day, MODE_BACKWARD (1) = night */
	private int mMode = TimeControl.MODE_FORWARD;

	public PlayTopMenuController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public PlayMediator getMediator() {
		return (PlayMediator) mMediator;
	}

	@Override
	public void initController() {
		if (!mInit) {
			mStubPlayTopMenu = (RelativeLayout) inflateStub(R.id.stub_play_top_menu);

			mTimeControl = (TimeControl) findViewById(R.id.time_control);
			mTimeControl.initControl(getMediator());
			mTimeControl.setCallback(new TimeControl.Callback() {
				@Override
				public void takePicture() {
					// Called on the timer's own thread; the camera is used on the UI thread.
					getMediator().postOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Checked when the runnable runs, since a posted runnable runs later
							// than the timer's call.
							if (mMediator != null)
								getMediator().getPreviewController().takePicture();
						}
					});
				}
			});

			mTopBG = (ImageView) findViewById(R.id.play_bg_top);
			// Starts on the day image, which matches mMode's first value, MODE_FORWARD.
			mTopBG.setImageResource(R.drawable.play_bg_top_day);
			mTopBG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeMode();
				}
			});

			mInit = true;
		}
	}

	public void startTimer() {
		// Before initController mTimeControl is null, so calls that come early are ignored.
		if (mInit)
			mTimeControl.startTimer();
	}

	public void stopTimer() {
		if (mInit)
			mTimeControl.stopTimer();
	}

	// 낮 <-> 밤
	private void changeMode() {
		mTimeControl.changeMode();
		// Flips between 0 and 1: day 0 gives (0+1)%2 = 1, night, and night 1 gives (1+1)%2 = 0,
		// day. It stays in step with TimeControl because both start on MODE_FORWARD and change
		// together here.
		mMode = (mMode + 1) % 2;
		mTopBG.setImageResource(mMode == TimeControl.MODE_FORWARD ? R.drawable.play_bg_top_day : R.drawable.play_bg_top_night);
	}

	public int getMode() {
		return mMode;
	}

	@Override
	public void show() {
		if (mStubPlayTopMenu != null) {
			mStubPlayTopMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (mStubPlayTopMenu != null) {
			// A hidden timer must not shoot; the next selection starts it again.
			stopTimer();
			// INVISIBLE keeps the bar's space in the layout, which GONE would give up.
			mStubPlayTopMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		// The camera is closed on pause. The bottom menu's resume clears its selection, so the
		// timer starts again with the next character.
		stopTimer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The views are cut loose from their callbacks and fields before the base teardown runs.
		if (mTimeControl != null) {
			mTimeControl.unbindTimeControl();
			mTimeControl = null;
		}
		if (mTopBG != null) {
			mTopBG.setOnClickListener(null);
			mTopBG = null;
		}
		mStubPlayTopMenu = null;

		super.onDestroy();
	}
}
