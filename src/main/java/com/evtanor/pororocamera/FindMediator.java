/*
 * Mediator for the level-based find mode (app mode 3). It persists two level indices, the current
 * and the highest cleared, advances them through setNextLevel up to MAX_LEVEL, and flags the
 * ending when the last level is passed. It also owns two looping MediaPlayer tracks, background
 * and ending, creating and releasing them according to the ending view's visibility across resume,
 * pause and destroy. A separate in-app purchase flag is stored in its own preferences file.
 */
package com.evtanor.pororocamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.controller.AfterCaptureController;
import com.evtanor.pororocamera.controller.FindLevelGalleryController;
import com.evtanor.pororocamera.controller.FindPreviewController;
import com.evtanor.utils.PororoLog;

public class FindMediator extends Mediator {
    /**
     * Highest level index; setNextLevel clamps mCurLevel to it and sets the ending flag instead of
     * going past it.
     */
    public static final int MAX_LEVEL = 20;


    /**
     * -1 means no level cleared yet, matching the default read from preferences.
     */
    private int mClearedLevel = -1;
    private int mCurLevel = 0;

    /**
     * Set by setNextLevel when the last level is passed; only setIsEnding clears it.
     */
    private boolean isEnding = false;

    private MediaPlayer mBackgroundSound;
    private MediaPlayer mEndingSound;

    private boolean mInAppStatus;

    protected FindLevelGalleryController mFindLevelGalleryController;
    private AfterCaptureController mAfterCaptureController;

    public FindLevelGalleryController getFindLevelGalleryController() {
        return mFindLevelGalleryController;
    }

    public FindPreviewController getPreviewController() {
        return (FindPreviewController) mPreviewController;
    }

    public AfterCaptureController getAfterCaptureController() {
        return mAfterCaptureController;
    }

    public FindMediator(PororoFindActivity activity) {
        super(activity);
        mAppMode = 3;

        // 레벨 정보 불러오기
        readCurLevel();
        // Levels are loaded during construction, so the getters return saved values before
        // onCreate; cur_level also defaults to -1 until setNextLevel raises it to 0.
        readClearedLevel();
    }

    @Override
    protected void createControllers() {
        // Unlike the other mediators, this mode's controllers are added to mControllers before the
        // base createControllers runs.
        mFindLevelGalleryController = new FindLevelGalleryController(this);
        mPreviewController = new FindPreviewController(this);
        mAfterCaptureController = new AfterCaptureController(this);

        mControllers.add(mFindLevelGalleryController);
        mControllers.add(mPreviewController);
        mControllers.add(mAfterCaptureController);

        super.createControllers();
    }

    public void initControllers() {
        readInAppStatus();
        // The purchase flag is read before the level gallery initialises, so the gallery starts
        // from the saved value.
        getPreviewController().initController();
        mFindLevelGalleryController.initController();
        super.initController();
    }

    public void initLoading() {
        mLoadingLayout = (RelativeLayout) inflateStub(R.id.stub_find_loading_screen);
        inflateStub(R.id.stub_find_black_cover);

        showLoading();
    }

    @Override
    public void showLoading(){
        if(mLoadingLayout != null){
            mLoadingLayout = (RelativeLayout) findViewById(R.id.common_init_loading);
            mLoadingLayout.setBackgroundColor(Color.argb(255, 255, 148, 126));
            super.showLoading();
        }
    }

    public void readInAppStatus() {
        SharedPreferences pref = getActivity().getSharedPreferences("in_app_find",
                Context.MODE_PRIVATE);
        mInAppStatus = pref.getBoolean("in_app_find", false);
    }

