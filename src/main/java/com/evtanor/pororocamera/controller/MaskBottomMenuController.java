/*
 * Drives a bottom menu of seven mask buttons over a camera preview. Tapping a button plays that
 * character's sound, turns the button into a frame animation, resets the other six to their static
 * images and tells the preview controller which mask index to apply. Selection state lives in
 * mCurIndex and mPreIndex, which the click runnables and the onClickMaskMenuN methods update
 * together, so a repeat tap on the current button does nothing. Buttons three to seven, and a lock
 * overlay, depend on the mediator's in-app status. initController must run before init or any
 * click, and initSoundPool must run before a click can play a sound.
 */
package com.evtanor.pororocamera.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanor.pororocamera.MaskMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.FrameAnimImageView;
import com.evtanor.pororocamera.inapp.InAppController;

/**
 * Owns the inflated menu layout, one sound pool and seven button views, and reports the chosen
 * mask to the preview controller through the mediator.
 */
public class MaskBottomMenuController extends Controller {
    RelativeLayout mView;
    /**
     * One-based index of the button being handled (1 to 7); 0 means nothing is selected, as after
     * init.
     */
    private int mCurIndex = 0;
    /**
     * Index of the button whose animation was last started; a click runnable acts only when
     * mCurIndex differs from it.
     */
    private int mPreIndex = 0;
    private SoundPool mSoundPool;
    /**
     * Sample ids returned by SoundPool.load, in button order: slot 0 belongs to button one and
     * slot 6 to button seven.
     */
    private int[] mSound = new int[7];
    /**
     * Per-slot flag telling whether that slot's sample finished loading successfully; a click may
     * play a slot's sound only when its flag is set, except on the devices listed in
     * initSoundPool.
     */
    private boolean[] mLoadComplete = new boolean[7];
    FrameAnimImageView mImageView1;
    FrameAnimImageView mImageView2;
    FrameAnimImageView mImageView3;
    FrameAnimImageView mImageView4;
    FrameAnimImageView mImageView5;
    FrameAnimImageView mImageView6;
    FrameAnimImageView mImageView7;

    public MaskBottomMenuController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MaskMediator getMediator() {
        // Narrows the base mediator to MaskMediator. The cast throws if the controller was built
        // with any other Mediator type.
        return (MaskMediator) mMediator;
    }

