/*
 * Opens PororoPlayActivity from the mediator's activity.
 */
package com.evtanor.pororocamera.command;

import android.content.Intent;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoPlayActivity;
import com.evtanor.utils.PororoLog;

public class Test extends Command {
	public Test(Mediator m) {
		super(m);
	}
	@Override
	public void execute() {		
		PororoLog.d(TAG, "test Command");
		Intent intent = new Intent();
		intent.setClass(mMediator.getApplicationContext(), PororoPlayActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing PororoPlayActivity in the task to the
		// front, closing the activities above it and passing this intent to it instead of creating
		// a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
	}	
}
