/*
 * Robolectric checks of the play screen, opened through open() and torn down in @After like the
 * mask screen, reusing MaskJobsTest's helpers. A character is dragged by touch events that change
 * its layout margins, and the drag is clamped at the canvas edges. Pulling the time bar's cursor
 * to its end takes the shot, which is then shown, saved, retaken and closed. A locked character's
 * purchase, left unpaid, keeps it locked and asks again on the next tap.
 */
package com.evtanor.pororocamera;

import static com.evtanor.pororocamera.MaskJobsTest.assertColor;
import static com.evtanor.pororocamera.MaskJobsTest.buyFrom;
import static com.evtanor.pororocamera.MaskJobsTest.click;
import static com.evtanor.pororocamera.MaskJobsTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;

/** The play photo and the play pack on PororoPlayActivity. */
public class PlayJobsTest extends AppHost {

	private ActivityController<PororoPlayActivity> mScreen;

	/** The screen as the main menu starts it; closed after the test, which frees the camera. */
	Activity open() {
		mScreen = Robolectric.buildActivity(PororoPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PororoPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
		idle(100);
		return mScreen.get();
	}

	@After
	public void close() {
		if (mScreen != null)
			mScreen.pause().stop().destroy();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both 0. The event is recycled after dispatch, so it must
		// not be used again.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pororo (blue) where it was dragged to, inside the day frame (yellow band). */
	static void assertComposed(Bitmap photo) {
		// The check point is the character's margins (160, 150) plus an offset of (100, 107)
		// inside it. The point (10, 10) lies in the frame's band.
		assertColor(0x1E88E5, photo.getPixel(160 + 100, 150 + 107));
		assertColor(0xFFC107, photo.getPixel(10, 10));
	}

	@Test
	public void characterPhotoWithDayFrameIsSavedAndRetaken() throws Exception {
		Activity a = open();
		click(a, R.id.play_01);
		View pororo = a.findViewById(R.id.play_pororo);
		assertEquals(View.VISIBLE, pororo.getVisibility());
		// Drag it 100 right and 50 up from its start (60, 200).
		touch(pororo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pororo, MotionEvent.ACTION_MOVE, 200, 50);
		touch(pororo, MotionEvent.ACTION_UP, 200, 50);
		MarginLayoutParams place = (MarginLayoutParams) pororo.getLayoutParams();
		assertEquals(160, place.leftMargin);
		assertEquals(150, place.topMargin);
		screenshot(a, "play_preview");

		// The timer bar runs; pulling the sun to the end of the day runs the time out: the shot.
		touch(a.findViewById(R.id.time_control_bar_cursor), MotionEvent.ACTION_MOVE, 1000, 20);
		// The loop polls up to 40 times, about 2 s of sleep in all, until play_after_capture
		// exists. The sleep gives the timer thread time, and idle runs what that thread posted to
		// the main looper.
		for (int i = 0; i < 40 && a.findViewById(R.id.play_after_capture) == null; i++) {
			Thread.sleep(50);	// the timer runs on its own thread
			idle(50);
		}
		// The extra 600 ms lets the capture finish before the view states are checked.
		idle(600);
		assertEquals(View.VISIBLE, visibility(a, R.id.play_after_capture));
		assertEquals(View.GONE, visibility(a, R.id.play_preview));
		ImageView shown = a.findViewById(R.id.play_photo_frame_picture);
		assertComposed(((BitmapDrawable) shown.getDrawable()).getBitmap());

		// Only the upload tap saves the photo; the file must show the same composition as the
		// screen.
		click(a, R.id.play_upload);
		File[] photos = photoDir().listFiles();
		assertEquals(1, photos.length);
		assertComposed(BitmapFactory.decodeStream(new FileInputStream(photos[0])));
		assertEquals(View.VISIBLE, visibility(a, R.id.play_save_pic));
		screenshot(a, "play_after_capture");
		// The save notice hides again after 1000 ms.
		idle(1000);
		assertEquals(View.INVISIBLE, visibility(a, R.id.play_save_pic));

		click(a, R.id.play_back);
		assertEquals(View.GONE, visibility(a, R.id.play_after_capture));
		assertEquals(View.VISIBLE, visibility(a, R.id.play_preview));
		assertEquals(View.VISIBLE, visibility(a, R.id.play_bottom_menu));

		click(a, R.id.play_home);
		assertEquals(PororoMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// After the home tap, back must still finish this activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** A character may leave the canvas by half its width at a side, but not at the bottom. */
	@Test
	public void dragStopsHalfOutAtTheSideAndAtTheBottomEdge() {
		Activity a = open();
		click(a, R.id.play_02);
		View crong = a.findViewById(R.id.play_crong);
		touch(crong, MotionEvent.ACTION_DOWN, 0, 0);
		// A move of (-1000, +1000) is clamped at both edges. The left margin stops at -100, half
		// out at the side, and the top margin stops at 480 - 214, so the bottom edge stays inside.
		touch(crong, MotionEvent.ACTION_MOVE, -1000, 1000);
		MarginLayoutParams place = (MarginLayoutParams) crong.getLayoutParams();
		assertEquals(-100, place.leftMargin);
		assertEquals(480 - 214, place.topMargin);
	}

	@Test
	public void unpaidPurchaseLeavesCharacters3To7Locked() {
		Activity a = open();
		// play_05 is locked, so the tap opens the confirm dialog and then the purchase runs,
		// unpaid.
		buyFrom(a, R.id.play_05);
		assertEquals(a.getString(R.string.billing_not_supported_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.getSharedPreferences("in_app_play", 0).getBoolean("in_app_play", false));
		// Without payment, in_app_play stays false and play_eddy stays hidden.
		assertEquals(View.INVISIBLE, visibility(a, R.id.play_eddy));
		// Still locked: a tap asks again.
		click(a, R.id.play_05);
		// The confirm dialog's content is a custom TextView, so its text is read from the dialog's
		// view rather than from a message.
		TextView ask = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(a.getString(R.string.play_inapp_confirm), ask.getText().toString());
	}
}
