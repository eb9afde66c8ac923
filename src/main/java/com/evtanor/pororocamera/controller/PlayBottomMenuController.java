/*
 * Drives the bottom menu of a play screen: seven note buttons that each play a tone and show one
 * of seven animated characters, plus home and camera-swap buttons. initController binds the views
 * once, and each button handler goes through onClickPlayMenuN to selectCharactor. That method puts
 * a touch listener on the shown character, so the user can drag it or tap it to cycle two extra
 * animations with matching sounds. Two SoundPools load in sequence, the second started from the
 * first pool's load callback once all seven notes are ready, and onPause releases both.
 * overlayPlay later draws a frame and the chosen character, at its dragged position, onto a
 * captured bitmap. Buttons 3 to 7 stay locked behind a purchase prompt until the mediator reports
 * the purchase.
 */
package com.evtanor.pororocamera.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanor.library.ImageUtil;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PlayMediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.FrameAnimImageView;
import com.evtanor.pororocamera.components.RotateImageView;
import com.evtanor.pororocamera.components.TimeControl;
import com.evtanor.pororocamera.inapp.InAppController;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.util.ArrayList;

public class PlayBottomMenuController extends Controller {

    /**
     * Margin shift in pixels, on both axes, beyond which a touch counts as a drag, so releasing it
     * does not trigger the tap animation.
     */
    private static final int PLAY_ANI_THRESHOLD = 3;

    /**
     * Root of the inflated menu layout; it stays null if inflation threw, and then show and hide
     * do nothing.
     */
    RelativeLayout mStubPlayBottomMenu;

    ImageView mImageView1;
    ImageView mImageView2;
    ImageView mImageView3;
    ImageView mImageView4;
    ImageView mImageView5;
    ImageView mImageView6;
    ImageView mImageView7;

    /**
     * Index 1 to 7 of the last tapped note button, with 0 meaning none. A button's action runs
     * only when this differs from mPreIndex, and init and afterInAppPurchaseProcess reset both to
     * 0.
     */
    private int mCurIndex = 0;
    private int mPreIndex = 0;

    /**
     * Pool for the seven note sounds, created with a single stream, so only one note sounds at a
     * time.
     */
    private SoundPool mSoundPool1;
    /**
     * Sample IDs returned by load, in button order.
     */
    private int[] mSound1 = new int[7];
    /**
     * Sample IDs of the tap sounds, indexed [character][variant]; variant 0 pairs with the first
     * tap animation and variant 1 with the second.
     */
    private int[][] mSound2 = new int[7][2];

    /**
     * Drawable ids per character: column 0 is the animation shown on selection, and columns 1 and
     * 2 are the two tap animations. Each must be an AnimationDrawable, because selectCharactor and
     * playAnimation cast to it.
     */
    private int[][] mCharactorResId = new int[7][3];
    /**
     * One still image per character, which overlayPlay draws into the captured picture in place of
     * the live animation frame.
     */
    private int[] mCapturedResId = new int[7];
    /**
     * Character whose tap cycle mClickCount counts. It starts at -1, which no index 0 to 6
     * matches, so the first selection resets the count.
     */
    private int mSelectedCharacterIndex = -1;
    /**
     * Taps on the current character since it was selected, cycling 1, 2, 1, 2 in playAnimation.
     */
    private int mClickCount = 0;

    /**
     * Scale and offset factors from on-screen margins to capture coordinates, chosen by canvas
     * height in initController; both stay 0 for any height other than 480, 720 or 800.
     */
    private float mDifScale = 0;
    private float mDifTrans = 0;

    /**
     * Pointer position and character margins recorded on ACTION_DOWN; each move and the drag test
     * are measured against these.
     */
    int mTouchPreX;
    int mTouchPreY;
    int mInitLeftMargin;
    int mInitTopMargin;
    /**
     * Cleared once a drag passes PLAY_ANI_THRESHOLD, so the following ACTION_UP does not play the
     * tap animation.
     */
    private boolean mIsPlayAnimation = true;

    /**
     * Static and written by every constructor call, so all instances share the last computed
     * sizes. The drag clamps in the touch listener use them to keep the character partly on the
     * canvas.
     */
    public static int CANVAS_WIDTH;
    public static int CANVAS_HEIGHT;
    public static int CHARACTER_WIDTH;
    public static int CHARACTER_HEIGHT;

    /**
     * Character view currently shown; null before the first selection and after onDestroy.
     */
    private FrameAnimImageView mAnimCharactor;
    /**
     * Character views in the same order as the rows of mCharactorResId, mSound2 and
     * mCapturedResId, so one character index addresses all four.
     */
    private ArrayList<FrameAnimImageView> mAnimImageView = new ArrayList<FrameAnimImageView>();

    /**
     * True once a selection has started the top menu timer; init clears it, so the next selection
     * starts the timer again.
     */
    private boolean mInitTimer = false;

    /**
     * Per-sample load results from the SoundPool callbacks. A sound plays only when its flag is
     * set, except on the listed models, which register no callback.
     */
    private boolean[] mLoadComplete1 = new boolean[7];
    private boolean[][] mLoadComplete2 = new boolean[7][2];

