/*
 * A command whose execute takes no action.
 */
package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.Mediator;

public class SwapCamera extends Command {
	public SwapCamera(Mediator m) {
		super(m);
	}

	@Override
	public void execute() {
	}
}
