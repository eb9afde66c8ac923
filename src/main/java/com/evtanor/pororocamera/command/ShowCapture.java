/*
 * Shows the after-capture screen with the captured image in mask or find mode. It hides the live
 * preview through HIDE_PREVIEW, and unless the capture is marked durable it schedules HIDE_CAPTURE
 * to close the screen again.
 */
package com.evtanor.pororocamera.command;

import android.os.Bundle;

import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;

public class ShowCapture extends Command {
	public ShowCapture(Mediator m) {
		super(m);
	}

	@Override
	public void execute() {
		// An empty Bundle means a non-durable capture with a null image path.
		execute(new Bundle());
	}
	
	@Override
	public void execute(Object arg) {
		Bundle bundle = (Bundle) arg;
		// "durability" keeps the capture on screen; "imgUri" is read as a string path and passed
		// to the controller.
		boolean durability = bundle.getBoolean("durability", false);
		String imgPath = bundle.getString("imgUri");
		
		if (mMediator.getAppMode() == 2) { // mask mode
			((MaskMediator)mMediator).getAfterCaptureController().initController();
			((MaskMediator)mMediator).getAfterCaptureController().setAfterCaptureImage(imgPath);
			((MaskMediator)mMediator).getAfterCaptureController().show();
			((MaskMediator)mMediator).getMaskTopMenuController().hide();
			((MaskMediator)mMediator).getMaskPannelController().hide();		
			((MaskMediator)mMediator).getMaskPannelController().initAnimation();		
			((MaskMediator)mMediator).getMaskBottomMenuController().hide();
			// True asks HidePreview to also stop the preview and close the camera; HideCapture
			// later restarts the preview in mask mode.
			mMediator.doCommand(HIDE_PREVIEW, true);
		} else if (mMediator.getAppMode() == 3) { // find mode
			((FindMediator)mMediator).getAfterCaptureController().initController();
			((FindMediator)mMediator).getAfterCaptureController().setAfterCaptureImage(imgPath);
			((FindMediator)mMediator).getAfterCaptureController().show();
			mMediator.doCommand(HIDE_PREVIEW, true);
		}
		// The delay applies in every mode, including modes that showed nothing, and hides the
		// capture after 2000 ms.
		if (!durability) {
			mMediator.doCommandDelayed(HIDE_CAPTURE, 2000L);
		}
	}
}
