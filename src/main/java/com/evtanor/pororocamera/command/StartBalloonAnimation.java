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
		Bundle boundle = new Bundle();
		execute(boundle);
	}

	/**
	 * A true mIsFaceDetected starts the panel animation; false or missing resets it, as does the
	 * no-argument execute.
	 */
	@Override
	public void execute(Object arg0) {
		Bundle boundle = (Bundle) arg0;
		boolean isStart = boundle.getBoolean("mIsFaceDetected", false);
		PororoLog.d(TAG, "execute( " + isStart + " )");
		if(isStart) {
			getMediator().getMaskPannelController().startAnimation();
		} else {
			getMediator().getMaskPannelController().initAnimation();
		}
	}
}