    @Override
    public void initController() {
        // Runs once: mInit stays true afterwards, so later calls do nothing.
        if (!mInit) {
            try {
                // A RuntimeException from inflating the stub is printed and swallowed, leaving
                // mView null; show and hide guard against that null.
                mView = (RelativeLayout) inflateStub(R.id.stub_mask_bottom_menu);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mInit = true;

            // Looks up the seven buttons, sets their static images and wires their listeners; this
            // has to happen before init or any click method touches the image fields.
            setMaskMenu();
            for (int i = 0 ; i < mLoadComplete.length; i++){
                mLoadComplete[0] = false;
            }
            // The menu starts with every button and the lock overlay disabled, so no mask can be
            // picked until a caller enables them with setEnable(true).
            setEnable(false);
        }
    }

    public void initSoundPool(){
        // Builds the pool only when none exists, so repeated calls keep the loaded samples. After
        // onPause releases the pool, calling this again reloads all seven sounds.
        if (mSoundPool == null) {
            // Up to seven streams can play at once, on the music stream; the last argument is the
            // sample-rate converter quality, which SoundPool ignores.
            mSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
            // Each load call returns a sample id immediately while decoding continues in the
            // background; readiness is reported later through the listener below.
            mSound[0] = mSoundPool.load(getApplicationContext(), R.raw.poby, 1);
            mSound[1] = mSoundPool.load(getApplicationContext(), R.raw.pororo, 1);
            mSound[2] = mSoundPool.load(getApplicationContext(), R.raw.petty, 1);
            mSound[3] = mSoundPool.load(getApplicationContext(), R.raw.crong, 1);
            mSound[4] = mSoundPool.load(getApplicationContext(), R.raw.loopy, 1);
            mSound[5] = mSoundPool.load(getApplicationContext(), R.raw.eddy, 1);
            mSound[6] = mSoundPool.load(getApplicationContext(), R.raw.harry, 1);
            // On these devices no load-complete listener is set; the click handlers play without waiting for it
            if (!Build.MODEL.contains("SU640") && !Build.MODEL.contains("LU6200") && !Build.MODEL.contains("IM-A800S") && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250"))) {
                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 means success. The flag index is sampleId - 1, which relies on
                        // the ids from the seven load calls above being 1 to 7 in load order, so
                        // the first loaded sample maps to slot 0.
                        if (status == 0) {
                            mLoadComplete[sampleId - 1] = true;
                        } else {
                            mLoadComplete[sampleId - 1] = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Puts the menu back to its unselected state: both indices go to 0, so the next tap on any
     * button counts as a change. Requires setMaskMenu to have filled the image fields.
     */
    public void init() {
        mCurIndex = 0;
        mPreIndex = 0;
        // Button two shows image set 2 and button three shows set 1; the reset and click code
        // elsewhere keep this same pairing, while selectMask follows button order.
        mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
        mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
        mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
        mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
        mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
        mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
        mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
        // Index -1 tells the preview that no mask is selected; the click methods pass 0 to 6.
        getMediator().getPreviewController().selectMask(-1);
    }

    @Override
    public void show() {
        if(mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if(mView != null) {
            // INVISIBLE rather than GONE keeps the menu's layout space reserved while it is
            // hidden.
            mView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enables or disables all seven buttons and the lock overlay together. Before initController
     * has run it does nothing, because the views have not been inflated yet.
     */
    public void setEnable(boolean enable) {
        if (mInit){
            findViewById(R.id.mask_01).setEnabled(enable);
            findViewById(R.id.mask_02).setEnabled(enable);
            findViewById(R.id.mask_03).setEnabled(enable);
            findViewById(R.id.mask_04).setEnabled(enable);
            findViewById(R.id.mask_05).setEnabled(enable);
            findViewById(R.id.mask_06).setEnabled(enable);
            findViewById(R.id.mask_07).setEnabled(enable);
            findViewById(R.id.mask_prison).setEnabled(enable);
        }

    }

    /**
     * Plays button one's sound if its sample is loaded or the device skips the load listener. It
     * then starts the button's animation, records it as the previous selection and selects mask 0.
     * Callers reach this only through the click runnable, which has already set mCurIndex to 1.
     */
    public void onClickMaskMenu1() {
        if (mLoadComplete[0] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            // Arguments are full left and right volume, priority 0, no looping (loop 0) and normal
            // rate 1. mSoundPool must not be null here, so initSoundPool has to have run since the
            // last onPause.
            mSoundPool.play(mSound[0], 1, 1, 0, 0, 1);
        }
        // A fresh drawable is fetched on every click, and the cast on the next line expects the
        // resource to be an AnimationDrawable.
        mImageView1.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_0));
        AnimationDrawable anim = (AnimationDrawable)mImageView1.getDrawable();
        // Copies the index set by the click runnable. Example: after button 2 was chosen, tapping
        // 4 gives mCurIndex 4 and mPreIndex 2, so onClickMaskMenu4 runs and sets mPreIndex to 4;
        // tapping 4 again then finds both equal and does nothing.
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(0);
    }

    /**
     * Same sequence as onClickMaskMenu1 for button two: sample slot 1, animation set 2, mask index
     * 1.
     */
    public void onClickMaskMenu2() {
        if (mLoadComplete[1] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            mSoundPool.play(mSound[1],1,1,0,0,1);
        }

        mImageView2.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_2));
        AnimationDrawable anim = (AnimationDrawable)mImageView2.getDrawable();
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(1);
    }

    /**
     * Button three: sample slot 2, animation set 1, mask index 2.
     */
    public void onClickMaskMenu3() {
        if (mLoadComplete[2] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            mSoundPool.play(mSound[2],1,1,0,0,1);
        }
        mImageView3.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_1));
        AnimationDrawable anim = (AnimationDrawable)mImageView3.getDrawable();
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(2);
    }

    /**
     * Button four: sample slot 3, animation set 3, mask index 3.
     */
    public void onClickMaskMenu4() {
        if (mLoadComplete[3] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            mSoundPool.play(mSound[3], 1, 1, 0, 0, 1);
        }
        mImageView4.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_3));
        AnimationDrawable anim = (AnimationDrawable)mImageView4.getDrawable();
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(3);
    }

