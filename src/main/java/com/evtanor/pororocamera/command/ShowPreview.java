/*
 * In deco mode, makes the deco preview views visible; other modes do nothing.
 */
package com.evtanor.pororocamera.command;

import android.view.View;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;

public class ShowPreview extends Command {
	public ShowPreview(Mediator m) {
		super(m);
	}

	@Override
	public void execute() {
		if (mMediator.getAppMode() == 5) { // deco mode
			// deco_preview is checked for null but pororo_deco_preview is assumed to exist.
			if (findViewById(R.id.deco_preview) != null)
				findViewById(R.id.deco_preview).setVisibility(View.VISIBLE);
			findViewById(R.id.pororo_deco_preview).setVisibility(View.VISIBLE);
		}
	}
}
