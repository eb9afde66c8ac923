/*
 * Holds the ad banner area of the main screen. It inflates a stub and finds the LGUDMPAdView
 * inside it. Visibility and the pause and resume calls act only after initialization. On destroy
 * the ad view is finalized.
 */
package com.evtanor.pororocamera.controller;

import android.view.View;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

public class MainAdController extends Controller {

    RelativeLayout mStubMainAd;
    LGUDMPAdView mAdView;

    public MainAdController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public void initController() {
        if (!mInit) {
            mStubMainAd = (RelativeLayout) inflateStub(R.id.stub_main_ad);
            mAdView = (LGUDMPAdView) findViewById(R.id.main_lgu_ad);
            mInit = true;
        }
    }

    /**
     * Only the container's enabled flag changes; the visibility and the ad view itself are left as
     * they are.
     */
    public void disalbe() {
        mStubMainAd.setEnabled(false);
    }

    public void enable() {
        mStubMainAd.setEnabled(true);
    }

    @Override
    public void show() {
        if (mInit) {
            mStubMainAd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mInit) {
            mStubMainAd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        if (mInit) {
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mInit) {
            // Each resume makes the banner visible again before the base resume runs.
            show();
            super.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // finalizeAd() is called only if the ad view was found during init.
        if (mAdView != null) {
            mAdView.finalizeAd();
        }
        mStubMainAd = null;
        super.onDestroy();
    }
}
