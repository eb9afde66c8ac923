/*
 * Shows the save or move message image for the current mode and makes it focusable. Unless the
 * Bundle marks it durable, it schedules HIDE_SAVE_MESSAGE to hide it after 1000 ms.
 */
package com.evtanor.pororocamera.command;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;

public class ShowSaveMessage extends Command {
	public ShowSaveMessage(Mediator m) {
		super(m);
	}

	@Override
	public void execute() {
		// An empty Bundle reads as non-durable, so the message disappears after the delay.
		execute(new Bundle());
	}

	@Override
	public void execute(Object arg) {
		Bundle boundle = (Bundle) arg;
		boolean durability = boundle.getBoolean("durability", false);

		// Each branch assumes its view is in the current layout; modes other than 1, 4, 5 and 6
		// show nothing but still schedule the hide.
		if (mMediator.getAppMode() == 5) { // deco mode
			ImageView savePic;
			savePic = (ImageView)findViewById(R.id.save_pic);
			savePic.setFocusable(true);
			savePic.setVisibility(View.VISIBLE);
		} else if (mMediator.getAppMode() == 6) { // license mode
			ImageView movePic;
			movePic = (ImageView)findViewById(R.id.move_face);
			movePic.setFocusable(true);
			movePic.setVisibility(View.VISIBLE);
		} else if (mMediator.getAppMode() == 4) { // frame mode
			ImageView savePic;
			savePic = (ImageView)findViewById(R.id.frame_save_pic);
			savePic.setFocusable(true);
			savePic.setVisibility(View.VISIBLE);
		} else if (mMediator.getAppMode() == 1) { // play mode
			ImageView savePic;
			savePic = (ImageView)findViewById(R.id.play_save_pic);
			savePic.setFocusable(true);
			savePic.setVisibility(View.VISIBLE);
		}

		// Scheduled even when no view was shown.
		if (!durability) {
			mMediator.doCommandDelayed(HIDE_SAVE_MESSAGE, 1000L);
		}

	}
}
