/*
 * Runs the license screen, where the user sets a face photo and a name that are shown next to a
 * grade based on in-app purchases. initController inflates the stub once, binds the views and the
 * shared click listener, and then enters intro mode (mediator license mode 0, first registration)
 * or modify mode (mediator mode 1, saved face and name shown read-only). In modify mode the modify
 * button opens edit mode, and the mod-ok button stores the changes according to the isReset,
 * isEditPhoto and isEditName flags before returning to modify mode. A tap on the photo frame opens
 * the camera preview, and setPhoto receives the picture. The later, intro and ok buttons leave
 * through gotoIntro, which hides this screen and starts the intro controller's video.
 */
package com.evtanor.pororocamera.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanor.library.Exif;
import com.evtanor.library.ImageUtil;
import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

import java.io.ByteArrayOutputStream;

public class LicenseMainController extends Controller{
	/**
	 * Screen states kept in mLicenseMode; only LICENSE_MAIN is compared, in setEnable, to keep the
	 * name field locked when re-enabling.
	 */
	private final static int LICENSE_INTRO = 0;
	private final static int LICENSE_MAIN = 1;
	private final static int LICENSE_EDIT = 2;
	
	/**
	 * This is the screen's own state, separate from the mediator's license mode (0 init, 1
	 * modify); it stays -1 until setIntroMode, setModifyMode or setEditMode runs.
	 */
	private int mLicenseMode = -1;
	LinearLayout mGradeList;
	RelativeLayout mStubLicenseMain;
	ImageView mPhotoFrame;
	ImageView photo;
	
	ImageView mLater;
	ImageView mModify;
	ImageView mReset;
	ImageView mIntro;
	ImageView mOk;
	ImageView mModOk;
	
	EditText mName;
	
	/**
	 * The face bitmap currently shown; this controller recycles it when it is replaced in
	 * setPhoto, cleared on mod-ok, or destroyed.
	 */
	Bitmap mFace = null;
	/**
	 * Set by the reset button and read by mod-ok to decide whether unchanged fields are cleared;
	 * setModifyMode clears it.
	 */
	boolean isReset = false;
	/**
	 * Set after every mod-ok so the next gotoIntro refreshes the intro animation once the intro
	 * controller has been initialized.
	 */
	boolean needRefresh = false;
	
	String mFaceUri;
	/**
	 * These edit flags are cleared on entering edit mode; setPhoto and the name Done handler set
	 * them only while the mediator is in modify mode.
	 */
	boolean isEditPhoto = false;
	boolean isEditName = false;
	/**
	 * Last accepted name, restored when a Done would leave more than 16 bytes in the field.
	 */
	String beforeText;
	
	public LicenseMainController(Mediator mediator) {
		super(mediator);		
	}

	@Override
	public LicenseMediator getMediator() {
		return (LicenseMediator) mMediator;
	}

	@Override
	public void initController() {
		PororoLog.d(TAG, "[LicenseMainController] initController()");
		
		// The mode setup runs last because setIntroMode and setModifyMode use the buttons, name
		// field and grade list that the set* calls above it fetch.
		if (!mInit) {
			getMediator().setLicenseSubMode(0); // license main 모드
			
			// init stub
			if (mStubLicenseMain == null) {
			mStubLicenseMain = (RelativeLayout) inflateStub(R.id.stub_license_main);
			
			setPhotoFrame(); // 사진
			setButton(); // 버튼
			setName();
			setGrade();
			
			if (getMediator().getLicenseMode() == 0) {
				PororoLog.i(TAG, "->  License is <Init> mode");
				setIntroMode();
			} else if (getMediator().getLicenseMode() == 1) {
				PororoLog.i(TAG, "->  License is <Modify> mode");
				setModifyMode();
			} 
			
			}
			mInit = true;
		}
	}

