/*
 * Shows the captured photo with a face-mask overlay that the user can drag and pinch-zoom, then
 * crops the photo to the area under the mask's face region and hands it to the license main
 * controller. initController inflates the layout once, picks crop constants and a start position
 * by canvas height, and wires the buttons. show resets the mask position and scale. onTouch keeps
 * the shared matrix, mPosX/mPosY and mScale up to date, and getCroppedImage reads those same
 * fields. The crop source is the bitmap last handed to setBitmap.
 */
package com.evtanor.pororocamera.controller;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanor.pororocamera.LicenseMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.pororocamera.components.WrapMotionEvent;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

public class LicenseAfterCaptureController extends Controller implements View.OnTouchListener {

    /**
     * Captured bitmap that this controller owns and crops from; a replaced bitmap is recycled in
     * setBitmap and again in onDestroy.
     */
    Bitmap mRes;

    /**
     * Mask image matrix, rebuilt on every move as a translation concatenated with scaleMatrix, so
     * each point is scaled about the origin first and then translated.
     */
    Matrix matrix = new Matrix();
    Matrix scaleMatrix = new Matrix();

    RelativeLayout mStubLicenseAfterCapture;
    ImageView mLicensePicture;
    ImageView mLicenseMask;

    /**
     * Half the mask bitmap size, the pivot for pinch zoom; mCurMask is that pivot times the
     * committed mScale and also serves as the point tested against the drag bounds.
     */
    int mInitMaskWidth, mInitMaskHeight;
    int mInitMaskX, mInitMaskY;
    int mCurMaskX, mCurMaskY;
    /**
     * Translation read back from the matrix during a zoom, used as the position when the scale
     * snaps to a limit.
     */
    int mPrePosX, mPrePosY;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * The state moves NONE to DRAG on first touch, to ZOOM when a second finger lands more than 10
     * px away, back to DRAG when that finger lifts, and to NONE on the last lift.
     */
    int mode = NONE;

    /**
     * Offset of the current drag not yet folded into mPosX/mPosY; it is cleared each time the
     * position is committed from the matrix.
     */
    float mCurDiffX = 0, mCurDiffY = 0;

    private float mPosX;
    private float mPosY;

    /**
     * mScale is the committed scale. mCurScale is the pending pinch factor, and 0 means none is
     * pending. mDifScale converts crop coordinates from canvas units into bitmap pixels.
     */
    float mScale = 1;
    float mCurScale = 0;
    float mDifScale = 0;
    PointF start = new PointF();

    /**
     * Finger spacing when the pinch started; each move divides the new spacing by it.
     */
    float oldDist = 1f;

    /**
     * Bounds on the scale a pinch may produce, checked against mScale times the pinch factor.
     */
    static final float MAX_SCALE = 4f;
    static final float MIN_SCALE = 0.5f;

    public LicenseAfterCaptureController(Mediator mediator) {
        super(mediator);
    }

    @Override
    public LicenseMediator getMediator() {
        // The cast throws ClassCastException unless the constructor received a LicenseMediator.
        return (LicenseMediator) mMediator;
    }

