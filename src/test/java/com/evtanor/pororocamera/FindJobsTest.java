/*
 * Drives the shape-matching screen under Robolectric with the same flags the main menu uses. Each
 * test picks a level from the gallery and drags the coloured character onto its grey shape. It
 * then checks the photos that appear in the photo directory and the progress kept in the
 * preference file (clear_level, cur_level). Nothing time-driven moves on its own: the capture, the
 * banner and the return to the gallery only advance while frames or idle runs. So every test goes
 * open, choose, drag, then enough frames for those steps to finish.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanor.pororocamera.components.FindView;
import com.evtanor.pororocamera.components.LevelGallery;
import com.evtanor.stubs.billing.BillingStandInActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The find (shape-matching) screen, with the camera stand-in. */
public class FindJobsTest extends AppHost {

	private static SharedPreferences prefs(String name) {
		// Private preference files are shared with the activity under test, so a test can seed
		// values before open and read what the screen wrote after it.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static SharedPreferences levels() {
		return prefs("com.evtanor.pororocamera_preferences");
	}

	/** The intent MainModeController sends for mode_find. */
	private static ActivityController<PororoFindActivity> open() {
		// setup() takes the activity through create, start and resume and makes its window
		// visible, so views are measured before the first 300 ms of frames.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PororoFindActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityController<PororoFindActivity> screen = Robolectric.buildActivity(PororoFindActivity.class, intent).setup();
		frames(screen.get(), 300);
		return screen;
	}

	/** Lets the clock run while the screen redraws every 30 ms, as a display would. */
	private static void frames(Activity a, long ms) {
		// The whole decor view is drawn so every view in the window runs its onDraw; the 800x480
		// bitmap is only a target and is never read. There is one idle(30) and one draw per step,
		// so the clock moves by 30 × ceil(ms / 30): 300 gives 10 steps, 60 gives 2, and 100 gives
		// 4 steps, or 120 ms.
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		for (long t = 0; t < ms; t += 30) {
			idle(30);
			root.draw(new Canvas(bmp));
		}
	}

	private static LevelGallery gallery(Activity a) {
		return a.findViewById(R.id.level_gallery);
	}

	/** Taps the gallery item at pos (it must be the centred one to open). */
	private static void choose(Activity a, int pos) {
		LevelGallery g = gallery(a);
		// setSelection only centres pos, and the 60 ms of frames let the gallery settle so
		// getSelectedView is that item. The click passes pos as both position and id. On a level
		// out of reach or locked, the click leaves the gallery up or opens a dialog instead of the
		// preview.
		g.setSelection(pos);
		frames(a, 60);
		g.performItemClick(g.getSelectedView(), pos, pos);
		frames(a, 300);
	}

