/*
 * Runs the level-selection screen of the find game. It inflates the gallery and ending stubs once
 * and wires a level gallery. Selecting an item updates the level-number image and the adapter's
 * selected and side markers; clicking the item that is already selected starts that level in the
 * preview controller. Positions above 2 also need the mediator's in-app status, and without it a
 * confirm dialog leads to the purchase screen. The mediator holds the shared current and cleared
 * levels, and a one-voice SoundPool for the select click is released on pause and rebuilt on
 * resume.
 */
package com.evtanor.pororocamera.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.PororoMainActivity;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.ImageAdapter;
import com.evtanor.pororocamera.components.LevelGallery;
import com.evtanor.pororocamera.inapp.InAppController;
import com.evtanor.utils.PororoLog;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

public class FindLevelGalleryController extends Controller {

	RelativeLayout mStubFindLevelGallery;
	RelativeLayout mStubFindEnding;

	LGUDMPAdView mAdView;

	ImageAdapter mImageAdapter;
	LevelGallery mLevelGallery;
	/**
	 * Position last reported by onItemSelected; a click on any other position only plays the click
	 * sound and starts nothing.
	 */
	private int mSelectedPos;
	ImageView mLevelNum;
	private SoundPool mSoundPool;
	private int mSound;
	/**
	 * Set by the load listener; stays false until the sample reports status 0, so clicks made
	 * before then are silent.
	 */
	private boolean mLoadComplete = false;

	public FindLevelGalleryController(Mediator mediator) {
		super(mediator);
	}

	@Override
	public FindMediator getMediator() {
		return (FindMediator) mMediator;
	}

	@Override
	public void initController() {
		// Guards the one-time inflation and listener wiring; isVisible and isEndingVisible test
		// mInit before reading the stub fields, which are null until this runs.
		if (!mInit) {

			mStubFindLevelGallery = (RelativeLayout) inflateStub(R.id.stub_find_level_gallery);

			setEndingPage();

			mAdView = (LGUDMPAdView) findViewById(R.id.find_lgu_ad);

			initSoundPool();

			mImageAdapter = new ImageAdapter(getMediator());
			mLevelGallery = (LevelGallery) findViewById(R.id.level_gallery);
			mLevelGallery.setAdapter(mImageAdapter);
			mLevelGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if( mLoadComplete ) {
						mSoundPool.play(mSound, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					if (position == mSelectedPos) {
						// Worked example: if getClearedLevel returns 4, reachStage is 5, so
						// positions 0 to 5 can start and position 6 does nothing.
						int reachStage = getMediator().getClearedLevel() + 1;

						if (position <= reachStage) {
							// Positions 0 to 2 skip the purchase check; from 3 up, a false in-app
							// status shows the dialog and returns without starting the level.
							if( position > 2 ) {
								PororoLog.d(TAG, "getMediator().getInAppStatus() = "+getMediator().getInAppStatus());
								if( !getMediator().getInAppStatus() ) {
									showInAppConfirmDialog();
									return;
								}
							}
							// Controls are disabled before the preview takes over so a second tap
							// cannot start another level; in this class only the ending button's
							// handler turns them back on.
							setEnable(false);
							getMediator().getPreviewController().restartPreview();
							getMediator().getPreviewController().addFindView(position);
						}
					}
				}
			});

			mLevelGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					PororoLog.d(TAG, "onItemSelected position = " + position);
					// Gallery positions are zero-based and the number images one-based, so
					// position 0 shows image 1.
					setLevelNumber(position + 1);
					mSelectedPos = position;
					// mark the neighbouring items as side images
					if (position > 0 && 20 >= position)
						mImageAdapter.setSide(position - 1);
					// The left neighbour is marked for positions 1 to 20 and the right one for 0
					// to 19, keeping marked indexes within 0 to 20; position 0 marks only 1, and
					// position 20 marks only 19.
					if (position >= 0 && 20 > position)
						mImageAdapter.setSide(position + 1);
					mImageAdapter.setSelect(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});

			// The gallery opens centred on the mediator's current level.
			int curLevel = getMediator().getCurLevel();
			mLevelGallery.setSelection(curLevel);
			mLevelNum = (ImageView) findViewById(R.id.find_level_num);

