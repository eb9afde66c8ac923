/*
 * Tests the licence screen. On a first run (mode 0) the user takes a face photo and types a name,
 * then an intro video with a face animation leads on to the main menu. From the menu (mode 1) the
 * screen shows the saved card, can replay the intro, and supports edit, reset, save and cancel.
 * State passes through the preference file (face path, name, license_reg) and the photo directory,
 * which register seeds before open. The touch helper builds multi-pointer events so the mask can
 * be dragged and pinched.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtanor.stubs.ShadowCameraStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

/** PororoLicenseActivity: first run, intro, the card and its edit. */
public class LicenseJobsTest extends AppHost {
	private static final int SKIN = 0xFFE0B090; // the stand-in picture's face

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
	}

	/** Started as Loading (mode 0) and the main menu (mode 1) start it. */
	private static Activity open(int mode) {
		// The class is named by string, and the license_mode extra has to be in the intent before
		// start.
		return start(new Intent().setClassName(app(), "com.evtanor.pororocamera.PororoLicenseActivity")
				.putExtra("license_mode", mode));
	}

	/** A registered licence: a saved face of one colour, a name and license_reg 1. */
	private static String register(int colour, String name) throws Exception {
		// The face is a plain 120x120 block of one colour, so any pixel of it shows whether that
		// face was used. It is saved as JPEG at quality 90 after mkdirs, since the photo directory
		// may not exist yet.
		Bitmap face = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		face.eraseColor(colour);
		photoDir().mkdirs();
		File file = new File(photoDir(), "face.jpg");
		FileOutputStream out = new FileOutputStream(file);
		face.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// commit writes synchronously, so the values are stored before the activity reads them.
		prefs().edit().putString("face", file.getPath()).putString("name", name).putInt("license_reg", 1).commit();
		return file.getPath();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(100);
	}

	private static boolean shown(Activity a, int id) {
		// isShown also needs every ancestor visible and attached. A null view counts as not shown
		// because some layouts, such as the intro, lack these ids.
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	private static void typeName(Activity a, String name) {
		EditText text = a.findViewById(R.id.license_name_text);
		text.setText(name);
		// IME_ACTION_DONE calls the field's editor action listener as the keyboard's Done key
		// would; that is where the name is checked.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(10);
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds x,y pairs and each pointer id equals its index. Example: (350, 240, 450, 240)
		// gives pointer 0 at (350, 240) and pointer 1 at (450, 240). Down time and event time are
		// the current uptime, the x and y precision are 1, and the other fields are 0.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Photo frame, preview, shutter; drags the mask 10 px right, pinches it 1.25x, then Done. */
	private static void takeFace(Activity a) {
		click(a, R.id.license_photo_frame);
		assertTrue(shown(a, R.id.pororo_license_preview));
		assertFalse(shown(a, R.id.license_main));
		// Camera id 1 is the one opened for the face photo.
		assertEquals(1, ShadowCameraStandIn.getLastOpenedCameraId()); // the front camera
		click(a, R.id.license_shutter);
		// After the shutter, the mask and the move-face hint appear; 1000 ms later the hint and
		// the preview are gone.
		idle(600);
		assertTrue(shown(a, R.id.license_mask));
		assertTrue(shown(a, R.id.move_face));
		idle(1000);
		assertFalse(shown(a, R.id.move_face));
		assertFalse(shown(a, R.id.pororo_license_preview));
		View mask = a.findViewById(R.id.license_mask);
		// Shifting 1 into the pointer-index bits marks pointer index 1 as the one going down or
		// up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT; // the pointer with index 1
		// One finger moves from x 400 to 410, a 10 px drag. Then the two pointers go from 100 px
		// apart (350..450) to 125 px apart (340..465), a pinch of 125 / 100 = 1.25.
		touch(mask, MotionEvent.ACTION_DOWN, 400, 240);
		touch(mask, MotionEvent.ACTION_MOVE, 410, 240);
		touch(mask, MotionEvent.ACTION_UP, 410, 240);
		touch(mask, MotionEvent.ACTION_DOWN, 350, 240);
		touch(mask, MotionEvent.ACTION_POINTER_DOWN | second, 350, 240, 450, 240);
		touch(mask, MotionEvent.ACTION_MOVE, 340, 240, 465, 240);
		touch(mask, MotionEvent.ACTION_POINTER_UP | second, 340, 240, 465, 240);
		touch(mask, MotionEvent.ACTION_UP, 340, 240);
		click(a, R.id.license_ac_done);
		assertTrue(shown(a, R.id.license_main));
	}

	private static ShadowVideoView video(Activity a) {
		return shadowOf((VideoView) a.findViewById(R.id.intro_movie));
	}

	private static void assertStartedMain() {
		// Only the CLEAR_TOP bit is required; other flags may be present.
		Intent next = nextStarted();
		assertEquals(PororoMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private static void assertNear(int expected, int actual) {
		// This passes when the summed RGB difference is under 40, which allows for JPEG error.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	private static int resIdOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunSavesFaceAndNameThenIntroThenMainMenu() throws Exception {
		Activity a = open(0);
		ImageView ok = a.findViewById(R.id.license_btn_ok);
		typeName(a, "Pororo");
		// A name without a face leaves OK unclickable and drawn at alpha 100.
		assertFalse(ok.isClickable()); // a name but no face yet
		assertEquals(100, ok.getImageAlpha());
		// A name over the limit brings up the license_over_text dialog and the field keeps the
		// earlier "Pororo".
		typeName(a, "PororoAndCrongFriends"); // 21 bytes
		assertEquals(a.getString(R.string.license_over_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Pororo", ((EditText) a.findViewById(R.id.license_name_text)).getText().toString());
		takeFace(a);
		assertTrue(ok.isClickable());
		assertEquals(255, ok.getImageAlpha());

		click(a, R.id.license_btn_ok);
		assertEquals(1, prefs().getInt("license_reg", -1));
		assertEquals("Pororo", prefs().getString("name", null));
		File face = new File(prefs().getString("face", null));
		assertEquals(photoDir(), face.getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(face.getPath());
		// The 120 px crop box scaled by 1.25 gives 150 × 150, and the centre (75, 75) lies inside
		// the face.
		assertEquals(150, saved.getWidth()); // the 120 px crop box, pinched 1.25x
		assertEquals(150, saved.getHeight());
		assertNear(SKIN, saved.getPixel(75, 75));
		assertTrue(shown(a, R.id.intro_anim));
		assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
		// The completion listener is called directly with null, so the video never has to play for
		// main to start and the activity to finish.
		video(a).getOnCompletionListener().onCompletion(null);
		idle(100);
		assertStartedMain();
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterSavesNothingAndGoesOnThroughTheIntro() {
		Activity a = open(0);
		click(a, R.id.license_btn_later);
		assertTrue(shown(a, R.id.intro_movie));
		click(a, R.id.intro_skip);
		assertStartedMain();
		// Later writes nothing at all, not even license_reg.
		assertFalse(prefs().contains("license_reg"));
		assertFalse(prefs().contains("face"));
	}

	@Test
	public void registeredStartPlaysTheIntroWithTheSavedFace() throws Exception {
		register(Color.BLUE, "Crong");
		Activity a = open(0);
		assertNull(a.findViewById(R.id.license_main)); // straight to the intro
		// The video is loaded from the raw resource by URI and is already started once the screen
		// opens.
		assertTrue(video(a).getVideoURIString().endsWith("/raw/size_sequence_01"));
		assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) a.findViewById(R.id.intro_anim)).getDrawable();
		assertEquals(20, anim.getNumberOfFrames());
		assertTrue(anim.isRunning()); // started as the window gains focus
		Bitmap frame = ((BitmapDrawable) anim.getFrame(0)).getBitmap();
		// Frame 0 of the 20-frame animation is built from the saved face, so its pixel at (106,
		// 200) matches the registered blue.
		assertNear(Color.BLUE, frame.getPixel(106, 200)); // the face, bottom centre at (106, 254)
		screenshot(a, "license_intro");
		click(a, R.id.intro_skip);
		assertStartedMain();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cardShowsFaceNameAndGradeAndReplaysTheIntro() throws Exception {
		register(Color.BLUE, "Crong");
		// Each purchase flag lives in its own preference file named after the flag. With all three
		// set, the grade reads Professional and grade_04 shows its _s image while grade_05 stays
		// _n.
		for (String flag : new String[] { "in_app_play", "in_app_mask", "in_app_find" })
			app().getSharedPreferences(flag, 0).edit().putBoolean(flag, true).commit();
		Activity a = open(1);
		Bitmap photo = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.license_photo)).getDrawable()).getBitmap();
		assertNear(Color.BLUE, photo.getPixel(60, 60));
		EditText name = a.findViewById(R.id.license_name_text);
		assertEquals("Crong", name.getText().toString());
		// On the card the name field is disabled until Modify is pressed.
		assertFalse(name.isEnabled());
		assertEquals("Professional", ((TextView) a.findViewById(R.id.license_grade_text)).getText().toString());
		assertEquals(R.drawable.license_grade_3_s, resIdOf(a, R.id.grade_04));
		assertEquals(R.drawable.license_grade_4_n, resIdOf(a, R.id.grade_05));
		assertTrue(shown(a, R.id.license_btn_modify));
		assertFalse(shown(a, R.id.license_btn_later));
		screenshot(a, "license_card");

		click(a, R.id.license_btn_intro);
		assertTrue(shown(a, R.id.intro_movie));
		assertFalse(shown(a, R.id.license_main));
		// An intro replayed from the card returns to the card when it ends and starts no other
		// activity; only Back starts main.
		video(a).getOnCompletionListener().onCompletion(null);
		idle(100);
		assertTrue(shown(a, R.id.license_main));
		assertFalse(shown(a, R.id.intro_movie));
		assertNull(nextStarted());
		click(a, R.id.license_back);
		assertStartedMain();
	}

	@Test
	public void editRetakesAndRenamesThenModOkSavesBoth() throws Exception {
		String oldFace = register(Color.BLUE, "Crong");
		Activity a = open(1);
		// Edit mode swaps Back for Cancel, adds Reset and shows the license_title_1 title.
		click(a, R.id.license_btn_modify);
		assertTrue(shown(a, R.id.license_mod_cancel));
		assertFalse(shown(a, R.id.license_back));
		assertTrue(shown(a, R.id.license_btn_reset));
		assertEquals(R.drawable.license_title_1, resIdOf(a, R.id.license_title));
		takeFace(a);
		typeName(a, "Loopy");
		screenshot(a, "license_edit");
		click(a, R.id.license_btn_mod_ok);
		// The retaken face is saved under a new path, and the grade of registration stays 1.
		assertNotEquals(oldFace, prefs().getString("face", null));
		assertNear(SKIN, BitmapFactory.decodeFile(prefs().getString("face", null)).getPixel(75, 75));
		assertEquals("Loopy", prefs().getString("name", null));
		assertEquals(1, prefs().getInt("license_reg", -1));
		assertTrue(shown(a, R.id.license_btn_modify)); // back on the card
		assertTrue(shown(a, R.id.license_back));
	}

	@Test
	public void modOkWithoutEditsSavesNothingAndCancelDropsTheEdit() throws Exception {
		String face = register(Color.BLUE, "Crong");
		// license_reg 0 is seeded with a face and a name present. OK with no edits leaving it at 0
		// shows that nothing was written.
		prefs().edit().putInt("license_reg", 0).commit(); // left as it was: not set to 1
		Activity a = open(1);
		click(a, R.id.license_btn_modify);
		click(a, R.id.license_btn_mod_ok);
		assertEquals(0, prefs().getInt("license_reg", -1));
		click(a, R.id.license_btn_modify);
		typeName(a, "Eddy");
		// Cancel drops the typed name: the field shows the stored one again, is disabled, and the
		// preferences are unchanged.
		click(a, R.id.license_mod_cancel);
		EditText name = a.findViewById(R.id.license_name_text);
		assertEquals("Crong", name.getText().toString());
		assertFalse(name.isEnabled());
		assertEquals("Crong", prefs().getString("name", null));
		assertEquals(face, prefs().getString("face", null));
	}

	/** The card's Intro, played to its end; returns the face drawn in its first frame. */
	private static int playIntro(Activity a) {
		click(a, R.id.license_btn_intro);
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) a.findViewById(R.id.intro_anim)).getDrawable();
		// The face pixel is read from frame 0 before the video is ended, while the intro views are
		// on screen.
		int face = ((BitmapDrawable) anim.getFrame(0)).getBitmap().getPixel(106, 200);
		video(a).getOnCompletionListener().onCompletion(null);
		idle(100);
		return face;
	}

	@Test
	public void resetThenModOkClearsWhatWasNotEnteredAgain() throws Exception {
		register(Color.BLUE, "Crong");
		Activity a = open(1);
		// Two replays in a row both show the saved face, so a replay builds the same face again.
		assertNear(Color.BLUE, playIntro(a));
		assertNear(Color.BLUE, playIntro(a));
		click(a, R.id.license_btn_modify);
		click(a, R.id.license_btn_reset);
		typeName(a, "Petty");
		click(a, R.id.license_btn_mod_ok); // reset + new name: name kept, face dropped
		assertEquals("Petty", prefs().getString("name", null));
		assertNull(prefs().getString("face", null));
		assertEquals(1, prefs().getInt("license_reg", -1));
		// The photo frame goes back to the empty background drawable once the face has been
		// dropped.
		assertEquals(R.drawable.license_photo_bg_n, resIdOf(a, R.id.license_photo_frame));

		click(a, R.id.license_btn_modify);
		click(a, R.id.license_btn_reset);
		click(a, R.id.license_btn_mod_ok); // reset alone: everything cleared, unregistered
		assertNull(prefs().getString("name", null));
		assertEquals(0, prefs().getInt("license_reg", -1));
		// With nothing entered again, the name field is left empty.
		assertEquals("", ((EditText) a.findViewById(R.id.license_name_text)).getText().toString());
		assertNear(0xFFFFCC80, playIntro(a)); // the default face
	}
}
