/*
 * Runs the sticker decoration screen: a picture arrives either as a camera bitmap through
 * setBitmap or as a content URI through getDirFileName followed by loadBitmap, is scaled into
 * mSourcePic and shown, and a mutable copy mPic is kept for drawing. Each tapped sticker button
 * creates a GameView that is stored in mGVController and laid over the picture, and every other
 * tracked sticker is disabled. Saving draws every tracked sticker bitmap with its matrix onto
 * mPic, writes it as a JPEG through Util.saveToJpeg and broadcasts the new URI. Home, retake,
 * save, delete-all and the sticker limit all go through one dialog keyed by a small command
 * number, and paid stickers are gated on the mediator's in-app status. initController must run
 * before show or any button can react, since the views are looked up there.
 */
package com.evtanor.pororocamera.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanor.library.Exif;
import com.evtanor.pororocamera.DecoMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.GameView;
import com.evtanor.pororocamera.components.RotateImageView;
import com.evtanor.pororocamera.inapp.InAppController;
import com.evtanor.utils.BitmapController;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

/**
 * The bitmaps and the sticker map are fields declared near the end of the class; the inherited
 * mInit flag records whether the layout has been wired.
 */
public class DecoMainController extends Controller {
    
    /**
     * Counted against mGVController.size() only, so the extra base GameView that createDeco adds
     * for an empty map does not use up a slot.
     */
    public static final int MAX_GAMEVIEW_COUNT  = 60;
    public static final int DECO_MODE_INIT      = 0;
    public static final int DECO_MODE_GET_CONTENTS  = 1;
    public static final int DECO_MODE_CAMERA        = 2;
    
    /**
     * Starts at DECO_MODE_INIT; setBitmap switches it to DECO_MODE_CAMERA and loadBitmap to
     * DECO_MODE_GET_CONTENTS.
     */
    private int mDecoMode = DECO_MODE_INIT;

    /**
     * Root of the inflated deco layout; stickers are added to and removed from it directly, and
     * show and hide toggle its visibility.
     */
    RelativeLayout  mStubDecoMain;

    /**
     * Menu containers that bringToFront re-raises after a sticker is added or tapped, so they stay
     * above the GameViews.
     */
    RelativeLayout  mRLTop;
    RelativeLayout  mRLBottom;
    RelativeLayout  mRLBottomMenu;
    
    RotateImageView mRetake;
    RotateImageView mHome;
    RotateImageView mSave;
    
    RotateImageView menuCha;
    RotateImageView menuObj;
    
    ImageView       mBottomBG;

    /**
     * Scrolling strips of character and object sticker buttons; the menu listener keeps at most
     * one of them open, and the ad view is hidden while one is open.
     */
    HorizontalScrollView mCha; 
    HorizontalScrollView mObj; 

    /**
     * Made visible in initController and initStickerMenu, hidden while a sticker strip is open,
     * and released with finalizeAd in onDestroy.
     */
    LGUDMPAdView mAdView;

    public DecoMainController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public DecoMediator getMediator() {
        // The cast holds only if this controller was built with a DecoMediator; the constructor
        // accepts any Mediator.
        return (DecoMediator) mMediator;
    }

