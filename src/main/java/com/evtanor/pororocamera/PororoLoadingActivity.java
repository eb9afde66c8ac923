/*
 * Entry screen that checks external storage and then hands off to PororoLicenseActivity after a
 * short delay. The decision reruns on every onResume. If the storage check fails, a non-cancelable
 * error dialog finishes the activity. On devices whose model string contains "640" or "VS920", a
 * notice is shown until the user picks its don't-show button, and that choice is remembered in
 * private preferences. All other devices go straight to the delayed hand-off, which starts the
 * license screen with license_mode 0 and no animation and then finishes this activity.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.evtanor.pororocamera.properties.PororoConstants;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

public class PororoLoadingActivity extends Activity {

	public static final String TAG = "PORORO";

	public PororoLoadingActivity() {
		// Called before any other PororoLog call in this class, so it governs the logging that
		// follows.
		PororoLog.setLogOn(false);

		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_LOADING_INSTANCE_COUNT++;
		}

		PororoLog.i(TAG,
				"hb construct PororoLoading app_instance_cnt = "
						+ PororoConstants.APP_PORORO_LOADING_INSTANCE_COUNT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PororoLog.d(TAG, "[PororoLoadingActivity] onCreate()");
		super.onCreate(savedInstanceState);

		PororoLog.i(TAG, "Current model name = " + Build.MODEL);

		setContentView(R.layout.pororocamera_loading);

	}

	@Override
	protected void onPause() {
		PororoLog.d(TAG, "[PororoLoadingActivity] onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		PororoLog.d(TAG, "[PororoLoadingActivity] onResume()");
		super.onResume();

		// Runs on each resume rather than once, so coming back to this screen repeats the check
		// and can schedule another hand-off.
		if (!checkEnterApplication()) {
			showEnterErrorAndFinish();
		} else if (Build.MODEL.contains("640") || Build.MODEL.contains("VS920")) {
			// The stored value becomes true only through the don't-show button, so until then the
			// notice appears on every resume on these models.
			boolean modelStatus = readModelStatus();
			if (modelStatus) {
				startLicenseActivityDelayed();
			} else {
				showScreenOptimizationMessage();
			}
		} else {
			startLicenseActivityDelayed();
		}
	}
	
	private void showScreenOptimizationMessage() {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(18f);
		tv.setPadding(10, 20, 10, 20);
		tv.setText(R.string.screen_optimization);

		new AlertDialog.Builder(this)
				.setView(tv)
				.setNeutralButton(R.string.dont_show,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Saving true before the hand-off means later launches on the same
								// device skip the notice.
								writeModelStatus(true);
								startLicenseActivityDelayed();
							}
						})
				.setPositiveButton(R.string.reg_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Finishes without starting the license screen, so the hand-off
								// never happens on this path.
								finish();
							}
						}).show();
	}

	private void startLicenseActivityDelayed() {
		// A Handler built with no arguments binds to the calling thread's looper, which here is
		// the main thread, so handleMessage runs on the UI thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				intent.setClassName(getApplicationContext(),
						"com.evtanor.pororocamera.PororoLicenseActivity");
				intent.putExtra("license_mode", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				// Finishing right after startActivity keeps this screen off the back stack, so
				// Back from the license screen does not return here.
				finish();
			}
		};
		// The message carries nothing. After 400 ms, handleMessage always builds the same intent
		// whatever it receives.
		handler.sendEmptyMessageDelayed(0, 400L);
	}

	@Override
	protected void onStart() {
		PororoLog.d(TAG, "[PororoLoadingActivity] onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		PororoLog.d(TAG, "[PororoLoadingActivity] onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		PororoLog.d(TAG, "[PororoLoadingActivity] onDestroy()");
		super.onDestroy();
	}

	@Override
	public void finish() {
		PororoLog.d(TAG, "[PororoLoadingActivity] finish()");
		super.finish();
	}

	public boolean readModelStatus() {
		SharedPreferences pref = getSharedPreferences(
				"is_optimus_lte", MODE_PRIVATE);
		return pref.getBoolean("in_app_mask",
				false);
	}

	public void writeModelStatus(boolean modelStatus) {
		SharedPreferences pref = getSharedPreferences(
				"is_optimus_lte", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("in_app_mask", modelStatus);
		// commit writes synchronously on the calling thread, which is the UI thread when it is
		// reached from the dialog click.
		editor.commit();
	}

	/**
	 * External storage 사용 가능 & SD카드 정상 장착 되었는지 검사
	 */
	private boolean checkEnterApplication() {
		return Util.checkExternalMedia();
	}

	/**
	 * 에러 메세지를 출력
	 */
	public void showEnterErrorAndFinish() {
		PororoLog.d(TAG, "showCameraErrorAndFinish");
		Resources res = getResources();

		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		// setCancelable(false) leaves the OK button as the only way out, and that button finishes
		// the activity.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(res.getString(R.string.app_enter_error_title))
				.setMessage(res.getString(R.string.app_enter_error_message))
				.setNeutralButton(R.string.ok, buttonListener).show();
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (PororoConstants.class) {
			PororoConstants.APP_PORORO_LOADING_INSTANCE_COUNT--;
		}
		PororoLog.d(TAG,
				"hb finalize PororoLoading app_instance_cnt = "
						+ PororoConstants.APP_PORORO_LOADING_INSTANCE_COUNT);
		super.finalize();
	}
}