	/**
	 * Clears only what is on screen; the stored face, stored name and mFace stay in place until
	 * mod-ok applies the reset through isReset.
	 */
	private void resetLicense() {
		PororoLog.d(TAG, "dev1 [LicenseMainController] resetLicense()");
		mPhotoFrame.setImageResource(R.drawable.license_photo_bg);
		photo.setImageDrawable(null);
		mName.setText(null);
		isReset = true;
	}
	
	/**
	 * Clears the stored face path, the in-memory face, the stored name and the registration flag
	 * together.
	 */
	public void resetRef(){ // Edit 모드에서 ok 클릭 시 초기화 할 내용만 다루는 함수
		PororoLog.d(TAG, "dev1 [LicenseMainController] resetRef()");
		getMediator().saveFace(null);
		if(mFace != null) {
			mFace.recycle();
			mFace = null;
		}
		getMediator().setName(null);
		getMediator().saveLicenseReg(false);
	}
	
	/**
	 * Precondition: mFace is non-null, because compress is called on it directly. The face is
	 * encoded as JPEG at quality 90, EXIF data carrying the device maker and model is added, and
	 * the file is written under DCIM/PororoCamera with a name derived from the current time.
	 */
	private void saveToJpeg() {
		PororoLog.d(TAG, "dev1 [LicenseMainController] saveToJpeg()");
		Uri uri = null;
		long dateTaken = System.currentTimeMillis();
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		mFace.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
		byte[] finalJpegData = ostream.toByteArray();

		finalJpegData = Exif.processNewExif(finalJpegData, mFace, null, Build.MANUFACTURER, Build.MODEL);
		
		String filename = Util.getFileName(dateTaken);
		int degree = 0;
		
		try {						
			uri = Util.saveToJpeg(getActivity().getContentResolver(), filename, dateTaken, finalJpegData, null, Environment.getExternalStorageDirectory().toString() + "/DCIM/" + "PororoCamera", filename, degree); 
		} catch (Exception e) {
			PororoLog.e(TAG, "Exception while saving image.", e);
		} finally {		
			// Only a written picture is announced; uri stays null when saving failed or threw.
			if (uri != null)
				getApplicationContext().sendBroadcast(new Intent("com.evtanor.pororocamera.NEW_PICTURE", uri));			 
		}
		// The stored path is built from the same folder and filename, independently of uri, so it
		// is recorded even when the write threw.
		mFaceUri = Environment.getExternalStorageDirectory().toString() + "/DCIM/" + "PororoCamera" + "/" + filename; 
		getMediator().saveFace(mFaceUri);
	}
	
	private void saveName(){
		PororoLog.d(TAG, "[LicenseMainController] saveName()");
		String name = mName.getText().toString();
		if(name != null){
			getMediator().setName(name);
		}
	}
	
	/**
	 * isLater true (the later button) skips all saving. Otherwise, init mode registers only when
	 * both a photo and a non-empty name exist. Modify mode hands the current face to the intro
	 * controller when registered and refreshes its animation if needRefresh is set. Every path
	 * ends by initializing, showing and playing the intro.
	 */
	private void gotoIntro(boolean isLater) { // later, intro, ok 버튼 눌렀을 때
		PororoLog.d(TAG, new StringBuilder("[LicenseMainController] gotoIntro(").append(isLater ? "true" : "false").append(")").toString());
		
		hide();
		getMediator().getLicenseTopMenuController().disableController();
		getMediator().getLicenseAdController().disableController(); // 광고 삭제

		if (!isLater) { // ok혹은 intro 버튼 누를 경우
			if (getMediator().getLicenseMode() == 0) { // init 모드일 때
				if (mFace == null || mName.getText().toString().equals("")) { // 이름 or 사진 없을 때
					getMediator().saveLicenseReg(false);
				}
				else{ // 이름 & 사진 있을 때 설정한 정보 사용
					getMediator().getLicenseIntroController().setFaceBitmap(mFace);
					getMediator().saveLicenseReg(true);
					
					// The face goes to the intro controller before the JPEG is written, so the
					// intro uses the in-memory bitmap rather than the file.
					saveToJpeg(); // face jpeg 따로 저장
					saveName(); // name 저장
				}
			}
			else if (getMediator().getLicenseMode() == 1) { // modify 모드 일 때
				if(getMediator().readLicenseReg() == 1){ // 등록 정보가 있을 때				
				if(mFace != null){ // 사진 정보가 있을 때 설정한 사진을 사용
					getMediator().getLicenseIntroController().setFaceBitmap(mFace);
				}
				}
				// modify 모드에서 photo or name edit 후 ok클릭 했을 때 setFaceBitmap(mFace)한 후에 refresh해주기
				if(needRefresh){
					// 한 번 init 되고, refresh 해야 하는 상태면 animation refresh
					 if(getMediator().getLicenseIntroController().getmInit()){
					getMediator().getLicenseIntroController().refreshAnimationDrawable();
					needRefresh = false;	 
					 }
				}
			}
		}
		
		getMediator().getLicenseIntroController().initController(true);
		getMediator().getLicenseIntroController().show();
		getMediator().getLicenseIntroController().playVideo();
	}
	
