/*
 * Runs the main screen's top menu. After inflating its stub and raising it above its siblings, it
 * wires a sliding mode selector, a guide button and a one-stream SoundPool for a turn sound. The
 * selector callback acts only when the reported mode differs from the last one recorded. It then
 * plays the sound, stores the mode and sends the ChangeMainMode command with the mode under the
 * "mode" key. The SoundPool is released on pause and rebuilt on resume. Every lifecycle method
 * does nothing until initialization has run.
 */
package com.evtanor.pororocamera.controller;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.MainMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.SlidingAnimImageView;
import com.evtanor.utils.PororoLog;

public class MainTopMenuController extends Controller {

    RelativeLayout mStubMainTopMenu;
    SlidingAnimImageView mSlidingAnimImageView;
    ImageView mGuide;

    private SoundPool mSound;
    private int mRotate;
    private int mMode = 0;

    public MainTopMenuController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MainMediator getMediator() {
        return (MainMediator) mMediator;
    }

    @Override
    public void initController() {
        if (!mInit) {
            mStubMainTopMenu = (RelativeLayout) inflateStub(R.id.stub_main_top_menu);
            mStubMainTopMenu.bringToFront();
            setSwapModeBar();
            setGuide();
            initSound();
            mInit = true;
        }
    }

    private void initSound() {
        // The pool allows at most one sound at a time; mRotate keeps the sound id returned by
        // load() for later play() calls.
        mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mRotate = mSound.load(getApplicationContext(), R.raw.main_turn, 1);
    }

    public void enableSlidingAnimImageView(boolean enable) {
        mSlidingAnimImageView.setEnable(enable);
    }

    private void setGuide() {
        mGuide = (ImageView) findViewById(R.id.main_guide_btn);
        mGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMediator().getMainModeController().showGuide();
            }
        });
    }

    private void setSwapModeBar() {
        PororoLog.d("PORORO", "setSwapModeBar");
        mSlidingAnimImageView = (SlidingAnimImageView) findViewById(R.id.main_swap_mode_baby);
        mSlidingAnimImageView.setCallback(new SlidingAnimImageView.Callback() {

            @Override
            public void changeMode(int mode) {
                // mMode starts at 0, so a first report of mode 0 is ignored, while a report of 1
                // plays the sound and sends the command.
                if (mMode != mode) {
                    // Left and right volume 1, priority 0, no loop, normal rate 1.
                    mSound.play(mRotate, 1, 1, 0, 0, 1);

                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    // The new mode is recorded before the command runs, so a repeated report of
                    // the same mode during dispatch is ignored.
                    mMode = mode;
                    mMediator.doCommand("com.evtanor.pororocamera.command.ChangeMainMode", bundle);
                }
            }
        });
    }

    public void disable() {
        mStubMainTopMenu.setEnabled(false);
    }

    public void enable() {
        mStubMainTopMenu.setEnabled(true);
    }

    @Override
    public void show() {
        if (mInit) {
            mStubMainTopMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mInit) {
            mStubMainTopMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        if (mInit) {
            if (mSound != null) {
                // The pool is released and set to null, so onResume() knows it has to load the
                // sound again.
                mSound.release();
                mSound = null;
            }
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mInit) {
            if (mSound == null) {
                initSound();
            }
            // On resume the menu stays hidden while the mode controller reports the guide enabled.
            if (!getMediator().getMainModeController().getGuidEnable()) {
                show();
            }
            super.onResume();
        }
    }

    @Override
    public void onStart() {
        if (mInit) {
            super.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mInit) {
            super.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mInit) {
            // Cleanup runs only if init ran. The selector callback and the guide listener are
            // detached so those views no longer point back to this controller.
            mStubMainTopMenu = null;
            if (mSound != null) {
                mSound.release();
                mSound = null;
            }
            if (mSlidingAnimImageView != null) {
                mSlidingAnimImageView.setCallback(null);
                mSlidingAnimImageView = null;
            }
            if (mGuide != null) {
                mGuide.setOnClickListener(null);
                mGuide = null;
            }
            super.onDestroy();
        }
    }
}
