/*
 * Runs the frame-picker menu that slides over the camera preview: initController inflates the stub
 * once, builds two flip animations and wires the close, home and six frame-card buttons to one
 * shared click listener. Picking a card stores its drawable id in mFrameResId, disables the cards,
 * plays the flip-out animation and hands the id to the preview controller through the mediator.
 * The flip-in animation hides the preview when it ends, and the flip-out hides this menu, so the
 * two screens swap at the end of each animation. show only works after initController has set
 * mInit, and it re-enables the cards that a selection disabled.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.FrameMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;

public class FrameMenuController extends Controller {
    /**
     * Root of the inflated menu layout; it stays null until initController runs, and the null
     * checks in hide and the animation methods rely on that.
     */
    RelativeLayout mStubFrameMenu;
    ImageView mFrameClose;
    /**
     * Drawable id of the last chosen frame; the close button passes it on again without changing
     * it.
     */
    int mFrameResId;

    /**
     * mAnim1 flips the menu in and mAnim2 flips it out; both are built in setAnimation and
     * released in onDestroy.
     */
    Animation mAnim1, mAnim2;

    public FrameMenuController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public FrameMediator getMediator() {
        return (FrameMediator) mMediator;
    }

    @Override
    public void initController() {
        // The mInit guard makes repeat calls harmless, so views are looked up and listeners
        // attached only once.
        if (mInit == false) {
            if( mStubFrameMenu == null )
                mStubFrameMenu = (RelativeLayout) inflateStub(R.id.stub_frame_menu);

            setAnimation();
            setTopButton();
            setMenu();
            // The menu starts visible with the close button hidden; the preview controller calls
            // show(true) later so close can return to the preview.
            show(false);
            mInit = true;
        }
    }

    /**
     * One listener serves every button here, dispatching on the view id; ids not listed in the
     * switch are ignored.
     */
    private View.OnClickListener mFrameMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_home:
                    // Shows loading and hides all controllers before going back to the main
                    // activity, which CLEAR_TOP together with SINGLE_TOP brings forward instead of
                    // stacking a new copy.
                    getMediator().showLoading(0);
                    getMediator().hideControllers();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), PororoMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(intent);
                    break;

                case R.id.frame_close:
                    // Close sets no new frame, so the preview gets whatever mFrameResId already
                    // holds.
                    startFramePreview();
                    break;
                
                case R.id.frame_card_01:
                	mFrameResId = R.drawable.frame_img_01;
                	startFramePreview();
                    break;
                case R.id.frame_card_02:
                	mFrameResId = R.drawable.frame_img_02;
                	startFramePreview();
                    break;
                case R.id.frame_card_03:
                	mFrameResId = R.drawable.frame_img_03;
                    startFramePreview();
                    break;
                case R.id.frame_card_04:
                	mFrameResId = R.drawable.frame_img_04;
                    startFramePreview();
                    break;
                case R.id.frame_card_05:
                	mFrameResId = R.drawable.frame_img_05;
                    startFramePreview();
                    break;
                case R.id.frame_card_06:
                	mFrameResId = R.drawable.frame_img_06;
                    startFramePreview();
                    break;
            }
        }
    };
    
    /**
     * Cards are disabled first so a second tap during the 400 ms flip-out cannot start another
     * preview; show turns them back on. The preview is restarted before the frame is set on it.
     */
    private void startFramePreview() {
        disableMenu();
        exitEffectAnimation();
        getMediator().getPreviewController().restartPreview();
        getMediator().getPreviewController().setFrame(mFrameResId);
    }

    private void setTopButton() {
        mFrameClose = (ImageView) findViewById(R.id.frame_close);
        mFrameClose.setOnClickListener(mFrameMenuListener);
        
        ImageView mFrameHome = (ImageView) findViewById(R.id.button_home);
        mFrameHome.setOnClickListener(mFrameMenuListener);
    }

    private void setMenu() {
    	ImageView mFrameCard01 = (ImageView) findViewById(R.id.frame_card_01);
    	mFrameCard01.setOnClickListener(mFrameMenuListener);
    	ImageView mFrameCard02 = (ImageView) findViewById(R.id.frame_card_02);
    	mFrameCard02.setOnClickListener(mFrameMenuListener);
    	ImageView mFrameCard03 = (ImageView) findViewById(R.id.frame_card_03);
    	mFrameCard03.setOnClickListener(mFrameMenuListener);
    	ImageView mFrameCard04 = (ImageView) findViewById(R.id.frame_card_04);
    	mFrameCard04.setOnClickListener(mFrameMenuListener);
    	ImageView mFrameCard05 = (ImageView) findViewById(R.id.frame_card_05);
    	mFrameCard05.setOnClickListener(mFrameMenuListener);
    	ImageView mFrameCard06 = (ImageView) findViewById(R.id.frame_card_06);
    	mFrameCard06.setOnClickListener(mFrameMenuListener);
    }

    /**
     * Only the six cards are disabled; the close and home buttons stay clickable.
     */
    private void disableMenu() {
    	findViewById(R.id.frame_card_01).setClickable(false);
    	findViewById(R.id.frame_card_02).setClickable(false);
    	findViewById(R.id.frame_card_03).setClickable(false);
    	findViewById(R.id.frame_card_04).setClickable(false);
    	findViewById(R.id.frame_card_05).setClickable(false);
    	findViewById(R.id.frame_card_06).setClickable(false);
    }

    private void enableMenu() {
    	findViewById(R.id.frame_card_01).setClickable(true);
    	findViewById(R.id.frame_card_02).setClickable(true);
    	findViewById(R.id.frame_card_03).setClickable(true);
    	findViewById(R.id.frame_card_04).setClickable(true);
    	findViewById(R.id.frame_card_05).setClickable(true);
    	findViewById(R.id.frame_card_06).setClickable(true);
    }

    private void setAnimation() {
        mAnim1 = new CameraAnim1();
        mAnim2 = new CameraAnim2();

        // When the flip-in ends the menu covers the screen, so the preview underneath is hidden.
        mAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getMediator().getPreviewController().hide();
            }
        });

        // When the flip-out ends the menu is hidden, leaving the restarted preview visible.
        mAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }
        });
    }

    /**
     * The argument sets whether the close button is shown; INVISIBLE rather than GONE keeps its
     * space in the layout. Before initialization the call does nothing.
     */
    public void show(boolean isFrameCloseVisibility) {
        if (mInit == true) {
            mStubFrameMenu.setVisibility(View.VISIBLE);

            if (isFrameCloseVisibility)
                mFrameClose.setVisibility(View.VISIBLE);
            else
                mFrameClose.setVisibility(View.INVISIBLE);

            enableMenu();
        }
    }

    @Override
    public void hide() {
        if (mStubFrameMenu != null)
            mStubFrameMenu.setVisibility(View.INVISIBLE);
    }

    public void enterEffectAnimation() {
        if (mStubFrameMenu != null)
            mStubFrameMenu.startAnimation(mAnim1);
    }

    public void exitEffectAnimation() {
        if (mStubFrameMenu != null)
            mStubFrameMenu.startAnimation(mAnim2);
    }

    public boolean isVisible() {
        // mInit is checked first so the stub is not read before initController has inflated it.
        return mInit && mStubFrameMenu.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        // The no-argument form always hides the close button.
        show(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // References are dropped and the listeners cleared so the finished animations no longer
        // call back into this controller.
        mStubFrameMenu = null;
        mFrameClose = null;

        if (mAnim1 != null) {
            mAnim1.setAnimationListener(null);
            mAnim1 = null;
        }

        if (mAnim2 != null) {
            mAnim2.setAnimationListener(null);
            mAnim2 = null;
        }

        super.onDestroy();
    }

    /**********************************************
     * Custom Animation Class
     **********************************************/
    private class CameraAnim1 extends Animation {
        /**
         * Pivot of the rotation: horizontal centre and top edge of the animated view.
         */
        float cx, cy;

        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Integer division, so an odd width rounds down, for example 721 gives 360.
            cx = width / 2;
            cy = 0;
            setDuration(400);
            setInterpolator(new LinearInterpolator());
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // A new Camera is made on each frame, so no rotation carries over between frames.
            Camera cam = new Camera();
            // Angle goes from 90 degrees (edge-on, unseen) to 0 (flat) linearly, for example 45
            // degrees at interpolatedTime 0.5, so the menu swings down into view.
            cam.rotateX(90 - (90 * interpolatedTime));

            Matrix matrix = t.getMatrix();
            cam.getMatrix(matrix);

            // Moving the pivot to the origin before the rotation and back after makes the view
            // turn about its top-centre instead of its top-left corner.
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
        }
    }

    private class CameraAnim2 extends Animation {
        float cx, cy;

        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            cx = width / 2;
            cy = 0;
            setDuration(400);
            setInterpolator(new LinearInterpolator());
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Camera cam = new Camera();
            // The reverse of CameraAnim1: 0 degrees at the start, 90 at the end, so the menu
            // swings up out of view.
            cam.rotateX(90 * interpolatedTime);

            Matrix matrix = t.getMatrix();
            cam.getMatrix(matrix);

            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
        }
    }
}
