/*
 * Implements the camera picture callback and keeps the mediator it is built with, but
 * onPictureTaken takes no action on the JPEG data.
 */
package com.evtanor.pororocamera.callbacks;

import android.hardware.Camera;

import com.evtanor.pororocamera.Mediator;

public class JpegPictureCallback implements Camera.PictureCallback {
	Mediator mMediator;
	public JpegPictureCallback(Mediator m) {
		mMediator = m;
	}
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
