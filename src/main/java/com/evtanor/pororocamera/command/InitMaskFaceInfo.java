/*
 * Asks the mask mediator's preview controller to run InitMaskInfor; the mediator must be a
 * MaskMediator.
 */
package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;

public class InitMaskFaceInfo extends Command {
	
	
	
	public InitMaskFaceInfo(Mediator m) {
		super(m);
	}

	@Override
	public void execute() {
		((MaskMediator)mMediator).getPreviewController().InitMaskInfor();
	}


}
