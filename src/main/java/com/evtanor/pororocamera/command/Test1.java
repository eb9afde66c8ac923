package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.Mediator;

/**
 * On the licence mediator, hides the after-capture view if it is visible; otherwise hides the
 * main, top menu and ad views.
 */
public class Test1 extends Command {
	public Test1(Mediator m) {
		super(m);
	}
	@Override
	public void execute() {
		LicenseMediator licenseMediator =  (LicenseMediator)mMediator;
		// Two runs in a row first close the capture view and then the rest.
		if(licenseMediator.getLicenseAfterCaptureController().isVisible()){
			licenseMediator.getLicenseAfterCaptureController().hide();
		}else {
			licenseMediator.getLicenseMainController().hide();
			licenseMediator.getLicenseTopMenuController().hide();
			licenseMediator.getLicenseAdController().hide();
		}
	}	
}
