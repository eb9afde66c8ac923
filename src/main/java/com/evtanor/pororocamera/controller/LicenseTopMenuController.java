/*
 * Runs the top bar of the license screen. After inflating its stub, it looks up the title image
 * and the back and cancel buttons, then applies a mode. The mode sets which of the two buttons is
 * visible and which title image is drawn. Back shows a loading state, hides the controllers and
 * returns to PororoMainActivity. Cancel puts both this bar and the license main controller back
 * into modify mode.
 */
package com.evtanor.pororocamera.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;

public class LicenseTopMenuController extends Controller {

    RelativeLayout mStubLicenseTopMenu;
    ImageView mLicenseTitle;
    ImageView mBack;
    ImageView mModCancel;

    public LicenseTopMenuController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public void initController() {
        if (!mInit) {
            mStubLicenseTopMenu = (RelativeLayout) inflateStub(R.id.stub_license_top_menu);
            // setTitle() and setButton() must run before the mode setters, because those
            // dereference mLicenseTitle, mBack and mModCancel.
            setTitle();
            setButton();
            int mMode = getMediator().getLicenseMode();
            // A license mode of 0 selects intro and 1 selects modify. Any other value leaves the
            // buttons and title as the layout defines them.
            if (mMode == 0) {
                setIntroMode();
            } else if (mMode == 1) {
                setModifyMode();
            }
            mInit = true;
        }
    }

    @Override
    public LicenseMediator getMediator() {
        return (LicenseMediator) mMediator;
    }

    private void setTitle() {
        mLicenseTitle = (ImageView) findViewById(R.id.license_title);
    }

    /**
     * Intro mode hides both buttons, so the user cannot leave or cancel from this bar.
     */
    private void setIntroMode() {
        mBack.setVisibility(View.INVISIBLE);
        mModCancel.setVisibility(View.INVISIBLE);
        mLicenseTitle.setImageResource(R.drawable.license_title_0);
    }

    /**
     * Modify mode shows only back; edit mode below shows only cancel and switches to the second
     * title image.
     */
    protected void setModifyMode() {
        mBack.setVisibility(View.VISIBLE);
        mModCancel.setVisibility(View.INVISIBLE);
        mLicenseTitle.setImageResource(R.drawable.license_title_0);
    }

    protected void setEditMode() {
        mBack.setVisibility(View.INVISIBLE);
        mModCancel.setVisibility(View.VISIBLE);
        mLicenseTitle.setImageResource(R.drawable.license_title_1);
    }

    private void setButton() {
        mBack = (ImageView) findViewById(R.id.license_back);
        mBack.setOnClickListener(mLicenseListener);
        mModCancel = (ImageView) findViewById(R.id.license_mod_cancel);
        mModCancel.setOnClickListener(mLicenseListener);
    }

    /**
     * Unlike hide(), there is no null check here, so calling this before initController() throws.
     */
    protected void disableController() {
        mStubLicenseTopMenu.setVisibility(View.INVISIBLE);
    }

    private View.OnClickListener mLicenseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
            case R.id.license_back:
                // The loading state is shown and the controllers hidden before the activity switch
                // starts.
                getMediator().showLoading(0);
                getMediator().hideControllers();
                intent = new Intent();
                intent.setClass(getApplicationContext(), PororoMainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing PororoMainActivity in the task:
                // activities above it are finished and it receives this intent instead of a new
                // instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.license_mod_cancel:
                // Cancel leaves edit mode by resetting both this bar and the main controller to
                // modify mode.
                setModifyMode();
                getMediator().getLicenseMainController().setModifyMode();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void show() {
        // The null check makes show() and hide() no-ops before inflation and after onDestroy().
        if (mStubLicenseTopMenu != null) {
            mStubLicenseTopMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mStubLicenseTopMenu != null) {
            mStubLicenseTopMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The view references are cleared before the base teardown.
        mStubLicenseTopMenu = null;
        mLicenseTitle = null;
        mBack = null;
        mModCancel = null;
        super.onDestroy();
    }
}
