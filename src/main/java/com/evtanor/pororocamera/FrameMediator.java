/*
 * Mediator for the frame mode (app mode 4): it builds the menu, preview and after-capture
 * controllers after the base ones, initialises preview, then menu, then the base, shows a tinted
 * loading screen from its stub, schedules HideLoading after each resume, and clears its controller
 * references before the base onDestroy.
 */
package com.evtanor.pororocamera;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.FrameAfterCaptureController;
import com.evtanor.pororocamera.controller.FrameMenuController;
import com.evtanor.pororocamera.controller.FramePreviewController;

public class FrameMediator extends Mediator {
    private FrameAfterCaptureController mFrameAfterCaptureController;


    private FrameMenuController mFrameMenuController;

    public FrameMenuController getFrameMenuController() {
        return mFrameMenuController;
    }

    public FrameAfterCaptureController getFrameAfterCaptureController() {
        return mFrameAfterCaptureController;
    }

    public FramePreviewController getPreviewController() {
        return (FramePreviewController) mPreviewController;
    }

    public FrameMediator(PororoFrameActivity activity) {
        super(activity);
        mAppMode = 4;
    }

    @Override
    protected void createControllers() {
        // The base controllers are created first, then this mode's three are appended to
        // mControllers in menu, preview, after-capture order.
        super.createControllers();

        mFrameMenuController = new FrameMenuController(this);
        // Replaces any preview controller the base call may have set; getPreviewController casts
        // this field to FramePreviewController.
        mPreviewController = new FramePreviewController(this);
        mFrameAfterCaptureController = new FrameAfterCaptureController(this);

        mControllers.add(mFrameMenuController);
        mControllers.add(mPreviewController);
        mControllers.add(mFrameAfterCaptureController);
    }

    public void initContrllers() {
        getPreviewController().initController();
        mFrameMenuController.initController();
        super.initController();
    }

    public void initLoading() {
        mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_frame_loading_screen);
        inflateStub(R.id.stub_frame_black_cover);

        showLoading();
    }

    @Override
    public void showLoading(){
        // Does nothing until initLoading has inflated the loading stub; then the view is fetched
        // by the shared common_init_loading id and given this mode's colour.
        if(mLoadingLayout != null){
            mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);
            mLoadingLayout.setBackgroundColor(Color.argb(255,  140, 225, 64));
            super.showLoading();
        }
    }

    @Override
    public void onCreate() {
        createControllers();
        super.onCreate();
    }

    @Override
    public void onResume() {
        /// hide loading
        doCommandDelayed("com.evtanor.pororocamera.command.HideLoading", 50);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mFrameMenuController = null;
        mPreviewController = null;
        mFrameAfterCaptureController = null;
        super.onDestroy();
    }

}
