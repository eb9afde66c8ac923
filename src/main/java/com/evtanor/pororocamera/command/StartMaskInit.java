/*
 * Initialises the four mask-mode controllers the first time it runs and does nothing on later
 * runs.
 */
package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.utils.PororoLog;

public class StartMaskInit extends Command {
	/**
	 * Set after the first run. Because CommandManager caches one instance per class name,
	 * initialisation happens once for each manager.
	 */
	private boolean mFirstInitController = false;
	
	public StartMaskInit(Mediator m) {
		super(m);
	}
	
	@Override
	public MaskMediator getMediator() {
		return (MaskMediator)mMediator;
	}

	@Override
	public void execute() {
		if(mFirstInitController)
			return;
		
		PororoLog.d(TAG, "Start - StartMaskInit_Command");			
		
		// The bottom menu, top menu, panel and after-capture controllers are initialised in that
		// order.
		getMediator().getMaskBottomMenuController().initController();
		getMediator().getMaskTopMenuController().initController();
		getMediator().getMaskPannelController().initController();
		getMediator().getAfterCaptureController().initController();
		
		mFirstInitController = true;

		PororoLog.d(TAG, "End - StartMaskInit_Command");
	}

}
