package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.evtanor.automask.MaskResourceItem;
import com.evtanor.automask.MaskThumbAdapter;
import com.evtanor.automask.SettingLoader;
import com.evtanor.stubs.billing.BillingStandInActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.Config;

import android.os.Environment;
import android.widget.TextView;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** The mask photo and the mask pack on PororoMaskActivity. */
public class MaskJobsTest extends AppHost {

	private ActivityController<PororoMaskActivity> mScreen;

	/** The screen as the main menu starts it; closed after the test, which frees the camera. */
	Activity open() {
		mScreen = Robolectric.buildActivity(PororoMaskActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PororoMaskActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
		// idle(100) runs the work posted during setup, such as hiding the loading cover, before
		// the test looks at the screen.
		idle(100);
		return mScreen.get();
	}

	@After
	public void close() {
		// The controller is taken through pause, stop and destroy in the lifecycle's order, which
		// releases whatever the screen holds.
		if (mScreen != null)
			mScreen.pause().stop().destroy();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Each click is followed by 100 ms of idle, so posted results are in place when the caller
		// checks.
		idle(100);
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Colour within JPEG tolerance. */
	static void assertColor(int rgb, int pixel) {
		// The distance sums the absolute differences of blue (shift 0), green (8) and red (16);
		// alpha is ignored. For example, 0x1E88E5 against 0x2090E0 gives 5 + 8 + 2 = 15, which is
		// under 40 and passes.
		int distance = 0;
		for (int shift = 0; shift <= 16; shift += 8)
			distance += Math.abs(((rgb >> shift) & 0xff) - ((pixel >> shift) & 0xff));
		assertTrue(String.format("%06X != %08X", rgb, pixel), distance < 40);
	}

	/** Runs the billing screen the app started for result and hands its answer back. */
	static void answerPurchase(Activity a) {
		// Takes the last startActivityForResult request; if the app started none, request is null
		// and the next line throws.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		Activity billing = Robolectric.buildActivity(BillingStandInActivity.class, request.intent).create().get();
		// receiveResult delivers that answer to the screen's onActivityResult, as if the billing
		// screen had finished.
		shadowOf(a).receiveResult(request.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		idle(100);
	}

	static void buyFrom(Activity a, int lockedView) {
		click(a, lockedView);
		// The positive button of the confirm dialog that the locked view opened is what starts the
		// purchase request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		answerPurchase(a);
	}

	@Test
	public void maskPhotoIsSavedWithTheMaskOnTheEyes() throws Exception {
		Activity a = open();
		assertEquals(View.GONE, visibility(a, R.id.common_init_loading));
		click(a, R.id.mask_02);
		// A chosen mask's thumb switches to an AnimationDrawable; the locked-mask tests use this
		// as the sign that a mask was selected.
		assertTrue(((ImageView) a.findViewById(R.id.mask_02)).getDrawable() instanceof AnimationDrawable);

		// The other camera: the preview restarts, a face comes into view, the balloon starts.
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_switch));
		click(a, R.id.mask_switch);
		// Switching cameras stores the new id, 0, under camera-id in the setting preferences.
		assertEquals(0, a.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("camera-id", -1));
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_overlay_view));
		// The balloon grew, wobbled and popped: it now draws the burst (yellow).
		View balloon = a.findViewById(R.id.mask_shutter);
		// The balloon view is drawn into a bitmap of its own size, so its pixels can be read off
		// screen.
		Bitmap drawn = Bitmap.createBitmap(balloon.getWidth(), balloon.getHeight(), Bitmap.Config.ARGB_8888);
		balloon.draw(new Canvas(drawn));
		assertColor(0xFFEB3B, drawn.getPixel(5, 121));
		screenshot(a, "mask_preview");

