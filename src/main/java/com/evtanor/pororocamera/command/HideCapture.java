/*
 * Closes the after-capture screen for the current mode. Mask mode restarts the preview and
 * re-shows and re-enables the top, panel and bottom menus with the panel animation reset. Find
 * mode hides the capture and then shows either the ending or the re-enabled level gallery.
 */
package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;

public class HideCapture extends Command {
	
	public HideCapture(Mediator m) {
		super(m);
	}

	/**
	 * Other modes do nothing.
	 */
	@Override
	public void execute() {
		// 화면 종료
		if (mMediator.getAppMode() == 2) { // mask mode
			((MaskMediator)mMediator).getPreviewController().restartPreview();
			((MaskMediator)mMediator).getAfterCaptureController().hide();
			((MaskMediator)mMediator).getMaskTopMenuController().show();
			((MaskMediator)mMediator).getMaskTopMenuController().setEnable(true);
			((MaskMediator)mMediator).getMaskPannelController().show();
			((MaskMediator)mMediator).getMaskPannelController().setEnable(true);
			((MaskMediator)mMediator).getMaskPannelController().initAnimation();
			((MaskMediator)mMediator).getMaskBottomMenuController().show();
			((MaskMediator)mMediator).getPreviewController().show();
		} else if (mMediator.getAppMode() == 3) { // find mode
			// After the last capture the gallery shows its ending; otherwise it becomes usable
			// again and is shown with false.
			if(((FindMediator)mMediator).getIsEnding()){
				((FindMediator)mMediator).getAfterCaptureController().hide();
				((FindMediator)mMediator).getFindLevelGalleryController().showEnding();
			}else{
				((FindMediator)mMediator).getAfterCaptureController().hide();
				((FindMediator)mMediator).getFindLevelGalleryController().setEnable(true);
				((FindMediator)mMediator).getFindLevelGalleryController().show(false);
			}
		}
	}
}