    @Override
    public void initController() {
        PororoLog.d(TAG, "[LicenseAfterCaptureController] initController()");
        if (!mInit) {
            if (mStubLicenseAfterCapture == null) {
                // Any canvas height other than 480, 720 or 800 leaves the crop constants,
                // mPosX/mPosY and mDifScale at their initial values.
                if (Util.getPixelFromDimens(getApplicationContext(),
                        R.dimen.pororocamera_canvas_height) == 480) {
                    CROP_FACE_X = 150;
                    CROP_FACE_Y = 150;
                    CROP_FACE_WIDTH = 120;
                    CROP_FACE_HEIGHT = 120;
                    mPosX = 192;
                    mPosY = 32;
                    mDifScale = 1.f;
                } else if (Util.getPixelFromDimens(getApplicationContext(),
                        R.dimen.pororocamera_canvas_height) == 720) {
                    CROP_FACE_X = 223;
                    CROP_FACE_Y = 222;
                    CROP_FACE_WIDTH = 175;
                    CROP_FACE_HEIGHT = 175;
                    mPosX = 330;
                    mPosY = 50;
                    // Example: a canvas x of 300 becomes (int)(300 * 1.3333) = 399 in the bitmap.
                    mDifScale = 1.3333f;
                } else if (Util.getPixelFromDimens(getApplicationContext(),
                        R.dimen.pororocamera_canvas_height) == 800) {
                    CROP_FACE_X = 223;
                    CROP_FACE_Y = 222;
                    CROP_FACE_WIDTH = 175;
                    CROP_FACE_HEIGHT = 175;
                    mPosX = 330;
                    mPosY = 50;
                    mDifScale = 0.6f;
                }

                mStubLicenseAfterCapture = (RelativeLayout)inflateStub(R.id.stub_license_after_capture);

                mLicensePicture = (ImageView)findViewById(R.id.license_picture);
                mLicenseMask = (ImageView)findViewById(R.id.license_mask);
                // The listener goes on the mask view, so touches move and scale the mask rather
                // than the picture.
                mLicenseMask.setOnTouchListener(this);

                BitmapDrawable maskDrawable = (BitmapDrawable)getActivity().getResources().getDrawable(
                        R.drawable.license_crop_face); // 라이센스 마스크 이미지
                Bitmap maskBitmap = maskDrawable.getBitmap();
                mInitMaskWidth = maskBitmap.getWidth();
                mInitMaskHeight = maskBitmap.getHeight();
                // Example: a 200 x 300 mask gives a pivot of (100, 150) at scale 1.
                mCurMaskX = mInitMaskX = mInitMaskWidth / 2;
                mCurMaskY = mInitMaskY = mInitMaskHeight / 2;

                ImageView doneButton = (ImageView)findViewById(R.id.license_ac_done);
                doneButton.setClickable(true);
                doneButton.setOnClickListener(mLicenseAClistener);

                ImageView backButton = (ImageView)findViewById(R.id.license_ac_back);
                backButton.setClickable(true);
                backButton.setOnClickListener(mLicenseAClistener);

            }
            mInit = true;
        }
    }

    protected void setBitmap(Bitmap bitmap) {
        PororoLog.d(TAG, "[LicenseAfterCaptureController] setBitmap(" + (bitmap == null ? "null" : "not null") + ")");

        // The old bitmap is recycled before the new one is stored; passing null clears the picture
        // and leaves mRes null.
        if (mRes != null) {
            if (!mRes.isRecycled()) {
                mRes.recycle();
            }
            mRes = null;
        }
        if (bitmap != null) {
            mRes = bitmap;
        }
        mLicensePicture.setImageBitmap(bitmap);
    }

    private int CROP_FACE_X;
    private int CROP_FACE_Y;
    private int CROP_FACE_WIDTH;
    private int CROP_FACE_HEIGHT;

