package com.evtanor.pororocamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the app from its launcher activity in Robolectric, lets the main looper run so
 * the app moves on by itself, follows each activity it starts, prints its name and writes a PNG of
 * each screen under target/screens. It drives no button. Run it with the README's start command.
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evtanor.pororocamera", "com.evtanor.pororocamera.PororoLoadingActivity");
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			System.out.println("START activity " + intent.getComponent().getClassName()
					+ (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
			Activity activity = start(intent);
			idle(3000);
			String name = screen + "_" + activity.getClass().getSimpleName();
			System.out.println("START screen " + screenshot(activity, name));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("START dialog shown on " + name);
			}
			intent = nextStarted();
		}
		System.out.println("START done");
	}
}