    @Override
    public void initController() {
        PororoLog.v(TAG, "[DecoMainController] initController() - START");

        // Wiring runs once; later calls do nothing while mInit stays true, so calling this again
        // before each show is harmless.
        if (!mInit) {
            // The stub is inflated only the first time; afterwards the inflated layout is reused
            // from mStubDecoMain.
            if (mStubDecoMain == null) {
                mStubDecoMain = (RelativeLayout) inflateStub(R.id.stub_deco_main);
            }

            //애드뷰 init
            mAdView = (LGUDMPAdView) findViewById(R.id.deco_lgu_ad); 
            mAdView.setVisibility(View.VISIBLE);
            
            
            // Forces the main deco container visible in case the layout leaves it hidden.
            View view = findViewById(R.id.deco_main);
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            mHome = (RotateImageView) findViewById(R.id.deco_main_home);
            // Home, save and retake each ask for confirmation first; the number passed is the
            // command showDialog runs on OK (1 home, 3 save, 2 retake).
            mHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(R.string.deco_home, 1);
                }
            });
            
            mSave = (RotateImageView) findViewById(R.id.deco_save);
            mSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(R.string.deco_save, 3);
                }
            });
            
            mRetake = (RotateImageView) findViewById(R.id.deco_retake);
            mRetake.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                      showDialog(R.string.deco_retake, 2);
                }
            });

            // Both menu buttons share one listener that tells them apart by view id.
            menuCha = (RotateImageView) findViewById(R.id.sticker_menu_cha);
            menuCha.setOnClickListener(mStickerMenuClickListener);
            menuObj = (RotateImageView) findViewById(R.id.sticker_menu_obj);
            menuObj.setOnClickListener(mStickerMenuClickListener);
            
            mCha = (HorizontalScrollView) findViewById(R.id.deco_sticker_char);
            mObj = (HorizontalScrollView) findViewById(R.id.deco_sticker_obj);

            // All sticker buttons share mStickerClickListener, which maps each view id to a
            // sticker drawable; the button objects are held only in these locals.
            RotateImageView mCha01 = (RotateImageView) findViewById(R.id.sticker_char_01);
            mCha01.setOnClickListener(mStickerClickListener);
            RotateImageView mCha02 = (RotateImageView) findViewById(R.id.sticker_char_02);
            mCha02.setOnClickListener(mStickerClickListener);
            RotateImageView mCha03 = (RotateImageView) findViewById(R.id.sticker_char_03);
            mCha03.setOnClickListener(mStickerClickListener);
            RotateImageView mCha04 = (RotateImageView) findViewById(R.id.sticker_char_04);
            mCha04.setOnClickListener(mStickerClickListener);
            RotateImageView mCha05 = (RotateImageView) findViewById(R.id.sticker_char_05);
            mCha05.setOnClickListener(mStickerClickListener);
            RotateImageView mCha06 = (RotateImageView) findViewById(R.id.sticker_char_06);
            mCha06.setOnClickListener(mStickerClickListener);
            RotateImageView mCha07 = (RotateImageView) findViewById(R.id.sticker_char_07);
            mCha07.setOnClickListener(mStickerClickListener);

            RotateImageView mObj00 = (RotateImageView) findViewById(R.id.sticker_obj_0);
            mObj00.setOnClickListener(mStickerClickListener);
            RotateImageView mObj01 = (RotateImageView) findViewById(R.id.sticker_obj_01);
            mObj01.setOnClickListener(mStickerClickListener);
            RotateImageView mObj02 = (RotateImageView) findViewById(R.id.sticker_obj_02);
            mObj02.setOnClickListener(mStickerClickListener);
            RotateImageView mObj03 = (RotateImageView) findViewById(R.id.sticker_obj_03);
            mObj03.setOnClickListener(mStickerClickListener);
            RotateImageView mObj04 = (RotateImageView) findViewById(R.id.sticker_obj_04);
            mObj04.setOnClickListener(mStickerClickListener);
            RotateImageView mObj05 = (RotateImageView) findViewById(R.id.sticker_obj_05);
            mObj05.setOnClickListener(mStickerClickListener);
            RotateImageView mObj06 = (RotateImageView) findViewById(R.id.sticker_obj_06);
            mObj06.setOnClickListener(mStickerClickListener);
            RotateImageView mObj07 = (RotateImageView) findViewById(R.id.sticker_obj_07);
            mObj07.setOnClickListener(mStickerClickListener);
            RotateImageView mObj08 = (RotateImageView) findViewById(R.id.sticker_obj_08);
            mObj08.setOnClickListener(mStickerClickListener);
            RotateImageView mObj09 = (RotateImageView) findViewById(R.id.sticker_obj_09);
            mObj09.setOnClickListener(mStickerClickListener);
            RotateImageView mObj10 = (RotateImageView) findViewById(R.id.sticker_obj_10);
            mObj10.setOnClickListener(mStickerClickListener);
            RotateImageView mObj11 = (RotateImageView) findViewById(R.id.sticker_obj_11);
            mObj11.setOnClickListener(mStickerClickListener);
            RotateImageView mObj12 = (RotateImageView) findViewById(R.id.sticker_obj_12);
            mObj12.setOnClickListener(mStickerClickListener);
            RotateImageView mObj13 = (RotateImageView) findViewById(R.id.sticker_obj_13);
            mObj13.setOnClickListener(mStickerClickListener);
            RotateImageView mObj14 = (RotateImageView) findViewById(R.id.sticker_obj_14);
            mObj14.setOnClickListener(mStickerClickListener);
            RotateImageView mObj15 = (RotateImageView) findViewById(R.id.sticker_obj_15);
            mObj15.setOnClickListener(mStickerClickListener);
            RotateImageView mObj16 = (RotateImageView) findViewById(R.id.sticker_obj_16);
            mObj16.setOnClickListener(mStickerClickListener);
            RotateImageView mObj17 = (RotateImageView) findViewById(R.id.sticker_obj_17);
            mObj17.setOnClickListener(mStickerClickListener);
            RotateImageView mObj18 = (RotateImageView) findViewById(R.id.sticker_obj_18);
            mObj18.setOnClickListener(mStickerClickListener);
            RotateImageView mObj19 = (RotateImageView) findViewById(R.id.sticker_obj_19);
            mObj19.setOnClickListener(mStickerClickListener);

            // Without the in-app purchase the paid buttons (characters 03 to 07, objects 02 to 19)
            // get their locked images, while characters 01 and 02 and objects 0 and 01 stay free;
            // afterInAppPurchaseProcess swaps the paid ones back to their normal selectors.
            if (!getMediator().getInAppStatus()) {
                mCha03.setImageResource(R.drawable.sticker_btn_cha_3_i);
                mCha04.setImageResource(R.drawable.sticker_btn_cha_4_i);
                mCha05.setImageResource(R.drawable.sticker_btn_cha_5_i);
                mCha06.setImageResource(R.drawable.sticker_btn_cha_6_i);
                mCha07.setImageResource(R.drawable.sticker_btn_cha_7_i);

                mObj02.setImageResource(R.drawable.sticker_btn_obj_2_i); 
                mObj03.setImageResource(R.drawable.sticker_btn_obj_3_i); 
                mObj04.setImageResource(R.drawable.sticker_btn_obj_4_i); 
                mObj05.setImageResource(R.drawable.sticker_btn_obj_5_i); 
                mObj06.setImageResource(R.drawable.sticker_btn_obj_6_i); 
                mObj07.setImageResource(R.drawable.sticker_btn_obj_7_i); 
                mObj08.setImageResource(R.drawable.sticker_btn_obj_8_i); 
                mObj09.setImageResource(R.drawable.sticker_btn_obj_9_i); 
                mObj10.setImageResource(R.drawable.sticker_btn_obj_10_i); 
                mObj11.setImageResource(R.drawable.sticker_btn_obj_11_i); 
                mObj12.setImageResource(R.drawable.sticker_btn_obj_12_i); 
                mObj13.setImageResource(R.drawable.sticker_btn_obj_13_i); 
                mObj14.setImageResource(R.drawable.sticker_btn_obj_14_i); 
                mObj15.setImageResource(R.drawable.sticker_btn_obj_15_i); 
                mObj16.setImageResource(R.drawable.sticker_btn_obj_16_i); 
                mObj17.setImageResource(R.drawable.sticker_btn_obj_17_i); 
                mObj18.setImageResource(R.drawable.sticker_btn_obj_18_i); 
                mObj19.setImageResource(R.drawable.sticker_btn_obj_19_i); 
            }

            mRLTop = (RelativeLayout) findViewById(R.id.deco_top_menu);     
            mRLBottom = (RelativeLayout) findViewById(R.id.deco_bottom_menu);     
            mRLBottomMenu = (RelativeLayout) findViewById(R.id.deco_sticker_menu);     
            mBottomBG = (ImageView) findViewById(R.id.deco_bottom_menu_bg);

            // show, hide, isVisible and clearController check this flag before touching
            // mStubDecoMain.
            mInit = true;
            PororoLog.v(TAG, "[DecoMainController] initController() - END");
        }
    }

    /**
     * Reached from dialog command 1. Shows a loading indicator, hides the mediator's controllers
     * and starts PororoMainActivity with CLEAR_TOP and SINGLE_TOP, which finishes the activities
     * above an existing instance of it and hands that instance the intent instead of creating a
     * new one.
     */
    public void gotoHome() {

        getMediator().showLoading(0);
        getMediator().hideControllers();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PororoMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
        
    }

    /**
     * Reached from dialog command 3. Each tracked GameView's bitmap is drawn onto mPic with its
     * own matrix in HashMap order, so overlap among stickers in the saved file follows the map,
     * not the on-screen stacking; the base GameView added for an empty map is not in the map and
     * is not drawn.
     */
    public void gotoSave() {
        Iterator<String> iterator = mGVController.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            GameView value = mGVController.get(key); 
            overlayDeco(value.getBitmap(), value.getMatrix());
        }
        savePicture();
    }

    /**
     * Reached from dialog command 2; hides this screen and shows the mediator's
     * DecoSelectController with show(true), leaving the stickers and bitmaps here as they are.
     */
    public void gotoRetake() {
        hide();
        getMediator().getDecoSelectController().show(true);
    }

    /**
     * Resets the screen for reuse without unwiring it: hides, recycles both bitmaps and removes
     * every tracked sticker, but keeps the views and listeners, so mInit stays true. Does nothing
     * before initController.
     */
    public void clearController() {

        if (mInit) {
            hide();

            // recycle is skipped on an already recycled bitmap, and the field is nulled so later
            // code sees that no picture is loaded.
            if (mPic != null) {
                if (!mPic.isRecycled()) {
                    mPic.recycle();
                }

                mPic =null;
            }

            if (mSourcePic != null) {
                if (!mSourcePic.isRecycled()) {
                    mSourcePic.recycle();
                }

                mSourcePic =null;
            }

            clearGVController();
        }
    }

    /**
     * Compresses mPic to JPEG at quality 90, runs the bytes through Exif.processNewExif with the
     * device maker and model, and stores them with orientation 0 under DCIM/PororoCamera on
     * external storage.
     */
    public void savePicture() {
        // One timestamp serves both the file name and the date passed to saveToJpeg, so the two
        // match.
        long dateTaken = System.currentTimeMillis();
        String filename = Util.getFileName(dateTaken);

        byte[] finalJpegData = null;
        Uri uri = null;
        int orientation = 0;

        // With no mPic, finalJpegData stays null and is passed to saveToJpeg as it is.
        if (mPic != null) { 
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            mPic.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            finalJpegData = Exif.processNewExif(ostream.toByteArray(), mPic, null,  Build.MANUFACTURER, Build.MODEL);
        }

        // Any exception from saveToJpeg is swallowed here; the only sign of failure is a null uri,
        // which the code below relies on.
        try {
            uri = Util.saveToJpeg(getApplicationContext().getContentResolver(), filename, dateTaken,  
                    finalJpegData,null, Environment.getExternalStorageDirectory().toString() + "/DCIM/" + "PororoCamera",
                    filename, orientation);
        } catch (Exception e) {
        } finally {
            // Only a written picture is announced; uri stays null when saving failed or threw.
            if (uri != null)
                getApplicationContext().sendBroadcast(new Intent("com.evtanor.pororocamera.NEW_PICTURE", uri));
        }

        // The flattened picture is recycled whether or not it was saved, since it now carries the
        // stickers drawn by gotoSave.
        if (mPic != null) {
            mPic.recycle();
            mPic = null;
        }

        // After saving, mPic is rebuilt from the unchanged mSourcePic and the stickers are
        // cleared, so the next edit starts from the plain picture. mSourcePic must be non-null
        // here. When nothing was written the stickers stay for another try and no message shows.
        mPic = mSourcePic.copy(Config.ARGB_8888, true);
        if (uri != null) {
            clearGVController();

            getMediator().doCommand("com.evtanor.pororocamera.command.ShowSaveMessage"); 
        }
    }
    
    /**
     * Iterates over a clone of the map because each step removes an entry from mGVController,
     * which would make an iterator on the live key set throw ConcurrentModificationException. Each
     * GameView is unbound, removed under its toString key (the key createDeco stored it under) and
     * detached from mStubDecoMain.
     */
    private void clearGVController() {
        //clear gamve view
        Iterator<String> iterator = ((HashMap<String, GameView>)mGVController.clone()).keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            GameView value = mGVController.get(key); 
            value.unbindGameView();
            mGVController.remove(value.toString());
            mStubDecoMain.removeView(value);
        }
    } 

    /**
     * Adds one sticker drawn from the given drawable resource, enables it, disables every other
     * tracked sticker and then raises the menus above it.
     */
    public void createDeco(int resid) {
        // Up to MAX_GAMEVIEW_COUNT (60) stickers can be placed; a map that already holds 60 gets
        // the over-limit dialog (command 4).
        if ( mGVController.size() < MAX_GAMEVIEW_COUNT ) {
            // When the map is empty, a GameView with resource 0 is laid down first under the new
            // sticker; it is never put in mGVController, so the limit, gotoSave and
            // clearGVController all leave it out.
            if (mGVController.size() == 0) {
                GameView gameview = new GameView(getApplicationContext()); 
                gameview.setResource(0);
                RelativeLayout.LayoutParams param 
                    = new RelativeLayout.LayoutParams(
                            Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_width), 
                            Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height));
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                mStubDecoMain.addView(gameview, param);
            }

            GameView gameview = new GameView(getApplicationContext()); 
            gameview.setResource(resid); 
            gameview.setCallback(new GameView.Callback() {
                @Override
                public void clicked(View view) {
                   // Tapping a sticker makes it the only enabled one among the tracked stickers;
                   // the match is made with equals against the tapped view.
                   Iterator<String> iterator = mGVController.keySet().iterator();
                   while (iterator.hasNext()) {
                       String key = iterator.next();
                       GameView value = mGVController.get(key); 
                       if (value.equals(view)) {
                           value.setEnabled(true);
                       }
                       else {
                           //기존의 값을 찾아서 Disable 시킴 
                           value.setEnabled(false);
                       }
                   }
                   // Keeps the menus above the stickers after a tap.
                   bringToFront();
                }
                @Override
                public void clickedDeleteButton(View view) {
                    // The map is only searched inside the loop and the removal happens after it,
                    // so the iterator is never invalidated.
                    boolean matchCon = false;

                    Iterator<String> iterator = mGVController.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        GameView value = mGVController.get(key); 
                        if (value.equals(view)) {
                            matchCon = true;    
                        }
                    }

                    // A delete press removes the sticker only when it is tracked and currently
                    // enabled, so the delete button on a disabled sticker does nothing.
                    if (matchCon && view.isEnabled()) {
                        mGVController.remove(view.toString());
                        mStubDecoMain.removeView(view);
                    }
                }
                @Override
                public void selectedDeleteAll() {
                    // Deleting every sticker is confirmed first; command 7 runs clearGVController.
                    showDialog(R.string.deco_delete_all, 7);
                }
            });

            // Every existing sticker is disabled before the new one is added, so only the new
            // sticker stays active.
            Iterator<String> iterator = mGVController.keySet().iterator();
            int count = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                GameView value = mGVController.get(key); 
                value.setEnabled(false);
                count++;
            }

            // The key is the view's toString; clickedDeleteButton and clearGVController remove by
            // that same string, so it must not change while the sticker lives.
            mGVController.put(gameview.toString(), gameview);

            // Each sticker gets its own centred view the size of the whole canvas rather than one
            // sized to the sticker.
            RelativeLayout.LayoutParams param 
                = new RelativeLayout.LayoutParams(
                        Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_width), 
                        Util.getPixelFromDimens(getApplicationContext(), R.dimen.pororocamera_canvas_height));
            param.addRule(RelativeLayout.CENTER_IN_PARENT); 

            // Added last, so the new sticker sits above the earlier ones until bringToFront raises
            // the menus over it.
            mStubDecoMain.addView(gameview, param); 

            bringToFront();
        }
        else {
            showDialog(R.string.deco_over_creation, 4);
        }
    } 
    
    /**
     * Each bringToFront call moves its view to the top of its parent's child order, so the call
     * order sets the stacking among views that share a parent: mRLBottom ends above mRLBottomMenu,
     * which ends above mBottomBG.
     */
    public void bringToFront() {
        mRLTop.bringToFront();
        mBottomBG.bringToFront();
        mRLBottomMenu.bringToFront();
        mRLBottom.bringToFront(); 
    }
    
    /**
     * Shows the layout when it is wired and resets the sticker menu every time, so both strips
     * start closed.
     */
    @Override
    public void show() {
        if (mInit) {
            mStubDecoMain.setVisibility(View.VISIBLE);
        }

        initStickerMenu();
    }

    @Override
    public void hide() {
        // Uses INVISIBLE rather than GONE, so the layout keeps its size while hidden.
        if (mInit) {
            mStubDecoMain.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isInitialized() {
        return mInit;
    }

    /**
     * False before initController, whatever the layout's own visibility is.
     */
    public boolean isVisible() {
        return (mInit && mStubDecoMain.getVisibility() == View.VISIBLE);
    }

    /**
     * Called from show, so reopening the screen closes any strip left open and brings the ad back.
     */
    private void initStickerMenu() {
        //Reset menu icon
        menuCha.setImageResource(R.drawable.selector_sticker_menu_0);
        menuObj.setImageResource(R.drawable.selector_sticker_menu_1);

        //Reset menu visibility
        mObj.setVisibility(View.INVISIBLE);
        mCha.setVisibility(View.INVISIBLE);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Camera path: the captured bitmap is scaled by BitmapController.adjustPreviewSizeBitmap into
     * mSourcePic, which is displayed, and a mutable ARGB_8888 copy becomes mPic; the copy must be
     * mutable because gotoSave wraps it in a Canvas.
     */
    protected void setBitmap(Bitmap bitmap) {
        PororoLog.v(TAG, "[DecoMainController] setBitmap()");
        mDecoMode = DECO_MODE_CAMERA;
        
        // With a null bitmap the previous mSourcePic and mPic are kept as they were.
        if (bitmap != null) {
            mSourcePic = BitmapController.adjustPreviewSizeBitmap(mMediator.getApplicationContext(), bitmap);
            mPic = mSourcePic.copy(Config.ARGB_8888, true);
        }
        PororoLog.d(TAG, "hb mSourcePic.width = " + mSourcePic.getWidth() + " / height = " + mSourcePic.getHeight());
        ((ImageView)findViewById(R.id.deco_pic)).setImageBitmap(mSourcePic);
    }

    /**
     * Gallery path: decodes mImageUri, which getDirFileName must have set beforehand, then scales
     * and copies it the same way setBitmap does.
     */
    public void loadBitmap() {    
        mDecoMode = DECO_MODE_GET_CONTENTS;
        mSourcePic = BitmapController.adjustPreviewSizeBitmap(mMediator.getApplicationContext(), getBitmapFromUri(mImageUri));
                                                                                                                                                                                                    
        // If mSourcePic comes back null, mPic is left as it was and setImageBitmap(null) clears
        // the image view.
        if (mSourcePic != null) {
            mPic = mSourcePic.copy(Config.ARGB_8888, true);            
        }
        ((ImageView)findViewById(R.id.deco_pic)).setImageBitmap(mSourcePic);
    }

    /**
     * Draws the bitmap transformed by the matrix straight into mPic's pixels, so each call changes
     * mPic permanently until savePicture rebuilds it from mSourcePic; a null Paint draws with
     * default settings.
     */
    private void overlayDeco(Bitmap bitmap, Matrix matrix) {

        Canvas canvas = new Canvas(mPic);        
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Shown when a locked sticker is tapped; OK starts the purchase flow and Cancel just closes
     * the dialog.
     */
    public void showInAppConfirmDialog() {

        TextView tv = new TextView(getApplicationContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(18);
        tv.setPadding(10, 20, 10, 20);
        tv.setText(R.string.deco_inapp_confirm);

        new AlertDialog.Builder(getActivity())
        .setView(tv)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startInAppPurchaseProcess();
            }
        }).show();
    }

    /**
     * Each call builds a new InAppController on the mediator.
     */
    public void startInAppPurchaseProcess() {
        new InAppController(getMediator()).showInAppActivity(5);
    }

    /**
     * Unlocks the paid buttons by giving them their normal selectors; it looks the buttons up
     * again because initController kept them only in locals. Nothing changes while the in-app
     * status is still false.
     */
    public void afterInAppPurchaseProcess() {
        if (getMediator().getInAppStatus()) {
            RotateImageView mCha03 = (RotateImageView) findViewById(R.id.sticker_char_03);
            mCha03.setImageResource(R.drawable.selector_sticker_cha_3);
            RotateImageView mCha04 = (RotateImageView) findViewById(R.id.sticker_char_04);
            mCha04.setImageResource(R.drawable.selector_sticker_cha_4);
            RotateImageView mCha05 = (RotateImageView) findViewById(R.id.sticker_char_05);
            mCha05.setImageResource(R.drawable.selector_sticker_cha_5);
            RotateImageView mCha06 = (RotateImageView) findViewById(R.id.sticker_char_06);
            mCha06.setImageResource(R.drawable.selector_sticker_cha_6);
            RotateImageView mCha07 = (RotateImageView) findViewById(R.id.sticker_char_07);
            mCha07.setImageResource(R.drawable.selector_sticker_cha_7);

            RotateImageView mObj02 = (RotateImageView) findViewById(R.id.sticker_obj_02);
            mObj02.setImageResource(R.drawable.selector_sticker_obj_2);
            RotateImageView mObj03 = (RotateImageView) findViewById(R.id.sticker_obj_03);
            mObj03.setImageResource(R.drawable.selector_sticker_obj_3);
            RotateImageView mObj04 = (RotateImageView) findViewById(R.id.sticker_obj_04);
            mObj04.setImageResource(R.drawable.selector_sticker_obj_4);
            RotateImageView mObj05 = (RotateImageView) findViewById(R.id.sticker_obj_05);
            mObj05.setImageResource(R.drawable.selector_sticker_obj_5);
            RotateImageView mObj06 = (RotateImageView) findViewById(R.id.sticker_obj_06);
            mObj06.setImageResource(R.drawable.selector_sticker_obj_6);
            RotateImageView mObj07 = (RotateImageView) findViewById(R.id.sticker_obj_07);
            mObj07.setImageResource(R.drawable.selector_sticker_obj_7);
            RotateImageView mObj08 = (RotateImageView) findViewById(R.id.sticker_obj_08);
            mObj08.setImageResource(R.drawable.selector_sticker_obj_8);
            RotateImageView mObj09 = (RotateImageView) findViewById(R.id.sticker_obj_09);
            mObj09.setImageResource(R.drawable.selector_sticker_obj_9);
            RotateImageView mObj10 = (RotateImageView) findViewById(R.id.sticker_obj_10);
            mObj10.setImageResource(R.drawable.selector_sticker_obj_10);
            RotateImageView mObj11 = (RotateImageView) findViewById(R.id.sticker_obj_11);
            mObj11.setImageResource(R.drawable.selector_sticker_obj_11);
            RotateImageView mObj12 = (RotateImageView) findViewById(R.id.sticker_obj_12);
            mObj12.setImageResource(R.drawable.selector_sticker_obj_12);
            RotateImageView mObj13 = (RotateImageView) findViewById(R.id.sticker_obj_13);
            mObj13.setImageResource(R.drawable.selector_sticker_obj_13);
            RotateImageView mObj14 = (RotateImageView) findViewById(R.id.sticker_obj_14);
            mObj14.setImageResource(R.drawable.selector_sticker_obj_14);
            RotateImageView mObj15 = (RotateImageView) findViewById(R.id.sticker_obj_15);
            mObj15.setImageResource(R.drawable.selector_sticker_obj_15);
            RotateImageView mObj16 = (RotateImageView) findViewById(R.id.sticker_obj_16);
            mObj16.setImageResource(R.drawable.selector_sticker_obj_16);
            RotateImageView mObj17 = (RotateImageView) findViewById(R.id.sticker_obj_17);
            mObj17.setImageResource(R.drawable.selector_sticker_obj_17);
            RotateImageView mObj18 = (RotateImageView) findViewById(R.id.sticker_obj_18);
            mObj18.setImageResource(R.drawable.selector_sticker_obj_18);
            RotateImageView mObj19 = (RotateImageView) findViewById(R.id.sticker_obj_19);
            mObj19.setImageResource(R.drawable.selector_sticker_obj_19);
        }
    }

    /**
     * Shared dialog: the message comes from strid, and cmdId picks the action run on OK (1 home, 2
     * retake, 3 save, 7 delete all); any other id reaches default and does nothing. The dialog is
     * built on the activity, while its TextView uses the application context.
     */
    private void showDialog(int strid, final int cmdId) {

        TextView tv = new TextView(getApplicationContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(18);
        tv.setPadding(10, 20, 10, 20);
        tv.setText(strid);

        // command 4 (too many stickers) only needs an OK button
        if (cmdId == 4) {
            new AlertDialog.Builder(getActivity())
            .setView(tv)
            .setPositiveButton(R.string.ok, null)
            .show();
        }  
        else {
            new AlertDialog.Builder(getActivity())
            .setView(tv)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(cmdId) {
                        case 1:
                            // Home is the only case that dismisses explicitly before navigating
                            // away; the others rely on the dialog button closing the dialog
                            // itself.
                            dialog.dismiss();
                            gotoHome();
                            break;
                        case 2:
                            gotoRetake();
                            break;
                        case 3:
                            gotoSave();
                            break;
                        case 7:
                            clearGVController();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Treats the two sticker strips as exclusive tabs: tapping the open tab closes it and brings
     * the ad back; tapping the other tab closes the open one and opens its own, hiding the ad and
     * showing that tab's selected icon. isShown is true only when the strip and all its ancestors
     * are visible.
     */
    private OnClickListener mStickerMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sticker_menu_cha:
                if (mCha.isShown()) {
                    mCha.setVisibility(View.INVISIBLE);
                    menuCha.setImageResource(R.drawable.selector_sticker_menu_0);
                    mAdView.setVisibility(View.VISIBLE);
                    break;
                }

                // The ad is set VISIBLE here and then GONE a few lines down, so opening a strip
                // always ends with the ad hidden.
                if (mObj.isShown()) {
                    mObj.setVisibility(View.INVISIBLE);
                    mAdView.setVisibility(View.VISIBLE);
                    menuObj.setImageResource(R.drawable.selector_sticker_menu_1);
                }
                mCha.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                menuCha.setImageResource(R.drawable.sticker_btn_menu_0_s);
                break;

            case R.id.sticker_menu_obj:
                if (mObj.isShown()) {
                    mObj.setVisibility(View.INVISIBLE);
                    mAdView.setVisibility(View.VISIBLE);
                    menuObj.setImageResource(R.drawable.selector_sticker_menu_1);
                    break;
                }

                if (mCha.isShown()) {
                    mCha.setVisibility(View.INVISIBLE);
                    mAdView.setVisibility(View.VISIBLE);
                    menuCha.setImageResource(R.drawable.selector_sticker_menu_0);
                }
                mObj.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                menuObj.setImageResource(R.drawable.sticker_btn_menu_1_s);
                break;
            }
        } 
    };

    /**
     * Maps each sticker button id to its drawable and, for paid buttons, checks the in-app status
     * on every tap, so a purchase takes effect without rewiring. Character button numbers run one
     * ahead of the drawables (sticker_char_01 gives sticker_cha_0), while object buttons match
     * from 01 on (sticker_obj_01 gives sticker_obj_1).
     */
    private View.OnClickListener mStickerClickListener = new View.OnClickListener() {       
        @Override        
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sticker_char_01:
                createDeco(R.drawable.sticker_cha_0);
                break;
            case R.id.sticker_char_02:
                createDeco(R.drawable.sticker_cha_1);
                break;
            case R.id.sticker_char_03:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_cha_2);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_char_04:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_cha_3);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_char_05:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_cha_4);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_char_06:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_cha_5);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_char_07:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_cha_6);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;

            // sticker_obj_0 and sticker_obj_01 are free and skip the status check.
            case R.id.sticker_obj_0:
                createDeco(R.drawable.sticker_obj_0);
                break;
            case R.id.sticker_obj_01:
                createDeco(R.drawable.sticker_obj_1);
                break;
            case R.id.sticker_obj_02:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_2);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_03:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_3);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_04:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_4);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_05:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_5);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_06:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_6);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_07:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_7);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_08:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_8);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_09:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_9);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_10:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_10);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_11:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_11);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_12:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_12);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_13:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_13);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_14:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_14);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_15:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_15);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_16:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_16);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_17:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_17);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_18:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_18);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            case R.id.sticker_obj_19:
                if ( getMediator().getInAppStatus() ) {
                    createDeco(R.drawable.sticker_obj_19);
                }
                else {
                    showInAppConfirmDialog();
                }
                break;
            }
        } 
    }; 

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tears down in order: ad, bitmaps, stickers, listeners, views. clearGVController must run
     * before mGVController and mStubDecoMain are nulled because it uses both.
     */
    @Override
    public void onDestroy() {

        PororoLog.d(TAG, "hb DecoMainController onDestory()");
        // Each release is guarded because onDestroy can run when initController never did and the
        // views were never looked up.
        if (mAdView != null) {
            mAdView.finalizeAd();
        }

        if (mPic != null) {
            if (!mPic.isRecycled()) {
                mPic.recycle();
            }

            mPic =null;
        }

        if (mSourcePic != null) {
            if (!mSourcePic.isRecycled()) {
                mSourcePic.recycle();
            }

            mSourcePic =null;
        }

        if (mGVController != null) {
            //clear gamve view
            clearGVController();
            // After this, createDeco, gotoSave and clearGVController must not be called, since
            // they all read mGVController.
            mGVController = null;
        }

        // Listeners are detached so the views no longer reference the anonymous classes, which
        // hold this controller.
        if (mHome != null) {
            mHome.setOnClickListener(null);
            mHome = null;
        }

        if (mSave != null) {
            mSave.setOnClickListener(null);
            mSave = null;
        }

        if (mRetake != null) {
            mRetake.setOnClickListener(null);
            mRetake = null;
        }

        mCha = null; 
        mObj = null; 

        if (menuCha != null) {
            menuCha.setOnClickListener(null);
            menuCha = null;
        }

        if (menuObj != null) {
            menuObj.setOnClickListener(null);
            menuObj = null;
        }

        mRLTop = null;     
        mRLBottom = null;     
        mRLBottomMenu = null;     

        mBottomBG = null;

        // Removing all children also drops the base GameView that is not tracked in mGVController.
        if (mStubDecoMain != null) {
            mStubDecoMain.removeAllViews();
            mStubDecoMain = null;
        }
    }

    /**
     * 장착된 이벤트핸들러에서 받은 이미지URI를 bitmap으로 변환
     * @return 성공시 Bitmap, 실패시 null
     */
    private Bitmap getBitmapFromUri(Uri imageUri) {

        Bitmap bitmap = null;

        // fullSizeImageData returns null instead of throwing when the URI cannot be opened, and
        // that null skips decoding.
        InputStream inputStream = fullSizeImageData(imageUri);

        if (inputStream != null) {                               
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inNativeAlloc was set here on API 10 and below; the field is gone from the SDK.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            }
            // Decodes at full size in ARGB_8888; BitmapFactory returns null when the stream cannot
            // be decoded, and that null is what the caller gets.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            // A failure to close is ignored; the decoded bitmap is already in hand.
            try {
                inputStream.close();
            } catch (IOException ex) {
            }
        }                                                              

        return bitmap;
    } 
    
    /**
     * get Image Uri InputStream open for full size image data
     *
     * @param imageUri image Uri
     * @return success to open InputStream image URI, otherwise fail return null value
     */
    private InputStream fullSizeImageData(Uri imageUri) {
        // A FileNotFoundException is swallowed, leaving the null the caller checks for.
        InputStream inputStream = null;

        try {
            inputStream = getMediator().getActivity().getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException ex) {
        }

        return inputStream;
    }

    /**
     * mFileName holds the full path read from MediaStore until makeDirPath splits it, after which
     * it holds only the last segment; mDirName and mTotalName are filled by that split.
     */
    private String mFileName;
    private String mDirName;
    private String mTotalName;
    /**
     * Set by getDirFileName and read by loadBitmap, so getDirFileName must run first.
     */
    private Uri mImageUri;
    /**
     * mSourcePic is the scaled, undecorated picture on screen; mPic is the mutable copy that
     * gotoSave draws stickers onto and savePicture rebuilds after each save.
     */
    Bitmap mPic, mSourcePic;
    private Bitmap mFinalPic;

    /**
     * Every placed sticker, keyed by its toString; removal looks entries up by that same string.
     */
    HashMap<String, GameView> mGVController = new HashMap<String, GameView>();

    /**
     * Splits the path at the last '/'. For "/sdcard/DCIM/a.jpg", fPos is 12 and the length is 18,
     * so mDirName becomes "/sdcard/DCIM", mFileName becomes "a.jpg", mTotalName keeps the full
     * path and true is returned.
     */
    private boolean makeDirPath() {
        boolean result = false;

        int fPos = mFileName.lastIndexOf("/");
        int endPos = mFileName.length();

        // A path with no slash (fPos is -1), one whose only slash is at index 0, or one of 3
        // characters or fewer is left untouched and false is returned. A successful split drops
        // the slash from mFileName, so a second call on it returns false.
        if ( fPos > 0 && endPos > 3) {        
            mTotalName = mFileName;
            mDirName = mFileName.substring(0, fPos);
            mFileName = mFileName.substring(fPos + 1, endPos);

            result = true;
        } 

        return result;
    }

    /**
     * Records uri as mImageUri for loadBitmap and asks MediaStore for its DATA, TITLE and
     * MIME_TYPE columns, reading only column 0, the file path. A null uri leaves every field
     * unchanged.
     */
    public void getDirFileName(Uri uri) { 

        if( uri != null ){

            mImageUri = uri;

            Cursor pCur = null;

            String  IMAGE_PROJECTION[] = {
                    MediaStore.Images.Media.DATA,       
                    MediaStore.Images.Media.TITLE,     
                    MediaStore.Images.Media.MIME_TYPE};         

            // The query can return null, which skips the path lookup but keeps the new mImageUri.
            pCur = MediaStore.Images.Media.query( getMediator().getActivity().getContentResolver(),
                    uri , IMAGE_PROJECTION, null, null, null );

            if( pCur != null ){
                // If the cursor has no row, mFileName keeps the value it had before, and
                // makeDirPath still runs on it; it is skipped while no path is known.
                if (pCur.moveToFirst()) {    
                    mFileName = pCur.getString(0);     
                }                   
                pCur.close();    

                if (mFileName != null)
                    makeDirPath(); 
            }

        }
    } // end of getDirFileName()

}
