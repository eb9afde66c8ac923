/*
 * Exercises the frame screen: a menu of frame cards, a live preview with the chosen frame over it,
 * the shutter, the after-capture view, saving into the photo directory, and going home. Each click
 * helper lets the clock run for a fixed time afterwards, long enough for that step's animation:
 * 600 ms for the menu to flip, 100 ms after the shutter, and 1000 ms for the saved notice to hide.
 * Colours in saved photos are compared by summed channel distance because they are stored as JPEG.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** PororoFrameActivity, app mode 4 (and BACK in a mode), with the camera stand-in. */
public class FrameJobsTest extends AppHost {

	/**
	 * The on-screen bitmap must equal these values exactly, while the saved JPEG only has to come
	 * within a distance of 40.
	 */
	private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5;   // frame_img_01, frame_img_05

	/** Started as the main menu's Frame button starts it. */
	private static Activity frameScreen() {
		return start(new Intent(RuntimeEnvironment.getApplication(), PororoFrameActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static void click(Activity a, int id, long thenIdle) {
		a.findViewById(id).performClick();
		idle(thenIdle);
	}

	/** Picks a card; the menu flips away and the first preview frame shows the preview. */
	private static void choose(Activity a, int card, int frame) {
		// getCreatedFromResId proves the overlay was loaded from that exact drawable resource, not
		// merely that some image is shown.
		click(a, card, 600);
		assertEquals(View.VISIBLE, visibility(a, R.id.pororo_frame_preview));
		assertEquals(View.INVISIBLE, visibility(a, R.id.frame_menu));
		ImageView overlay = a.findViewById(R.id.pororo_frame_overlay);
		assertEquals(frame, shadowOf(overlay.getDrawable()).getCreatedFromResId());
	}

	/** Shutter, then save: returns the new photo under DCIM/PororoCamera. */
	private static File shootAndSave(Activity a, int colour) throws Exception {
		// A directory that does not exist yet counts as empty, so the new photo can still be found
		// by comparing name lists.
		String[] before = photoDir().exists() ? photoDir().list() : new String[0];
		click(a, R.id.frame_shutter, 100);
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_after_capture));
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.photo_frame_picture)).getDrawable()).getBitmap();
		// The point (20, 240) lies in the left border halfway down, so it must already carry the
		// frame's colour in the picture shown after the shutter.
		assertEquals(colour, shown.getPixel(20, 240));
		idle(500);
		assertEquals(View.GONE, visibility(a, R.id.frame_preview));

		// Pressing upload saves right away: the notice is visible at once, hidden after 1000 ms,
		// and exactly one new file name appears.
		click(a, R.id.frame_upload, 0);
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_save_pic));
		screenshot(a, "frame_saved");
		idle(1000);
		assertEquals(View.INVISIBLE, visibility(a, R.id.frame_save_pic));
		String[] after = photoDir().list();
		assertEquals(before.length + 1, after.length);
		// The new photo is found by set difference, so the test does not depend on how files are
		// named; if every name already existed, it throws AssertionError.
		for (String name : after) {
			if (!Arrays.asList(before).contains(name))
				return new File(photoDir(), name);
		}
		throw new AssertionError();
	}

	/** The saved photo is 640x480 with the frame's colour in its border and the camera's picture inside. */
	private static void assertFramed(File photo, int colour) {
		// The points (20, 240) and (320, 20) sit in the left and top borders and must match the
		// frame. The centre (320, 240) must differ by more than 100, which shows the camera
		// picture is not covered by the frame.
		Bitmap bmp = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(640, bmp.getWidth());
		assertEquals(480, bmp.getHeight());
		assertNear(colour, bmp.getPixel(20, 240));
		assertNear(colour, bmp.getPixel(320, 20));
		assertTrue(distance(colour, bmp.getPixel(320, 240)) > 100);
	}

	private static void assertNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), distance(expected, actual) < 40);
	}

	/**
	 * This is the sum of absolute RGB differences, ignoring alpha, ranging from 0 to 765. For
	 * example, (255, 0, 0) against (250, 10, 0) gives 5 + 10 + 0 = 15.
	 */
	private static int distance(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b));
	}

	@Test
	public void takesSavesRetakesAndChangesFrameThenGoesHome() throws Exception {
		Activity a = frameScreen();
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_menu));
		assertEquals(View.INVISIBLE, visibility(a, R.id.frame_close));
		screenshot(a, "frame_menu");

		choose(a, R.id.frame_card_01, R.drawable.frame_img_01);
		screenshot(a, "frame_preview");
		File first = shootAndSave(a, RED);
		assertFramed(first, RED);

		// Back returns from the after-capture view to the live preview with the same overlay.
		click(a, R.id.frame_back, 100);   // retake with the same frame
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_preview));
		assertEquals(View.GONE, visibility(a, R.id.frame_after_capture));

		// Once a frame has been chosen, reopening the menu also shows its close button and hides
		// the preview.
		click(a, R.id.frame_btn, 600);    // the menu again, now with its close button
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_menu));
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_close));
		assertEquals(View.GONE, visibility(a, R.id.frame_preview));
		choose(a, R.id.frame_card_05, R.drawable.frame_img_05);
		assertFramed(shootAndSave(a, BLUE), BLUE);

		// Home shows the loading cover in a solid colour before main is started. The mask checks
		// only the CLEAR_TOP and SINGLE_TOP bits, so other flags may be set as well.
		click(a, R.id.frame_home, 0);
		View loading = a.findViewById(R.id.common_init_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(Color.argb(255, 84, 228, 255), ((ColorDrawable) loading.getBackground()).getColor());
		Intent next = nextStarted();
		assertEquals(PororoMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	@Test
	public void closeKeepsTheFrameAndBackReturnsToTheMainMenu() {
		Activity a = frameScreen();
		choose(a, R.id.frame_card_05, R.drawable.frame_img_05);
		click(a, R.id.frame_btn, 600);
		// Close goes back to the preview, and choose checks that the overlay is still
		// frame_img_05.
		choose(a, R.id.frame_close, R.drawable.frame_img_05);

		// BACK shows the same loading cover as Home and finishes the activity.
		MainJobsTest.press(a, KeyEvent.KEYCODE_BACK);
		View loading = a.findViewById(R.id.common_init_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(Color.argb(255, 84, 228, 255), ((ColorDrawable) loading.getBackground()).getColor());
		assertEquals(View.GONE, visibility(a, R.id.frame_preview));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPhotoThatCannotBeWrittenIsNeitherAnnouncedNorShownAsSaved() throws Exception {
		Activity a = frameScreen();
		choose(a, R.id.frame_card_01, R.drawable.frame_img_01);
		click(a, R.id.frame_shutter, 600);
		// The directory is blocked only after the shutter, so it is the write at upload time that
		// fails.
		blockPhotoDir();
		click(a, R.id.frame_upload, 0);
		View saved = a.findViewById(R.id.frame_save_pic);
		// A failed save may show no notice at all, sends no broadcast, and leaves the
		// after-capture view up.
		assertTrue(saved == null || saved.getVisibility() != View.VISIBLE);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(View.VISIBLE, visibility(a, R.id.frame_after_capture));
	}
}
