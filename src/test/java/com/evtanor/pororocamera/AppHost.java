/*
 * Base class for the Robolectric tests. The class annotations fix the device qualifiers, the
 * camera and face-detector shadows and native graphics, while the @Before and @After methods set
 * up external storage and reset process-wide state around each test. Static helpers start
 * activities through setup and window focus, drive the main looper and choreographer frames, list
 * attached windows, prepare or block the photo folder, and draw a screen to a PNG. Subclasses call
 * start first, then idle or frames so that posted work runs before they assert.
 */
package com.evtanor.pororocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.evtanor.pororocamera.components.CameraHolder;
import com.evtanor.stubs.ShadowCameraStandIn;
import com.evtanor.stubs.ShadowFaceDetectorStandIn;
import com.evtanor.stubs.billing.BillingStandInActivity;

/**
 * The host's part for the start and the tests: a landscape 800x480 phone with an SD card mounted (256 MB free),
 * the camera and face-detector stand-ins, activities started as the app starts them, the main looper run, and PNGs of what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowCameraStandIn.class, ShadowFaceDetectorStandIn.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHost {

	/** A mounted card with 256 MB free, in blocks of ShadowStatFs.BLOCK_SIZE (4 KB). */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats takes total, free and available blocks: 131072 x 4 KB is 512 MB in all,
		// and 65536 x 4 KB is the 256 MB free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 131072, 65536, 65536);
	}

	/** Each run is a fresh process: the camera device is free and nothing is bought. */
	@After
	public void freeDevices() {
		// CameraHolder is a process-wide instance, so a test that kept the camera open would leave
		// it busy for the next; releasing until no users remain frees it.
		while (CameraHolder.instance().getUsers() > 0) {
			CameraHolder.instance().release();
		}
		// The paid flag is static as well; resetting it keeps one test's purchase from reaching
		// later tests.
		BillingStandInActivity.setPaidForTest(false);
	}

	/** Starts the activity class that the intent names, with that intent, up to onResume and window focus. */
	public static Activity start(Intent intent) {
		try {
			// The class comes from the intent's component, so the intent must name one; an unknown
			// class name fails the test as an AssertionError.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup runs create, start, postCreate and resume, and makes the activity visible.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
			idle(100); // the first frame attaches the window, which then gains focus
			return screen.windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static Activity start(Class<? extends Activity> cls) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent of the next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper for the given time, as the clock would. */
	public static void idle(long ms) {
		// idleFor moves the fake clock forward and runs each task that falls due on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Frames come only as the clock is moved, one each 16 ms (see frames()), so idling stops even on a
	 * screen that animates without end, as the main menu's back side does.
	 */
	public static void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	public static void frames(long ms) {
		// Idles in 16 ms steps and rounds up: 40 ms gives steps at 0, 16 and 32, so 48 ms pass and
		// three frames come.
		for (long t = 0; t < ms; t += 16) {
			idle(16);
		}
	}

	/** The roots of the windows shown: the activities' and those over them (dialogs, hints). */
	public static List<View> windows() {
		// ShadowWindowManagerImpl records every view added to the window manager, so windows such
		// as OnScreenHint's appear here too.
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** Where the app saves its photos. */
	public static File photoDir() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/PororoCamera");
	}

	/** A file stands where the photo folder goes, so no photo can be written there. */
	public static void blockPhotoDir() throws Exception {
		// The parent is made first so that the empty file can be created; after that, mkdirs for
		// the photo folder fails, because a file holds its path.
		photoDir().getParentFile().mkdirs();
		new FileOutputStream(photoDir()).close();
	}

	/** Writes a PNG of what the activity shows to target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view not yet laid out has size 0, and the 800x480 screen size is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 800;
		int h = root.getHeight() > 0 ? root.getHeight() : 480;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screens.dir system property can choose another folder.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
