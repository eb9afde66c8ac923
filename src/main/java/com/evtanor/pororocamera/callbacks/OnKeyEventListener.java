/*
 * Translates back, menu and volume key events into per-mode UI actions. It reads the app mode
 * number from the shared mediator and casts that mediator to the subclass for that mode. Each mode
 * then calls that subclass's loading and controller methods directly. The return value tells the
 * caller whether the key was consumed.
 */
package com.evtanor.pororocamera.callbacks;

import android.view.KeyEvent;

import com.evtanor.pororocamera.DecoMediator;
import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.FrameMediator;
import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.MainMediator;
import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.utils.PororoLog;

public class OnKeyEventListener {
	public static final String  TAG = "PORORO";
	private Mediator mMediator;
	public OnKeyEventListener(Mediator m) {
		mMediator = m;
	}
	/**
	 * Only the menu key reaches a mode switch, and that switch has only a default branch, so every
	 * key-down returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			switch (mMediator.getAppMode()) {
			default:
				return false;
			}
		}
		return false;
	}
	/**
	 * The casts below rely on each mode number coming only from the matching mediator subclass;
	 * any other pairing throws ClassCastException. Back returns true only in main mode while the
	 * guide is shown, so everywhere else the event is reported as unconsumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (mMediator.getAppMode()) {
			case 0: // main mode
                if ( ((MainMediator)mMediator).getMainModeController().getGuidEnable() ) {
                    PororoLog.d(TAG, "[OnKeyEventListener]onKeyUp-PororoConstants.MODE_MAIN");
                    ((MainMediator)mMediator).getMainModeController().hideGuide();
                    return true;
                }
				break;
			// Modes 1 to 4 use the same step: show the loading view with 0, then hide the
			// controllers.
			case 1: // play mode
				((PlayMediator)mMediator).showLoading(0);
				((PlayMediator)mMediator).hideControllers();
				break;
			case 2: // mask mode
				((MaskMediator)mMediator).showLoading(0);
				((MaskMediator)mMediator).hideControllers();
				break;
			case 3: // find mode
				((FindMediator)mMediator).showLoading(0);
				((FindMediator)mMediator).hideControllers();
				break;
			case 4: // frame mode
				((FrameMediator)mMediator).showLoading(0);
				((FrameMediator)mMediator).hideControllers();
				break;
			case 5: // deco mode
				// When the key came from another app, only the flag is cleared, so the next back
				// press in deco mode shows loading as normal.
				if (!((DecoMediator)mMediator).getKeyDownFromOtherApps()) {
					((DecoMediator)mMediator).showLoading(0);
					((DecoMediator)mMediator).hideControllers();					
				} else {
					((DecoMediator)mMediator).setKeyDownFromOtherApps(false);
				}
				break;
			case 6: // license mode
				PororoLog.d(TAG, "[OnKeyEventListener]onKeyUp-PororoConstants.MODE_LICENSE");
				int licenseMode =  ((LicenseMediator)mMediator).getLicenseMode();
				// Licence mode 0 returns at once with false. Submode 1 also stops the intro video
				// and heads to main before it shows loading. Any submode other than 0 or 1 does
				// nothing.
				if (licenseMode == 0) {
					return false;
				}
				if (((LicenseMediator)mMediator).getLicenseSubMode() == 0) 
				{
					((LicenseMediator)mMediator).showLoading(0);
					((LicenseMediator)mMediator).hideControllers();
				}

				else if (((LicenseMediator)mMediator).getLicenseSubMode() == 1)
				{
						((LicenseMediator)mMediator).getLicenseIntroController().stopVideoNgotoMain();
						((LicenseMediator)mMediator).showLoading(0);
						((LicenseMediator)mMediator).hideControllers();
				}
				break;
			}
			break;
		// Volume keys are consumed on key-up only; their key-down events still return false.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		}
		return false;
	}	

}