	//license 사진 초기 배경화면(프레임 모양)
	private void setPhotoFrame(){		
		PororoLog.d(TAG, "[LicenseMainController] setPhotoFrame()");
		// The listener is attached now, but taps are ignored until setIntroMode or setEditMode
		// makes the frame clickable.
		mPhotoFrame = (ImageView) findViewById(R.id.license_photo_frame);
		mPhotoFrame.setOnClickListener(mLicenseListener);
		mPhotoFrame.setClickable(false);
		
		photo = (ImageView) findViewById(R.id.license_photo);
	}
	
	private void setName(){
		PororoLog.d(TAG, "[LicenseMainController] setName()");
		//license 이름 입력
		mName = (EditText) findViewById(R.id.license_name_text);
		// Opaque yellow (255, 234, 0); setTextSize with one argument is in scaled pixels.
		mName.setTextColor(Color.argb(255, 255, 234, 0));
		mName.setTextSize(20);
		
		mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the IME Done action and a hardware Enter key; event is null for
				// plain IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// The length is counted in bytes of the default charset. Under UTF-8 each
					// Hangul syllable is 3 bytes, so six of them (18 bytes) are rejected, while 16
					// ASCII letters pass. The text reverts to beforeText, the cursor moves to the
					// end, and an alert is shown.
					if (mName.getText().toString().getBytes().length > 16) { // 16byte 초과일 경우 Alert
						mName.setText(beforeText);
						mName.setSelection(mName.length());
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.license_over_text )
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        
                        return false;
						}
					
