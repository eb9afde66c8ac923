/*
 * Applies a Bundle of mode-change requests to the main mediator. The "mode" key switches the main
 * mode, and the "changing" key turns the top menu's sliding animation image view off when an
 * animation starts and back on when it ends.
 */
package com.evtanor.pororocamera.command;

import android.os.Bundle;

import com.evtanor.pororocamera.MainMediator;
import com.evtanor.pororocamera.Mediator;

public class ChangeMainMode extends Command {
	
	/**
	 * Values of the "changing" key: 0 disables the sliding view and 1 re-enables it.
	 */
	private final int CHANGE_ANI_START = 0;
	private final int CHANGE_ANI_END = 1;

	public ChangeMainMode(Mediator m) {
		super(m);
	}
	
	@Override
	public MainMediator getMediator() {
		return (MainMediator)mMediator;
	}

	@Override
	public void execute() {
	}

	@Override
	public void execute(Object arg) {
		// A missing key reads as -1 and that part is skipped, so a Bundle may carry mode,
		// changing, both or neither. A non-Bundle argument throws ClassCastException.
		Bundle param = (Bundle) arg;
		
		int mode = param.getInt("mode", -1);
		int changing = param.getInt("changing", -1);
		
		if( mode != -1 ) {
			getMediator().getMainModeController().changeMainMode(mode);
		}
		
		if( changing != -1 ) {
			if( changing == CHANGE_ANI_START ) {
				getMediator().getMainTopMenuController().enableSlidingAnimImageView(false);
			} else if( changing == CHANGE_ANI_END ) {
				getMediator().getMainTopMenuController().enableSlidingAnimImageView(true);
			}
		}
	}
}
