/*
 * A sticker that can be moved, zoomed and rotated on a fixed-size canvas, with a translucent
 * backing and a delete button drawn while the view is enabled. setResource loads the image,
 * centres it and starts a handler loop that invalidates about every 5 ms. onDraw rebuilds mTrans
 * and mTrans1 each frame from the position, ratio and angle fields that onTouchEvent changes. One
 * finger drags the sticker, refused on any axis where checkBitmapShowArea finds the central show
 * area wholly past the canvas; two fingers set the zoom and step the angle. Delete taps, a 1500 ms
 * hold on the button and other handled touches go out through Callback, and unbindGameView ends
 * the loop and recycles the bitmaps.
 */
package com.evtanor.pororocamera.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanor.pororocamera.R;
import com.evtanor.utils.Util;

import java.lang.reflect.Array;

public class GameView extends View {

    /**
     * Message code for TouchHandler; posted when a press lands on the delete button and withdrawn
     * by release, cancel or a press outside the sticker.
     */
    public static final int DELETE_ALL = 0x00;

    public static String TAG = "PORORO";
    /**
     * Bitmap
     */
    Bitmap mBitmap = null;
    /**
     * Backing drawn under the sticker while enabled, stretched in onDraw to the zoomed sticker's
     * size.
     */
    Bitmap mAlphaBgBitmap = null;
    /**
     * touch point
     */
    int mPointX0 = 0, mPointX1 = 0, mPointY0 = 0, mPointY1 = 0;
    /**
     * Unzoomed size of the sticker bitmap, set by setResource.
     */
    int mBtmWidth, mBtmHeight;
    /**
     * mCurrentX/Y is the unzoomed sticker's top-left on the canvas, mCurrentX1/Y1 the unzoomed
     * show area's top-left; drags shift both pairs by the same amount, so the show area stays
     * centred in the sticker.
     */
    int mCurrentX, mCurrentY, mCurrentX1, mCurrentY1;
    /**
     * matrix
     */
    Matrix mTrans;

    /**
     * Zoom factor applied about the sticker's centre; onTouchEvent keeps it within 0.5 to 512.
     */
    float mRatio = 1.0f;
    int allowGap = 3;

    /**
     * Sticker size at the current mRatio, recomputed on each two-finger event after the first.
     */
    int mZoomBtmHeight = 0, mZoomBtmWidth = 0;

    int mScreenWidth, mScreenHeight, mPlayer_Width, mPlayer_Height;

    /*
     * btm area Scaled
     */
    int mBitmapShowAreaWidth, mBitmapShowAreaHeight;
    /**
     * Show area size at the current mRatio, used by the bounds test and the blue debug outline.
     */
    int mBitmapShowAreaScaledWidth, mBitmapShowAreaScaledHeight;

    /**
     * Finger spacing and ratio captured when the second finger lands; later two-finger events zoom
     * relative to them.
     */
    int mBaseDistance;
    float mBaseRatio;
    int mX0, mY0, mX1, mY1;
    /**
     * Rotation in degrees, changed only 3 at a time and not wrapped into 0 to 359;
     * Matrix.setRotate and the sin/cos in the corner helpers accept any value.
     */
    int mAngle;
    /**
     * Bottom limit used in place of the canvas height by the vertical test in checkBitmapShowArea,
     * chosen per canvas height in the constructor.
     */
    int mScreenHeight1;


    /**
     * Corners of the zoomed, rotated sticker as [corner][x or y]: 0 is the top-left from mTrans, 1
     * lies along the width, 2 along the height, 3 opposite 0. Filled by updateRotatedArea.
     */
    int[][] mRotatePoint = new int[4][2];
    /**
     * Same corner layout for the show area, filled by updateRotatedBitmapShowArea.
     */
    int[][] mRotatedBitmapShowArea = new int[4][2];

    /**
     * Fraction of the sticker's width and height taken by the show area, so 0.5 gives a centred
     * region a quarter of the sticker's area.
     */
    float mBitmapShowAreaRatio = 0.5f;
    /**
     * Extra scale applied by getMatrix, set per canvas height in the constructor.
     */
    float mDifScale = 0.0f;
    /**
     * Results of checkBitmapShowArea: bit 1 means past the canvas in x and bit 2 in y, so
     * OUT_OF_XY is both.
     */
    public static final int INSIDE = 0;
    public static final int OUT_OF_X = 1;
    public static final int OUT_OF_Y = 2;
    public static final int OUT_OF_XY = 3;
    boolean DEBUG_ON = false;

    /**
     * True while a press that began on the delete button may still count as a delete on release.
     */
    private boolean mSelectedDelete = false;

