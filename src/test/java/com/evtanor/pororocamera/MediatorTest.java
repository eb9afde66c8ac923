/*
 * Robolectric checks of the mediator behind the frame screen. The tests follow its loading cover
 * through the scheduled HideLoading and count CameraHolder's users across pause, resume and
 * destroy. They then reach the preview controller's camera by reflection to raise a driver error.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;

import com.evtanor.pororocamera.components.CameraHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The base Mediator seen through the frame screen: commands run by class name (now and delayed),
 * the activity lifecycle reaches the controllers, and onDestroy drops pending commands; the shared
 * camera pipeline ends the screen with the error dialog on a driver error.
 */
public class MediatorTest extends AppHost {

	@Test
	public void frameScreenRunsCommandsAndPassesLifecycleToControllers() {
		// The activity is built without an intent and taken through setup, which runs create,
		// start and resume.
		ActivityController<PororoFrameActivity> ac = Robolectric.buildActivity(PororoFrameActivity.class).setup();
		PororoFrameActivity activity = ac.get();
		View loading = activity.findViewById(R.id.common_init_loading);

		// onResume scheduled HideLoading 50 ms later
		assertEquals(View.VISIBLE, loading.getVisibility());
		// 60 ms is past the 50 ms delay, so HideLoading has run.
		idle(60);
		assertEquals(View.GONE, loading.getVisibility());

		// Picking a frame starts the preview: the camera opens and the first frame shows it.
		activity.findViewById(R.id.frame_card_01).performClick();
		idle(10);
		// CameraHolder counts one user while the preview holds the camera.
		assertEquals(1, CameraHolder.instance().getUsers());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pororo_frame_preview).getVisibility());

		// onPause reaches the preview controller (camera closed), onResume reopens it.
		ac.pause();
		// Pause releases the camera, with the count falling to 0; resume takes it again.
		assertEquals(0, CameraHolder.instance().getUsers());
		ac.resume();
		assertEquals(1, CameraHolder.instance().getUsers());

		// Home: the cover takes the main screen's colour and every controller hides.
		activity.findViewById(R.id.frame_home).performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The home cover uses the main screen's colour, (84, 228, 255).
		assertEquals(Color.argb(255, 84, 228, 255), ((ColorDrawable) loading.getBackground()).getColor());
		assertEquals(View.GONE, activity.findViewById(R.id.pororo_frame_preview).getVisibility());

		// The HideLoading from the last onResume is still pending; destroying drops it.
		ac.pause().stop().destroy();
		idle(100);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(0, CameraHolder.instance().getUsers());
	}

	@Test
	public void cameraDriverErrorShowsTheErrorAndFinishes() {
		PororoFrameActivity activity = Robolectric.buildActivity(PororoFrameActivity.class).setup().get();
		activity.findViewById(R.id.frame_card_01).performClick();
		idle(10);
		// Reflection reads the private fields mMediator, mCameraDevice and mErrorCallback, so
		// renaming any of them breaks this test.
		Mediator mediator = ReflectionHelpers.getField(activity, "mMediator");
		Camera camera = ReflectionHelpers.getField(mediator.getPreviewController(), "mCameraDevice");
		Camera.ErrorCallback callback = ReflectionHelpers.getField(camera, "mErrorCallback");
		// Calling the error callback directly stands for a driver error reported by the camera.
		callback.onError(Camera.CAMERA_ERROR_UNKNOWN, camera);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.cannot_connect_camera), shadowOf(dialog).getMessage().toString());
		// The dialog alone does not finish the screen; the neutral button does.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(10);
		assertTrue(activity.isFinishing());
	}
}