		click(a, R.id.mask_shutter);
		// Exactly one file must be in photoDir after the shot.
		File[] photos = photoDir().listFiles();
		assertEquals(1, photos.length);
		Bitmap photo = BitmapFactory.decodeStream(new FileInputStream(photos[0]));
		// Mask 2 (Pororo, blue) over the stand-in face's eyes (mid-point 320,211), its size set by their
		// distance: the chin and the background stay as shot.
		assertColor(0x1E88E5, photo.getPixel(320, 211));
		assertColor(0xE0B090, photo.getPixel(320, 375));
		assertColor(0xE8EEF4, photo.getPixel(40, 40));
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_after_capture));
		assertNotNull(((ImageView) a.findViewById(R.id.mask_photo_frame_picture)).getDrawable());
		screenshot(a, "mask_after_capture");

		// After 2000 ms the after-capture view hides and the preview and bottom menu come back.
		idle(2000);
		assertEquals(View.INVISIBLE, visibility(a, R.id.mask_after_capture));
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_preview));
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_bottom_menu));

		click(a, R.id.mask_home);
		Intent main = nextStarted();
		assertEquals(PororoMainActivity.class.getName(), main.getComponent().getClassName());
		// Only CLEAR_TOP is required on the intent back to the main menu.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** The storage hint's text, or null while none is shown. */
	static String storageHint() {
		// windows() is searched for the first view holding R.id.message, and its text is returned.
		for (View v : windows()) {
			TextView message = v.findViewById(R.id.message);
			if (message != null)
				return message.getText().toString();
		}
		return null;
	}

	@Test
	public void shotWithTheSdCardGoneShowsTheStorageHint() {
		Activity a = open();
		click(a, R.id.mask_01);
		click(a, R.id.mask_shutter);
		// With the card present, the shot shows no hint.
		assertNull(storageHint()); // room on the card: no hint
		// As in the first test, 2000 ms returns the screen to preview so that the shutter takes a
		// second shot.
		idle(2000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, R.id.mask_shutter);
		assertEquals(a.getString(R.string.no_storage), storageHint());
	}

	@Test
	public void shotThatCannotBeSavedStillLetsTheScreenClose() throws Exception {
		Activity a = open();
		click(a, R.id.mask_01);
		// blockPhotoDir makes the save fail, and photoDir() then has a length of 0. The screen
		// must still return to preview and close without error.
		blockPhotoDir();
		click(a, R.id.mask_shutter);
		assertEquals(0, photoDir().length());
		idle(2000);
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_preview));
		mScreen.pause().stop().destroy();
		// The field is cleared so that @After does not destroy the same controller a second time.
		mScreen = null;
	}

	@Test
	public void backgroundMusicLoopsOnceThePreviewRuns() {
		// The host plays any sound the app asks for; each player the app makes is kept here.
		final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source gets an empty MediaInfo, so ShadowMediaPlayer accepts any sound the
		// app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		open();
		// Only one player is created, and it is both playing and looping.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertTrue(players.get(0).isLooping());
	}

	@Test
	public void unpaidPurchaseLeavesMasks3To7Locked() throws Exception {
		Activity a = open();
		screenshot(a, "mask_start");
		click(a, R.id.mask_03);
		// mask_03 is locked, so the tap must not select it.
		assertFalse(((ImageView) a.findViewById(R.id.mask_03)).getDrawable() instanceof AnimationDrawable);

		buyFrom(a, R.id.mask_prison);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.billing_not_supported_message), shadowOf(answer).getMessage().toString());
		assertEquals(View.VISIBLE, visibility(a, R.id.mask_prison));
		// A purchase that is not supported leaves the prison cover visible and in_app_mask false,
		// and mask_03 still does not select.
		assertFalse(a.getSharedPreferences("in_app_mask", 0).getBoolean("in_app_mask", false));
		click(a, R.id.mask_03);
		assertFalse(((ImageView) a.findViewById(R.id.mask_03)).getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void paidPurchaseOpensThePrison() {
		BillingStandInActivity.setPaidForTest(true);
		Activity a = open();
		buyFrom(a, R.id.mask_prison);
		assertEquals(a.getString(R.string.inapp_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Success hides the prison cover, so mask_07 now becomes selectable.
		assertEquals(View.INVISIBLE, visibility(a, R.id.mask_prison));
		click(a, R.id.mask_07);
		assertTrue(((ImageView) a.findViewById(R.id.mask_07)).getDrawable() instanceof AnimationDrawable);
	}

	/** SettingLoader reads icon and thumb attributes by position: the packed setting.xml must keep them. */
	@Test
	public void settingXmlGivesEveryMaskItsImages() {
		ArrayList<MaskResourceItem> list = new ArrayList<MaskResourceItem>();
		// getMaskItemList fills list and returns the number of masks read from setting.xml, 7.
		assertEquals(7, SettingLoader.getMaskItemList(RuntimeEnvironment.getApplication(), R.xml.setting, list));
		for (MaskResourceItem item : list) {
			// Each mask needs both mask images, a thumb, both icon states and a positive scale
			// constant.
			assertTrue(item.mMaskResId[0] != 0 && item.mMaskResId[1] != 0 && item.mThumbResId != 0);
			assertTrue(item.mIconResId[0] != 0 && item.mIconResId[1] != 0 && item.mScaleConst > 0);
		}
	}

	/** The mask list with two link buttons ahead of the masks: choosing mask 0 lights its icon, not a button. */
	@Test
	public void choosingAMaskBehindLinkButtonsLightsThatMask() {
		ArrayList<MaskResourceItem> list = new ArrayList<MaskResourceItem>();
		SettingLoader.getMaskItemList(RuntimeEnvironment.getApplication(), R.xml.setting, list);
		// The icons of items 1 and 2 serve as the two link buttons that sit ahead of the masks in
		// the adapter.
		int[] links = {list.get(1).mIconResId[0], list.get(2).mIconResId[0]};
		MaskThumbAdapter adapter = new MaskThumbAdapter(RuntimeEnvironment.getApplication(), 0, list, links, false, list.get(3).mIconResId);
		adapter.setSelectItem(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// Building and drawing every row checks that getView works for links and masks alike.
		for (int i = 0; i < adapter.getCount(); i++)
			adapter.getView(i, null, null).draw(canvas);
		// Position 2 is mask 0, behind the two link rows. Its bitmap must equal mask 0's second
		// icon, mIconResId[1], which is what setSelectItem(0) lights.
		Bitmap lit = ((BitmapDrawable) ((ImageView) adapter.getView(2, null, null)).getDrawable()).getBitmap();
		assertTrue(lit.sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), list.get(0).mIconResId[1])));
	}
}