    @Override
    public boolean onTouch(View v, MotionEvent rawEvent) {
        WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
        ImageView view = (ImageView)v;
        // Holds the nine matrix entries so the current translation can be read back.
        float[] values = new float[9];
        PororoLog.v(TAG, "[LicenseAfterCaptureController] onTouch");
        // ACTION_MASK strips the pointer index bits, so the multi-finger down and up actions match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                PororoLog.v(TAG, "[LicenseAfterCaptureController] onTouch : ACTION_DOWN");
                start.set(event.getX(), event.getY()); // 터치포인터, 현재위치 지정.
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A spacing of 10 px or less does not start a zoom, so a tiny oldDist cannot turn
                // small finger moves into huge scale factors.
                if (oldDist > 10f) {
                    mode = ZOOM;
                    PororoLog.v(TAG, "[LicenseAfterCaptureController] onTouch : ACTION_POINTER_DOWN");
                }

                // 손가락이 멀어질때, 새로운 포지션을 선언한다.
                matrix.getValues(values);
                // The translation is committed from the matrix so a zoom starts from wherever the
                // drag left the mask. The drag offset is cleared because mPosX/mPosY now include
                // it.
                mPosX = values[Matrix.MTRANS_X];
                mPosY = values[Matrix.MTRANS_Y];
                mCurDiffX = 0;
                mCurDiffY = 0;

                break;
            case MotionEvent.ACTION_POINTER_UP:
                PororoLog.v(TAG, "[LicenseAfterCaptureController] onTouch : ACTION_POINTER_UP");
                // The remaining finger becomes the new drag origin so the mask does not jump. When
                // the lifted pointer's id is 0, index 1 is read; otherwise index 0.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);

                final int newIndex = pointerId == 0 ? 1 : 0;
                start.set(event.getX(newIndex), event.getY(newIndex));

                matrix.getValues(values);


                // Save current position
                mPosX = values[Matrix.MTRANS_X];
                mPosY = values[Matrix.MTRANS_Y];

                // Save current scale
                if (mCurScale != 0) {
                    mScale *= mCurScale;
                    mCurScale = 0;
                }
                //Reset mode
                mode = DRAG;

                // 마스크이미지 터치 위치 재선언
                mCurMaskX = (int)(mInitMaskX * mScale);
                mCurMaskY = (int)(mInitMaskY * mScale);

                break;
            case MotionEvent.ACTION_UP:
                PororoLog.v(TAG, "[LicenseAfterCaptureController] onTouch : ACTION_UP");
                mode = NONE;
                // Save current scale
                if (mCurScale != 0) {
                    mScale *= mCurScale;
                    mCurScale = 0;
                }

                // 손가락이 멀어질때, 새로운 포지션을 선언한다.
                matrix.getValues(values);
                mPosX = values[Matrix.MTRANS_X];
                mPosY = values[Matrix.MTRANS_Y];
                mCurDiffY = 0;
                mCurDiffX = 0;
                break;

            // 드래그 액션
            case MotionEvent.ACTION_MOVE:
                PororoLog.v(TAG, "[LicenseAfterCaptureController] onTouch : ACTION_MOVE  // mode = " + mode);
                if (mode == DRAG) {
                    // start is not updated while moving, so this is the total movement since the
                    // finger went down.
                    float moveX = event.getX() - start.x; // 터치지점에서 새로운 터치 지점까지의 거리량
                    float moveY = event.getY() - start.y;

                    // Each axis takes the new offset only if the pivot stays inside the bounds;
                    // otherwise the previous offset is kept and the mask stops at its last valid
                    // spot. Example at 480: with mPosX 192 and mCurMaskX 100, moveX 500 puts the
                    // pivot at 792, which is not below 720, so it is rejected.
                    if (Util.getPixelFromDimens(getApplicationContext(),
                            R.dimen.pororocamera_canvas_height) == 480) {
                        // x
                        if ((mPosX + moveX + mCurMaskX < 240 * 3) && (mPosX + moveX + mCurMaskX > 240 / 3)) {
                            mCurDiffX = moveX;
                        }

                        // y
                        if ((mPosY + moveY + mCurMaskY < 480) && (mPosY + moveY + mCurMaskY > 0)) {
                            mCurDiffY = moveY;
                        }
                    } else if (Util.getPixelFromDimens(getApplicationContext(),
                            R.dimen.pororocamera_canvas_height) == 720
                            || Util.getPixelFromDimens(getApplicationContext(),
                            R.dimen.pororocamera_canvas_height) == 800) {
                        // x
                        if ((mPosX + moveX + mCurMaskX < 1120) && (mPosX + moveX + mCurMaskX > 160)) {
                            mCurDiffX = moveX;
                        }

                        // y
                        if ((mPosY + moveY + mCurMaskY < 720) && (mPosY + moveY + mCurMaskY > 0)) {
                            mCurDiffY = moveY;
                        }
                    }

                    // The matrix is rebuilt from committed values plus the drag offset rather than
                    // updated step by step, so the offsets never pile up.
                    matrix.reset(); // 이미지의 초기위치및 크기를 원본사이즈로 재설정.
                    scaleMatrix.reset();
                    scaleMatrix.setScale(mScale, mScale, 0, 0);
                    matrix.setTranslate(mPosX + mCurDiffX, mPosY + mCurDiffY); // 사진 위치
                    matrix.setConcat(matrix, scaleMatrix); // 줌아웃 곱해주기
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // 객체의 스케일을 결정한다.
                        float pinchScale = newDist / oldDist;

                        // This is the total scale the pinch would produce. It is compared with the
                        // limits before anything is committed.
                        float checkScale = mScale * pinchScale;

                        matrix.getValues(values);

                        // Save current position
                        mPrePosX = (int)values[Matrix.MTRANS_X];
                        mPrePosY = (int)values[Matrix.MTRANS_Y];

                        matrix.reset(); // 이미지의 초기위치및 크기를 원본사이즈로 재설정.
                        scaleMatrix.reset();

                        // At scale 1 both matrices stay identity after the reset.
                        if (mScale != 1) {
                            scaleMatrix.setScale(mScale, mScale, 0, 0);
                            matrix.setTranslate(mPosX, mPosY); // 사진 위치
                            matrix.setConcat(matrix, scaleMatrix); // 줌아웃 곱해주기
                        }

                        if (checkScale > MIN_SCALE && checkScale < MAX_SCALE) {
                            matrix.reset();

                            // Stays pending until a finger lifts, so mScale keeps meaning the
                            // scale at the start of the pinch.
                            mCurScale = pinchScale;

                            // scaleMatrix already holds mScale from above, or identity when mScale
                            // is 1. Post-scaling about the mask centre gives mScale * pinchScale
                            // without moving that centre.
                            scaleMatrix.postScale(mCurScale, mCurScale, mCurMaskX, mCurMaskY);
                            matrix.setTranslate(mPosX, mPosY); // 사진 위치
                            matrix.setConcat(matrix, scaleMatrix); // 줌아웃 곱해주기

                            // 변경된 위치를 적용한다.
                            matrix.getValues(values);

                            // Save current position
                            mPrePosX = (int)values[Matrix.MTRANS_X];
                            mPrePosY = (int)values[Matrix.MTRANS_Y];

                        } else if (checkScale <= MIN_SCALE) {
                            // At or past a limit the scale snaps to the limit about the origin, at
                            // the last accepted position. mCurScale becomes the factor that gives
                            // the limit, so the limit is what gets committed on lift.
                            mCurScale = MIN_SCALE / mScale;
                            scaleMatrix.setScale(MIN_SCALE, MIN_SCALE, 0, 0);
                            matrix.setTranslate(mPrePosX, mPrePosY); // 사진 위치
                            matrix.setConcat(matrix, scaleMatrix); // 줌아웃 곱해주기
                        } else if (checkScale >= MAX_SCALE) {
                            matrix.reset();
                            // Example: mScale 2 with pinch 2.5 gives 5, which is at least 4, so
                            // mCurScale becomes 2 and the scale committed on lift is 4.
                            mCurScale = MAX_SCALE / mScale;
                            scaleMatrix.setScale(MAX_SCALE, MAX_SCALE, 0, 0);
                            matrix.setTranslate(mPrePosX, mPrePosY); // 사진 위치
                            matrix.setConcat(matrix, scaleMatrix); // 줌아웃 곱해주기
                        }
                    }
                }