					// In init mode Ok is enabled only when a photo also exists; setPhoto handles
					// the case where the photo arrives after the name.
					if (getMediator().getLicenseMode() == 0) { // init 모드일 때 이름을 입력하면
						if ( !mName.getText().toString().equals("") && mFace != null ) { // Ok버튼 활성화
							PororoLog.i(TAG, "-> <Init mode> Ok button is now active!!");
							mOk.setClickable(true);
							mOk.setAlpha(255);
							}
								}
					else if (getMediator().getLicenseMode() == 1) { // modify 모드일 때 이름 입력하면 setEdit
						PororoLog.i(TAG, "-> <Modify mode> editing name is success!!");
						isEditName = true;
					}
				}
				// Reached for every editor action that passed the length check, not only Done, so
				// the current text becomes the fallback for the next over-long entry.
				beforeText = mName.getText().toString();
				PororoLog.i(TAG, "-> entered name is " + beforeText);
				return false;
			}
		});
		
		// In modify mode the stored name seeds beforeText, so an over-long edit reverts to the
		// saved name.
		if(getMediator().getLicenseMode() == 1){ // modify 모드 일 때 이름 셋팅
			beforeText = getMediator().readName();
			PororoLog.i(TAG, "[LicenseMainController] setName() - <Modify mode> current name is " + beforeText);
		}
	}
	
	/**
	 * Reads the purchase status first, then uses the purchase count to choose the title and fill
	 * one more grade icon than the count. For example, 2 gives "Amateur" and the first three
	 * icons. A count outside 0 to 4 leaves the text and icons unchanged.
	 */
	private void setGrade(){ // 등급 정보 Set (Newbie, Beginner, Amateur, Professional, Master)
		PororoLog.d(TAG, "[LicenseMainController] setGrade()");
		
		TextView mGrade = (TextView)findViewById(R.id.license_grade_text);
		ImageView mGrade01 = (ImageView)findViewById(R.id.grade_01);
		ImageView mGrade02 = (ImageView)findViewById(R.id.grade_02);
		ImageView mGrade03 = (ImageView)findViewById(R.id.grade_03);
		ImageView mGrade04 = (ImageView)findViewById(R.id.grade_04);
		ImageView mGrade05 = (ImageView)findViewById(R.id.grade_05);
		
		// Opaque cyan (54, 238, 255).
		mGrade.setTextColor(Color.argb(255, 54, 238, 255));
		mGrade.setTextSize(20);
		
		getMediator().readInAppStatus(); // 인앱구매 확인
		switch(getMediator().countInApp()) { // 구매 횟수에 따라 modify
		case 0:
        	mGrade.setText("Newbie");
        	mGrade01.setImageResource(R.drawable.license_grade_0_s);
        	break;
		case 1:
        	mGrade.setText("Beginner");
        	mGrade01.setImageResource(R.drawable.license_grade_0_s);
        	mGrade02.setImageResource(R.drawable.license_grade_1_s);
        	break;
		case 2:
        	mGrade.setText("Amateur");
            mGrade01.setImageResource(R.drawable.license_grade_0_s);
            mGrade02.setImageResource(R.drawable.license_grade_1_s);
            mGrade03.setImageResource(R.drawable.license_grade_2_s);
        	break;
		case 3:
        	mGrade.setText("Professional");
            mGrade01.setImageResource(R.drawable.license_grade_0_s);
            mGrade02.setImageResource(R.drawable.license_grade_1_s);
            mGrade03.setImageResource(R.drawable.license_grade_2_s);
            mGrade04.setImageResource(R.drawable.license_grade_3_s);
        	break;
		case 4:
        	mGrade.setText("Master");
            mGrade01.setImageResource(R.drawable.license_grade_0_s);
            mGrade02.setImageResource(R.drawable.license_grade_1_s);
            mGrade03.setImageResource(R.drawable.license_grade_2_s);
            mGrade04.setImageResource(R.drawable.license_grade_3_s);
            mGrade05.setImageResource(R.drawable.license_grade_4_s);
        	break;
		}
	
		// Fetched here because both mode methods change the grade list's visibility, so setGrade
		// must run before them.
		mGradeList = (LinearLayout)findViewById(R.id.license_grade_list);
        
	}
	
	/**
	 * Shows the saved registration read-only with the grade list. The face is decoded from the
	 * stored path; a missing path or a failed decode shows the empty frame instead. Because
	 * setPhoto sets isEditPhoto in mediator mode 1, loading the photo here sets that flag, and
	 * setEditMode clears it on entry.
	 */
	protected void setModifyMode(){ // MODIFY MODE
		PororoLog.d(TAG, "dev2 [LicenseMainController] setModifyMode()");
		mLicenseMode = LICENSE_MAIN;
		mGradeList.setVisibility(View.VISIBLE);
		mModify.setVisibility(View.VISIBLE);
		mIntro.setVisibility(View.VISIBLE);

		mLater.setVisibility(View.INVISIBLE);
		mReset.setVisibility(View.INVISIBLE);
		mOk.setVisibility(View.INVISIBLE);
		mModOk.setVisibility(View.INVISIBLE);
		
		String mUri = getMediator().readFace();
		PororoLog.i(TAG, "dev2 -> mUri : " + mUri);
		if(mUri != null){
			Bitmap bitmap = ImageUtil.makeBitmap(mUri);
			
			if(bitmap != null)
				setPhoto(bitmap);
			else
				mPhotoFrame.setImageResource(R.drawable.license_photo_bg_n);
		}
		else
			mPhotoFrame.setImageResource(R.drawable.license_photo_bg_n);
		
		mPhotoFrame.setClickable(false);
		String mNameText = getMediator().readName();
		PororoLog.i(TAG, "dev2 -> mNameText : " + mNameText);
		if(mNameText != null){
			mName.setText(mNameText);
		}
		else
			mName.setText("");
		
		// The name is made both disabled and non-focusable, so the keyboard can't reach it until
		// edit mode.
		mName.setEnabled(false); // 이름 비활성화
		mName.setFocusableInTouchMode(false);
		mName.setFocusable(false);
		isReset = false;
	}
	
	/**
	 * First registration: Ok is visible but not clickable and drawn at alpha 100 of 255 until a
	 * photo and a name both exist.
	 */
	private void setIntroMode(){ // INTRO MODE
		PororoLog.d(TAG, "[LicenseMainController] setIntroMode()");
		mLicenseMode = LICENSE_INTRO;
		
		mGradeList.setVisibility(View.INVISIBLE);
		mOk.setVisibility(View.VISIBLE);
		mOk.setClickable(false); // ok 비활성화
		mOk.setAlpha(100);
		
		mLater.setVisibility(View.VISIBLE);
		mModify.setVisibility(View.INVISIBLE);
		mReset.setVisibility(View.INVISIBLE);
		mIntro.setVisibility(View.INVISIBLE);
		mModOk.setVisibility(View.INVISIBLE);
		
		mPhotoFrame.setClickable(true); // 사진 찍기 클릭 가능
	}
	
	/**
	 * Clears both edit flags so that mod-ok saves only changes made during this edit session.
	 */
	private void setEditMode(){
		PororoLog.d(TAG, "[LicenseMainController] setEditMode()");
		mLicenseMode = LICENSE_EDIT;
		isEditPhoto = false;
		isEditName = false;
		// modify성공 후 licenseMode를 modify로 바꿔주기 위해
		// ok버튼 누를 때 나중에 getMediator().saveLicenseReg(true);해줘야함.
		
		mGradeList.setVisibility(View.INVISIBLE);
		mModOk.setVisibility(View.VISIBLE);
		
		// modify모드 에서 reset후 ok클릭 했을 때와
		// edit모드 진입 후 ok클릭 하는 두가지 경우가 존재함.
		// 따라서 사진이 빈내용일 때는 배경사진도 default로 바꿔준다.
		if(getMediator().readFace() == null){
			mPhotoFrame.setImageResource(R.drawable.license_photo_bg);
		}
		
		mReset.setVisibility(View.VISIBLE);
		mModify.setVisibility(View.INVISIBLE);
		mIntro.setVisibility(View.INVISIBLE);
		mLater.setVisibility(View.INVISIBLE);

		mName.setEnabled(true);
		mName.setFocusableInTouchMode(true);
		mName.setFocusable(true);
		// Places the cursor after the existing name so typing appends to it.
		mName.setSelection(mName.length());
		
		mPhotoFrame.setClickable(true);
	}
	
	//license 버튼 셋팅
	private void setButton() {
		PororoLog.d(TAG, "[LicenseMainController] setButton()");		
		mLater = (ImageView) findViewById(R.id.license_btn_later);
		mLater.setOnClickListener(mLicenseListener);
		mModify = (ImageView) findViewById(R.id.license_btn_modify);
		mModify.setOnClickListener(mLicenseListener);
		mReset = (ImageView) findViewById(R.id.license_btn_reset);
		mReset.setOnClickListener(mLicenseListener);
		mIntro = (ImageView) findViewById(R.id.license_btn_intro);
		mIntro.setOnClickListener(mLicenseListener);
		mOk = (ImageView) findViewById(R.id.license_btn_ok);
		mOk.setOnClickListener(mLicenseListener);
		mModOk = (ImageView) findViewById(R.id.license_btn_mod_ok);
		mModOk.setOnClickListener(mLicenseListener);
	}
	
	/**
	 * One listener serves every button and the photo frame, dispatching on the view id.
	 */
	private View.OnClickListener mLicenseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.license_photo_frame :
				// The whole screen is disabled so its buttons can't be tapped while the camera
				// preview is up.
				setEnable(false);
					
				// preview 실행
				getMediator().getPreviewController().restartPreview();
				getMediator().getPreviewController().show();
				break;
			case R.id.license_btn_later :
				gotoIntro(true);
				break;
			case R.id.license_btn_modify :
				// The top menu is switched to edit mode together with this screen.
				getMediator().getLicenseTopMenuController().setEditMode();
				setEditMode(); // 수정모드 셋팅
			break;
			
			case R.id.license_btn_reset :
			resetLicense();
			break;
			
			case R.id.license_btn_intro :
				gotoIntro(false);
			break;
			
			case R.id.license_btn_ok :
				gotoIntro(false);
			break;
			
			case R.id.license_btn_mod_ok :
				getMediator().getLicenseTopMenuController().setModifyMode();
				PororoLog.d(TAG, "dev2 license_btn_mod_ok // isReset = " + isReset + 
																" / isEditPhoto = " + isEditPhoto + 
																" / isEditName = " + isEditName + 
																" / mFace = " + mFace);
				// Without a reset, only the changed fields are saved, and registration is set only
				// if something changed. After a reset, a changed field is saved and an unchanged
				// one is cleared. For example, reset then a new photo gives saveToJpeg, a null
				// name and registration true. A reset with no changes clears everything through
				// resetRef.
				if(!isReset){ // 수정모드 상태에서 초기화 하지 않았을 때
					if(isEditPhoto || isEditName){ // 사진or이름 수정 했을 때
						if(isEditPhoto && !isEditName){ // 사진만 수정 했을 때
							saveToJpeg();
						}
						else if(!isEditPhoto && isEditName){ // 이름만 수정 했을 때
							saveName();
						}
						else{ // 둘다 수정 했을 때
							saveToJpeg();
							saveName();
						}
						getMediator().saveLicenseReg(true);
					}
				}
				else{ // 초기화 했을 때
					if(isEditPhoto || isEditName){ // 사진 이름 중 하나라도 수정 했을 때
						if(isEditPhoto && !isEditName){ // 사진만 수정 했을 때
							saveToJpeg();
							getMediator().setName(null);
						}
						else if(!isEditPhoto && isEditName){ // 이름만 수정 했을 때
							saveName();
							getMediator().saveFace(null);
							if(mFace != null) {
								mFace.recycle();
								mFace = null;
							}
						}
						else{ // 둘다 수정 했을 때
							saveToJpeg();
							saveName();
						}
						getMediator().saveLicenseReg(true);
					}
					else{ // 사진 & 이름 둘다 수정 안했을 때
						resetRef();
					}
					isReset = false;	
				}				
				// Set on every mod-ok, whether or not anything was saved, then the screen returns
				// to read-only modify mode.
				needRefresh = true;
				setModifyMode();
			break;
			}
		}
	};
	
	// license main 화면 활성화/비활성화
	public void setEnable(boolean enabled){
		// Does nothing before initController has run, because the views are looked up by id in the
		// inflated stub.
		if (mInit) {
			findViewById(R.id.license_btn_intro).setEnabled(enabled);
			findViewById(R.id.license_btn_later).setEnabled(enabled);
			findViewById(R.id.license_btn_modify).setEnabled(enabled);
			findViewById(R.id.license_btn_reset).setEnabled(enabled);
			findViewById(R.id.license_btn_ok).setEnabled(enabled);
			findViewById(R.id.license_btn_mod_ok).setEnabled(enabled);
			findViewById(R.id.license_photo_frame).setEnabled(enabled);
			
			// modify 모드에서 다시 활성화할 때는 이름 입력창을 비활성 상태로 둔다
			if (!enabled || mLicenseMode != LICENSE_MAIN) {
				findViewById(R.id.license_name_text).setEnabled(enabled);
				findViewById(R.id.license_name_text).setFocusableInTouchMode(enabled);
				findViewById(R.id.license_name_text).setFocusable(enabled);
			}
		}
	}
	
	@Override
	public void show() {
		PororoLog.d(TAG, "[LicenseMainController] show()");
		// The mediator's sub mode is set even if the stub has not been inflated yet.
		getMediator().setLicenseSubMode(0); // license main 모드상태로 전환
		if (mStubLicenseMain != null) {
			mStubLicenseMain.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		PororoLog.d(TAG, "[LicenseMainController] hide()");
		if (mStubLicenseMain != null) {
			mStubLicenseMain.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Takes ownership of bitmap: the previous mFace is recycled if not already recycled, and then
	 * replaced. In init mode Ok is enabled when a name exists, and in modify mode the change is
	 * flagged as a photo edit.
	 */
	public void setPhoto(Bitmap bitmap){ // 사진을 셋팅해주는 부분
		PororoLog.d(TAG, new StringBuilder("[LicenseMainController] setPhoto(").append(bitmap == null ? "null" : "not null").append(")").toString());
		mPhotoFrame.setImageResource(R.drawable.license_photo_character);
		photo.setImageBitmap(bitmap);
		
		if(mFace != null){
			if (!mFace.isRecycled()) mFace.recycle();
			mFace = null;
		}
		
		mFace = bitmap;
		
		if(getMediator().getLicenseMode() == 0){ // init모드 일 때 사진 입력하면
			// The name must also be within the 16 bytes that Done checks, since Done may not have
			// been pressed.
			if ( !mName.getText().toString().equals("") && mName.getText().toString().getBytes().length <= 16
					&& bitmap != null ) { // Ok버튼 활성화
				PororoLog.i(TAG, "[LicenseMainController] setPhoto() -> <Init mode> Ok button is now active!!");
				mOk.setClickable(true);
				mOk.setAlpha(255);
			}
		}
		else if(getMediator().getLicenseMode() == 1){ // modify 모드일 때 사진 입력하면 setEdit
			PororoLog.i(TAG, "[LicenseMainController] setPhoto() -> <Modify mode> setting photo is success!!");
			isEditPhoto = true;
		}
		
	}
	
    @Override
    public void onDestroy() {
        PororoLog.d(TAG, "[LicenseMainController] onDestroy()");

        mStubLicenseMain = null;
        mPhotoFrame = null;
        photo = null;        
        if(mFace != null) {
        	if (!mFace.isRecycled()) mFace.recycle();
            mFace = null;
        }
        if (mLater != null) {
        	mLater.setOnClickListener(null);
        	mLater = null;
        }
        if (mReset != null) {
        	mReset.setOnClickListener(null);
        	mReset = null;
        }
        if (mModify != null) {
        	mModify.setOnClickListener(null);
        	mModify = null;
        }
        if (mReset != null) {
        	mReset.setOnClickListener(null);
        	mReset = null;
        }
        if (mIntro != null) {
            mIntro.setOnClickListener(null);
            mIntro = null;
        }
        if (mOk != null) {
        	mOk.setOnClickListener(null);
        	mOk = null;
        }
        if(mModOk != null) {
        	mModOk.setOnClickListener(null);
        	mModOk = null;
        }
        mGradeList = null;
		mName = null;
        super.onDestroy();
    }

}
