/*
 * Holds an ad view from the imported ad library inside a stub, inflated once by initController and
 * then shown or hidden with the stub. disableController dereferences the stub directly, so it
 * needs initController to have run first. onDestroy finalizes the ad before dropping both
 * references.
 */
package com.evtanor.pororocamera.controller;

import android.view.View;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

public class LicenseAdController extends Controller {
    RelativeLayout mStubLicenseAd;
    LGUDMPAdView mAdView;

    public LicenseAdController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public void initController() {
        if (mInit == false) {
            mStubLicenseAd = (RelativeLayout) inflateStub(R.id.stub_license_ad);
            mAdView = (LGUDMPAdView) findViewById(R.id.license_lgu_ad);
            mInit = true; 
        }
    }

    protected void disableController() {
        mStubLicenseAd.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide() {
        if (mStubLicenseAd != null) {
            mStubLicenseAd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        if (mStubLicenseAd != null) {
            mStubLicenseAd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
    	if( mAdView != null )
    		mAdView.finalizeAd();
    	mAdView = null;
        mStubLicenseAd = null;
        super.onDestroy();
    }
}