    /**
     * Character index that the touch listener and overlayPlay read; it is 0 before any selection.
     */
    private int mCurCharacterIndex;

    /**
     * Narrows the stored mediator to PlayMediator; the cast throws if the controller was built
     * with another Mediator type.
     */
    @Override
    public PlayMediator getMediator() {
        return (PlayMediator) mMediator;
    }

    /**
     * Reads the canvas size from dimension resources and picks the on-screen character size for
     * known canvas heights: 200x214 for 480, and 400x428 for both 720 and 800. For any other
     * height CHARACTER_WIDTH and CHARACTER_HEIGHT keep the value they already held.
     */
    public PlayBottomMenuController(Mediator mediator) {
        super(mediator);

        CANVAS_WIDTH = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                R.dimen.pororocamera_canvas_width);
        CANVAS_HEIGHT = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                R.dimen.pororocamera_canvas_height);

        if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
            CHARACTER_WIDTH = 200;
            CHARACTER_HEIGHT = 214;
        } else if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720
                || Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
            CHARACTER_WIDTH = 400;
            CHARACTER_HEIGHT = 428;
        }
    }

    /**
     * Runs once, guarded by mInit. The stub is inflated before the setup methods look up its
     * views, and initAnimation fills the mAnimImageView list that selectCharactor indexes. An
     * inflation failure is only logged, and setup continues.
     */
    @Override
    public void initController() {
        if (!mInit) {
            try {
                mStubPlayBottomMenu = (RelativeLayout) inflateStub(R.id.stub_play_bottom_menu);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            setPlayIconMenu();
            initAnimation();
            setHomeButton();
            setSwapButton();

            setEnable(false);

            // Factors used by overlayPlay. For height 720, a left margin of 30 maps to 30 * 1.3333
            // ≈ 40 in the capture, and the still image is scaled by 2.6666.
            if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 480) {
                mDifScale = 1.0f;
                mDifTrans = 1.0f;
            } else if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 720) {
                mDifScale = 2.6666f;
                mDifTrans = 1.3333f;
            } else if (Util.getPixelFromDimens(getMediator().getApplicationContext(), R.dimen.pororocamera_canvas_height) == 800) {
                mDifScale = 1.2f;
                mDifTrans = 0.6f;
            }

            mInit = true;
        }
    }

    /**
     * Creates the note pool once and queues all seven loads. Loading finishes asynchronously, so
     * the mLoadComplete1 flags start false and the listener sets each one as its sample completes.
     */
    public void initSoundPool1() {
        if (mSoundPool1 == null) {
            mSoundPool1 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            mSound1[0] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_1_do, 1);
            mSound1[1] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_2_re, 1);
            mSound1[2] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_3_mi, 1);
            mSound1[3] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_4_fa, 1);
            mSound1[4] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_5_so, 1);
            mSound1[5] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_6_la, 1);
            mSound1[6] = mSoundPool1.load(getApplicationContext(), R.raw.play_btn_7_ti, 1);

            // These devices get no load listener and play without waiting for load completion
            if (Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S")
                    || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            } else {
                // Sample IDs map to array slots by subtracting 1, which relies on this fresh pool
                // numbering the seven loads 1 to 7 in call order. Status 0 means the load
                // succeeded.
                mSoundPool1.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (status == 0) {
                            mLoadComplete1[sampleId - 1] = true;
                        } else {
                            mLoadComplete1[sampleId - 1] = false;
                        }

                        // This callback starts the tap-sound pool once every note has loaded. If a
                        // note fails, its flag stays false and this callback never starts that
                        // pool.
                        if (PlayBottomMenuController.this.isLoadCompleteSoundPool1())
                            initSoundPool2();
                    }
                });
            }
        }
    }

    /**
     * Returns true only if all seven note flags are set, and stops at the first missing one.
     */
    private boolean isLoadCompleteSoundPool1() {
        boolean result = true;

        for (int i = 0; i < 7; i++) {
            if (!mLoadComplete1[i]) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Pool for the fourteen tap sounds, two per character.
     */
    private SoundPool mSoundPool2;

    /**
     * Creates the tap-sound pool once, with one stream per sample. It loads the first variant of
     * all seven characters before any second variant, and the listener's index math depends on
     * that order.
     */
    public void initSoundPool2() {
        if (mSoundPool2 == null) {
            mSoundPool2 = new SoundPool(14, AudioManager.STREAM_MUSIC, 0);
            mSound2[0][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_pororo_sound, 1);
            mSound2[1][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_crong_sound, 1);
            mSound2[2][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_harry_sound, 1);
            mSound2[3][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_loopy_sound, 1);
            mSound2[4][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_eddy_sound, 1);
            mSound2[5][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_petty_sound, 1);
            mSound2[6][0] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_1_poby_sound, 1);

            mSound2[0][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_pororo_sound, 1);
            mSound2[1][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_crong_sound, 1);
            mSound2[2][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_harry_sound, 1);
            mSound2[3][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_loopy_sound, 1);
            mSound2[4][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_eddy_sound, 1);
            mSound2[5][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_petty_sound, 1);
            mSound2[6][1] = mSoundPool2.load(getApplicationContext(), R.raw.play_ani_2_poby_sound, 1);

            // These devices get no load listener and play without waiting for load completion
            if (Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S")
                    || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            } else {
                mSoundPool2.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (status == 0) {
                            // sampleId 1 to 14 maps to [character][variant]. For example, sampleId
                            // 9 gives index 8, character 8 % 7 = 1 and variant 8 / 7 = 1, which
                            // matches mSound2[1][1], the ninth load.
                            mLoadComplete2[(sampleId - 1) % 7][(sampleId - 1) / 7] = true;
                        } else {
                            mLoadComplete2[(sampleId - 1) % 7][(sampleId - 1) / 7] = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the menu to its idle look: no button highlighted, buttons 3 to 7 shown locked unless
     * the purchase is active, the character hidden with its drawable dropped, and the timer flag
     * cleared. hide and onResume call it.
     */
    public void init() {
        mCurIndex = 0;
        mPreIndex = 0;
        mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
        mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

        if (getMediator().getInAppStatus()) {
            mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
            mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
            mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
            mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
            mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
        } else {
            mImageView3.setImageResource(R.drawable.play_btn_menu_2_in);
            mImageView4.setImageResource(R.drawable.play_btn_menu_3_in);
            mImageView5.setImageResource(R.drawable.play_btn_menu_4_in);
            mImageView6.setImageResource(R.drawable.play_btn_menu_5_in);
            mImageView7.setImageResource(R.drawable.play_btn_menu_6_in);
        }

        if (mAnimCharactor != null) {
            mAnimCharactor.setVisibility(View.INVISIBLE);
            mAnimCharactor.setImageDrawable(null);
        }

        mInitTimer = false;
    }

    /** +------------------------------------------------------------------------------------------
     | 
     | Home / Swap Button
     | 
     +------------------------------------------------------------------------------------------- */
    private void setHomeButton() {
        // The home action is posted to the UI thread through the mediator; it shows loading and
        // hides all controllers before leaving the screen.
        RotateImageView home = (RotateImageView) findViewById(R.id.play_home);
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMediator().showLoading(0);
                        getMediator().hideControllers();
                        onClickHomeButton();
                    }
                });
            }
        });
    }

    private void setSwapButton() {
        // The swap button is shown and wired only when exactly two cameras exist; otherwise it
        // keeps the visibility set in the layout.
        if (getMediator().getPreviewController().getNumOfCameras() == 2) {
            final RotateImageView swap = (RotateImageView) findViewById(R.id.play_switch);
            swap.setVisibility(View.VISIBLE);
            swap.setClickable(true);

            final int cameraId = getMediator().getPreviewController().getCameraId();
            int nextCameraId = (cameraId + 1) % getMediator().getPreviewController().getNumOfCameras();

            // The icon offers the other camera: camera id 0 shows the front-switch image, and any
            // other id shows the back-switch image.
            if (cameraId == 0) {
                swap.setImageResource(R.drawable.selector_switch_cam_front);
            } else {
                swap.setImageResource(R.drawable.selector_switch_cam_back);
            }

            swap.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getMediator().postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onClickSwapButton();
                        }
                    });
                }

            });
        }
    }

    /**
     * Moves to the next camera id modulo the camera count, so with two cameras 0 becomes 1 and 1
     * becomes 0. The icon fades in while the preview controller switches. Its image comes from the
     * camera id read back after the switch, not from camId.
     */
    public void onClickSwapButton() {
        final RotateImageView swap = (RotateImageView) findViewById(R.id.play_switch);

        int cameraId = getMediator().getPreviewController().getCameraId();
        int camId = (cameraId + 1) % getMediator().getPreviewController().getNumOfCameras();

        PororoLog.d(TAG, "hb cameraId = " + cameraId + " / camId = " + camId);

        final Animation ani = AnimationUtils.loadAnimation(getMediator().getActivity().getApplicationContext(),
                R.anim.alpha_enter);
        ani.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // When the fade ends, the icon is redrawn, made visible and raised above its sibling
            // views.
            @Override
            public void onAnimationEnd(Animation animation) {
                swap.postInvalidate();
                swap.setVisibility(View.VISIBLE);
                swap.bringToFront();
            }
        });
        swap.startAnimation(ani);
        getMediator().getPreviewController().switchCameraId(camId);

        if (getMediator().getPreviewController().getCameraId() == 0) {
            swap.setImageResource(R.drawable.selector_switch_cam_front);
        } else {
            swap.setImageResource(R.drawable.selector_switch_cam_back);
        }
    }

    /**
     * Returns to the main activity. CLEAR_TOP removes activities above an existing instance of it,
     * and SINGLE_TOP reuses that instance instead of creating a new one.
     */
    public void onClickHomeButton() {
        getMediator().showLoading(0);
        getMediator().hideControllers();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PororoMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    /**
     * Resets the menu through init before hiding, so the next show starts with no button
     * highlighted and no character shown.
     */
    @Override
    public void hide() {
        if (mStubPlayBottomMenu != null) {
            this.init();
            mStubPlayBottomMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the menu with the character hidden; a character appears only after a note button is
     * pressed.
     */
    @Override
    public void show() {
        if (mStubPlayBottomMenu != null) {
            mStubPlayBottomMenu.setVisibility(View.VISIBLE);
            if (mAnimCharactor != null)
                mAnimCharactor.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enables or disables the home, swap and seven note buttons together, and does nothing while
     * mInit is false.
     */
    public void setEnable(boolean enabled) {
        if (mInit) {
            findViewById(R.id.play_home).setEnabled(enabled);
            findViewById(R.id.play_switch).setEnabled(enabled);
            findViewById(R.id.play_01).setEnabled(enabled);
            findViewById(R.id.play_02).setEnabled(enabled);
            findViewById(R.id.play_03).setEnabled(enabled);
            findViewById(R.id.play_04).setEnabled(enabled);
            findViewById(R.id.play_05).setEnabled(enabled);
            findViewById(R.id.play_06).setEnabled(enabled);
            findViewById(R.id.play_07).setEnabled(enabled);
        }
    }

    /**
     * Moves every character view back to its default margins. Even indices take the first margin
     * set from resources and odd indices the second, so views 0, 2, 4 and 6 share one start
     * position and views 1, 3 and 5 share the other.
     */
    public void resetAnimCharactorsPosition() {
        for (int i = 0; i < mAnimImageView.size(); i++) {
            MarginLayoutParams params = (MarginLayoutParams) mAnimImageView.get(i).getLayoutParams();

            if (i % 2 == 0) {
                params.leftMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_pororo_character_marginLeft);
                params.topMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_pororo_character_marginTop);
                params.rightMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_pororo_character_marginRight);
                params.bottomMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_pororo_character_marginBottom);
            } else {
                params.leftMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_crong_character_marginLeft);
                params.topMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_crong_character_marginTop);
                params.rightMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_crong_character_marginRight);
                params.bottomMargin = Util.getPixelFromDimens(getMediator().getApplicationContext(),
                        R.dimen.play_crong_character_marginBottom);
            }
            mAnimImageView.get(i).setLayoutParams(params);
        }
    }

    /** +------------------------------------------------------------------------------------------
     | 
     | PLAY
     | 
     +------------------------------------------------------------------------------------------- */
    private void setPlayIconMenu() {

        // Binds the seven note buttons and sets their idle images; buttons 3 to 7 use the locked
        // images until getInAppStatus reports the purchase.
        mImageView1 = (ImageView) findViewById(R.id.play_01);
        mImageView2 = (ImageView) findViewById(R.id.play_02);
        mImageView3 = (ImageView) findViewById(R.id.play_03);
        mImageView4 = (ImageView) findViewById(R.id.play_04);
        mImageView5 = (ImageView) findViewById(R.id.play_05);
        mImageView6 = (ImageView) findViewById(R.id.play_06);
        mImageView7 = (ImageView) findViewById(R.id.play_07);

        if (mImageView1 == null)
            PororoLog.d("PORORO", "mImageView1 is null");

        mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
        mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

        if (getMediator().getInAppStatus()) {
            mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
            mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
            mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
            mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
            mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
        } else {
            mImageView3.setImageResource(R.drawable.play_btn_menu_2_in);
            mImageView4.setImageResource(R.drawable.play_btn_menu_3_in);
            mImageView5.setImageResource(R.drawable.play_btn_menu_4_in);
            mImageView6.setImageResource(R.drawable.play_btn_menu_5_in);
            mImageView7.setImageResource(R.drawable.play_btn_menu_6_in);
        }

        // Each handler is posted to the UI thread and stores its 1-based button number in
        // mCurIndex. Buttons are numbered from 1, so none matches mPreIndex's reset value of 0.
        // The action plays the note, selects the character and highlights this button.
        mImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurIndex = 1;
                        if (mCurIndex != mPreIndex) {

                            onClickPlayMenu1();

                            mImageView1.setImageResource(R.drawable.play_btn_menu_0_s);
                            mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

                            if (getMediator().getInAppStatus()) {
                                mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
                                mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
                                mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
                                mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
                                mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
                            }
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

                            onClickPlayMenu2();

                            mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
                            mImageView2.setImageResource(R.drawable.play_btn_menu_1_s);

                            if (getMediator().getInAppStatus()) {
                                mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
                                mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
                                mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
                                mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
                                mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
                            }
                        }
                    }
                });
            }
        });

        // Buttons 3 to 7 first check the purchase state. While locked, they only open the purchase
        // prompt and leave the selection and images unchanged.
        mImageView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediator().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!getMediator().getInAppStatus()) {
                            showInAppConfirmDialog();
                        } else {
                            mCurIndex = 3;
                            if (mCurIndex != mPreIndex) {

                                onClickPlayMenu3();

                                mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
                                mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

                                if (getMediator().getInAppStatus()) {
                                    mImageView3.setImageResource(R.drawable.play_btn_menu_2_s);
                                    mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
                                    mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
                                    mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
                                    mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
                                }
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
                        if (!getMediator().getInAppStatus()) {
                            showInAppConfirmDialog();
                        } else {
                            mCurIndex = 4;
                            if (mCurIndex != mPreIndex) {

                                onClickPlayMenu4();

                                mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
                                mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

                                if (getMediator().getInAppStatus()) {
                                    mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
                                    mImageView4.setImageResource(R.drawable.play_btn_menu_3_s);
                                    mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
                                    mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
                                    mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
                                }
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
                        if (!getMediator().getInAppStatus()) {
                            showInAppConfirmDialog();
                        } else {
                            mCurIndex = 5;
                            if (mCurIndex != mPreIndex) {

                                onClickPlayMenu5();

                                mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
                                mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

                                if (getMediator().getInAppStatus()) {
                                    mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
                                    mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
                                    mImageView5.setImageResource(R.drawable.play_btn_menu_4_s);
                                    mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
                                    mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
                                }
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
                        if (!getMediator().getInAppStatus()) {
                            showInAppConfirmDialog();
                        } else {
                            mCurIndex = 6;
                            if (mCurIndex != mPreIndex) {

                                onClickPlayMenu6();

                                mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
                                mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

                                if (getMediator().getInAppStatus()) {
                                    mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
                                    mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
                                    mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
                                    mImageView6.setImageResource(R.drawable.play_btn_menu_5_s);
                                    mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
                                }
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
                        if (!getMediator().getInAppStatus()) {
                            showInAppConfirmDialog();
                        } else {
                            mCurIndex = 7;
                            if (mCurIndex != mPreIndex) {

                                onClickPlayMenu7();

                                mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
                                mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);

                                if (getMediator().getInAppStatus()) {
                                    mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
                                    mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
                                    mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
                                    mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
                                    mImageView7.setImageResource(R.drawable.play_btn_menu_6_s);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Button 1 plays note 0 if its sample has loaded, or unconditionally on the listed models that
     * get no load callback, then selects character 0. The play arguments give full volume on both
     * channels, priority 0, no loop and normal rate.
     */
    public void onClickPlayMenu1() {
        PororoLog.d(TAG, "Play menu 1");
        if (mLoadComplete1[0] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[0], 1, 1, 0, 0, 1.0f);
        }
        selectCharactor(0);
    }

    /**
     * Same as onClickPlayMenu1 with note and character index 1; each button n uses index n - 1 for
     * both.
     */
    public void onClickPlayMenu2() {
        PororoLog.d(TAG, "Play menu 2");
        if (mLoadComplete1[1] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[1], 1, 1, 0, 0, 1.0f);
        }

        selectCharactor(1);
    }

    public void onClickPlayMenu3() {
        PororoLog.d(TAG, "Play menu 3");
        if (mLoadComplete1[2] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[2], 1, 1, 0, 0, 1.0f);
        }

        selectCharactor(2);
    }

    public void onClickPlayMenu4() {
        PororoLog.d(TAG, "Play menu 4");

        if (mLoadComplete1[3] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[3], 1, 1, 0, 0, 1.0f);
        }

        selectCharactor(3);
    }

    public void onClickPlayMenu5() {
        PororoLog.d(TAG, "Play menu 5");
        if (mLoadComplete1[4] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[4], 1, 1, 0, 0, 1.0f);
        }

        selectCharactor(4);
    }

    public void onClickPlayMenu6() {
        PororoLog.d(TAG, "Play menu 6");
        if (mLoadComplete1[5] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[5], 1, 1, 0, 0, 1.0f);
        }

        selectCharactor(5);
    }

    public void onClickPlayMenu7() {
        PororoLog.d(TAG, "Play menu 7");
        if (mLoadComplete1[6] || Build.MODEL.contains("SU640") || Build.MODEL.contains("LU6200")
                || Build.MODEL.contains("IM-A800S")
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
            mSoundPool1.play(mSound1[6], 1, 1, 0, 0, 1.0f);
        }

        selectCharactor(6);
    }

    /**
     * Collects the seven character views and their drawable ids. The add order fixes the character
     * index used everywhere else, so a new character must sit at the same position in every table
     * here and in both sound pools.
     */
    public void initAnimation() {

        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_pororo));
        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_crong));
        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_harry));
        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_loopy));
        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_eddy));
        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_petty));
        mAnimImageView.add((FrameAnimImageView) findViewById(R.id.play_poby));

        mCharactorResId[0][0] = R.drawable.play_ani_pororo;
        mCharactorResId[1][0] = R.drawable.play_ani_crong;
        mCharactorResId[2][0] = R.drawable.play_ani_harry;
        mCharactorResId[3][0] = R.drawable.play_ani_loopy;
        mCharactorResId[4][0] = R.drawable.play_ani_eddy;
        mCharactorResId[5][0] = R.drawable.play_ani_petty;
        mCharactorResId[6][0] = R.drawable.play_ani_poby;

        mCharactorResId[0][1] = R.drawable.play_ani_pororo_1;
        mCharactorResId[1][1] = R.drawable.play_ani_crong_1;
        mCharactorResId[2][1] = R.drawable.play_ani_harry_1;
        mCharactorResId[3][1] = R.drawable.play_ani_loopy_1;
        mCharactorResId[4][1] = R.drawable.play_ani_eddy_1;
        mCharactorResId[5][1] = R.drawable.play_ani_petty_1;
        mCharactorResId[6][1] = R.drawable.play_ani_poby_1;

        mCharactorResId[0][2] = R.drawable.play_ani_pororo_2;
        mCharactorResId[1][2] = R.drawable.play_ani_crong_2;
        mCharactorResId[2][2] = R.drawable.play_ani_harry_2;
        mCharactorResId[3][2] = R.drawable.play_ani_loopy_2;
        mCharactorResId[4][2] = R.drawable.play_ani_eddy_2;
        mCharactorResId[5][2] = R.drawable.play_ani_petty_2;
        mCharactorResId[6][2] = R.drawable.play_ani_poby_2;

        // overlayPlay draws this one image per character, whichever animation is playing at
        // capture time.
        mCapturedResId[0] = R.drawable.play_ani_2_pororo_5;
        mCapturedResId[1] = R.drawable.play_ani_1_crong_9;
        mCapturedResId[2] = R.drawable.play_ani_1_harry_8;
        mCapturedResId[3] = R.drawable.play_ani_1_loopy_14;
        mCapturedResId[4] = R.drawable.play_ani_1_eddy_0;
        mCapturedResId[5] = R.drawable.play_ani_2_petty_7;
        mCapturedResId[6] = R.drawable.play_ani_1_poby_16;
    }

    /**
     * Sets whether the next selection skips starting the top menu timer: true skips it, and false
     * makes the next selection start it.
     */
    public void setInitTimer(boolean initTimer) {
        mInitTimer = initTimer;
    }

    /**
     * Shows the character for index 0 to 6 with its column-0 animation and hides the previous one.
     * The click count resets only when the character changes, so picking the same one again keeps
     * its place in the tap cycle.
     */
    public void selectCharactor(int index) {
        if (mSelectedCharacterIndex != index) {
            mSelectedCharacterIndex = index;
            mClickCount = 0;
        }

        if (mAnimCharactor != null) {
            mAnimCharactor.setVisibility(View.INVISIBLE);
            mAnimCharactor.setImageDrawable(null);
        }

        mCurCharacterIndex = index;
        mAnimCharactor = mAnimImageView.get(index);
        mAnimCharactor.setImageDrawable(getMediator().getActivity().getResources().getDrawable(mCharactorResId[index][0]));

        AnimationDrawable anim = (AnimationDrawable) mAnimCharactor.getDrawable();
        mAnimCharactor.setVisibility(View.VISIBLE);
        anim.start();

        // The top menu timer starts on the first selection after init and not on later ones.
        if (!mInitTimer) {
            getMediator().getPlayTopMenuController().startTimer();
            mInitTimer = true;
        }

        // The listener is replaced on each selection and reads mCurCharacterIndex when it fires, so
        // taps act on the current character.
        mAnimCharactor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Coordinates are relative to the character view itself.
                int x = (int) event.getX();
                int y = (int) event.getY();

                PororoLog.d(TAG, "hb onTouch event.getAction() = " + event.getAction());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        // Plays the tap animation only if the gesture did not become a drag.
                        if (mIsPlayAnimation) {
                            playAnimation(mCurCharacterIndex);
                            mIsPlayAnimation = true;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Records where the finger went down and the margins at that moment.
                        // mTouchPreX and mTouchPreY are not updated on ACTION_MOVE, so each move
                        // adds the offset from this down point.
                        mTouchPreX = x;
                        mTouchPreY = y;

                        MarginLayoutParams mlp = (MarginLayoutParams) mAnimCharactor.getLayoutParams();
                        mInitLeftMargin = mlp.leftMargin;
                        mInitTopMargin = mlp.topMargin;

                        mIsPlayAnimation = true;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        mlp = (MarginLayoutParams) mAnimCharactor.getLayoutParams();

                        // Left and top shift by the finger offset and right and bottom by its
                        // negation, so the view's laid-out width and height stay the same.
                        int tLeft = mlp.leftMargin + (x - mTouchPreX);
                        int tTop = mlp.topMargin + (y - mTouchPreY);
                        int tRight = mlp.rightMargin + (mTouchPreX - x);
                        int tBottom = mlp.bottomMargin + (mTouchPreY - y);

                        // The character may stick out by half its width on the left or right and
                        // by half its height at the top. When a side is clamped, the opposite
                        // margin is recomputed so that left + width + right equals the canvas
                        // width. With CHARACTER_WIDTH 200 and tLeft -150, tLeft becomes -100 and
                        // tRight becomes CANVAS_WIDTH - 100.
                        if (tLeft < -CHARACTER_WIDTH / 2) {
                            tLeft = -CHARACTER_WIDTH / 2;
                            tRight = CANVAS_WIDTH - (CHARACTER_WIDTH + tLeft);
                        }
                        if (tTop < -CHARACTER_HEIGHT / 2) {
                            tTop = -CHARACTER_HEIGHT / 2;
                            tBottom = CANVAS_HEIGHT - (CHARACTER_HEIGHT + tTop);
                        }
                        // The right clamp runs after the left one, so if both trip, the right edge
                        // wins.
                        if (tRight < -CHARACTER_WIDTH / 2) {
                            tRight = -CHARACTER_WIDTH / 2;
                            tLeft = CANVAS_WIDTH - (CHARACTER_WIDTH + tRight);
                        }
                        // The bottom margin may not go negative, which keeps the character's
                        // bottom edge on the canvas.
                        if (tBottom < 0) {
                            tBottom = 0;
                            tTop = CANVAS_HEIGHT - (CHARACTER_HEIGHT + tBottom);
                        }

                        /* Update positions */
                        mlp.leftMargin = tLeft;
                        mlp.topMargin = tTop;
                        mlp.rightMargin = tRight;
                        mlp.bottomMargin = tBottom;
                        mAnimCharactor.setLayoutParams(mlp);

                        // A drag counts only when both the left and top margins have moved more
                        // than PLAY_ANI_THRESHOLD pixels from the down position, so a move along
                        // one axis alone still ends as a tap.
                        if (mIsPlayAnimation) {
                            if (((mlp.leftMargin < mInitLeftMargin - PLAY_ANI_THRESHOLD)
                                    || (mlp.leftMargin > mInitLeftMargin + PLAY_ANI_THRESHOLD))
                                    && ((mlp.topMargin < mInitTopMargin - PLAY_ANI_THRESHOLD)
                                    || (mlp.topMargin > mInitTopMargin + PLAY_ANI_THRESHOLD))) {
                                mIsPlayAnimation = false;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Consuming every event keeps the later MOVE and UP events of the gesture coming
                // to this listener.
                return true;
            }
        });
    }

    /**
     * Advances the tap cycle of the given character. mClickCount goes 1, 2, then 3 folds back to
     * 1, so aniIndex alternates between 1 and 2. Tap 1 shows mCharactorResId[index][1] with sound
     * variant 0, tap 2 shows column 2 with variant 1, and tap 3 shows column 1 again.
     */
    private void playAnimation(int index) {

        PororoLog.d(TAG, "hb playAnimation index = " + index);

        mClickCount++;

        if (mClickCount == 3)
            mClickCount = 1;

        int aniIndex = mClickCount % 3;
        int sndIndex = 0;

        switch (aniIndex) {
            case 0:
                sndIndex = 0;
                break;
            case 1:
                sndIndex = 0;
                break;
            case 2:
                sndIndex = 1;
                break;
        }
        PororoLog.d("PORORO", "mClickCount [" + mClickCount + "] aniIndex[" + aniIndex + "]");

        // The sound plays only for a loaded sample, or on the listed models that get no load
        // callback.
        if (aniIndex != 0) {
            if (mLoadComplete2[index][sndIndex] || Build.MODEL.contains("SU640")
                    || Build.MODEL.contains("LU6200") || Build.MODEL.contains("IM-A800S")
                    || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.MODEL.contains("SHW-M250")))) {
                mSoundPool2.play(mSound2[index][sndIndex], 1, 1, 0, 0, 1.0f);
            }
        }

        // The running animation is hidden and its drawable dropped before the next one is set and
        // started.
        if (mAnimCharactor != null) {
            mAnimCharactor.setVisibility(View.INVISIBLE);
            mAnimCharactor.setImageDrawable(null);
        }
        mAnimCharactor.setImageDrawable(getMediator().getActivity().getResources()
                .getDrawable(mCharactorResId[index][aniIndex]));

        AnimationDrawable anim = (AnimationDrawable) mAnimCharactor.getDrawable();
        mAnimCharactor.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Draws into base in place. First it draws the day or night frame chosen by the mediator's
     * time mode, scaled to the canvas width. Then it draws the character's still image at its
     * on-screen margins, mapped by mDifTrans and scaled by mDifScale. A character must already be
     * selected, since the method reads mAnimCharactor's layout.
     */
    public void overlayPlay(Bitmap base) {
        Canvas canvas = new Canvas(base);
        MarginLayoutParams params = (MarginLayoutParams) mAnimCharactor.getLayoutParams();

        Bitmap frameBitmap;

        if (getMediator().getMode() == TimeControl.MODE_FORWARD) {
            frameBitmap = ImageUtil.makeBitmap(getActivity().getResources(), R.drawable.play_frame_day);
        } else {
            frameBitmap = ImageUtil.makeBitmap(getActivity().getResources(), R.drawable.play_frame_night);
        }

        Matrix frameScale = new Matrix();
        Matrix charScale = new Matrix();

        // Uniform scale from frame width to canvas width. A 480-wide frame on a 960-wide canvas
        // gives 2.0 on both axes, so the frame height also scales by the width ratio.
        float scale = (float) canvas.getWidth() / (float) frameBitmap.getWidth();

        frameScale.setScale(scale, scale);

        charScale.setTranslate(params.leftMargin * mDifTrans, params.topMargin * mDifTrans);

        // preScale applies the scale before the translation, so the offset is margin times
        // mDifTrans, unaffected by mDifScale. With mDifTrans 1.3333 and leftMargin 30, the image
        // starts at x = 40.
        charScale.preScale(mDifScale, mDifScale);

        canvas.drawBitmap(frameBitmap, frameScale, null);

        Bitmap characterBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                mCapturedResId[mCurCharacterIndex]);

        canvas.drawBitmap(characterBitmap, charScale, null);

        // Both bitmaps are recycled once drawn; base keeps the drawn pixels.
        characterBitmap.recycle();
        frameBitmap.recycle();
    }

    /**
     * Asks the user to confirm a purchase with a centered text view. Cancel only closes the
     * dialog, and OK starts the purchase flow.
     */
    public void showInAppConfirmDialog() {
        TextView tv = new TextView(getApplicationContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(18);
        tv.setPadding(10, 20, 10, 20);
        tv.setText(R.string.play_inapp_confirm);

        new AlertDialog.Builder(getActivity()).setView(tv).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startInAppPurchaseProcess();
                    }
                }).show();
    }

    /**
     * Hands the purchase to a new InAppController built on this controller's mediator.
     */
    public void startInAppPurchaseProcess() {
        new InAppController(getMediator()).showInAppActivity(1);
    }

    /**
     * Shows all seven buttons unlocked and unhighlighted, and clears both selection indices.
     */
    public void afterInAppPurchaseProcess() {
        // Redraw menu
        mCurIndex = 0;
        mPreIndex = 0;
        mImageView1.setImageResource(R.drawable.play_btn_menu_0_n);
        mImageView2.setImageResource(R.drawable.play_btn_menu_1_n);
        mImageView3.setImageResource(R.drawable.play_btn_menu_2_n);
        mImageView4.setImageResource(R.drawable.play_btn_menu_3_n);
        mImageView5.setImageResource(R.drawable.play_btn_menu_4_n);
        mImageView6.setImageResource(R.drawable.play_btn_menu_5_n);
        mImageView7.setImageResource(R.drawable.play_btn_menu_6_n);
    }

    /**
     * Releases both sound pools and clears their load flags to match the empty state. After this,
     * notes need a new pool from initSoundPool1, and that pool's load callback rebuilds the
     * tap-sound pool.
     */
    @Override
    public void onPause() {
        if (mSoundPool1 != null) {
            mSoundPool1.release();
            mSoundPool1 = null;
            for(int i=0;i<7;i++){
                mLoadComplete1[i] = false;
            }
        }

        if (mSoundPool2 != null) {
            mSoundPool2.release();
            mSoundPool2 = null;
            for(int i=0;i<7;i++){
                for(int j=0;j<2;j++){
                    mLoadComplete2[i][j] = false;
                }
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets the menu to idle before the base class handles resume.
        init();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops view references, listeners and drawables and releases both sound pools.
        // mAnimImageView becomes null, so initAnimation cannot run on this instance again.
        mStubPlayBottomMenu = null;

        if (mImageView1 != null) {
            mImageView1.setOnClickListener(null);
            mImageView1 = null;
        }

        if (mImageView2 != null) {
            mImageView2.setOnClickListener(null);
            mImageView2 = null;
        }

        if (mImageView3 != null) {
            mImageView3.setOnClickListener(null);
            mImageView3 = null;
        }

        if (mImageView3 != null) {
            mImageView3.setOnClickListener(null);
            mImageView3 = null;
        }

        if (mImageView4 != null) {
            mImageView4.setOnClickListener(null);
            mImageView4 = null;
        }

        if (mImageView5 != null) {
            mImageView5.setOnClickListener(null);
            mImageView5 = null;
        }

        if (mImageView6 != null) {
            mImageView6.setOnClickListener(null);
            mImageView6 = null;
        }

        if (mImageView7 != null) {
            mImageView7.setOnClickListener(null);
            mImageView7 = null;
        }

        if (mSoundPool1 != null) {
            mSoundPool1.release();
            mSoundPool1 = null;
        }

        if (mSoundPool2 != null) {
            mSoundPool2.release();
            mSoundPool2 = null;
        }

        if (mAnimCharactor != null) {
            mAnimCharactor.setOnClickListener(null);
            mAnimCharactor.setImageDrawable(null);
            mAnimCharactor = null;
        }

        if (mAnimImageView != null) {
            for (int i = 0; i < mAnimImageView.size(); i++) {
                mAnimImageView.get(i).setImageDrawable(null);
            }
            mAnimImageView.clear();
            mAnimImageView = null;
        }
        super.onDestroy();
    }
}
