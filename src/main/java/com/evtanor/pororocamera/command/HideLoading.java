/*
 * Asks the mediator to hide its loading view.
 */
package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.Mediator;

public class HideLoading extends Command {
	public HideLoading(Mediator m) {
		super(m);
	}
	
	@Override
	public void execute() {
		mMediator.hideLoading();
	}
}