    Bitmap mDeleteBtnBitmap;
    /**
     * Half sizes of the delete button, used both to centre it on the sticker's corner and to size
     * its hit square.
     */
    int mDeleteBtnBitmapHalfWidth;
    int mDeleteBtnBitmapHalfHeight;
    int mBackAlphaHeight, mBackAlphaWidth;
    private Context mContext;

    private TouchHandler mTouchHandler = new TouchHandler();

    public class TouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // DELETE_ALL is posted after the delete button is held for 1500 ms. Clearing
            // mSelectedDelete stops the following ACTION_UP from also reporting a single delete.
            case DELETE_ALL:
                mSelectedDelete = false;
                mCallback.selectedDeleteAll();
                break;
            }
        }
    }

    /**
     * Listener for the sticker's owner: clicked follows each touch event except a press outside
     * the sticker and a release that counts as a delete; clickedDeleteButton follows that release;
     * selectedDeleteAll follows a 1500 ms hold on the button.
     */
    public static interface Callback {
        public void clicked(View v);

        public void clickedDeleteButton(View v);

        public void selectedDeleteAll();
    }

    Callback mCallback;

    /**
     * onTouchEvent and TouchHandler call the callback without a null check, so it has to be set
     * before the view receives touches.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Reads the canvas size from dimension resources, picks the bottom limit and extra scale for
     * 480, 720 and 800 px heights (any other height leaves both at 0), starts the position at the
     * canvas centre and decodes the button and backing images.
     */
    public GameView(Context context) {
        super(context);
        int[] dimensions = new int[2];
        dimensions[0] = 4;
        dimensions[1] = 2;
        // A 4 by 2 int array, one [x, y] pair per corner.
        mRotatedBitmapShowArea = (int[][]) Array.newInstance(int.class, dimensions);
        mTrans = new Matrix();
        mTrans1 = new Matrix();
        mContext = context;
        mScreenWidth = Util.getPixelFromDimens(context, R.dimen.pororocamera_canvas_width);
        mScreenHeight = Util.getPixelFromDimens(context, R.dimen.pororocamera_canvas_height);

        if (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480) {
            mScreenHeight1 = 390;
            mDifScale = 1.0f;

        } else if (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720) {
            mScreenHeight1 = 590;
            mDifScale = 1.3333f;

        } else if (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800) {
            mScreenHeight1 = 670;
            mDifScale = 0.6f;
        }

        // Canvas centre; setResource then shifts it by half the bitmap so the bitmap is centred
        // here.
        mCurrentX = mScreenWidth / 2;
        mCurrentY = mScreenHeight / 2;

        // delete button
        mDeleteBtnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_btn_icon_delete);
        mAlphaBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_icon_back);
        mDeleteBtnBitmapHalfWidth = mDeleteBtnBitmap.getWidth() / 2;
        mDeleteBtnBitmapHalfHeight = mDeleteBtnBitmap.getHeight() / 2;

        mBackAlphaHeight = mAlphaBgBitmap.getHeight();
        mBackAlphaWidth = mAlphaBgBitmap.getWidth();

    }

    /**
     * Same setup as the one-argument constructor, for inflation from layout XML.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] dimensions = new int[2];
        dimensions[0] = 4;
        dimensions[1] = 2;
        mRotatedBitmapShowArea = (int[][]) Array.newInstance(int.class, dimensions);
        mTrans = new Matrix();
        mTrans1 = new Matrix();
        mContext = context;
        mScreenWidth = Util.getPixelFromDimens(context, R.dimen.pororocamera_canvas_width);
        mScreenHeight = Util.getPixelFromDimens(context, R.dimen.pororocamera_canvas_height);

        if (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480) {
            mScreenHeight1 = 390;
            mDifScale = 1.0f;

        } else if (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720) {
            mScreenHeight1 = 590;
            mDifScale = 1.3333f;

        } else if (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800) {
            mScreenHeight1 = 670;
            mDifScale = 0.6f;
        }

        mCurrentX = mScreenWidth / 2;
        mCurrentY = mScreenHeight / 2;

        // delete button
        // Decoded for this view alone, since unbindGameView recycles it.
        mDeleteBtnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_btn_icon_delete);
        mAlphaBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_icon_back);
        mDeleteBtnBitmapHalfWidth = mDeleteBtnBitmap.getWidth() / 2;
        mDeleteBtnBitmapHalfHeight = mDeleteBtnBitmap.getHeight() / 2;

        mBackAlphaHeight = mAlphaBgBitmap.getHeight();
        mBackAlphaWidth = mAlphaBgBitmap.getWidth();
    }

    /**
     * Decodes the sticker, derives its show area and centres both on the canvas. Example: a 480 px
     * wide canvas and a 200 px bitmap give mCurrentX = 240 - 100 = 140, and a 100 px show area at
     * 140 + 50 = 190, spanning 190 to 290 around the same centre. It subtracts from the current
     * position, so it expects mCurrentX/Y still at the centre set by the constructor.
     */
    public void setResource(int resId) {
        mBitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (mBitmap != null) {
            mBtmHeight = mBitmap.getHeight();
            mBtmWidth = mBitmap.getWidth();
            mZoomBtmHeight = mBtmHeight;
            mZoomBtmWidth = mBtmWidth;
            mPlayer_Width = mBitmap.getWidth() / 2;
            mPlayer_Height = mBitmap.getWidth() / 2;

            mBitmapShowAreaWidth = (int) (mBtmWidth * mBitmapShowAreaRatio);
            mBitmapShowAreaHeight = (int) (mBtmHeight * mBitmapShowAreaRatio);
            mBitmapShowAreaScaledWidth = mBitmapShowAreaWidth;
            mBitmapShowAreaScaledHeight = mBitmapShowAreaHeight;

            mCurrentX -= mBtmWidth / 2;
            mCurrentY -= mBtmHeight / 2;

            mCurrentX1 = mCurrentX + mBitmapShowAreaWidth / 2;
            mCurrentY1 = mCurrentY + mBitmapShowAreaHeight / 2;

        } else {
            // A failed decode moves the position to (-100, -100), left of and above the canvas.
            mCurrentX = -100;
            mCurrentY = -100;
        }
        // Starts the invalidate loop in mHandler, which runs until unbindGameView removes its
        // message.
        mHandler.sendEmptyMessageDelayed(0, 5);
    }

    /**
     * Post-scales mTrans in place by mDifScale and returns that same object. onDraw rebuilds
     * mTrans each frame, so the scale lands on the last drawn transform, and each further call
     * before the next draw multiplies it again.
     */
    @Override
    public Matrix getMatrix() {
        mTrans.postScale(mDifScale, mDifScale);

        return mTrans;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * DecoMainController keys its stickers by toString(), so it must stay the same while the view
     * lives; View.toString() now also shows the view's state and bounds.
     */
    @Override
    public String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Reschedules itself, so once setResource starts it the view is invalidated about every 5 ms
     * until unbindGameView.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            mHandler.sendEmptyMessageDelayed(0, 5);
        }
    };

    /**
     * Transform of the show area, rebuilt with mTrans in each onDraw.
     */
    Matrix mTrans1;
    float preAngle = 0;
    int longClickFlag = 0;

    /**
     * Rebuilds every transform on each frame. mTrans scales by mRatio and rotates by mAngle, both
     * about the bitmap centre, then translates to mCurrentX/Y; setConcat(a, b) applies b first.
     * Its translation is therefore where the bitmap's own top-left lands after zoom and rotation,
     * and the button, backing and hit tests are anchored there.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] value = new float[9];
        float[] value1 = new float[9];
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix transMatrix = new Matrix();
        Matrix scaleMatrix = new Matrix();
        Matrix transTransMatrix = new Matrix();
        Matrix transRotMatrix = new Matrix();
        Matrix transScaleMatrix = new Matrix();
        Matrix transRotMatrix_backAlpha = new Matrix();
        Matrix transTransMatrix_backAlpha = new Matrix();

        // Stretches the backing to the zoomed sticker: a 200 px sticker over a 100 px backing at
        // mRatio 1.5 gives 2 x 1.5 = 3, so the backing spans 300 px.
        float scaleHeightFactor = ((float) mBtmHeight / (float) mBackAlphaHeight) * mRatio;
        float scaleWidthFactor = ((float) mBtmWidth / (float) mBackAlphaWidth) * mRatio;
        float px = mBtmWidth / 2;
        float py = mBtmHeight / 2;

        scaleMatrix.setScale(mRatio, mRatio, px, py);
        transMatrix.setRotate(mAngle, px, py);

        transMatrix.setConcat(transMatrix, scaleMatrix);
        // At angle 0 with a 200 px bitmap at mRatio 1.5, the centre stays at 100, so the
        // translation comes out at mCurrentX - 50.
        mTrans.setTranslate(mCurrentX, mCurrentY);
        mTrans.setConcat(mTrans, transMatrix);

        // Rotate touch area together
        Matrix showAreaScaleMatrix = new Matrix();
        Matrix showAreaRotMatrix = new Matrix();
        showAreaScaleMatrix.setScale(mRatio, mRatio, mBitmapShowAreaWidth / 2, mBitmapShowAreaHeight / 2);
        showAreaRotMatrix.setRotate(mAngle, mBitmapShowAreaWidth / 2, mBitmapShowAreaHeight / 2);
        showAreaRotMatrix.setConcat(showAreaRotMatrix, showAreaScaleMatrix);
        // mTrans1 places the show area the same way from mCurrentX1/Y1; only its translation is
        // read, by the debug outline and by drags in onTouchEvent.
        mTrans1.setTranslate(mCurrentX1, mCurrentY1);
        mTrans1.setConcat(mTrans1, showAreaRotMatrix);

        mTrans.getValues(value);
        float valueX = value[Matrix.MTRANS_X];
        float valueY = value[Matrix.MTRANS_Y];

        // Centres the delete button on the sticker's transformed top-left and turns it about its
        // own centre by the same angle.
        transTransMatrix.setTranslate(valueX - mDeleteBtnBitmapHalfWidth, valueY - mDeleteBtnBitmapHalfHeight);
        transRotMatrix.setRotate(mAngle, mDeleteBtnBitmapHalfWidth, mDeleteBtnBitmapHalfHeight);
        transTransMatrix.setConcat(transTransMatrix, transRotMatrix);

        // Rotate BackAlpha Image.
        transScaleMatrix.setScale(scaleWidthFactor, scaleHeightFactor, 0, 0);
        // Scaled and rotated about the origin, not the centre, so the backing's top-left stays on
        // the sticker's corner and its edges run along the sticker's.
        transRotMatrix_backAlpha.setRotate(mAngle, 0, 0);
        transRotMatrix_backAlpha.setConcat(transRotMatrix_backAlpha, transScaleMatrix);
        transTransMatrix_backAlpha.setTranslate(valueX, valueY);
        transTransMatrix_backAlpha.setConcat(transTransMatrix_backAlpha, transRotMatrix_backAlpha);

        canvas.drawARGB(0, 255, 105, 185);

        // UI
        if (isEnabled() == true) {
            canvas.drawBitmap(mAlphaBgBitmap, transTransMatrix_backAlpha, paint);
            canvas.drawBitmap(mDeleteBtnBitmap, transTransMatrix, paint);
        }

        // debug outlines
        if (DEBUG_ON)
        {
            // Green: an axis-aligned box of the zoomed size from the corner, matching the sticker
            // only when mAngle is 0.
            mTrans.getValues(value);

            int x0 = (int) value[Matrix.MTRANS_X];
            int y0 = (int) value[Matrix.MTRANS_Y];

            Paint paint2 = new Paint();
            paint2.setARGB(150, 0, 255, 0); // A=0~255, R/G/B colors
            paint2.setStrokeWidth(2);

            canvas.drawLine(x0, y0, mZoomBtmWidth + x0, y0, paint2);
            canvas.drawLine(x0, y0, x0, mZoomBtmHeight + y0, paint2);
            canvas.drawLine(mZoomBtmWidth + x0, y0, mZoomBtmWidth + x0, mZoomBtmHeight + y0, paint2);
            canvas.drawLine(x0, mZoomBtmHeight + y0, mZoomBtmWidth + x0, mZoomBtmHeight + y0, paint2);

            // rotated touch area (red line)
            updateRotatedArea();
            paint2.setARGB(150, 255, 0, 0);
            canvas.drawLine(x0, y0, mRotatePoint[1][0], mRotatePoint[1][1], paint2);
            canvas.drawLine(x0, y0, mRotatePoint[2][0], mRotatePoint[2][1], paint2);
            canvas.drawLine(mRotatePoint[2][0], mRotatePoint[2][1], mRotatePoint[3][0], mRotatePoint[3][1], paint2);
            canvas.drawLine(mRotatePoint[1][0], mRotatePoint[1][1], mRotatePoint[3][0], mRotatePoint[3][1], paint2);

            // rotated show area (blue line)
            mTrans1.getValues(value1);
            int showAreaX0 = (int) value1[Matrix.MTRANS_X];
            int showAreaY0 = (int) value1[Matrix.MTRANS_Y];

            // Corners come from mTrans1's corner here; rotated drags fill the same array from a
            // proposed corner.
            updateRotatedBitmapShowArea(showAreaX0, showAreaY0);
            paint2.setARGB(150, 0, 0, 255);
            canvas.drawLine(showAreaX0, showAreaY0, mRotatedBitmapShowArea[1][0], mRotatedBitmapShowArea[1][1], paint2);
            canvas.drawLine(showAreaX0, showAreaY0, mRotatedBitmapShowArea[2][0], mRotatedBitmapShowArea[2][1], paint2);
            canvas.drawLine(mRotatedBitmapShowArea[2][0], mRotatedBitmapShowArea[2][1], mRotatedBitmapShowArea[3][0],
                    mRotatedBitmapShowArea[3][1], paint2);
            canvas.drawLine(mRotatedBitmapShowArea[1][0], mRotatedBitmapShowArea[1][1], mRotatedBitmapShowArea[3][0],
                    mRotatedBitmapShowArea[3][1], paint2);
        }

        // Drawn last, so the sticker covers its backing and any part of the delete button that
        // overlaps it.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mTrans, null);
        }
    }

    /**
     * Needs at least two pointers; records them in the mPoint fields and returns x0, x1, y0, y1,
     * the argument order of getAngle.
     */
    int[] getAxisPoint(MotionEvent event) {
        mPointX0 = (int) event.getX(0);
        mPointX1 = (int) event.getX(1);

        mPointY0 = (int) event.getY(0);
        mPointY1 = (int) event.getY(1);

        int[] out = new int[4];
        out[0] = mPointX0;
        out[1] = mPointX1;
        out[2] = mPointY0;
        out[3] = mPointY1;
        return out;
    }

    /**
     * Hit test of the whole zoomed sticker, not just its show area.
     */
    boolean clickLocation(int x, int y) {
        // Check whether the touch lies inside the (possibly rotated) image rectangle. A zoom is
        // about the centre, so the zoomed image starts half its growth left of and above
        // mCurrentX/Y.
        if (mAngle == 0) {
            // Example: 200 px wide at mRatio 1.5 is 300 px, so left = mCurrentX + (200 - 300) / 2
            // = mCurrentX - 50. Edges count as inside.
            int left = mCurrentX + (mBtmWidth - mZoomBtmWidth) / 2;
            int top = mCurrentY + (mBtmHeight - mZoomBtmHeight) / 2;
            if (x < left)
                return false;
            if (x > left + mZoomBtmWidth)
                return false;
            if (y < top)
                return false;
            if (y > top + mZoomBtmHeight)
                return false;
        } else {
            // Splits the rotated rectangle along its diagonal from corner 1 to corner 2 into
            // triangles 0-1-2 and 3-1-2.
            updateRotatedArea();

            int a, b, c, d, e, f;
            // Each value is the cross product of one triangle edge with the vector to the touch;
            // the touch is inside a triangle when all three share a sign, whichever way the
            // corners wind. A zero, for a touch on an edge line, fails the test.
            a = (mRotatePoint[1][0] - mRotatePoint[0][0]) * (y - mRotatePoint[0][1])
                    - (mRotatePoint[1][1] - mRotatePoint[0][1]) * (x - mRotatePoint[0][0]);
            b = (mRotatePoint[2][0] - mRotatePoint[1][0]) * (y - mRotatePoint[1][1])
                    - (mRotatePoint[2][1] - mRotatePoint[1][1]) * (x - mRotatePoint[1][0]);
            c = (mRotatePoint[0][0] - mRotatePoint[2][0]) * (y - mRotatePoint[2][1])
                    - (mRotatePoint[0][1] - mRotatePoint[2][1]) * (x - mRotatePoint[2][0]);
            d = (mRotatePoint[1][0] - mRotatePoint[3][0]) * (y - mRotatePoint[3][1])
                    - (mRotatePoint[1][1] - mRotatePoint[3][1]) * (x - mRotatePoint[3][0]);
            e = (mRotatePoint[2][0] - mRotatePoint[1][0]) * (y - mRotatePoint[1][1])
                    - (mRotatePoint[2][1] - mRotatePoint[1][1]) * (x - mRotatePoint[1][0]);
            f = (mRotatePoint[3][0] - mRotatePoint[2][0]) * (y - mRotatePoint[2][1])
                    - (mRotatePoint[3][1] - mRotatePoint[2][1]) * (x - mRotatePoint[2][0]);

            // Rejected only when neither triangle holds the touch.
            if (!((a > 0 && b > 0 && c > 0) || (a < 0 && b < 0 && c < 0))) {
                if (!((d > 0 && e > 0 && f > 0) || (d < 0 && e < 0 && f < 0)))
                    return false;
            }
        }

        return true;
    }

    // Checks whether the show area lies outside the screen; decides on which
    // axes the image may still be moved.
    private int checkBitmapShowArea(int x, int y, int x1, int y1) {

        // x, y is the proposed unzoomed show-area corner, used when mAngle is 0; x1, y1 is the
        // proposed corner taken from mTrans1, used when rotated.
        int retVal = 0;
        // Unrotated: an axis is out when the area starts past the far edge or ends before 0, the
        // end being start plus scaled size. Example: scaled width 100 and x = -101 ends at -1 and
        // is out; x = -100 ends at 0 and is inside.
        if (mAngle == 0) {
            if ((x > mScreenWidth) || (x + mBitmapShowAreaScaledWidth < 0)) {
                retVal++; // 0b0001
            }
            if ((y > mScreenHeight1) || (y + mBitmapShowAreaScaledHeight < 0)) {
                retVal += 2; // 0b010
            }
        } else {
            // Rotated: an axis counts as out only when all four corners are past the same edge, so
            // any corner still over the canvas keeps it inside.
            updateRotatedBitmapShowArea(x1, y1);
            // Out of (x) area - Set 1.
            // Out of (y) area - Set 2.

            // Check of x-axis.
            if (((mRotatedBitmapShowArea[0][0] < 0) && (mRotatedBitmapShowArea[1][0] < 0)
                    && (mRotatedBitmapShowArea[2][0] < 0) && (mRotatedBitmapShowArea[3][0] < 0))
                    || ((mRotatedBitmapShowArea[0][0] > mScreenWidth) && (mRotatedBitmapShowArea[1][0] > mScreenWidth)
                        && (mRotatedBitmapShowArea[2][0] > mScreenWidth)
                        && (mRotatedBitmapShowArea[3][0] > mScreenWidth))) {
                retVal++; // 0b0001
            }

            // Check of y-axis.
            if (((mRotatedBitmapShowArea[0][1] < 0) && (mRotatedBitmapShowArea[1][1] < 0)
                    && (mRotatedBitmapShowArea[2][1] < 0) && (mRotatedBitmapShowArea[3][1] < 0))
                    || ((mRotatedBitmapShowArea[0][1] > mScreenHeight1) && (mRotatedBitmapShowArea[1][1] > mScreenHeight1)
                        && (mRotatedBitmapShowArea[2][1] > mScreenHeight1)
                        && (mRotatedBitmapShowArea[3][1] > mScreenHeight1))) {
                retVal += 2; // 0b0010
            }
        }
        // Bits add up, so out on both axes gives 3.
        return retVal;
    }

    // calculate four point of rotated image.
    private void updateRotatedArea() {
        // Corner 0 is mTrans's translation, so it reflects the last onDraw; the others step the
        // width along (cos a, sin a) and the height along (-sin a, cos a). Example at mAngle 90
        // with a 300 by 200 zoomed sticker: corner 1 is corner 0 + (0, 300), corner 2 is + (-200,
        // 0), corner 3 is + (-200, 300). Results are truncated to int.
        float[] values = new float[9];
        int diffX, diifY;
        mTrans.getValues(values);
        mRotatePoint[0][0] = (int) values[Matrix.MTRANS_X];
        mRotatePoint[0][1] = (int) values[Matrix.MTRANS_Y];

        // second top
        diffX = (int) (mZoomBtmWidth * Math.cos(((mAngle * Math.PI) / 180)));
        diifY = (int) (mZoomBtmWidth * Math.sin(((mAngle * Math.PI) / 180)));
        mRotatePoint[1][0] = mRotatePoint[0][0] + diffX;
        mRotatePoint[1][1] = mRotatePoint[0][1] + diifY;

        diffX = (int) (mZoomBtmHeight * Math.sin(((-mAngle * Math.PI) / 180)));
        diifY = (int) (mZoomBtmHeight * Math.cos(((-mAngle * Math.PI) / 180)));
        mRotatePoint[2][0] = mRotatePoint[0][0] + diffX;
        mRotatePoint[2][1] = mRotatePoint[0][1] + diifY;

        diffX = (int) (mZoomBtmWidth * Math.cos(((mAngle * Math.PI) / 180)));
        diifY = (int) (mZoomBtmWidth * Math.sin(((mAngle * Math.PI) / 180)));
        mRotatePoint[3][0] = mRotatePoint[2][0] + diffX;
        mRotatePoint[3][1] = mRotatePoint[2][1] + diifY;
    }

    /**
     * Same construction as updateRotatedArea for the scaled show area, from a corner the caller
     * passes instead of from mTrans1, so a proposed position can be tested before it is applied.
     */
    private void updateRotatedBitmapShowArea(int bitmapX, int bitmapY) {
        int diffX, diifY;
        mRotatedBitmapShowArea[0][0] = bitmapX;
        mRotatedBitmapShowArea[0][1] = bitmapY;

        // second top
        diffX = (int) (mBitmapShowAreaScaledWidth * Math.cos(((mAngle * Math.PI) / 180)));
        diifY = (int) (mBitmapShowAreaScaledWidth * Math.sin(((mAngle * Math.PI) / 180)));
        mRotatedBitmapShowArea[1][0] = mRotatedBitmapShowArea[0][0] + diffX;
        mRotatedBitmapShowArea[1][1] = mRotatedBitmapShowArea[0][1] + diifY;

        diffX = (int) (mBitmapShowAreaScaledHeight * Math.sin(((-mAngle * Math.PI) / 180)));
        diifY = (int) (mBitmapShowAreaScaledHeight * Math.cos(((-mAngle * Math.PI) / 180)));
        mRotatedBitmapShowArea[2][0] = mRotatedBitmapShowArea[0][0] + diffX;
        mRotatedBitmapShowArea[2][1] = mRotatedBitmapShowArea[0][1] + diifY;

        diffX = (int) (mBitmapShowAreaScaledWidth * Math.cos(((mAngle * Math.PI) / 180)));
        diifY = (int) (mBitmapShowAreaScaledWidth * Math.sin(((mAngle * Math.PI) / 180)));
        mRotatedBitmapShowArea[3][0] = mRotatedBitmapShowArea[2][0] + diffX;
        mRotatedBitmapShowArea[3][1] = mRotatedBitmapShowArea[2][1] + diifY;
    }

    /**
     * Direction of the second finger (x1, y1) from the sticker's unzoomed top-left; x0 and y0 are
     * not read. atan2 gets (dx, dy) in that order, and 180 minus its truncated degrees gives:
     * finger straight below 180, to the right 90, above 0, to the left 270.
     */
    private int getAngle(int x0, int x1, int y0, int y1) {
        float diffX = (float) x1 - (float) mCurrentX;
        float diffY = (float) y1 - (float) mCurrentY;

        double radian = (float) Math.atan2(diffX, diffY);
        int angle = (int) (radian * 180 / Math.PI);
        int rAngle = angle + 180;
        return 360 - rAngle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // One finger presses, drags and releases; two fingers pinch and twist. Other pointer
        // counts and unhandled actions fall through to bringToFront and clicked without changing
        // anything.
        if (event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                float [] values = new float[9];
                mTrans.getValues(values);
                float transX = values[Matrix.MTRANS_X];
                float transY = values[Matrix.MTRANS_Y];

                // Hit square of the button's size centred on the sticker's corner, not rotated
                // with the button.
                if (x >= (transX - mDeleteBtnBitmapHalfWidth) && x <= (transX + mDeleteBtnBitmapHalfWidth)
                        && y >= (transY - mDeleteBtnBitmapHalfHeight)
                        && y <= (transY + mDeleteBtnBitmapHalfHeight)) {
                    // The button is shown, and so pressed, only while the view is enabled.
                    mSelectedDelete = isEnabled();
                    if (isEnabled() == true) {
                        mTouchHandler.removeMessages(DELETE_ALL);
                        mTouchHandler.sendEmptyMessageDelayed(DELETE_ALL, 1500);
                    }
                } else
                    mSelectedDelete = false;

                // Runs after the delete test; a press that misses the sticker cancels any
                // delete-all just posted, deselects the view and returns false, so this view gets
                // no more events of that gesture.
                if (clickLocation(x, y) == false) {
                    mTouchHandler.removeMessages(DELETE_ALL);
                    actionOn = false;
                    setEnabled(false);
                    return false;
                }

                // actionOn lets the following moves drag; touchPreX/Y hold the finger position
                // last applied to the sticker.
                actionOn = true;
                invalidate();
                touchPreX = x;
                touchPreY = y;
            } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (actionOn == true)) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Both proposals move a show-area corner by the finger's offset since the last
                // applied position: posX1/Y1 for the angle-0 test, rposX1/Y1 from mTrans1 for the
                // rotated test.
                int posX1 = mCurrentX1 + (x - touchPreX);
                int posY1 = mCurrentY1 + (y - touchPreY);

                float [] values = new float[9];
                mTrans1.getValues(values);
                int rposX1 = (int)values[Matrix.MTRANS_X] + (x - touchPreX);
                int rposY1 = (int)values[Matrix.MTRANS_Y] + (y - touchPreY);

                int retVal = checkBitmapShowArea(posX1, posY1, rposX1, rposY1);
                // An axis moves only if the result stays inside. A refused axis keeps its touchPre
                // value, so its offset keeps growing from the last accepted point and the sticker
                // holds still on that axis until a later position passes; OUT_OF_XY moves nothing.
                if (retVal == INSIDE) {
                    mCurrentX += x - touchPreX;
                    mCurrentX1 += x - touchPreX;
                    touchPreX = x;

                    mCurrentY += y - touchPreY;
                    mCurrentY1 += y - touchPreY;
                    touchPreY = y;
                } else if (retVal == OUT_OF_X) {
                    mCurrentY += y - touchPreY;
                    mCurrentY1 += y - touchPreY;
                    touchPreY = y;

                } else if (retVal == OUT_OF_Y) {
                    mCurrentX += x - touchPreX;
                    mCurrentX1 += x - touchPreX;
                    touchPreX = x;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Any release or cancel withdraws the pending delete-all.
                mTouchHandler.removeMessages(DELETE_ALL);
                // A cancelled gesture deletes nothing.
                if (mSelectedDelete && event.getAction() == MotionEvent.ACTION_UP) {
                    // Returns before bringToFront and clicked, so a delete is reported without a
                    // click.
                    mCallback.clickedDeleteButton(GameView.this);
                    return true;
                }
            }
        } else if (event.getPointerCount() == 2) {
            int action = event.getAction();
            // On pointer events getAction() also carries the pointer index in its upper bits, so
            // the mask is needed to see ACTION_POINTER_DOWN.
            int pureaction = action & MotionEvent.ACTION_MASK;
            if (pureaction == MotionEvent.ACTION_POINTER_DOWN) {
                // The second finger landing sets the zoom and angle baselines.
                mBaseDistance = getDistance(event);
                mBaseRatio = mRatio;
                mX0 = (int) event.getX(0);
                mX1 = (int) event.getX(1);
                mY0 = (int) event.getY(0);
                mY1 = (int) event.getY(1);

                int[] axisPoints = getAxisPoint(event);
                int angle = getAngle(axisPoints[0], axisPoints[1], axisPoints[2], axisPoints[3]);
                mChangedAngle = angle;
                mInitAngle = angle;
            } else {
                // Any other two-finger action, moves and the pointer-up while both fingers still
                // count, updates zoom and rotation.
                float value = (getDistance(event) - mBaseDistance) / STEP;
                float factor = (float) Math.pow(2.0, value);
                // Zoom doubles for each STEP of added spacing: base 1 and 200 px wider gives 2^1 =
                // 2, 400 px wider gives 4, and 200 px narrower gives 0.5, the lower clamp.
                mRatio = Math.min(512.0f, Math.max(0.5f, mBaseRatio * factor));
                // Zoomed sizes follow mRatio for the hit test, the bounds test and the corner
                // helpers.
                mZoomBtmHeight = (int) ((mBtmHeight) * mRatio);
                mZoomBtmWidth = (int) (mBtmWidth * mRatio);
                mBitmapShowAreaScaledWidth = (int) (mBitmapShowAreaWidth * mRatio);
                mBitmapShowAreaScaledHeight = (int) (mBitmapShowAreaHeight * mRatio);

                int[] axisPoints = getAxisPoint(event);
                int angle = getAngle(axisPoints[0], axisPoints[1], axisPoints[2], axisPoints[3]);
                // Only the sign counts: any event whose angle changed by at least one degree turns
                // the sticker 3 degrees that way, however far the finger moved.
                int angleChange = angle - mChangedAngle;
                if (angleChange <= -1) {
                    mAngle = mAngle - 3;
                } else if (angleChange >= 1) {
                    mAngle = mAngle + 3;
                }
                mChangedAngle = angle;
            }
        }
        // Reached for every event not returned above, including moves the bounds test refused.
        bringToFront();
        mCallback.clicked(GameView.this);
        return true;
    }

    // distance change that doubles the zoom ratio
    static final float STEP = 200.0f;

    /**
     * Finger spacing in whole pixels; each difference is truncated to int before squaring.
     */
    int getDistance(MotionEvent event) {
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    int mInitAngle;
    /**
     * getAngle of the previous two-finger event, compared with the next one to pick the turn
     * direction.
     */
    int mChangedAngle;
    /**
     * Set by a press inside the sticker and cleared by a press outside; moves are applied only
     * while it is true.
     */
    boolean actionOn;
    int touchPreX;
    int touchPreY;

    /**
     * Recycles the three bitmaps and drops the matrices and callback. onDraw and onTouchEvent read
     * mTrans and the bitmaps without null checks, so call it only once the view will no longer be
     * drawn or touched.
     */
    public void unbindGameView() {
        // Stops the redraw loop and a pending delete-all, which would otherwise outlive the view.
        mHandler.removeMessages(0);
        mTouchHandler.removeMessages(DELETE_ALL);

        if (mTrans != null) {
            mTrans = null;
        }
        if (mTrans1 != null) {
            mTrans1 = null;
        }

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mAlphaBgBitmap != null) {
            mAlphaBgBitmap.recycle();
            mAlphaBgBitmap = null;
        }

        if (mDeleteBtnBitmap != null) {
            mDeleteBtnBitmap.recycle();
            mDeleteBtnBitmap = null;
        }

        if (mCallback != null) {
            mCallback = null;
        }
    }
}