    /**
     * Button five: sample slot 4, animation set 4, mask index 4.
     */
    public void onClickMaskMenu5() {
        if (mLoadComplete[4] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            mSoundPool.play(mSound[4],1,1,0,0,1);
        }
        mImageView5.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_4));
        AnimationDrawable anim = (AnimationDrawable)mImageView5.getDrawable();
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(4);
    }

    /**
     * Button six: sample slot 5, animation set 5, mask index 5.
     */
    public void onClickMaskMenu6() {
        if (mLoadComplete[5] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            mSoundPool.play(mSound[5],1,1,0,0,1);
        }
        mImageView6.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_5));
        AnimationDrawable anim = (AnimationDrawable)mImageView6.getDrawable();
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(5);
    }

    /**
     * Button seven: sample slot 6, animation set 6, mask index 6.
     */
    public void onClickMaskMenu7() {
        if (mLoadComplete[6] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S") ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.MODEL.contains("SHW-M250")))
        {
            mSoundPool.play(mSound[6],1,1,0,0,1);
        }
        mImageView7.setImageDrawable(getMediator().getActivity().getResources().getDrawable(R.drawable.mask_ani_6));
        AnimationDrawable anim = (AnimationDrawable)mImageView7.getDrawable();
        mPreIndex = mCurIndex;
        anim.start();
        getMediator().getPreviewController().selectMask(6);
    }

    private void setMaskMenu(){
        // The casts expect every mask_0N id in the inflated layout to be a FrameAnimImageView.
        mImageView1 = (FrameAnimImageView) findViewById(R.id.mask_01);
        mImageView2 = (FrameAnimImageView) findViewById(R.id.mask_02);
        mImageView3 = (FrameAnimImageView) findViewById(R.id.mask_03);
        mImageView4 = (FrameAnimImageView) findViewById(R.id.mask_04);
        mImageView5 = (FrameAnimImageView) findViewById(R.id.mask_05);
        mImageView6 = (FrameAnimImageView) findViewById(R.id.mask_06);
        mImageView7 = (FrameAnimImageView) findViewById(R.id.mask_07);

        mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
        mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
        mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
        mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
        mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
        mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
        mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);

        mImageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is posted through the mediator rather than handled inline, so the
                // selection change, sound and image updates all run inside a single posted task.
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The index is written before the comparison, and onClickMaskMenu1 then
                        // copies it into mPreIndex; that pairing is what makes a second tap on the
                        // same button do nothing.
                        mCurIndex = 1;
                        if (mCurIndex != mPreIndex) {
                            onClickMaskMenu1();
                            // The six other buttons go back to their static images; the clicked
                            // button keeps the animation just started.
                            mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
                            mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
                            mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
                            mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
                            mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
                            mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
                        }
                    }
                });
            }
        });

        mImageView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurIndex = 2;
                        if (mCurIndex != mPreIndex) {
                            onClickMaskMenu2();
                            mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
                            mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
                            mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
                            mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
                            mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
                            mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
                        }
                   }
                });
            }
        });

        mImageView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Buttons three to seven act only when the mediator reports in-app status
                        // as true. Otherwise the tap leaves mCurIndex and every image untouched.
                        // The status is read at tap time, so a later purchase enables these
                        // buttons without rewiring the listeners.
                        if (getMediator().getInAppStatus()) {
                            mCurIndex = 3;
                            if (mCurIndex != mPreIndex) {
                                onClickMaskMenu3();
                                mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
                                mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
                                mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
                                mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
                                mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
                                mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
                            }
                        }
                    }
                });
            }
        });

        mImageView4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getMediator().getInAppStatus()) {
                            mCurIndex = 4;
                            if (mCurIndex != mPreIndex) {
                                onClickMaskMenu4();
                                mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
                                mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
                                mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
                                mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
                                mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
                                mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
                            }
                        }
                    }
                });
            }
        });

        mImageView5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getMediator().getInAppStatus()) {
                            mCurIndex = 5;
                            if (mCurIndex != mPreIndex) {
                                onClickMaskMenu5();
                                mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
                                mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
                                mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
                                mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
                                mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
                                mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
                            }
                        }
                    }
                });
            }
        });

        mImageView6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getMediator().getInAppStatus()) {
                            mCurIndex = 6;
                            if (mCurIndex != mPreIndex) {
                                onClickMaskMenu6();
                                mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
                                mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
                                mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
                                mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
                                mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
                                mImageView7.setImageResource(R.drawable.mask_btn_t_6_0);
                            }
                        }
                    }
                });
            }
        });
        mImageView7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getMediator().getInAppStatus()) {
                            mCurIndex = 7;
                            if (mCurIndex != mPreIndex) {
                                onClickMaskMenu7();
                                mImageView1.setImageResource(R.drawable.mask_btn_t_0_0);
                                mImageView2.setImageResource(R.drawable.mask_btn_t_2_0);
                                mImageView3.setImageResource(R.drawable.mask_btn_t_1_0);
                                mImageView4.setImageResource(R.drawable.mask_btn_t_3_0);
                                mImageView5.setImageResource(R.drawable.mask_btn_t_4_0);
                                mImageView6.setImageResource(R.drawable.mask_btn_t_5_0);
                            }
                        }
                    }
                });
            }
        });

        // The lock overlay is set up from the in-app status at the moment initController runs.
        // When the status is true it is hidden and has no listener; otherwise it stays visible and
        // a tap asks the user to confirm a purchase.
        final ImageView maskPrison = (ImageView) findViewById(R.id.mask_prison);
        if (getMediator().getInAppStatus()) {
            maskPrison.setVisibility(View.INVISIBLE);
            maskPrison.setOnClickListener(null);
        } else {
            maskPrison.setVisibility(View.VISIBLE);
            maskPrison.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInAppConfirmDialog();
                }
            });
        }
    }

    public void showInAppConfirmDialog() {
        // The message view is built with the application context, while the dialog itself needs
        // the activity returned by getActivity.
        TextView tv = new TextView(getApplicationContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(18);
        tv.setPadding(10, 20, 10, 20);
        tv.setText(R.string.mask_inapp_confirm);
        new AlertDialog.Builder(getActivity())
                .setView(tv)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startInAppPurchaseProcess();
                    }
                }).show();
    }

    /**
     * Hides the lock overlay and drops its listener, the same state setMaskMenu creates when the
     * in-app status is already true.
     */
    public void afterInAppPurchaseProcess() {
        final ImageView maskPrison = (ImageView) findViewById(R.id.mask_prison);
        maskPrison.setVisibility(View.INVISIBLE);
        maskPrison.setOnClickListener(null);
    }

    public void startInAppPurchaseProcess() {
        // A new InAppController is created on each call and opens the purchase screen with
        // argument 2.
        new InAppController(getMediator()).showInAppActivity(2);
    }


    @Override
    public void onPause() {
        // The pool and its samples are released while paused. Every load flag is cleared, because
        // sample ids from a new pool must finish loading again before clicks can play them.
        if(mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;

            for (int i = 0 ; i < mLoadComplete.length; i++){
                mLoadComplete[i] = false;
            }

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets selection and images and sends mask -1 to the preview before the base class
        // resumes, so the user returns with no mask chosen.
        init();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unlike onPause, the load flags are not cleared here.
        if(mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        // Each button loses its listener and drawable, and its field is nulled. After this, init
        // and the click methods cannot run, because they dereference these fields.
        if (mImageView1 != null) {
            mImageView1.setOnClickListener(null);
            mImageView1.setImageDrawable(null);
            mImageView1 = null;
        }

        if (mImageView2 != null) {
            mImageView2.setOnClickListener(null);
            mImageView2.setImageDrawable(null);
            mImageView2 = null;
        }

        if (mImageView3 != null) {
            mImageView3.setOnClickListener(null);
            mImageView3.setImageDrawable(null);
            mImageView3 = null;
        }

        if (mImageView4 != null) {
            mImageView4.setOnClickListener(null);
            mImageView4.setImageDrawable(null);
            mImageView4 = null;
        }

        if (mImageView5 != null) {
            mImageView5.setOnClickListener(null);
            mImageView5.setImageDrawable(null);
            mImageView5 = null;
        }

        if (mImageView6 != null) {
            mImageView6.setOnClickListener(null);
            mImageView6.setImageDrawable(null);
            mImageView6 = null;
        }

        if (mImageView7 != null) {
            mImageView7.setOnClickListener(null);
            mImageView7.setImageDrawable(null);
            mImageView7 = null;
        }
        super.onDestroy();
    }
}
