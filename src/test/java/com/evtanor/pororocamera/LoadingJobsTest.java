/*
 * Robolectric checks of the loading screen's three outcomes, each run through the shared AppHost
 * helpers start, idle and nextStarted. With storage present, the screen starts the licence screen
 * in first-run mode after a delay and finishes. With storage removed, it starts nothing and
 * finishes only when the error dialog's button is pressed. For the model set by ShadowBuild, a
 * notice is shown first, and pressing its neutral button keeps the notice from coming back on
 * later starts.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

public class LoadingJobsTest extends AppHost {

	@Test
	public void withSdCardTheLicenceScreenStartsInFirstRunMode() {
		Activity loading = start(PororoLoadingActivity.class);
		// Nothing starts at once, so the launch must be posted for later and needs idle before it
		// shows up.
		assertNull(nextStarted());
		idle(400);
		Intent next = nextStarted();
		assertEquals("com.evtanor.pororocamera.PororoLicenseActivity", next.getComponent().getClassName());
		// The -1 default makes a missing extra fail the check, so that a missing extra cannot pass
		// as mode 0.
		assertEquals(0, next.getIntExtra("license_mode", -1));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void withoutSdCardTheErrorDialogFinishesTheApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity loading = start(PororoLoadingActivity.class);
		idle(1000);
		assertNull(nextStarted());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loading.getString(R.string.app_enter_error_message),
				shadowOf(dialog).getMessage().toString());
		// Showing the dialog alone does not finish the activity; only the neutral button below
		// does.
		assertFalse(loading.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(10);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void optimusModelsSeeTheNoticeUntilTheyAskNotToAgain() {
		ShadowBuild.setModel("LG-SU640");
		start(PororoLoadingActivity.class);
		idle(1000);
		assertNull(nextStarted());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the neutral button both dismisses the notice and lets the licence screen start,
		// still in mode 0.
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // dont_show
		idle(400);
		assertEquals(0, nextStarted().getIntExtra("license_mode", -1));

		// A second start of the same model must skip the notice and go straight to the licence
		// screen.
		start(PororoLoadingActivity.class);
		idle(400);
		assertEquals(0, nextStarted().getIntExtra("license_mode", -1));
		// The same dialog object is still the latest one, so the second start created no new
		// notice.
		assertTrue(notice == ShadowAlertDialog.getLatestAlertDialog());
	}
}