                PororoLog.e(TAG, String.format("scale(%f) pos(%f, %f)", (mCurScale != 0) ? mScale * mCurScale : mScale, mPosX + mCurDiffX, mPosY
                        + mCurDiffY));
                break;
        }
        // The matrix goes to the touched view on every event; on ACTION_DOWN it is unchanged.
        view.setImageMatrix(matrix);
        return true;
    }

    /** Determine the space between the first two fingers */
    private float spacing(WrapMotionEvent event) {
        // Euclidean distance between pointers 0 and 1. Example: (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 캡쳐한 이미지를 크롭하다.
     */
    private Bitmap getCroppedImage() {

        int canvasWidth = Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_width);
        int canvasHeight = Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height);
        PororoLog.d(TAG, "hb canvasWidth = " + canvasWidth + " / canvasHeight = "
                + canvasHeight);
        PororoLog.d(TAG, "hb mPosX = " + mPosX + " / mPosY = " + mPosY);
        PororoLog.d(TAG, "hb CROP_FACE_X = " + CROP_FACE_X + " / CROP_FACE_Y = "
                + CROP_FACE_Y + " / mScale = " + mScale);

        // Each canvas height subtracts its own fixed offset, and one device model matched through
        // Build.MODEL uses its own offset at 720. Example at 480: mPosX 192, CROP_FACE_X 150 and
        // mScale 1 give 192 + 150 - 80 = 262.
        int x = 0;
        if (Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height) == 480) {
            x = (int)(mPosX + (CROP_FACE_X * mScale)) - 80;
        } else if (Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height) == 720) {
            if (Build.MODEL.contains("Galaxy Nexus")) {
                x = (int)(mPosX + (CROP_FACE_X * mScale)) - 118;
            } else {
                x = (int)(mPosX + (CROP_FACE_X * mScale)) - 160;
            }
        } else if (Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height) == 800) {
            x = (int)(mPosX + (CROP_FACE_X * mScale)) - 106;
        }

        // Only mScale is used, so a pinch still in progress (mCurScale) is not part of the crop.
        int y = (int)(mPosY + (CROP_FACE_Y * mScale));
        int xSIZE = (int)(CROP_FACE_WIDTH * mScale);
        int ySIZE = (int)(CROP_FACE_HEIGHT * mScale);

        // An overhang on the left or top shortens the size by that amount. Example: x -20 with
        // width 120 becomes x 0 with width 100. The right and bottom edges are trimmed to the
        // canvas size.
        if (x < 0) {
            xSIZE = xSIZE + x;
            x = 0;
        }

        if (x + xSIZE > canvasWidth) {
            xSIZE = canvasWidth - x;
        }

        if (y < 0) {
            ySIZE = ySIZE + y;
            y = 0;
        }

        if (y + ySIZE > canvasHeight) {
            ySIZE = canvasHeight - y;
        }

        PororoLog.d(TAG, "hb x = " + x + " / y = " + y + " / xSIZE = " + xSIZE + " / ySIZE = "
                + ySIZE);

        // Canvas coordinates are scaled into bitmap pixels. Bitmap.createBitmap throws
        // IllegalArgumentException if the scaled rectangle has zero width or height or falls
        // outside mRes.
        return Bitmap.createBitmap(
                mRes,
                (int)(x * mDifScale),
                (int)(y * mDifScale),
                (int)(xSIZE * mDifScale),
                (int)(ySIZE * mDifScale)
                );
    }

    /**
     * 캡쳐한 이미지의 포지션을 보여준다.
     */
    public void getCroppedImagePosition() {
        // Always uses the 480-height offset of 80 and only logs the result.
        int x = (int)(mPosX + (CROP_FACE_X * mScale)) - 80;
        int y = (int)(mPosY + (CROP_FACE_Y * mScale));
        int xSIZE = (int)(CROP_FACE_WIDTH * mScale);
        int ySIZE = (int)(CROP_FACE_HEIGHT * mScale);
        PororoLog.d(TAG, "hb x = " + x + " / y = " + y + " / SIZE = " + xSIZE);
    }

    /**
     * Mask Pos, Scale Init
     */
    private void initMaskPosNscale() {
        PororoLog.d(TAG, "[LicenseAfterCaptureController] initMaskPosNscale()");

        // The start positions match those chosen in initController for each height. The committed
        // scale and the pivots go back to their scale-1 values.
        if (Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height) == 480) {
            matrix.setTranslate(192, 32);
            mPosX = 192;
            mPosY = 32;
        } else if (Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height) == 720
                || Util.getPixelFromDimens(getApplicationContext(),
                R.dimen.pororocamera_canvas_height) == 800) {
            matrix.setTranslate(330, 50);
            mPosX = 330;
            mPosY = 50;
        }

        mScale = 1;
        mCurMaskX = mInitMaskX = mInitMaskWidth / 2;
        mCurMaskY = mInitMaskY = mInitMaskHeight / 2;
    }

    @Override
    public void show() {
        PororoLog.d(TAG, "[LicenseAfterCaptureController] show()");
        if (mInit) {
            mStubLicenseAfterCapture.setVisibility(View.VISIBLE);
            mLicensePicture.setVisibility(View.VISIBLE);

            // The mask is reset every time the screen is shown, so an earlier drag or zoom does
            // not carry over.
            initMaskPosNscale();
            mLicenseMask.setImageMatrix(matrix);

            getMediator().doCommand("com.evtanor.pororocamera.command.ShowSaveMessage");
        }
    }

    @Override
    public void hide() {
        PororoLog.d(TAG, "[LicenseAfterCaptureController] hide()");
        // Hides the container and the picture; the mask's state stays as it is until the next
        // show.
        if (mInit) {
            mStubLicenseAfterCapture.setVisibility(View.GONE);
            mLicensePicture.setVisibility(View.GONE);

        }
    }

    public boolean isVisible() {
        // mInit is checked first, so the stub is only read after initController has inflated it.
        return mInit && mStubLicenseAfterCapture.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {

        PororoLog.d(TAG, "[LicenseAfterCaptureController] onDestroy()");

        // Views and matrices are dropped after the bitmap is released.
        if (mRes != null && !mRes.isRecycled()) {
            mRes.recycle();
            mRes = null;
        }

        mStubLicenseAfterCapture = null;
        matrix = null;
        scaleMatrix = null;
        start = null;
        mLicensePicture = null;
        mLicenseMask = null;
    }

    private View.OnClickListener mLicenseAClistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.license_ac_back:
                    // Back returns to a restarted preview.
                    getMediator().getPreviewController().restartPreview(); // 미리보기 재시작
                    getMediator().getPreviewController().show(); // 미리보기 보여주기.
                    break;

                case R.id.license_ac_done:
                    // 편집에서 완료버튼을 눌렀을 경우에는 사진 크랍된 이미지를 메인과 편집 완료 버튼들을 띄운다.
                    getMediator().getLicenseMainController().setPhoto(getCroppedImage());
                    getMediator().getLicenseMainController().show();
                    // 라이센스 후처리 저장후 모든 버튼 활성화
                    getMediator().getLicenseMainController().setEnable(true);
                    getMediator().getLicenseTopMenuController().show();
                    getMediator().getLicenseAdController().show();

                    hide();
                    break;
                default:
                    break;

            }
        }

    };
}