			// This button restarts the current level directly, without the reach or purchase
			// checks that a gallery click applies.
			ImageView renew = (ImageView) findViewById(R.id.find_level_gallery_close);
			renew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEnable(false);
					getMediator().getPreviewController().restartPreview();
					getMediator().getPreviewController().addFindView(getMediator().getCurLevel());
				}
			});
			ImageView goHome = (ImageView) findViewById(R.id.find_level_gallery_home);
			goHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loading indicator and hidden controllers come first. With CLEAR_TOP and
					// SINGLE_TOP, an existing main activity is reused and the activities above it
					// are removed.
					getMediator().showLoading(0);

					getMediator().hideControllers();

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), PororoMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(intent);

				}
			});
			mInit = true;

		}
	}

	public boolean isEndingVisible() {
		// mInit short-circuits the check so an uninitialised controller reports false instead of
		// dereferencing a null stub.
		return mInit && mStubFindEnding.getVisibility() == View.VISIBLE;
	}
	
	private void setEndingPage() {
		mStubFindEnding = (RelativeLayout) inflateStub(R.id.stub_find_ending);
		ImageView endingBtn = (ImageView) findViewById(R.id.puzzle_ending_btn);
		// Leaving the ending resets play to level 0: the ending sound stops, the ending flag
		// clears, the gallery re-centres on position 0, the label shows 1, controls are
		// re-enabled, and the gallery reappears with its close button hidden.
		endingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMediator().stopEndingSound();
				FindLevelGalleryController.this.hideEnding();
				getMediator().setIsEnding(false);
				getMediator().setCurLevel(0);
				getMediator().getFindLevelGalleryController().setLevelGallery();
				getMediator().getFindLevelGalleryController().setLevelNumber(getMediator().getCurLevel() + 1);
				setEnable(true);
				show(false);
			}
		});
		// The ending stub is inflated together with the gallery but stays hidden until showEnding
		// is called.
		mStubFindEnding.setVisibility(View.INVISIBLE);
	}
	
	private void initSoundPool() {
		// At most one stream plays at a time, and loading is asynchronous, so play is gated on
		// mLoadComplete rather than on the returned sample id.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSound = mSoundPool.load(getApplicationContext(), R.raw.puzzle_select, 1);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status == 0) {
					mLoadComplete = true;
				} else {
					mLoadComplete = false;
				}
			}
		});
	}

	public void setLevelNumber(int levelNumber) {
		// Values outside 1 to 21 leave the current image unchanged, and each value inside the
		// range maps to its own drawable.
		if (levelNumber >= 1 && levelNumber <= 21) {
			int res = 0;
			switch (levelNumber) {
			case 1:
				res = R.drawable.puzzle_levelnumber_1;
				break;
			case 2:
				res = R.drawable.puzzle_levelnumber_2;
				break;
			case 3:
				res = R.drawable.puzzle_levelnumber_3;
				break;
			case 4:
				res = R.drawable.puzzle_levelnumber_4;
				break;
			case 5:
				res = R.drawable.puzzle_levelnumber_5;
				break;
			case 6:
				res = R.drawable.puzzle_levelnumber_6;
				break;
			case 7:
				res = R.drawable.puzzle_levelnumber_7;
				break;
			case 8:
				res = R.drawable.puzzle_levelnumber_8;
				break;
			case 9:
				res = R.drawable.puzzle_levelnumber_9;
				break;
			case 10:
				res = R.drawable.puzzle_levelnumber_10;
				break;
			case 11:
				res = R.drawable.puzzle_levelnumber_11;
				break;
			case 12:
				res = R.drawable.puzzle_levelnumber_12;
				break;
			case 13:
				res = R.drawable.puzzle_levelnumber_13;
				break;
			case 14:
				res = R.drawable.puzzle_levelnumber_14;
				break;
			case 15:
				res = R.drawable.puzzle_levelnumber_15;
				break;
			case 16:
				res = R.drawable.puzzle_levelnumber_16;
				break;
			case 17:
				res = R.drawable.puzzle_levelnumber_17;
				break;
			case 18:
				res = R.drawable.puzzle_levelnumber_18;
				break;
			case 19:
				res = R.drawable.puzzle_levelnumber_19;
				break;
			case 20:
				res = R.drawable.puzzle_levelnumber_20;
				break;
			case 21:
				res = R.drawable.puzzle_levelnumber_21;
				break;
			}

			mLevelNum.setImageDrawable(getActivity().getResources().getDrawable(res));
		}
	}

	/**
	 * Re-centres the gallery on the mediator's current level, for example after the ending resets
	 * it to 0.
	 */
	public void setLevelGallery() {
		mLevelGallery.setSelection(getMediator().getCurLevel());
	}
	
	public void updateLevelGalleryImage() {
		PororoLog.d(TAG, "hb updateLevelGalleryImage() curLevel = "+getMediator().getCurLevel());
		// Levels come in groups of three: level n maps to puzzle_select_(n/3)_(n%3+1), so level 7
		// gives puzzle_select_2_2. Any value outside 0 to 20 keeps puzzle_select_none.
		int res = R.drawable.puzzle_select_none;
		switch (getMediator().getCurLevel()) {
		case 0:
			res = R.drawable.puzzle_select_0_1;
			break;
		case 1:
			res = R.drawable.puzzle_select_0_2;
			break;
		case 2:
			res = R.drawable.puzzle_select_0_3;
			break;
		case 3:
			res = R.drawable.puzzle_select_1_1;
			break;
		case 4:
			res = R.drawable.puzzle_select_1_2;
			break;
		case 5:
			res = R.drawable.puzzle_select_1_3;
			break;
		case 6:
			res = R.drawable.puzzle_select_2_1;
			break;
		case 7:
			res = R.drawable.puzzle_select_2_2;
			break;
		case 8:
			res = R.drawable.puzzle_select_2_3;
			break;
		case 9:
			res = R.drawable.puzzle_select_3_1;
			break;
		case 10:
			res = R.drawable.puzzle_select_3_2;
			break;
		case 11:
			res = R.drawable.puzzle_select_3_3;
			break;
		case 12:
			res = R.drawable.puzzle_select_4_1;
			break;
		case 13:
			res = R.drawable.puzzle_select_4_2;
			break;
		case 14:
			res = R.drawable.puzzle_select_4_3;
			break;
		case 15:
			res = R.drawable.puzzle_select_5_1;
			break;
		case 16:
			res = R.drawable.puzzle_select_5_2;
			break;
		case 17:
			res = R.drawable.puzzle_select_5_3;
			break;
		case 18:
			res = R.drawable.puzzle_select_6_1;
			break;
		case 19:
			res = R.drawable.puzzle_select_6_2;
			break;
		case 20:
			res = R.drawable.puzzle_select_6_3;
			break;
		default:
		}
		// Only the adapter entry at the current level's index is replaced.
		mImageAdapter.setImage(getMediator().getCurLevel(), res);
	}

	public void show(boolean isGalleryCloseVisibilty) {
		if (mStubFindLevelGallery != null) {

			// The flag only toggles the close button; the gallery itself is shown either way.
			if (isGalleryCloseVisibilty)
				findViewById(R.id.find_level_gallery_close).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.find_level_gallery_close).setVisibility(View.INVISIBLE);

			mStubFindLevelGallery.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideEnding() {
		if (mStubFindEnding != null) {
			mStubFindEnding.setVisibility(View.INVISIBLE);
		}
	}

	public void showEnding() {
		if (mStubFindEnding != null) {
			mStubFindEnding.setVisibility(View.VISIBLE);
		}
		// The ending sound is loaded even when the ending stub was never inflated.
		getMediator().loadEndingSound();
	}

	@Override
	public void hide() {
		if (mStubFindLevelGallery != null) {
			mStubFindLevelGallery.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show() {
		if (mStubFindLevelGallery != null) {
			mStubFindLevelGallery.setVisibility(View.VISIBLE);
		}
	}

	public boolean isVisible() {
		return mInit && mStubFindLevelGallery.getVisibility() == View.VISIBLE;
	}

	public void setEnable(boolean status) {
		// Views are looked up by id on each call, so this works after onDestroy has cleared the
		// mLevelGallery field.
		findViewById(R.id.level_gallery).setEnabled(status);
		findViewById(R.id.find_level_gallery_home).setEnabled(status);
		findViewById(R.id.find_level_gallery_close).setEnabled(status);
	}

	public void showInAppConfirmDialog() {
		// The message is a custom centred TextView set as the dialog view; cancel simply dismisses
		// the dialog, and OK opens the purchase flow.
		final TextView tv = new TextView(getApplicationContext());
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize( 18 );
		tv.setPadding(10, 20, 10, 20);
		tv.setText( R.string.find_inapp_confirm );
		new AlertDialog.Builder(getActivity())
		.setView(tv)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startInAppPurchaseProcess();
			}
		})
		.show();
	}
	
	public void startInAppPurchaseProcess() {
		// A new InAppController is created for each purchase attempt; the next gallery click reads
		// getInAppStatus again.
		new InAppController(getMediator()).showInAppActivity( 3 );
	}
	
	public void afterInAppPurchaseProcess() {
		
	}

	@Override
	public void onPause() {

        // The pool is nulled after release so onResume knows to rebuild it.
        if( mSoundPool != null ) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		if( mSoundPool == null ) {
			initSoundPool();
		}
		super.onResume();

	}
	
	@Override
	public void onDestroy() {
		// The current level is saved before the gallery and adapter are torn down.
		getMediator().saveCurLevel();
		mStubFindLevelGallery = null;

		if (mAdView != null)
			mAdView.finalizeAd();

		if (mLevelGallery != null) {
			// The adapter and both listeners are detached so the gallery no longer calls back into
			// this controller.
			mLevelGallery.unbindLevelGallery();
			mLevelGallery.setAdapter(null);
			mLevelGallery.setOnItemClickListener(null);
			mLevelGallery.setOnItemSelectedListener(null);
			mLevelGallery = null;
		}
		if (mImageAdapter != null)
			mImageAdapter.clearAdapter();
		mImageAdapter = null;
		mLevelNum = null;

        // onPause may already have released the pool, hence the null check.
        if( mSoundPool != null ) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDestroy();
	}

}
