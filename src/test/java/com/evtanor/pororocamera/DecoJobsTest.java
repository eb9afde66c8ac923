/*
 * Drives PororoDecoActivity through its UI under Robolectric. Each test picks a photo from an
 * album or the camera and places stickers from the character and object strips. It moves, zooms,
 * turns and deletes them with synthetic touches, then saves and checks the pixels of the written
 * JPEG. Touches are given in canvas coordinates and shifted to screen ones, the media store is a
 * ContentProvider registered under the media authority, and purchases go through
 * BillingStandInActivity, whose paid flag each test sets. Every step idles the main looper so that
 * posted UI work is done before the assertions.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanor.pororocamera.components.GameView;
import com.evtanor.stubs.billing.BillingStandInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Decorating a photo with stickers, and the sticker pack, on PororoDecoActivity. */
public class DecoJobsTest extends AppHost {

	/**
	 * RGB colours without alpha: the album photo is filled with PHOTO, and CHA_0 and OBJ_0 are
	 * what the saved JPEG must show where the first character and object stickers lie.
	 */
	static final int PHOTO = 0x90CAF9, CHA_0 = 0x2F6FD8, OBJ_0 = 0xB22C2C;

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The 100 ms idle lets the work posted by the click run before the next step looks.
		idle(100);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The app's dialogs carry a TextView as their view; a latest dialog that is no longer
		// showing gives null.
		return dialog.isShowing() ? ((TextView) shadowOf(dialog).getView()).getText().toString() : null;
	}

	/** The placed stickers, oldest first (the empty view createDeco puts under them left out). */
	static List<GameView> stickers(Activity a) {
		ViewGroup main = a.findViewById(R.id.deco_main);
		List<GameView> list = new ArrayList<GameView>();
		// GameViews with no bitmap are skipped, which leaves out the empty one under the stickers.
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof GameView && ((GameView) main.getChildAt(i)).getBitmap() != null)
				list.add((GameView) main.getChildAt(i));
		return list;
	}

	/** A touch on the screen at canvas point (x, y); the canvas starts 80 px from the left. */
	static void touch(Activity a, int action, float... xy) {
		// Coordinates come in x,y pairs, one pair per pointer: four numbers give two pointers,
		// with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// 80 is half of 800 - 640, the room the 640 px canvas leaves on the 800 px screen.
			coords[i].x = xy[2 * i] + 80;
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; the zeros and ones that follow are meta state,
		// button state, x and y precision, device, edge flags, source and flags. The event goes
		// straight to deco_main.
		a.findViewById(R.id.deco_main).dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The host's media store: the picked photo's row (DATA, TITLE, MIME_TYPE, as the app asks); it takes saved photos. */
	public static class Album extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same single row, in the projection's order, so the app must ask
			// for DATA, TITLE and MIME_TYPE in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/sdcard/DCIM/Camera/album.png", "album", "image/png"});
			return cursor;
		}
		public String getType(Uri uri) { return "image/png"; }
		/**
		 * Every insert succeeds and returns a row Uri ending in 8.
		 */
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "8"); }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A media store that holds no row for the picked photo. */
	public static class AlbumWithoutRow extends Album {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns, but no rows.
			return new MatrixCursor(projection);
		}
	}

	/** Picks the album photo: the app asks for image/*, the host's resolver serves the picked one. */
	static void pickFromAlbum(Activity a, Class<? extends ContentProvider> mediaStore) {
		click(a, R.id.deco_select_album);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// 1280x960 is twice the 640x480 canvas in each direction.
		Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF000000 | PHOTO);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		Robolectric.setupContentProvider(mediaStore, "media");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// receiveResult answers the picker's request with RESULT_OK and the photo Uri as its data.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle(100);
	}

	@Test
	public void albumPhotoIsDecoratedAndSaved() throws Exception {
		Activity a = start(PororoDecoActivity.class);
		// On the first pick there is nothing to return to, so the picker's close button is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.deco_select).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.deco_select_close).getVisibility());
		pickFromAlbum(a, Album.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.deco_main).getVisibility());
		assertFalse(a.findViewById(R.id.deco_select).isShown());

		// A character and an object from their strips; a second character is deleted again.
		click(a, R.id.sticker_menu_cha);
		assertTrue(a.findViewById(R.id.deco_sticker_char).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.deco_lgu_ad).getVisibility());
		click(a, R.id.sticker_char_01);
		click(a, R.id.sticker_menu_obj);
		assertFalse(a.findViewById(R.id.deco_sticker_char).isShown());
		click(a, R.id.sticker_obj_0);
		screenshot(a, "deco_main");
		// One character and one object; nothing has been deleted yet.
		assertEquals(2, stickers(a).size());

		// Object (100x100, from 270,190) moved 150 left, 100 up.
		touch(a, MotionEvent.ACTION_DOWN, 320, 240);
		// The object's centre is 270+50, 190+50 = 320,240; the drag puts that centre at 170,140,
		// which is the spot the saved-pixel check reads as OBJ_0.
		touch(a, MotionEvent.ACTION_MOVE, 170, 140);
		touch(a, MotionEvent.ACTION_UP, 170, 140);
		// Character (160x160, from 240,160): a second finger spreads from 100 to 200 px and turns.
		GameView cha = stickers(a).get(0);
		touch(a, MotionEvent.ACTION_DOWN, 300, 240);
		touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 240, 400, 240);
		touch(a, MotionEvent.ACTION_MOVE, 300, 240, 500, 240);
		touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 240, 500, 240);
		touch(a, MotionEvent.ACTION_UP, 300, 240);
		screenshot(a, "deco_stickers");
		float[] values = new float[9];
		cha.getMatrix().getValues(values);
		// For scale s and turn a, the matrix holds s·cos a in MSCALE_X and s·sin a in MSKEW_Y, so
		// their hypot is s at any angle.
		assertEquals(Math.sqrt(2), Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
		// A non-zero MSKEW_Y shows that the sticker turned.
		assertTrue(values[Matrix.MSKEW_Y] != 0);

		click(a, R.id.sticker_menu_cha);
		click(a, R.id.sticker_char_02);
		screenshot(a, "deco_third");
		touch(a, MotionEvent.ACTION_DOWN, 240, 160); // its delete button, on its top-left corner
		touch(a, MotionEvent.ACTION_UP, 240, 160);
		// Still two: the third sticker was removed by its button.
		assertEquals(2, stickers(a).size());
		// Save, after its confirm dialog: the photo with both stickers where they were placed.
		click(a, R.id.deco_save);
		assertEquals(a.getString(R.string.deco_save), dialogText());
		confirm();
		// Exactly one photo was written to the photo folder.
		File[] photos = photoDir().listFiles();
		assertEquals(1, photos.length);
		Bitmap saved = BitmapFactory.decodeFile(photos[0].getPath());
		// The saved picture has the canvas size, 640 px wide.
		assertEquals(640, saved.getWidth());
		MaskJobsTest.assertColor(OBJ_0, saved.getPixel(170, 140));
		MaskJobsTest.assertColor(CHA_0, saved.getPixel(320, 240));
		// A point 100 px below the centre lies outside an unzoomed 160 px sticker (radius 80) but
		// inside the zoomed one, whose radius is about 80 x 1.41 = 113 px.
		MaskJobsTest.assertColor(CHA_0, saved.getPixel(320, 240 + 100)); // zoomed beyond the 80 px radius
		// 600,60 is far from both stickers, so the photo shows through.
		MaskJobsTest.assertColor(PHOTO, saved.getPixel(600, 60));
		assertEquals(View.VISIBLE, a.findViewById(R.id.save_pic).getVisibility());
		// After a second the saved message is gone and the canvas is cleared.
		idle(1000);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.save_pic).getVisibility());
		assertEquals(0, stickers(a).size());
		assertFalse(redrawQueued(cha));   // a removed sticker stops redrawing itself

		// Retake goes back to the picker, now with its close button, which returns to the photo.
		click(a, R.id.deco_retake);
		assertEquals(a.getString(R.string.deco_retake), dialogText());
		confirm();
		assertTrue(a.findViewById(R.id.deco_select).isShown());
		// After a retake there is a photo to go back to, so the close button shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.deco_select_close).getVisibility());
		screenshot(a, "deco_select_retake");
		click(a, R.id.deco_select_close);
		assertTrue(a.findViewById(R.id.deco_pic).isShown());

		// Retake from the camera: preview, shutter, the shot on the canvas.
		click(a, R.id.deco_retake);
		confirm();
		click(a, R.id.deco_select_camera);
		assertTrue(a.findViewById(R.id.pororo_deco_preview).isShown());
		assertFalse(a.findViewById(R.id.deco_main).isShown());
		screenshot(a, "deco_preview");
		click(a, R.id.deco_shutter);
		// The 600 ms idle lets the shot's posted steps run before the canvas is checked.
		idle(600);
		assertTrue(a.findViewById(R.id.deco_pic).isShown());
		assertFalse(a.findViewById(R.id.deco_preview).isShown());

		// More than 60 stickers: the 61st is refused with deco_over_creation.
		for (int i = 0; i <= 60; i++)
			a.findViewById(R.id.sticker_obj_01).performClick();
		// i runs from 0 to 60, which makes 61 clicks with no idle between them; only the last one
		// is refused.
		assertEquals(60, stickers(a).size());
		assertEquals(a.getString(R.string.deco_over_creation), dialogText());
		confirm();

		// Holding the newest sticker's delete button (top-left, 270,190) asks to remove them all.
		screenshot(a, "deco_camera");
		touch(a, MotionEvent.ACTION_DOWN, 270, 190);
		// The 1600 ms hold is what turns the press into the request to delete all.
		idle(1600);
		touch(a, MotionEvent.ACTION_UP, 270, 190);
		assertEquals(a.getString(R.string.deco_delete_all), dialogText());
		confirm();
		assertEquals(0, stickers(a).size());

		click(a, R.id.deco_main_home);
		assertEquals(a.getString(R.string.deco_home), dialogText());
		confirm();
		Intent main = nextStarted();
		assertEquals(PororoMainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP goes back to the main screen already on the stack and clears what lies above
		// it, rather than stacking a new one.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Whether the sticker's redraw loop still has its next turn queued. */
	static boolean redrawQueued(GameView sticker) throws Exception {
		// Read by reflection from the sticker's private mHandler; a queued message whose what is 0
		// is the next redraw.
		Field loop = GameView.class.getDeclaredField("mHandler");
		loop.setAccessible(true);
		return ((Handler) loop.get(sticker)).hasMessages(0);
	}

	static int resId(Activity a, int id) {
		// The drawable's shadow tells which resource it was made from, which separates the locked
		// icon from the unlocked selector.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The decoration screen with a camera shot, its character strip open. */
	static Activity decorateCameraShot() {
		Activity a = start(PororoDecoActivity.class);
		click(a, R.id.deco_select_camera);
		click(a, R.id.deco_shutter);
		// As in the first test, 600 ms lets the shot reach the canvas.
		idle(600);
		click(a, R.id.sticker_menu_cha);
		return a;
	}

	@Test
	public void theHiddenDeleteButtonOfAStickerNotChosenOnlyChoosesIt() throws Exception {
		Activity a = decorateCameraShot();
		click(a, R.id.sticker_char_01);   // 160x160 from 240,160
		click(a, R.id.sticker_menu_obj);
		click(a, R.id.sticker_obj_0);     // 100x100 from 270,190: the chosen one
		GameView cha = stickers(a).get(0);
		// Placing the object chose it, so the character is not enabled.
		assertFalse(cha.isEnabled());
		screenshot(a, "deco_two_stickers");
		touch(a, MotionEvent.ACTION_DOWN, 245, 165); // the character's top-left corner, no button shown
		touch(a, MotionEvent.ACTION_UP, 245, 165);
		// Both stickers stay: the touch only chose the character.
		assertEquals(2, stickers(a).size());
		assertTrue(cha.isEnabled());
	}

	@Test
	public void aStickerZoomedWithoutTurningIsTakenUpToItsGrownEdge() throws Exception {
		Activity a = decorateCameraShot();
		click(a, R.id.sticker_menu_obj);
		click(a, R.id.sticker_obj_0);     // 100x100 from 270,190
		// The second finger moves straight away from the sticker's corner: about 1.6 times, no turn.
		touch(a, MotionEvent.ACTION_DOWN, 300, 220);
		// Both second-finger points, 320,240 and 420,340, lie on the same 45 degree line from the
		// first finger at 300,220, so the angle between the fingers never changes.
		touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 220, 320, 240);
		touch(a, MotionEvent.ACTION_MOVE, 300, 220, 420, 340);
		touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 220, 420, 340);
		touch(a, MotionEvent.ACTION_UP, 300, 220);
		GameView obj = stickers(a).get(0);
		screenshot(a, "deco_zoomed");
		float[] before = new float[9], after = new float[9];
		obj.getMatrix().getValues(before);
		// Taken 20 px left of where the unzoomed sticker began, and moved 50 right.
		touch(a, MotionEvent.ACTION_DOWN, 250, 250);
		touch(a, MotionEvent.ACTION_MOVE, 300, 250);
		touch(a, MotionEvent.ACTION_UP, 300, 250);
		screenshot(a, "deco_zoomed_moved");
		obj.getMatrix().getValues(after);
		// The spot 20 px outside the unzoomed sticker lies only inside the grown one, so a 50 px
		// shift shows that the grown area takes the drag.
		assertEquals(50, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.5);
		// The move leaves the scale as it was.
		assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001);
		assertTrue(before[Matrix.MSCALE_X] > 1.5);
	}

	@Test
	public void unpaidPurchaseLeavesThePaidStickersLocked() {
		Activity a = decorateCameraShot();
		// Before any purchase the pack's icon is the locked one.
		assertEquals(R.drawable.sticker_btn_cha_3_i, resId(a, R.id.sticker_char_03));
		click(a, R.id.sticker_char_03);
		assertEquals(a.getString(R.string.deco_inapp_confirm), dialogText());
		confirm();
		MaskJobsTest.answerPurchase(a);
		assertEquals(a.getString(R.string.billing_not_supported_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(R.drawable.sticker_btn_cha_3_i, resId(a, R.id.sticker_char_03));
		// Nothing is stored as bought, and the icon stays locked.
		assertFalse(a.getSharedPreferences("in_app_deco", 0).getBoolean("in_app_deco", false));
		// An object sticker from the same pack is locked as well: it asks to buy and places
		// nothing.
		click(a, R.id.sticker_obj_19);
		assertEquals(a.getString(R.string.deco_inapp_confirm), dialogText());
		assertEquals(0, stickers(a).size());
	}

	@Test
	public void paidPackUnlocksTheStickersAtOnce() {
		// AppHost.freeDevices sets this back after the test.
		BillingStandInActivity.setPaidForTest(true);
		Activity a = decorateCameraShot();
		click(a, R.id.sticker_char_07);
		confirm();
		MaskJobsTest.answerPurchase(a);
		assertEquals(a.getString(R.string.inapp_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The purchase is stored under in_app_deco, and the icon switches to the unlocked selector
		// at once.
		assertTrue(a.getSharedPreferences("in_app_deco", 0).getBoolean("in_app_deco", false));
		assertEquals(R.drawable.selector_sticker_cha_7, resId(a, R.id.sticker_char_07));
		// Clicking the same button now places the sticker.
		click(a, R.id.sticker_char_07);
		assertEquals(1, stickers(a).size());
	}

	@Test
	public void albumPhotoWithoutAMediaStoreRowStillOpens() {
		Activity a = start(PororoDecoActivity.class);
		// With no row for the Uri, the app still shows the photo.
		pickFromAlbum(a, AlbumWithoutRow.class);
		assertTrue(a.findViewById(R.id.deco_pic).isShown());
	}

	@Test
	public void aPictureThatCannotBeWrittenKeepsItsStickersAndShowsNoSavedMessage() throws Exception {
		Activity a = decorateCameraShot();
		click(a, R.id.sticker_char_01);
		// The folder is blocked after the sticker is placed, so only the save fails.
		blockPhotoDir();
		click(a, R.id.deco_save);
		confirm();
		View saved = a.findViewById(R.id.save_pic);
		assertTrue(saved == null || saved.getVisibility() != View.VISIBLE);
		// No broadcast went out, and the sticker is still on the canvas.
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(1, stickers(a).size());
	}

	@Test
	public void cancelledAlbumKeepsThePickerAndSwallowsItsBackKeyUp() {
		// Built without start(), so the window never gains focus.
		ActivityController<PororoDecoActivity> screen = Robolectric.buildActivity(PororoDecoActivity.class).setup();
		Activity a = screen.get();
		click(a, R.id.deco_select_album);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A key up with no key down before it is swallowed: the screen stays, and no loading view
		// shows.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.deco_select).isShown());
		assertFalse(a.findViewById(R.id.common_init_loading).isShown());
		// A full press, down and then up, does finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Leaving hides every controller the mediator lists, the picker among them.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.deco_select).getVisibility());
		// Takes the activity through pause, stop and destroy.
		screen.pause().stop().destroy();
	}
}
