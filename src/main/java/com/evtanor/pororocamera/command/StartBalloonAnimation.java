/*
 * Starts or resets the mask panel animation depending on whether a face was detected. The
 * detection flag comes from the Bundle argument; the mediator must be a MaskMediator.
 */
package com.evtanor.pororocamera.command;

import android.os.Bundle;

import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.utils.PororoLog;

public class StartBalloonAnimation extends Command {

	public static final String TAG = "PORORO";
	
	public StartBalloonAnimation(Mediator m) {
		super(m);
	}

	@Override
	public MaskMediator getMediator() {
		return (MaskMediator) mMediator;
	}

	@Override
	public void execute() {
		PororoLog.d(TAG, "execute");
		// No Bundle means no detected face, so this only resets the animation.
		execute(new Bundle());
	}

	@Override
	public void execute(Object arg) {
		Bundle boundle = (Bundle) arg;
		// A missing "mIsFaceDetected" key reads as false.
		boolean isStart = boundle.getBoolean("mIsFaceDetected", false);
		PororoLog.d(TAG, "execute( " + isStart + " )");
		if(isStart) {
			getMediator().getMaskPannelController().startAnimation();
		} else {
			getMediator().getMaskPannelController().initAnimation();
		}
	}
}
