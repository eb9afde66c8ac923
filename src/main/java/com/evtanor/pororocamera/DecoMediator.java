/*
 * Mediator for the decoration mode (app mode 5): it builds the preview, main and select
 * controllers, shows a tinted loading screen, opens the gallery picker, and keeps an in-app
 * purchase flag persisted in its own preferences file. Lifecycle calls run createControllers
 * before the base onCreate, schedule a delayed HideLoading command on resume, and drop controller
 * references before the base onDestroy.
 */
package com.evtanor.pororocamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.DecoMainController;
import com.evtanor.pororocamera.controller.DecoPreviewController;
import com.evtanor.pororocamera.controller.DecoSelectController;

public class DecoMediator extends Mediator {

    protected DecoMainController mDecoMainController;
    protected DecoSelectController mDecoSelectController;
    private boolean mInAppStatus;

    private boolean mKeyDownFromOtherApps = false;

    public DecoPreviewController getPreviewController() {
        return (DecoPreviewController) mPreviewController;
    }

    public DecoMainController getDecoMainController() {
        return mDecoMainController;
    }

    public DecoSelectController getDecoSelectController() {
        return mDecoSelectController;
    }

    public DecoMediator(PororoDecoActivity activity) {
        super(activity);
        mAppMode = 5;
    }

    @Override
    protected void createControllers() {
        super.createControllers();

        // The base createControllers runs first and may already have set a preview controller; a
        // deco one is made only when it has not, and either way it is added to mControllers below.
        if (mPreviewController == null) mPreviewController = new DecoPreviewController(this);
        mDecoMainController = new DecoMainController(this);
        mDecoSelectController = new DecoSelectController(this);

        mControllers.add(mPreviewController);
        mControllers.add(mDecoMainController);
        mControllers.add(mDecoSelectController);
    }

    public void initControllers() {
        // The purchase flag is loaded before any controller is initialised, so it is current when
        // they start.
        readInAppStatus();
        mDecoSelectController.initController();
        super.initController();
    }

    public void initLoading() {
        mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_deco_loading_screen);
        inflateStub(R.id.stub_deco_black_cover);

        showLoading();
    }

    @Override
    public void showLoading(){
        // Acts only after initLoading has inflated the stub; the layout is then looked up again by
        // the shared common_init_loading id and tinted before the base shows it.
        if(mLoadingLayout != null){
            mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);
            mLoadingLayout.setBackgroundColor(Color.argb(255, 240, 126, 255));
            super.showLoading();
        }
    }

    @Override
    public void gotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // Request code 0; the picked image comes back through the activity's onActivityResult.
        getActivity().startActivityForResult(intent, 0);
    }

    public void readInAppStatus() {
        SharedPreferences pref = getActivity().getSharedPreferences("in_app_deco",
                Context.MODE_PRIVATE);
        mInAppStatus = pref.getBoolean("in_app_deco", false);
    }

    public void writeInAppStatus() {
        SharedPreferences pref = getActivity().getSharedPreferences(
                "in_app_deco", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("in_app_deco", mInAppStatus);
        editor.commit();
    }

    public boolean getInAppStatus() {
        return mInAppStatus;
    }

    public boolean getKeyDownFromOtherApps() {
        return mKeyDownFromOtherApps;
    }

    public void setKeyDownFromOtherApps(Boolean keyDown) {
        mKeyDownFromOtherApps = keyDown;
    }

    /**
     * One-way latch: once true the flag is never cleared here. A change from false to true is
     * saved and then passed to the main controller; setting the same value does nothing.
     */
    public void setInAppStatus(boolean bool) {
        if (mInAppStatus == true)
            return;

        if (mInAppStatus != bool) {
            mInAppStatus = bool;
            writeInAppStatus();
            afterInAppPurchaseProcess();
        }
    }

    private void afterInAppPurchaseProcess() {

        mDecoMainController.afterInAppPurchaseProcess();

    }

    @Override
    public void onCreate() {
        createControllers();
        super.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        /// hide loading
        doCommandDelayed("com.evtanor.pororocamera.command.HideLoading", 30);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mPreviewController = null;
        mDecoMainController = null;
        mDecoSelectController = null;
        super.onDestroy();
    }

}
