/*
 * Robolectric checks of the main menu, each started as the mode screens start it, with CLEAR_TOP
 * and SINGLE_TOP. A three-event drag on main_swap_mode_baby flips the menu between its front and
 * back sides. Mode taps show a coloured loading cover and start their screen. The licence button's
 * image follows the license_reg preference. The guide overlay pages between both ends and switches
 * language, and the back key closes the guide before it finishes the activity. Views are read by
 * resource id, and images are compared by the drawable resource they were created from.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main menu (PororoMainActivity, app mode 0). */
public class MainJobsTest extends AppHost {

	/**
	 * The back side's characters bob without end; with frames that move the clock themselves, idling
	 * would never stop.
	 */
	@Before
	public void stepFrames() {
		framesFollowTheClock();
	}

	/**
	 * These are the same two flags that modeTapShowsItsLoadingColourAndStartsItsScreen expects on
	 * the intent the menu sends to the mask screen.
	 */
	private static Intent fromModes() {
		return new Intent(RuntimeEnvironment.getApplication(), PororoMainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	private static Activity main() {
		return start(fromModes());
	}

	/** Drags the slider from one end to the other (x in px of the 180 px box). */
	private static void drag(Activity a, float fromX, float toX) {
		View slider = a.findViewById(R.id.main_swap_mode_baby);
		long t = SystemClock.uptimeMillis();
		// Down, move after 50 ms and up after 100 ms, all sharing the same down time and y = 20,
		// form one gesture, so only the x positions decide the outcome.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 20, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static int image(Activity a, int id) {
		// getCreatedFromResId returns the resource id the drawable was loaded from, so callers
		// compare the result with R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int loadingColour(Activity a) {
		View loading = a.findViewById(R.id.common_init_loading);
		// The cover must be visible before its colour is read. A background that is not a plain
		// ColorDrawable fails the cast below with a ClassCastException.
		assertEquals(View.VISIBLE, loading.getVisibility());
		return ((ColorDrawable) loading.getBackground()).getColor();
	}

	@Test
	public void sliderFlipsBetweenFrontAndBackAndIgnoresTheShownSide() throws Exception {
		Activity a = main();
		assertEquals(View.GONE, a.findViewById(R.id.common_init_loading).getVisibility());
		assertEquals(View.VISIBLE, visibility(a, R.id.mode_play));
		assertEquals(View.INVISIBLE, visibility(a, R.id.mode_frame));
		screenshot(a, "main_front");

		// Drags from 10 to 10 and from 10 to 40 end on the front side, so the camera image must
		// get no flip animation.
		drag(a, 10, 10);   // two drags that end on the side already shown
		drag(a, 10, 40);
		assertNull(a.findViewById(R.id.main_camera).getAnimation());

		// A drag from 10 to 170 crosses to the far end of the 180 px box, so the flip starts at
		// once and frames(1000) then runs it to its end.
		drag(a, 10, 170);  // to the back side
		assertNotNull(a.findViewById(R.id.main_camera).getAnimation());
		frames(1000);
		assertEquals(R.drawable.main_camera_back, image(a, R.id.main_camera));
		assertEquals(View.INVISIBLE, visibility(a, R.id.mode_play));
		assertEquals(View.VISIBLE, visibility(a, R.id.mode_frame));
		assertEquals(View.VISIBLE, visibility(a, R.id.mode_license));
		screenshot(a, "main_back");

		drag(a, 170, 20);  // and back to the front
		frames(1000);
		assertEquals(R.drawable.main_camera_front, image(a, R.id.main_camera));
		assertEquals(View.VISIBLE, visibility(a, R.id.mode_find));
		assertEquals(View.INVISIBLE, visibility(a, R.id.mode_deco));
	}

	@Test
	public void modeTapShowsItsLoadingColourAndStartsItsScreen() {
		Activity a = main();
		a.findViewById(R.id.mode_mask).performClick();
		// Each mode has its own cover colour; the mask mode's is opaque (255, 200, 63).
		assertEquals(Color.argb(255, 255, 200, 63), loadingColour(a));
		Intent next = nextStarted();
		assertEquals(PororoMaskActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	@Test
	public void licenceButtonFollowsRegistrationAndOpensTheCard() {
		// The preference is committed before the activity is built, so its first setup already
		// reads registration 1. commit writes synchronously, which matters because the screen is
		// built on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE)
				.edit().putInt("license_reg", 1).commit();
		// The controller is kept so the test can drive pause and resume later.
		ActivityController<PororoMainActivity> screen = Robolectric.buildActivity(PororoMainActivity.class, fromModes()).setup();
		Activity a = screen.get();
		drag(a, 10, 170);
		frames(1000);
		assertEquals(R.drawable.selector_mode_license, image(a, R.id.mode_license));
		a.findViewById(R.id.mode_license).performClick();
		assertEquals(Color.argb(255, 95, 139, 255), loadingColour(a));
		Intent next = nextStarted();
		assertEquals(PororoLicenseActivity.class.getName(), next.getComponent().getClassName());
		// The menu opens the licence screen in mode 1, unlike the loading screen, which uses mode
		// 0.
		assertEquals(1, next.getIntExtra("license_mode", -1));

		// The licence was reset there; back on the main menu the button follows.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE)
				.edit().putInt("license_reg", 0).commit();
		// Only pause and resume make the screen read license_reg again. The back side stays shown
		// and the button switches to its _none image.
		screen.pause().resume();
		assertEquals(View.VISIBLE, visibility(a, R.id.main_mode_back));
		assertEquals(R.drawable.selector_mode_license_none, image(a, R.id.mode_license));
	}

	@Test
	public void guidePagesStopAtBothEndsSwitchLanguageAndClose() throws Exception {
		Activity a = main();
		a.findViewById(R.id.main_guide_btn).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.main_guide));
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_mode_front));
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_top_menu));
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_ad));
		assertEquals(R.drawable.guide_contents_1_k, image(a, R.id.guide_contents));
		// On the first page the before button is not clickable, which is the lower end.
		assertFalse(a.findViewById(R.id.guide_before).isClickable());

		// Four next clicks must leave page 4 shown with next disabled, so the last click lands at
		// the upper end and changes nothing.
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.guide_next).performClick();
		}
		assertEquals(R.drawable.guide_page_4, image(a, R.id.guide_page));
		assertEquals(R.drawable.guide_btn_next_none, image(a, R.id.guide_next));
		assertFalse(a.findViewById(R.id.guide_next).isClickable());

		// The language tap replaces the _k contents with guide_contents_4 for the same page, and
		// the button turns to selector_guide_korean.
		a.findViewById(R.id.guide_language).performClick();
		assertEquals(R.drawable.guide_contents_4, image(a, R.id.guide_contents));
		assertEquals(R.drawable.selector_guide_korean, image(a, R.id.guide_language));
		// Going back a page keeps the language just chosen, so page 3 shows guide_contents_3 and
		// not a _k image.
		a.findViewById(R.id.guide_before).performClick();
		assertEquals(R.drawable.guide_page_3, image(a, R.id.guide_page));
		assertEquals(R.drawable.guide_contents_3, image(a, R.id.guide_contents));
		// frames(32) steps the animations before the screenshot so the picture is stable.
		frames(32);
		screenshot(a, "main_guide");

		a.findViewById(R.id.guide_close).performClick();
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_guide));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_mode_front));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_top_menu));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_ad));
	}

	@Test
	public void backClosesTheGuideThenLeavesTheAppAndVolumeKeyUpsAreTaken() {
		Activity a = main();
		a.findViewById(R.id.main_guide_btn).performClick();
		// The first back only closes the guide and brings the front menu back; the activity stays
		// open.
		press(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_guide));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_mode_front));
		assertFalse(a.isFinishing());

		// onKeyUp returns true for both volume keys, so the screen takes them and the system does
		// not handle them.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// With the guide already closed, back now finishes the activity.
		press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	/**
	 * The key is sent as a down event and then an up event through dispatchKeyEvent, as the device
	 * would send it. idle(10) then lets any work the key posted run before the caller checks the
	 * result.
	 */
	static void press(Activity a, int key) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		idle(10);
	}
}
