package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.utils.PororoLog;

public class HidePreview extends Command {
	public HidePreview(Mediator m) {
		super(m);
	}

	/**
	 * Without an argument the camera stays open.
	 */
	@Override
	public void execute() {
		execute(false);
	}

	@Override
	public void execute(Object arg) {
		// arg must be a non-null Boolean, or the cast or unboxing throws.
		boolean isOff = (Boolean)arg;
		PororoLog.d(TAG, "hb HidePreview isOff = "+isOff);
		switch (mMediator.getAppMode()) {
		case 1: // play mode
			((PlayMediator)mMediator).getPlayTopMenuController().hide();
			((PlayMediator)mMediator).getPlayBottomMenuController().hide();
			mMediator.getPreviewController().hide();
			break;
		case 2: // mask mode
			mMediator.getPreviewController().hide();
			break;
		case 3: // find mode
			mMediator.getPreviewController().hide();
			break;
		case 4: // frame mode
			mMediator.getPreviewController().hide();
			break;
		case 5: // deco mode
			mMediator.getPreviewController().hide();
			break;
		case 6: // license mode
			mMediator.getPreviewController().hide();
			break;
		default:
			break;
		}
		
		// Runs after the view is hidden, stopping the preview and then closing the camera.
		if (isOff) {
			mMediator.stopPreview();
			mMediator.closeCamera();
		}
		

	}
}