    public void writeInAppStatus() {
        SharedPreferences pref = getActivity().getSharedPreferences(
                "in_app_find", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("in_app_find", mInAppStatus);
        editor.commit();
    }

    public boolean getInAppStatus() {
        return mInAppStatus;
    }

    public void setInAppStatus(boolean bool) {
        if (mInAppStatus == true) ///< 이미 구매한 상태엔 setInAppStatus를 호출하지 않도록 한다.
            return;

        if (mInAppStatus != bool) {
            mInAppStatus = bool;
            writeInAppStatus();
            afterInAppPurchaseProcess();
        }
    }

    private void afterInAppPurchaseProcess() {
        mFindLevelGalleryController.afterInAppPurchaseProcess();
    }

    public void readClearedLevel() {
        // Both level keys share this preferences file, separate from the in_app_find file used for
        // the purchase flag.
        SharedPreferences pref = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
        mClearedLevel = pref.getInt("clear_level", -1);

        PororoLog.d(TAG, "clearLevel = "+ mClearedLevel);
    }

    public void saveClearedLevel() {
        SharedPreferences pref = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("clear_level", mClearedLevel);
        editor.commit();
    }

    public void readCurLevel() {
        SharedPreferences pref = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
        mCurLevel = pref.getInt("cur_level", -1);
    }

    public void saveCurLevel() {
        SharedPreferences pref = getActivity().getSharedPreferences("com.evtanor.pororocamera_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("cur_level", mCurLevel);
        editor.commit();
    }

    public int getClearedLevel() {
        return mClearedLevel;
    }

    public void setClearedLevel(int level) {
        mClearedLevel = level;
    }

    public int getCurLevel() {
        return mCurLevel;
    }

    public void setCurLevel(int level) {
        mCurLevel = level;
    }

    /**
     * Advances one level and returns true only when the player was at or beyond the cleared
     * frontier, in which case the level just played becomes the cleared level and is saved.
     * Example: cur 5, cleared 4 gives cleared 5, cur 6, true; cur 2, cleared 4 gives cur 3, false;
     * a first run with both -1 gives cleared -1, cur 0. cur_level is not saved here; saveCurLevel
     * must be called separately.
     */
    public boolean setNextLevel() {
        boolean isAddedCurLevel = false;
        if (mCurLevel >= mClearedLevel)
        {
            mClearedLevel = mCurLevel;
            mCurLevel++;
            saveClearedLevel();
            isAddedCurLevel = true;
        } else {
            mCurLevel++;
        }

        if (mCurLevel < 0)
            mCurLevel = 0;

        // Passing the last level, e.g. cur 20 with cleared 19, sets cleared 20 and cur 21, which
        // is pulled back to 20 and marks the ending.
        if (mCurLevel > MAX_LEVEL) {
            mCurLevel = MAX_LEVEL;
            isEnding = true;
        }

        return isAddedCurLevel;
    }


    public boolean getIsEnding() {
        return isEnding;
    }

    public void setIsEnding(boolean ending) {
        isEnding = ending;
    }

    public void loadBackgroundSound() {
        mBackgroundSound = MediaPlayer.create(getApplicationContext(), R.raw.puzzle_bgm);
        // MediaPlayer.create returns null when the player cannot be built; looping playback is
        // started from the prepared callback.
        if (mBackgroundSound != null) {
            mBackgroundSound
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mBackgroundSound.setLooping(true);
                            mBackgroundSound.start();
                        }
                    });
        } else {
            PororoLog.e(TAG, "mBackgroudSound is null...");
        }
    }

    public void loadEndingSound() {
        // The background track is stopped and released first so only the ending track plays.
        if (mBackgroundSound != null) {
            mBackgroundSound.stop();
            mBackgroundSound.release();
            mBackgroundSound = null;
        }
        mEndingSound = MediaPlayer.create(getApplicationContext(),
                R.raw.puzzle_ending_bgm);
        if (mEndingSound != null) {
            mEndingSound
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mEndingSound.setLooping(true);
                            mEndingSound.start();
                        }
                    });
        } else {
            PororoLog.e(TAG, "mEndingSound is null...");
        }
    }

    /**
     * Swaps back: the ending track is released and a new background player is created.
     */
    public void stopEndingSound() {
        if (mEndingSound != null) {
            mEndingSound.stop();
            mEndingSound.release();
            mEndingSound = null;
        }
        loadBackgroundSound();
    }

    @Override
    public void onCreate() {
        createControllers();
        super.onCreate();
    }

    @Override
    public void onResume() {
        // The ending view's visibility picks which track to recreate; onPause uses the same test
        // to release that track, so the two must stay paired.
        if (!mFindLevelGalleryController.isEndingVisible()) {
            /// hide loading
            doCommandDelayed("com.evtanor.pororocamera.command.HideLoading", 50);
            loadBackgroundSound();

        } else { // ending view state
            // Same setup as loadEndingSound, but leaves mBackgroundSound untouched.
            mEndingSound = MediaPlayer.create(getApplicationContext(),
                    R.raw.puzzle_ending_bgm);
            if (mEndingSound != null) {
                mEndingSound
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mEndingSound.setLooping(true);
                                mEndingSound.start();
                            }
                        });
            } else {
                PororoLog.e(TAG, "mEndingSound is null...");
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (!mFindLevelGalleryController.isEndingVisible()) {
            if (mBackgroundSound != null) {
                mBackgroundSound.stop();
                mBackgroundSound.release();
                mBackgroundSound = null;
            }

        } else { // ending view state
            if (mEndingSound != null) {
                mEndingSound.stop();
                mEndingSound.release();
                mEndingSound = null;
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both players are released without stop(), whichever view was showing, and the fields are
        // nulled.
        if (mBackgroundSound != null) {
            mBackgroundSound.release();
            mBackgroundSound = null;
        }
        if (mEndingSound != null) {
            mEndingSound.release();
            mEndingSound = null;
        }

        mFindLevelGalleryController = null;
        mPreviewController = null;
        mAfterCaptureController = null;
        super.onDestroy();
    }

}