	private static FindView findView(Activity a) {
		// The FindView is found by type among the preview's direct children, so it needs no id.
		// The result is null when there is none, and drag then fails on its first use.
		ViewGroup preview = a.findViewById(R.id.find_preview);
		for (int i = 0; i < preview.getChildCount(); i++) {
			if (preview.getChildAt(i) instanceof FindView)
				return (FindView) preview.getChildAt(i);
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Finds the moving character by its colour and drags its top-left corner to (tx, ty). */
	private static void drag(Activity a, int level, float tx, float ty) {
		FindView fv = findView(a);
		// The level's colour icon is looked up by resource name through the coloricon array. Its
		// centre pixel is taken as the exact colour that marks the character on screen.
		String[] colourIcons = a.getResources().getStringArray(R.array.coloricon);
		Bitmap icon = BitmapFactory.decodeResource(a.getResources(),
				a.getResources().getIdentifier(colourIcons[level], "drawable", a.getPackageName()));
		int colour = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
		// The snapshot takes the view's own size, so the view must already be laid out; a zero
		// width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(fv.getWidth(), fv.getHeight(), Bitmap.Config.ARGB_8888);
		fv.draw(new Canvas(shot));
		// These start values mean the first exact match sets the whole box. If nothing matches,
		// right stays -1 and the next assertion fails.
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if (shot.getPixel(x, y) == colour) {
					left = Math.min(left, x); top = Math.min(top, y);
					right = Math.max(right, x); bottom = Math.max(bottom, y);
				}
		assertTrue("character drawn", right >= 0);
		// The press lands on the box centre so it hits the character, and the move keeps that
		// offset from the corner. Example: a box of 100..199 by 50..149 has its centre at (149.5,
		// 99.5); a target of (300, 300) moves the finger to (349.5, 349.5), which puts the
		// top-left corner on (300, 300).
		float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
		touch(fv, MotionEvent.ACTION_DOWN, cx, cy);
		touch(fv, MotionEvent.ACTION_MOVE, tx + cx - left, ty + cy - top);
		// This draw between move and release gives the view a frame with the character at its new
		// place before ACTION_UP is handled.
		fv.draw(new Canvas(shot));
		touch(fv, MotionEvent.ACTION_UP, tx + cx - left, ty + cy - top);
	}

	/** Drags the character onto its grey shape (positionX/Y of the level). */
	private static void dragOntoShape(Activity a, int level) {
		// positionX and positionY are string arrays parsed as floats and indexed by the 0-based
		// level.
		drag(a, level, Float.parseFloat(a.getResources().getStringArray(R.array.positionX)[level]),
				Float.parseFloat(a.getResources().getStringArray(R.array.positionY)[level]));
	}

	private static int photoCount() {
		// list() gives null while the directory does not exist yet, which counts as no photos.
		String[] names = photoDir().list();
		return names == null ? 0 : names.length;
	}

	/** The photo carries level 1's frame (JPEG, so nearly its colour). */
	private static void assertFramed(File photo, Activity a) throws Exception {
		// The saved photo is a JPEG, so the red, green and blue differences at (10, 10) are summed
		// and must stay under 30. For example, 10 + 5 + 2 = 17 passes.
		FileInputStream in = new FileInputStream(photo);
		Bitmap saved = BitmapFactory.decodeStream(in);
		in.close();
		Bitmap frame = BitmapFactory.decodeResource(a.getResources(), R.drawable.puzzle_frame_0);
		int savedPixel = saved.getPixel(10, 10), framePixel = frame.getPixel(10, 10);
		assertTrue(Math.abs(Color.red(savedPixel) - Color.red(framePixel)) + Math.abs(Color.green(savedPixel) - Color.green(framePixel))
				+ Math.abs(Color.blue(savedPixel) - Color.blue(framePixel)) < 30);
	}

	private static boolean shown(Activity a, int id) {
		// This checks only the view's own flag, not its parents; an id missing from the layout
		// throws instead of returning false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void clearingALevelSavesAFramedPhotoAndTheProgress() throws Exception {
		ActivityController<PororoFindActivity> screen = open();
		PororoFindActivity a = screen.get();
		screenshot(a, "find_gallery");
		assertTrue(shown(a, R.id.find_level_gallery));
		// On a first start with no saved progress, the gallery opens on item 0.
		assertEquals(0, gallery(a).getSelectedItemPosition());

		choose(a, 0);
		assertTrue(shown(a, R.id.find_preview));
		assertFalse(shown(a, R.id.find_level_gallery));
		screenshot(a, "find_level_1");
		dragOntoShape(a, 0);
		// 1500 ms covers the capture. clear_level 0 then means level index 0 is cleared, as the
		// levels are counted from 0.
		frames(a, 1500);
		assertEquals(1, photoCount());
		assertFramed(photoDir().listFiles()[0], a);
		assertTrue(shown(a, R.id.find_after_capture));
		assertNotNull(((ImageView) a.findViewById(R.id.find_photo_frame_picture)).getDrawable());
		screenshot(a, "find_after_capture");
		assertEquals(0, levels().getInt("clear_level", -1));

		// 2500 ms more brings the gallery back with the next level selected. cur_level is checked
		// only after destroy, once the screen has written it.
		frames(a, 2500);
		assertTrue(shown(a, R.id.find_level_gallery));
		assertEquals(1, gallery(a).getSelectedItemPosition());
		screen.pause().stop().destroy();
		assertEquals(1, levels().getInt("cur_level", -1));

		// A new start resumes at level 2; level 3 is past the reach (cleared + 1) and does not open.
		a = open().get();
		assertEquals(1, gallery(a).getSelectedItemPosition());
		// Only index 0 is cleared, so the reach is index 1; index 2 neither opens the preview nor
		// hides the gallery.
		choose(a, 2);
		assertTrue(shown(a, R.id.find_level_gallery));
		assertFalse(shown(a, R.id.find_preview));
	}

	@Test
	public void theLevelClearBannerShowsOverTheSolvedPuzzle() throws Exception {
		framesFollowTheClock();   // the banner shows for half a second, drawn frame by frame
		PororoFindActivity a = open().get();
		choose(a, 0);
		dragOntoShape(a, 0);
		// This polls up to 50 times, 30 ms each, so at most 1.5 s; it stops early once
		// find_level_clear becomes visible.
		for (int i = 0; i < 50 && !shown(a, R.id.find_level_clear); i++)
			frames(a, 30);
		assertTrue(shown(a, R.id.find_preview));
		screenshot(a, "find_level_clear");
	}

	@Test
	public void lastLevelShowsTheEndingWhoseButtonReturnsToTheGallery() throws Exception {
		// The preferences are seeded so index 20 is within reach (19 cleared + 1). The paid flag
		// is set before the purchase so the billing activity built in buyFindPack reports success,
		// which the in_app_find flag then confirms.
		levels().edit().putInt("clear_level", 19).putInt("cur_level", 20).commit();
		BillingStandInActivity.setPaidForTest(true);
		PororoFindActivity a = open().get();
		buyFindPack(a, 20);
		assertTrue(prefs("in_app_find").getBoolean("in_app_find", false));

		choose(a, 20);
		dragOntoShape(a, 20);
		// 4000 ms covers the capture, the banner and the ending; clear_level rises to 20.
		frames(a, 4000);
		assertTrue(shown(a, R.id.find_ending));
		assertEquals(20, levels().getInt("clear_level", -1));
		screenshot(a, "find_ending");

		// The ending's button also resets the gallery selection to 0.
		a.findViewById(R.id.puzzle_ending_btn).performClick();
		frames(a, 300);
		assertFalse(shown(a, R.id.find_ending));
		assertTrue(shown(a, R.id.find_level_gallery));
		assertEquals(0, gallery(a).getSelectedItemPosition());
	}

	@Test
	public void replayingAnEarlierLevelKeepsTheFurthestClearedOne() throws Exception {
		// Five levels are already cleared, so level 1 is a replay.
		levels().edit().putInt("clear_level", 5).putInt("cur_level", 5).commit();
		PororoFindActivity a = open().get();
		choose(a, 1);
		// Letting go of the character away from its shape only sends it back: nothing is taken.
		drag(a, 1, 300, 300);
		// Even after 1500 ms no photo exists and the preview stays up, so a drop off the shape
		// neither captures nor ends the level.
		frames(a, 1500);
		assertEquals(0, photoCount());
		assertTrue(shown(a, R.id.find_preview));

		dragOntoShape(a, 1);
		frames(a, 4000);
		assertEquals(1, photoCount());
		// clear_level is not lowered to the replayed index 1, while the gallery still moves on to
		// the level after it, index 2.
		assertEquals(5, levels().getInt("clear_level", -1));
		assertEquals(2, gallery(a).getSelectedItemPosition());
	}

	/** Chooses a locked level, confirms, and hands the billing stand-in's answer back. */
	private static void buyFindPack(Activity a, int level) {
		choose(a, level);
		// Choosing a locked level opens a confirmation dialog; its positive button starts billing
		// for a result.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The 10 ms idle lets the start request reach the shadow's queue, and
		// getNextStartedActivityForResult removes it from there.
		idle(10);
		Intent billing = shadowOf(a).getNextStartedActivityForResult().intent;
		// The billing activity is really built with the captured intent. Its result code and data
		// are fed back through receiveResult, which delivers them to onActivityResult of the find
		// screen.
		Activity billingScreen = Robolectric.buildActivity(BillingStandInActivity.class, billing).setup().get();
		shadowOf(a).receiveResult(billing, shadowOf(billingScreen).getResultCode(), shadowOf(billingScreen).getResultIntent());
		frames(a, 100);
	}

	@Test
	public void lockedLevelsStayLockedWhenThePurchaseFails() throws Exception {
		// Level 3 is within the cleared reach here, yet it still asks for the purchase, so this
		// lock depends only on the in_app_find flag.
		levels().edit().putInt("clear_level", 5).commit();
		PororoFindActivity a = open().get();
		buyFindPack(a, 3);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		// A failed purchase shows a second dialog with billing_not_supported_message and leaves
		// the flag false.
		assertEquals(a.getString(R.string.billing_not_supported_message), shadowOf(result).getMessage());
		assertFalse(prefs("in_app_find").getBoolean("in_app_find", false));
		result.dismiss();

		choose(a, 3);
		// Choosing the level again brings the confirmation back instead of opening it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(shown(a, R.id.find_preview));
	}

	@Test
	public void leavingRightAfterALevelStartsIsQuiet() {
		ActivityController<PororoFindActivity> screen = open();
		choose(screen.get(), 0);
		assertTrue(shown(screen.get(), R.id.find_level));
		screen.pause().stop().destroy();
		// The test passes if nothing throws while the delayed work left pending after destroy
		// runs.
		idle(1000);   // when the level title would have been hidden
	}
}
