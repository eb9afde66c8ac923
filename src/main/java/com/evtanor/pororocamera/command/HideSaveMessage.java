/*
 * Hides the save or move message image for the current mode, mirroring the views ShowSaveMessage
 * shows. Modes other than 1, 4, 5 and 6 are left unchanged.
 */
package com.evtanor.pororocamera.command;

import android.view.View;
import android.widget.ImageView;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;

public class HideSaveMessage extends Command {
	public HideSaveMessage(Mediator m) {
		super(m);
	}

	@Override
	public void execute() {
		// Each view must exist in the current layout, since the result of findViewById is used
		// without a null check.
		if (mMediator.getAppMode() == 5) { // deco mode
			ImageView savePic;
			savePic = (ImageView)findViewById(R.id.save_pic);
			savePic.setVisibility(View.INVISIBLE);
		} else if (mMediator.getAppMode() == 6) { // license mode
			ImageView movePic;
			movePic = (ImageView)findViewById(R.id.move_face);
			movePic.setVisibility(View.INVISIBLE);
		} else if (mMediator.getAppMode() == 4) { // frame mode
			ImageView savePic;
			savePic = (ImageView)findViewById(R.id.frame_save_pic);
			savePic.setVisibility(View.INVISIBLE);
		} else if (mMediator.getAppMode() == 1) { // play mode
			ImageView savePic;
			savePic = (ImageView)findViewById(R.id.play_save_pic);
			savePic.setVisibility(View.INVISIBLE);
		}
	}
}
