/*
 * Keeps one shared android.hardware.Camera for the process behind a lazily built singleton. The
 * synchronized open and release count users, so the device is released only when the last user
 * lets go.
 */
package com.evtanor.pororocamera.components;

import android.hardware.Camera;

import com.evtanor.utils.PororoLog;

/**
 * Process-wide owner of the one camera device. Screens open and release it through here; the
 * user count tells whether the device is taken.
 */
public class CameraHolder {
	private static final String TAG = "PORORO";

	private static CameraHolder sHolder;

	private Camera mCameraDevice = null;
	private int mCameraId = -1;
	private int mUsers = 0;

	private CameraHolder() {
	}

	public static synchronized CameraHolder instance() {
		if (sHolder == null)
			sHolder = new CameraHolder();
		return sHolder;
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * Opens the camera, or shares the open one when it has the same id. Another id while the
	 * device is in use fails.
	 */
	public synchronized Camera open(int cameraId) throws CameraHardwareException {
		// Example: open(0) twice gives users 2 and one device; open(1) then throws until both have
		// released.
		if (mCameraDevice != null && mCameraId != cameraId)
			throw new CameraHardwareException(new IllegalStateException("camera " + mCameraId + " is in use"));

		if (mCameraDevice == null) {
			try {
				PororoLog.d(TAG, "CameraHolder open camera " + cameraId);
				mCameraDevice = Camera.open(cameraId);
				mCameraId = cameraId;
			} catch (RuntimeException e) {
				PororoLog.e(TAG, "fail to connect Camera", e);
				throw new CameraHardwareException(e);
			}
		}
		mUsers++;
		return mCameraDevice;
	}

	/**
	 * The device is released when its last user lets it go.
	 */
	public synchronized void release() {
		// Extra releases cannot push the count below zero; at zero the id goes back to -1, so any
		// camera may be opened next.
		if (mUsers > 0)
			mUsers--;
		if (mUsers == 0 && mCameraDevice != null) {
			mCameraDevice.release();
			mCameraDevice = null;
			mCameraId = -1;
		}
	}

	public synchronized int getUsers() {
		return mUsers;
	}
}
