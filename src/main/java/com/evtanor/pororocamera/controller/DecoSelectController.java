/*
 * Choice screen for decoration mode, with album, camera, home and close buttons all routed to one
 * click listener. Camera hides this screen, initialises the deco preview controller and restarts
 * its preview. Album hands off to the mediator, and home shows loading and returns to
 * PororoMainActivity. Close hides this screen and shows the deco main controller. Every show and
 * hide does nothing until initController has run, and hide uses INVISIBLE rather than GONE.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.DecoMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;

public class DecoSelectController extends Controller {
    RelativeLayout mStubDecoSelect;
    ImageView mSelectClose;

    public DecoSelectController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public DecoMediator getMediator() {
        return (DecoMediator) mMediator;
    }

    @Override
    public void initController() {
        if (mInit) {
            return;
        }

        // An already inflated stub is kept, so the stub is never inflated twice.
        if (mStubDecoSelect == null){
            mStubDecoSelect = (RelativeLayout) inflateStub(R.id.stub_deco_select);
        }

        // The album, camera and home buttons need no field; only the close button is kept, because
        // show(boolean) toggles it.
        ImageView selectAlbum = (ImageView) findViewById(R.id.deco_select_album);
        selectAlbum.setOnClickListener(mClickListener);

        ImageView selectCamera = (ImageView) findViewById(R.id.deco_select_camera);
        selectCamera.setOnClickListener(mClickListener);

        ImageView selectHome = (ImageView) findViewById(R.id.deco_select_home);
        selectHome.setOnClickListener(mClickListener);

        mSelectClose = (ImageView) findViewById(R.id.deco_select_close);
        mSelectClose.setOnClickListener(mClickListener);

        mInit = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Besides showing the screen, the flag decides whether the close button can be seen; INVISIBLE
     * keeps the button's space in the layout.
     */
    public void show(boolean closeButtonVisibility) {
        if (mInit) {
            mStubDecoSelect.setVisibility(View.VISIBLE);
            if (closeButtonVisibility) {
                mSelectClose.setVisibility(View.VISIBLE);
            } else {
                mSelectClose.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void hide() {
        if (mInit) {
            mStubDecoSelect.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        if (mInit) {
            mStubDecoSelect.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.deco_select_album:
                getMediator().gotoAlbum();
                break;
            case R.id.deco_select_camera:
                hide();
                // Initialises the preview on the first tap; on later taps initController returns
                // at once because of its mInit guard.
                getMediator().getPreviewController().initController();
                getMediator().getPreviewController().restartDecoPreviewController();
                break;
            case R.id.deco_select_home:
                getMediator().showLoading(0);
                getMediator().hideControllers();
                // A fresh Intent is built on each tap; the flags bring an existing
                // PororoMainActivity to the front and clear the activities above it.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PororoMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.deco_select_close:
                // Close returns to the deco main screen rather than to the camera preview.
                hide();
                getMediator().getDecoMainController().show();
                break;
            }
        }
    };
}
