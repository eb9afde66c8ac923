/*
 * Animates a colored character bitmap over a background frame, lets the user drag it onto a gray
 * silhouette of itself, and after a successful drop plays a sound, runs a short grow-and-shrink
 * effect and asks its Callback to take a picture. A Handler loop re-posts itself every 30 ms: it
 * advances the icon along the current level's waypoint path (or an orbit for levels 6, 13 and 19),
 * runs the drop effect, and invalidates. onDraw turns mLocX/mLocY and mRatio into a matrix and
 * stores where the icon lands in matrixPoint_X/Y, which onTouchEvent uses both to hit-test a grab
 * and to judge a drop. Waypoints, speeds, target spots and image names come from string-array
 * resources indexed by levelId, and the canvas-height dimension (480, 720 or 800 pixels) picks the
 * drawing scale. unbindFindView stops the loop and releases bitmaps, matrices and sound.
 */
package com.evtanor.pororocamera.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

public class FindView extends View {

	public static final String TAG = "PORORO";
	public static final boolean DEBUG = false;
	private Context mContext;
	
	/**
	 * Must be set with setCallback before the user can drop the icon on its target, because both
	 * the drop in onTouchEvent and the end of the drop effect call it without a null check.
	 */
	private Callback mCallback;
	
    /**
     * Host hooks: disableMenu is called on the first successful drop, takePicture once the drop
     * effect has shrunk the icon back below full size.
     */
    public interface Callback {
        public void takePicture();
        public void disableMenu();
        
    }
    
	/**
	 * Orbit angle in degrees passed to Matrix.setRotate; CircleMovement adds a per-level step
	 * every tick and nothing resets it.
	 */
	int mRotateAngle = 0;
	/**
	 * Screen position of the icon's top-left corner as drawn in the last onDraw, taken from the
	 * translation part of the finished icon matrix; onTouchEvent hit-tests and drop-tests against
	 * it, so touches are judged against the previous frame.
	 */
	int matrixPoint_X, matrixPoint_Y;
	/**
	 * Where CircleMovement's orbit matrix puts the icon origin; onDraw uses it instead of
	 * mLocX/mLocY for the orbit levels while the icon is not grabbed.
	 */
	int mRotVal_X, mRotVal_Y ;
	/**
	 * Current icon position before scaling: moved by the leg methods, set from the finger while
	 * dragging, and pinned to the target spot during the drop effect.
	 */
	float mLocX,mLocY;
	int mScreenWidth, mScreenHeight;
	int mBtmWidth,mBtmHeight;
	/**
	 * Finger-to-icon offset captured on grab so the icon does not jump under the finger; for an
	 * icon at (200,100) touched at (230,140) it is (30,40), and a move to (300,200) puts the icon
	 * at (270,160).
	 */
	int mTouchLocX , mTouchLocY;
	/**
	 * Down point of the current gesture in view pixels; clickLocation reads these fields rather
	 * than taking the point as arguments.
	 */
	int mInitX = 0, mInitY = 0;
	/**
	 * Icon scale applied about its center; starts at 0.85 for levels 0, 3, 6, 9, 12, 15 and 18
	 * (set in the constructors) and is animated by the drop effects.
	 */
	float mRatio = 1; 
	/**
	 * True while the user holds the icon after a grab hit; it also halts the orbit for levels 6,
	 * 13 and 19 and switches their drawing back to mLocX/mLocY.
	 */
	boolean mActionOn = false;

	/**
	 * mBackGround is the level's frame, mColorIcon the draggable icon and mGrayIcon its silhouette
	 * at the target; both icons are recycled as a drop completes, so isRecycled checks guard their
	 * drawing.
	 */
	Bitmap mBackGround, mColorIcon, mGrayIcon ;
	float [] test;
	
	/**
	 * Builds the view for a given level: parses every level's waypoints, speeds and target spots,
	 * resolves image names to drawable ids, then decodes only this level's icons and frame and
	 * starts the tick loop. The context must be an Activity because of the casts used for
	 * getPackageName, and each string array must hold at least as many entries as the coloricon
	 * array, or the loop throws ArrayIndexOutOfBoundsException; non-numeric entries throw
	 * NumberFormatException.
	 */
	public FindView(Context context, int index) {
		super(context);
		mContext = context;
		
		positionX = getResources().getStringArray(R.array.positionX);
		positionY = getResources().getStringArray(R.array.positionY);
		rotateX0 = getResources().getStringArray(R.array.rotateX0);			
		rotateY0 = getResources().getStringArray(R.array.rotateY0);		
		rotateX1 = getResources().getStringArray(R.array.rotateX1);			
		rotateY1 = getResources().getStringArray(R.array.rotateY1);		
		rotateX2 = getResources().getStringArray(R.array.rotateX2);			
		rotateY2 = getResources().getStringArray(R.array.rotateY2);		
		rotateX3 = getResources().getStringArray(R.array.rotateX3);			
		rotateY3 = getResources().getStringArray(R.array.rotateY3);	
		speedX0toX1 = getResources().getStringArray(R.array.speedOfX0toX1);
		speedY0toY1 = getResources().getStringArray(R.array.speedOfY0toY1);				
		speedX1toX2 = getResources().getStringArray(R.array.speedOfX1toX2);
		speedY1toY2 = getResources().getStringArray(R.array.speedOfY1toY2);
		speedX2toX3 = getResources().getStringArray(R.array.speedOfX2toX3);
		speedY2toY3 = getResources().getStringArray(R.array.speedOfY2toY3);					
		speedX3toX4 = getResources().getStringArray(R.array.speedOfX3toX4);
		speedY3toY4 = getResources().getStringArray(R.array.speedOfY3toY4);
		
		// A single-stream pool; the id returned by load is kept in mSound for the play call on a
		// successful drop.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSound = mSoundPool.load(context, R.raw.puzzle_wow, 1);
		
		// Set before the loop below because the start point and bitmaps are picked by this index;
		// valid values run from 0 to arrColorLength - 1.
		levelId = index;
		for( int i=0; i < arrColorLength; i++ )
		{

			// Names in the coloricon and grayicon arrays are looked up as drawable resources in
			// the app package; getIdentifier returns 0 when no resource has that name.
			colorCharDrawableId[i] = this.getResources().getIdentifier(  colorIcon[i], "drawable",  ((Activity) context).getPackageName() );
			grayCharDrawableId[i] = this.getResources().getIdentifier(  grayIcon[i], "drawable",  ((Activity) context).getPackageName() );
			charPositionX[i] = Float.parseFloat( positionX[i] );
			charPositionY[i] = Float.parseFloat( positionY[i] );
			// Waypoints are parsed as integers and speeds as floats; the speeds are per-tick
			// deltas that movement adds to mLocX and mLocY.
			rotatePointX0[i] = Integer.parseInt( rotateX0[i] );	
			rotatePointY0[i] = Integer.parseInt( rotateY0[i] );
			rotatePointX1[i] = Integer.parseInt( rotateX1[i] );
			rotatePointY1[i] = Integer.parseInt( rotateY1[i] );
			rotatePointX2[i] = Integer.parseInt( rotateX2[i] );
			rotatePointY2[i] = Integer.parseInt( rotateY2[i] );
			rotatePointX3[i] = Integer.parseInt( rotateX3[i] );
			rotatePointY3[i] = Integer.parseInt( rotateY3[i] );
			sppedOfX0toX1[i] = Float.valueOf(speedX0toX1[i]);
			sppedOfY0toY1[i] = Float.valueOf(speedY0toY1[i]);
			sppedOfX1toX2[i] = Float.valueOf(speedX1toX2[i]);
			sppedOfY1toY2[i] = Float.valueOf(speedY1toY2[i]);
			sppedOfX2toX3[i] = Float.valueOf(speedX2toX3[i]);
			sppedOfY2toY3[i] = Float.valueOf(speedY2toY3[i]);
			sppedOfX3toX4[i] = Float.valueOf(speedX3toX4[i]);
			sppedOfY3toY4[i] = Float.valueOf(speedY3toY4[i]);

			// Frame ids share this loop, so only indices below both the frame count and the icon
			// count are filled.
			if(i < frameLength)
				frameDrawableId[i] = this.getResources().getIdentifier( frame[i], "drawable",  ((Activity) context).getPackageName() );	

		}	// end of initial settings

		// The icon starts at waypoint 0 of its path.
		mLocX = rotatePointX0[levelId];
		mLocY = rotatePointY0[levelId];

		// initial char image load
		mColorIcon = BitmapFactory.decodeResource(getResources(), colorCharDrawableId[levelId] );
		mGrayIcon = BitmapFactory.decodeResource(getResources(), grayCharDrawableId[levelId] );
				// Every three consecutive levels share one frame, index levelId / 3, so level 7
				// uses frameDrawableId[2]; a levelId of 21 or more leaves mBackGround null, and
				// levels 18 to 20 need at least seven frames.
				if( levelId >= 0 && levelId < 3 ){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[0] );
		}else if ( levelId >= 3 && levelId < 6 ){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[1] );
		}else if ( levelId >= 6 && levelId < 9 ){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[2] );
		}else if ( levelId >= 9 && levelId < 12 ){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[3] );
		}else if ( levelId >= 12 && levelId < 15){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[4] );
		}else if ( levelId >= 15 && levelId < 18){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[5] );
		}else if ( levelId >= 18 && levelId < 21){
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[6] );
		}

		// The unscaled color icon size sets the scale pivot in onDraw and the grab box in
		// clickLocation.
		mBtmHeight = mColorIcon.getHeight();
		mBtmWidth = mColorIcon.getWidth();

		// Starts the tick loop one millisecond later; mHandler already exists because field
		// initializers run before the constructor body, and Handler() binds to the constructing
		// thread's Looper, so this must run on a thread that has one, such as the UI thread.
		mHandler.sendEmptyMessageDelayed(0, 1 ); 


		// Levels 0, 3, 6, 9, 12, 15 and 18 start at 0.85 so bigImgDisappearEffect grows them from
		// there past 1.05; this only happens when the canvas-height dimension resolves to 480, 720
		// or 800 pixels.
		if( (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480 ) ){
			if(levelId == 0 || levelId == 3 ||levelId == 6 ||levelId == 9 || levelId == 12 ||levelId == 15 ||levelId == 18 )
			{ 
				mRatio = 0.85f;
			}
		}else if ( (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720 || Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800 ) ){
			if(levelId == 0 || levelId == 3 ||levelId == 6 ||levelId == 9 || levelId == 12 ||levelId == 15 ||levelId == 18 )
			{ 
				mRatio = 0.85f;
			}
		}
	}
		
	/**
	 * Layout constructor: levelId is never assigned here, so it still holds the int default 0 and
	 * the level-0 start point, icons and first frame are loaded; a later setId changes only the
	 * index, not these bitmaps. Unlike the other constructor, the 0.85 start ratio below is not
	 * gated on canvas height.
	 */
	public 
	FindView(Context context, AttributeSet attrs) {
		super(context);

		mContext = context;
		positionX = getResources().getStringArray(R.array.positionX);
		positionY = getResources().getStringArray(R.array.positionY);
		rotateX0 = getResources().getStringArray(R.array.rotateX0);			
		rotateY0 = getResources().getStringArray(R.array.rotateY0);		
		rotateX1 = getResources().getStringArray(R.array.rotateX1);			
		rotateY1 = getResources().getStringArray(R.array.rotateY1);		
		rotateX2 = getResources().getStringArray(R.array.rotateX2);			
		rotateY2 = getResources().getStringArray(R.array.rotateY2);		
		rotateX3 = getResources().getStringArray(R.array.rotateX3);			
		rotateY3 = getResources().getStringArray(R.array.rotateY3);	
		speedX0toX1 = getResources().getStringArray(R.array.speedOfX0toX1);
		speedY0toY1 = getResources().getStringArray(R.array.speedOfY0toY1);				
		speedX1toX2 = getResources().getStringArray(R.array.speedOfX1toX2);
		speedY1toY2 = getResources().getStringArray(R.array.speedOfY1toY2);
		speedX2toX3 = getResources().getStringArray(R.array.speedOfX2toX3);
		speedY2toY3 = getResources().getStringArray(R.array.speedOfY2toY3);					
		speedX3toX4 = getResources().getStringArray(R.array.speedOfX3toX4);
		speedY3toY4 = getResources().getStringArray(R.array.speedOfY3toY4);
		
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSound = mSoundPool.load(context, R.raw.puzzle_wow, 1);

		for( int i=0; i < arrColorLength; i++ )
		{

			colorCharDrawableId[i] = this.getResources().getIdentifier(  colorIcon[i], "drawable", ((Activity) context).getPackageName() );
			grayCharDrawableId[i] = this.getResources().getIdentifier(  grayIcon[i], "drawable",  ((Activity) context).getPackageName() );
			charPositionX[i] = Float.parseFloat( positionX[i] );
			charPositionY[i] = Float.parseFloat( positionY[i] );

			rotatePointX0[i] = Integer.parseInt( rotateX0[i] );
			rotatePointY0[i] = Integer.parseInt( rotateY0[i] );
			rotatePointX1[i] = Integer.parseInt( rotateX1[i] );
			rotatePointY1[i] = Integer.parseInt( rotateY1[i] );
			rotatePointX2[i] = Integer.parseInt( rotateX2[i] );
			rotatePointY2[i] = Integer.parseInt( rotateY2[i] );
			rotatePointX3[i] = Integer.parseInt( rotateX3[i] );
			rotatePointY3[i] = Integer.parseInt( rotateY3[i] );
			sppedOfX0toX1[i] = Float.valueOf(speedX0toX1[i]);
			sppedOfY0toY1[i] = Float.valueOf(speedY0toY1[i]);
			sppedOfX1toX2[i] = Float.valueOf(speedX1toX2[i]);
			sppedOfY1toY2[i] = Float.valueOf(speedY1toY2[i]);
			sppedOfX2toX3[i] = Float.valueOf(speedX2toX3[i]);
			sppedOfY2toY3[i] = Float.valueOf(speedY2toY3[i]);
			sppedOfX3toX4[i] = Float.valueOf(speedX3toX4[i]);
			sppedOfY3toY4[i] = Float.valueOf(speedY3toY4[i]);

			if(i < frameLength)
				frameDrawableId[i] = this.getResources().getIdentifier( frame[i], "drawable",  ((Activity) context).getPackageName() );	

		}	// end of initial settings

		mLocX = rotatePointX0[levelId];
		mLocY = rotatePointY0[levelId];

		// initial char image load
		mColorIcon 	=  BitmapFactory.decodeResource(getResources(), colorCharDrawableId[levelId] );
		mGrayIcon 	=  BitmapFactory.decodeResource(getResources(), grayCharDrawableId[levelId] );


		if( levelId >= 0 && levelId < 3 )
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[0] );
		else if ( levelId >= 3 && levelId < 6 )
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[1] );
		else if ( levelId >= 6 && levelId < 9 )
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[2] );
		else if ( levelId >= 9 && levelId < 12 )
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[3] );
		else if ( levelId >= 12 && levelId < 15)
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[4] );
		else if ( levelId >= 15 && levelId < 18)
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[5] );
		else if ( levelId >= 18 && levelId < 21)
			mBackGround =  BitmapFactory.decodeResource(getResources(), frameDrawableId[6] );


		mBtmHeight = mColorIcon.getHeight();
		mBtmWidth = mColorIcon.getWidth();
		mHandler.sendEmptyMessageDelayed(0, 1 ); 

		if(levelId == 0 || levelId == 3 ||levelId == 6 ||levelId == 9 || levelId == 12 ||levelId == 15 ||levelId == 18 )
		{ 
			mRatio = 0.85f;
		}	
	}
	
	public void setCallback( Callback callback )
    {
    	this.mCallback = callback;
    }
	
	/**
	 * Builds the icon matrix as translate × scale, draws the background, the gray target
	 * silhouette and the color icon, and records the icon's screen origin in matrixPoint_X/Y for
	 * the next touch. For 720 and 800 pixel canvases every bitmap is also scaled by 1.125 or 1.25;
	 * if the canvas height matches none of the three values, mScale keeps whatever it last held.
	 */
	@Override public void onDraw(Canvas canvas ) {		

		if( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480 ) { 
			mScale.setScale( mRatio, mRatio, mBtmWidth/2, mBtmHeight/2 );
		}else if(Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720 ) { 
			// preScale applies the density factor before the mRatio scale, so the pivot is the
			// center of the already enlarged bitmap: a 100-pixel-wide icon on a 720 canvas pivots
			// at x = 56.25.
			mScale.setScale( mRatio, mRatio, (mBtmWidth*1.125f)/2 , ( mBtmHeight*1.125f)/2  );
			mScale.preScale(1.125f, 1.125f);
		}else if(Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800 ) { 
			mScale.setScale( mRatio, mRatio, (mBtmWidth*1.25f)/2 , ( mBtmHeight*1.25f)/2  );
			mScale.preScale(1.25f, 1.25f);
		}

		// Orbit levels draw at CircleMovement's result until grabbed; once mActionOn is set they
		// follow mLocX/mLocY like the other levels.
		if( levelId == 6 || levelId == 13 || levelId == 19 ){
			if( !mActionOn )
				mTrans.setTranslate( mRotVal_X, mRotVal_Y );
			else
				mTrans.setTranslate(mLocX , mLocY);
		}else
			mTrans.setTranslate(mLocX , mLocY);

		// setConcat(mTrans, mScale) yields mTrans·mScale, so the scale about the pivot happens
		// first and the translation last. On a 480 canvas with mLocX 200, a 100-pixel icon and
		// mRatio 0.85, the origin lands at 200 + 50 × 0.15 = 207.5, which the int cast below
		// truncates to 207.
		mTrans.setConcat( mTrans, mScale );


		canvas.drawARGB( 0, 255, 105, 185 );
		// values is also read by onTouchEvent to set mLocX/mLocY when a non-orbit icon is grabbed.
		mTrans.getValues(values);
		matrixPoint_X = (int)values[Matrix.MTRANS_X]; 
		matrixPoint_Y = (int)values[Matrix.MTRANS_Y]; 

		// The background is placed with a fixed horizontal offset per canvas height and scaled by
		// the same density factor as the icons.
		if( Util.getPixelFromDimens(mContext,R.dimen.pororocamera_canvas_height) == 480 )
			canvas.drawBitmap(mBackGround, 80f, 0f, null);
		else if( Util.getPixelFromDimens(mContext,R.dimen.pororocamera_canvas_height) == 720 ){
			Matrix backgroundMatrix = new Matrix();	
			backgroundMatrix.setTranslate(160f  , 0);
			backgroundMatrix.preScale(1.125f, 1.125f);
			canvas.drawBitmap(mBackGround,backgroundMatrix,null);
		}else if( Util.getPixelFromDimens(mContext,R.dimen.pororocamera_canvas_height) == 800 ){
			Matrix backgroundMatrix = new Matrix();	
			backgroundMatrix.setTranslate(106.0f  , 0);
			backgroundMatrix.preScale(1.25f, 1.25f);
			canvas.drawBitmap(mBackGround,backgroundMatrix,null);
		}
		
		// The silhouette is drawn at the level's target spot until a successful drop recycles it;
		// in the drop flow the color icon is not yet recycled here, because the effect that
		// recycles it only runs once mFlag is set, in the same step that recycles the silhouette.
		if( !mGrayIcon.isRecycled() )
		{
			if( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)== 480 )		
				canvas.drawBitmap(mGrayIcon,charPositionX[levelId], charPositionY[levelId], null);
			else if(Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)== 720 ){
				Matrix grayMatrix = new Matrix();
				grayMatrix.setTranslate(charPositionX[levelId] , charPositionY[levelId]);
				grayMatrix.preScale(1.125f, 1.125f);
				canvas.drawBitmap(mGrayIcon,grayMatrix, null);
			}else if(Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)== 800 ){
				Matrix grayMatrix = new Matrix();
				grayMatrix.setTranslate(charPositionX[levelId] , charPositionY[levelId]);
				grayMatrix.preScale(1.25f, 1.25f);
				canvas.drawBitmap(mGrayIcon,grayMatrix, null);
			}
			canvas.drawBitmap(mColorIcon,mTrans,null);
		}
		
		// The color icon is recycled when the drop effect ends, in the tick that also redraws.
		if( !mColorIcon.isRecycled() )
			canvas.drawBitmap(mColorIcon,mTrans,null);
	}

	/**
	 * Overrides View.setId without calling super, so the view's own id stays unchanged; only the
	 * level index changes, and the bitmaps, start point and ratio chosen in the constructor are
	 * not reloaded.
	 */
	@Override
	public void setId(int idNum) {
		levelId = idNum;
	}

	/**
	 * Adds one tick's speed to the position; each leg method calls it at most once per tick.
	 */
	void movement(float x, float y ){
		mLocX+=x;
		mLocY+=y;
	}

	/**
	 * Steps level 0 along four legs 0→1→2→3→0, one tick per call, with mLocSwitch naming the
	 * current leg. Each case moves only while its guard says the next waypoint is not yet passed,
	 * then switches legs once it is; if a guard is false on entry nothing changes mLocSwitch and
	 * the icon stays still until a drag or reset. With waypoint 0 at (100,300), waypoint 1 at
	 * (200,200) and speeds 5 and -5, leg 0 runs twenty ticks and snaps to (200,200).
	 */
	void firstMovement(){
		switch(mLocSwitch){
		case 0 : 
			if( mLocX < rotatePointX1[levelId] && mLocY > rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId], sppedOfY0toY1[levelId]);
				if ( ( mLocX >= rotatePointX1[levelId] ) || ( mLocY <= rotatePointY1[levelId] ) ){
					mLocSwitch = 1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		// Legs 1, 2 and 3 here switch without snapping to the waypoint, so any overshoot carries
		// into the next leg's guard.
		case 1 : 		
			if( mLocX <= rotatePointX2[levelId]  && mLocY <= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] ,sppedOfY1toY2[levelId] );
				if ( ( mLocX >= rotatePointX2[levelId] ) ||  ( mLocY >= rotatePointY2[levelId]) ){		
					mLocSwitch =2;
				}
			}
			break;
		case 2 : 		
			if( mLocX >= rotatePointX3[levelId] && mLocY >= rotatePointY3[levelId] ){
				movement( sppedOfX2toX3[levelId], sppedOfY2toY3[levelId] );
				if ( ( mLocX <= rotatePointX3[levelId]) || ( mLocY < rotatePointY3[levelId] )
						|| ( mLocX <= rotatePointX3[levelId] && mLocY < rotatePointY3[levelId] ) ) {
					mLocSwitch =3;
				}
			}
			break;
		case 3 : 		
			if( mLocX >= rotatePointX0[levelId] && mLocY <= rotatePointY0[levelId] ){
				movement(sppedOfX3toX4[levelId], sppedOfY3toY4[levelId] );
				if ( mLocX <= rotatePointX0[levelId] ){
					mLocSwitch =0;
				}
			}
			break;
		}
	}
	/**
	 * Level 1's four-leg loop; only the return to waypoint 0 snaps the position, which clears any
	 * accumulated overshoot once per lap while the earlier legs keep theirs.
	 */
	void secondMovement(){
		switch(mLocSwitch){
		case 0 : 
			if( mLocX < rotatePointX1[levelId] && mLocY > rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId], sppedOfY0toY1[levelId] );
				if ( ( mLocX >= rotatePointX1[levelId] ) || ( mLocY <= rotatePointY1[levelId] ) ) {
					mLocSwitch =1;
				}
			}
			break;
		case 1 : 		
			if( mLocX <= rotatePointX2[levelId] && mLocY <= rotatePointY2[levelId]  ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( ( mLocX >= rotatePointX2[levelId] ) || ( mLocY >= rotatePointY2[levelId] ) ) {
					mLocSwitch =2;
				}
			}
			break;
		case 2 : 		
			if( mLocX <= rotatePointX3[levelId] &&  mLocY <= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( ( mLocX > rotatePointX3[levelId] ) || ( mLocY > rotatePointY3[levelId] ) ) {
					mLocSwitch =3;
				}
			}
			break;
		case 3 : 		
			if( mLocX >= rotatePointX0[levelId] && mLocY <= rotatePointY0[levelId] ){
				movement( sppedOfX3toX4[levelId], sppedOfY3toY4[levelId] );
				if ( ( mLocX <= rotatePointX0[levelId] ) || ( mLocY > rotatePointY0[levelId] ) ) {
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}

			break;
		}
	}
	/**
	 * Level 2's four-leg loop, snapping to each waypoint on arrival so every next guard starts
	 * from exact coordinates; legs 0 and 1 switch on X falling to the waypoint, so their X speeds
	 * must be negative for them to end.
	 */
	void thirdMovement(){
		switch(mLocSwitch){
		case 0 : 
			if( mLocX > rotatePointX1[levelId] && mLocY > rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId], sppedOfY0toY1[levelId]);
				if ( mLocX <= rotatePointX1[levelId] ) { 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : 		
			if( mLocX >= rotatePointX2[levelId] && mLocY <= rotatePointY2[levelId] ){
				movement( sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId]);
				if ( mLocX <= rotatePointX2[levelId] ) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : 		
			if( mLocX <= rotatePointX3[levelId] && mLocY <= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId], sppedOfY2toY3[levelId]);
				if ( ( mLocX >= rotatePointX3[levelId] ) || ( mLocY >= rotatePointY3[levelId]) ){		
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : 		
			if( mLocX <= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId] ){
				movement( sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId]);
				if ( ( mLocX >= rotatePointX0[levelId] ) || ( mLocY <= rotatePointY0[levelId])  ){
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 3's three-leg loop: after waypoints 1 and 2 it heads straight back to waypoint 0 with
	 * the X2toX3 speeds, so waypoint 3 is not visited.
	 */
	void forthMovement(){
		switch(mLocSwitch){
		case 0 : 
			if( mLocX >= rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocY >= rotatePointY1[levelId] ) {
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : 		
			if( mLocX <= rotatePointX2[levelId] && mLocY <= rotatePointY2[levelId] ){
				movement( sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( ( mLocX >= rotatePointX2[levelId] ) ){
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : 		
			if( mLocX >= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId] ){
				movement( sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( (mLocY <= rotatePointY0[levelId] ) ){
					mLocSwitch = 0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 4's three-leg loop; the return leg requires mLocX to equal waypoint 0's X exactly, and
	 * the snap to waypoint 2 sets mLocX to X2, so X2 must equal X0 and the X2toX3 speed must be 0
	 * for that leg to move.
	 */
	void fifthMovement(){
		switch(mLocSwitch){
		case 0 : 
			if( mLocX <= rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( ( mLocX >= rotatePointX1[levelId] ) || ( mLocY >= rotatePointY1[levelId] )){
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : 
			if( mLocX >= rotatePointX2[levelId] && mLocY <= rotatePointY2[levelId]){
				movement( sppedOfX1toX2[levelId]	, sppedOfY1toY2[levelId] );
				if ( mLocX <= rotatePointX2[levelId] ) {
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
			
		case 2 : 
			if( mLocX == rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId]){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId]);
				if ( mLocY <= rotatePointY0[levelId] ) {
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}

	/**
	 * Level 5's loop of four axis-aligned legs: legs 0 and 2 test X with ==, legs 1 and 3 test Y
	 * with ==, so each must keep that coordinate fixed with a zero speed on it. The snap at each
	 * switch keeps those equalities exact, and entry from the start point needs X0 to equal X1.
	 */
	void Movement6(){
		switch(mLocSwitch){
		case 0 : if( mLocX == rotatePointX1[levelId] && mLocY >= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId]);
				if ( mLocY <= rotatePointY1[levelId] ){ 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId] && mLocY == rotatePointY2[levelId] ){
				movement( sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId] ) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX == rotatePointX3[levelId] && mLocY <= rotatePointY3[levelId] ){
				movement( sppedOfX2toX3[levelId]	, sppedOfY2toY3[levelId]);
				if ( mLocY >= rotatePointY3[levelId] ) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId] && mLocY == rotatePointY0[levelId]){
				movement( sppedOfX3toX4[levelId] ,sppedOfY3toY4[levelId]);
				if ( mLocX <= rotatePointX0[levelId]){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	
	/**
	 * Scratch buffers for Matrix.getValues: values holds onDraw's icon matrix and val
	 * CircleMovement's orbit matrix; onTouchEvent reads both to start a drag where the icon was
	 * last placed.
	 */
	float[] values  = new float[9];
	float[] val  	= new float[9];

	/**
	 * mScale and mTrans are reused by onDraw each frame; mTrans ends up holding the full icon
	 * matrix.
	 */
	Matrix mRot 	= 	new Matrix();
	Matrix mScale 	= 	new Matrix();
	Matrix mTrans 	= 	new Matrix();
	
	/**
	 * Used by CircleMovement to build the orbit matrix.
	 */
	Matrix mRot1 	= 	new Matrix();
	Matrix mScale1 	= 	new Matrix();
	Matrix mTrans1 	= 	new Matrix();

	/**
	 * Computes the orbit position for levels 6, 13 and 19: resets mLocX/mLocY to waypoint 0,
	 * builds translate(tranX,tranY) × rotate(angle about x,y) × scale(mRatio about waypoint 0),
	 * stores where that matrix sends the origin in mRotVal_X/Y, then advances the angle. With
	 * mRatio 1 and the 480 arguments (110,110,240,0), angle 0 gives (240,0) and angle 180 gives
	 * (460,220), so the origin circles (350,110) at about 155.6 pixels; a ratio below 1 first
	 * shifts the origin toward waypoint 0.
	 */
	void CircleMovement(int x, int y, int tranX, int tranY){
		// refresh location with initial value
		mLocX = rotatePointX0[levelId];
		mLocY = rotatePointY0[levelId];
		
		mScale1.setScale( mRatio, mRatio, mLocX, mLocY );
		mRot1.setRotate(mRotateAngle , x, y);
		mRot1.setConcat( mRot1, mScale1 );
		mTrans1.setTranslate(tranX , tranY);
		mTrans1.setConcat(mTrans1, mRot1);
		
		// val keeps this matrix's values so a grab can start the drag from the orbit position.
		mTrans1.getValues(val);
		mRotVal_X = (int)val[Matrix.MTRANS_X]; 
		mRotVal_Y = (int)val[Matrix.MTRANS_Y]; 
			
		// The angle step per tick depends on level and canvas height: 4, 7 or 9 degrees on 480
		// pixels and 5, 8 or 10 on 720 or 800, for levels 6, 13 and 19.
		if( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480  ) {
			if(levelId == 6) 
				mRotateAngle += 4;
			else if(levelId == 13 ) 
				mRotateAngle += 7;
			else if(levelId == 19) 
				mRotateAngle +=9;
		}else if( ( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720 ) || ( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800 ) ) {
			if(levelId == 6) 
				mRotateAngle += 5;
			else if(levelId == 13 ) 
				mRotateAngle += 8;
			else if(levelId == 19) 
				mRotateAngle +=10;
		}
		
	}

	/**
	 * Level 7's three-leg loop; leg 0 switches without snapping and leg 1 checks only X, so its Y
	 * follows the speed until X reaches waypoint 2, where both coordinates snap.
	 */
	void Movement8(){
		switch(mLocSwitch){
		case 0 : if( mLocX <= rotatePointX1[levelId] && mLocY >= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( ( mLocX >= rotatePointX1[levelId]) || ( mLocY <= rotatePointY1[levelId] ) ){ 
					mLocSwitch =1;
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( ( mLocX >= rotatePointX2[levelId] ) ) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX0[levelId] && mLocY <= rotatePointY0[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( ( mLocX <= rotatePointX0[levelId]) || ( mLocY >= rotatePointY0[levelId] ) ){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}

	/**
	 * Level 8's loop uses the same leg tests as Movement6, so the same axis-aligned waypoint and
	 * zero-speed rules apply.
	 */
	void Movement9(){
		switch(mLocSwitch){
		case 0 : if( mLocX == rotatePointX1[levelId] && mLocY >= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId], sppedOfY0toY1[levelId]);
				if ( mLocY <= rotatePointY1[levelId]){ 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId] && mLocY == rotatePointY2[levelId]){
				movement(sppedOfX1toX2[levelId], sppedOfY1toY2[levelId]);
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX == rotatePointX3[levelId] && mLocY <= rotatePointY3[levelId]){
				movement(sppedOfX2toX3[levelId], sppedOfY2toY3[levelId]);
				if ( mLocY >= rotatePointY3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId] && mLocY == rotatePointY0[levelId]){
				movement(sppedOfX3toX4[levelId], sppedOfY3toY4[levelId]);
				if ( mLocX <= rotatePointX0[levelId]){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 9's four-leg loop; legs 0 and 2 are horizontal (Y tested with ==), and leg 2 logs
	 * mLocSwitch on every tick whether or not it moves.
	 */
	void Movement10(){
		switch(mLocSwitch){
		case 0 : if( mLocX <= rotatePointX1[levelId] && mLocY == rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId], sppedOfY0toY1[levelId]);
				if ( mLocX >= rotatePointX1[levelId]){ 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX >= rotatePointX2[levelId] && mLocY <= rotatePointY2[levelId]){
				movement(sppedOfX1toX2[levelId], sppedOfY1toY2[levelId]);
				if ( mLocX <= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : PororoLog.e("locSwitch","locSwitch= "+mLocSwitch);
				if( mLocX <= rotatePointX3[levelId] && mLocY == rotatePointY3[levelId]){
				movement(sppedOfX2toX3[levelId], sppedOfY2toY3[levelId]);
				if ( mLocX >= rotatePointX3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId]){
				movement(sppedOfX3toX4[levelId], sppedOfY3toY4[levelId]);
				if ( mLocX <= rotatePointX0[levelId]){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}

	/**
	 * Level 10's four-leg loop; leg 0 is vertical because it requires mLocX to equal waypoint 1's
	 * X, so X0 and X1 must match; legs 1 to 3 switch on X alone.
	 */
	void Movement11(){
		switch(mLocSwitch){
		case 0 : if( mLocX == rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId], sppedOfY0toY1[levelId]);
				if ( mLocY >= rotatePointY1[levelId]) { 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId] && mLocY <= rotatePointY2[levelId]){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX3[levelId] && mLocY <= rotatePointY3[levelId]){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX <= rotatePointX3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId]){
				movement(sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId] );
				if ( mLocX <= rotatePointX0[levelId]) { 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 11's four-leg loop with the same vertical first leg as Movement11; legs 1 and 2 switch
	 * when X rises to their waypoint and leg 3 when X falls back to waypoint 0.
	 */
	void Movement12(){
		switch(mLocSwitch){
		case 0 : if( mLocX == rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId]){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocY >= rotatePointY1[levelId]) { 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId] && mLocY >= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId] ) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX <= rotatePointX3[levelId]  && mLocY <= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX >= rotatePointX3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId]  && mLocY >= rotatePointY0[levelId] ){
				movement(sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId] );
				if ( mLocX <= rotatePointX0[levelId]) {
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 12's three-leg loop: leg 1 is vertical, needing X1 to equal X2, and the return leg is
	 * horizontal, needing Y2 to equal Y0 after the snap to waypoint 2.
	 */
	void Movement13(){
		switch(mLocSwitch){
		case 0 : if( mLocX <= rotatePointX1[levelId]  && mLocY <= rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocX >= rotatePointX1[levelId] ){ 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX == rotatePointX2[levelId] && mLocY >= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocY <= rotatePointY2[levelId] ) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX0[levelId] && mLocY == rotatePointY0[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX <= rotatePointX0[levelId] ){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}

	/**
	 * Level 14's three-leg loop: a vertical first leg (X0 must equal X1), a leg to waypoint 2,
	 * then a horizontal return that needs Y2 to equal Y0.
	 */
	void Movement15(){
		switch(mLocSwitch){
		case 0 : if( mLocX == rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocY >= rotatePointY1[levelId]) { 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId]  && mLocY >= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX0[levelId] && mLocY == rotatePointY0[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );	
				if ( mLocX <= rotatePointX0[levelId] ){
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 15's three-leg loop with the same vertical first leg; its return leg only needs the
	 * icon to stay at or right of and below waypoint 0, and ends when X reaches it.
	 */
	void Movement16(){
		switch(mLocSwitch){
		case 0 : if( mLocX == rotatePointX1[levelId]  && mLocY <= rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocY >= rotatePointY1[levelId]) { 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId] && mLocY >= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX <= rotatePointX0[levelId] ){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 16's four-leg loop; leg 1 is vertical (X1 must equal X2) and leg 3 runs vertically
	 * back to waypoint 0 (X3 must equal X0), logging mLocSwitch on each tick.
	 */
	void Movement17(){
		switch(mLocSwitch){
		case 0 : if( mLocX <= rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocX >= rotatePointX1[levelId]) { 
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX == rotatePointX2[levelId]  && mLocY >= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocY <= rotatePointY2[levelId] ){ 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX3[levelId]  && mLocY <= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX <= rotatePointX3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : PororoLog.e("locSwitch","locSwitch= "+mLocSwitch);
				if( mLocX == rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId] ){
				movement(sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId] );
				if ( mLocY <= rotatePointY0[levelId] ){
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 17's four-leg loop; leg 1 is horizontal, needing Y1 to equal Y2, and leg 3 logs
	 * mLocSwitch on each tick.
	 */
	void Movement18(){
		switch(mLocSwitch){
		case 0 : if( mLocX >= rotatePointX1[levelId]  && mLocY <= rotatePointY1[levelId] ){
			movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
			if ( mLocX <= rotatePointX1[levelId]) {
				mLocSwitch =1;
				mLocX = rotatePointX1[levelId];
				mLocY = rotatePointY1[levelId];
			}
		}
		break;
		case 1 : if( mLocX <= rotatePointX2[levelId]  && mLocY == rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX >= rotatePointX3[levelId] && mLocY <= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX <= rotatePointX3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : PororoLog.e("locSwitch","locSwitch= "+mLocSwitch);
			if( mLocX >= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId] ){
				movement(sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId] );
				if ( mLocX <= rotatePointX0[levelId] ){
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 18's four-leg loop; leg 0 logs the position after each step, and every leg switches on
	 * X alone.
	 */
	void Movement19(){
		switch(mLocSwitch){
		case 0 : if( mLocX >= rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				PororoLog.e("mLocY","mLocY= "+mLocY);
				PororoLog.e("mLocX","mLocX= "+mLocX);
				if ( mLocX <= rotatePointX1[levelId] ){
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId]  && mLocY <= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX <= rotatePointX3[levelId] && mLocY >= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX >= rotatePointX3[levelId]) { 
					mLocSwitch =3;
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId]  && mLocY >= rotatePointY0[levelId] ){
				movement(sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId] );
				if ( mLocX <= rotatePointX0[levelId] ){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}
	/**
	 * Level 20's four-leg loop; it logs the leg and position on every call, leg 3 also logs each
	 * step, and every leg switches on X alone.
	 */
	void Movement21(){
		PororoLog.d("LOG" , "Movement11() mLocSwitch : "+mLocSwitch + " -> (mLocX:"+mLocX+" x mLocY:"+mLocY );
		switch(mLocSwitch){
		case 0 : if( mLocX >= rotatePointX1[levelId] && mLocY <= rotatePointY1[levelId] ){
				movement(sppedOfX0toX1[levelId] , sppedOfY0toY1[levelId] );
				if ( mLocX <= rotatePointX1[levelId]){
					mLocSwitch =1;
					mLocX = rotatePointX1[levelId];
					mLocY = rotatePointY1[levelId];
				}
			}
			break;
		case 1 : if( mLocX <= rotatePointX2[levelId]  && mLocY >= rotatePointY2[levelId] ){
				movement(sppedOfX1toX2[levelId] , sppedOfY1toY2[levelId] );
				if ( mLocX >= rotatePointX2[levelId]) { 
					mLocSwitch =2;
					mLocX = rotatePointX2[levelId];
					mLocY = rotatePointY2[levelId];
				}
			}
			break;
		case 2 : if( mLocX <= rotatePointX3[levelId] && mLocY <= rotatePointY3[levelId] ){
				movement(sppedOfX2toX3[levelId] , sppedOfY2toY3[levelId] );
				if ( mLocX >= rotatePointX3[levelId]) { 
					mLocSwitch =3;			
					mLocX = rotatePointX3[levelId];
					mLocY = rotatePointY3[levelId];
				}
			}
			break;
		case 3 : if( mLocX >= rotatePointX0[levelId] && mLocY >= rotatePointY0[levelId] ){
				movement(sppedOfX3toX4[levelId] , sppedOfY3toY4[levelId] );
				PororoLog.e("mLocY","mLocY= "+mLocY);
				PororoLog.e("mLocX","mLocX= "+mLocX);
				if ( mLocX <= rotatePointX0[levelId] ){ 
					mLocSwitch =0;
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
				}
			}
			break;
		}
	}

	/**
	 * Set when the icon is dropped on its target; from then on each tick runs the drop effect.
	 */
	boolean mFlag = false;
	/**
	 * False while the drop effect grows the icon, true while it shrinks.
	 */
	boolean mRatioFlag = false;
	/**
	 * Once true, handleMessage stops rescheduling itself, ending the loop.
	 */
	boolean mHandlerFlag = false;
	/**
	 * True while a non-orbit icon is dragged, pausing its path so only the finger moves it.
	 */
	boolean mTouchDownHandlerFlag = false;
	/**
	 * Index of the current leg of the level's path, 0 to 3; reset to 0 when a grabbed icon is
	 * released off target.
	 */
	int mLocSwitch = 0;

	/**
	 * One tick: unless stopped, advance the level's path (skipped during a drag), run the drop
	 * effect, redraw and post the next tick. Path first, effect second matters: once mFlag is set
	 * the effect re-pins the icon to the target after any path step. unbindFindView sets
	 * mHandlerFlag before nulling mHandler, so a message still queued returns here without
	 * reaching the reschedule.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if( !mHandlerFlag ){
				if( !mTouchDownHandlerFlag ){
						switch(levelId){
						case 0: firstMovement(); break;
						case 1: secondMovement(); break; 
						case 2: thirdMovement(); break; 
						case 3: forthMovement(); break;
						case 4: fifthMovement(); break; 
						case 5: Movement6(); break;
						// Orbit levels are not paused by mTouchDownHandlerFlag, so mActionOn stops
						// the orbit while the icon is held; a successful drop after a grab leaves
						// mActionOn set, so the orbit stays stopped during the effect.
						case 6:
							if( !mActionOn  ){
								if( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)  == 480 ) {
									// The CircleMovement arguments give the rotation center and
									// translation per canvas height; 720 and 800 share one set.
									CircleMovement(110,110,240,0 );		
								}else if ( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 720  || ( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800 ) ) {
									CircleMovement(150,150,384,50 ); 
								}
							}
							break; 
						case 7: Movement8(); break; 
						case 8: Movement9(); break; 
						case 9: Movement10(); break; 
						case 10: Movement11(); break;
						case 11: Movement12(); break; 
						case 12: Movement13(); break; 
						case 13:
							if( !mActionOn  ){
								if( (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)  == 480 ) ){
									CircleMovement(70,70,290,50 );
								}else if ( (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)  == 720  || ( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800 ) ) ) {
									CircleMovement(105,105,464,100 );
								}
							} 
							break;
						case 14: Movement15(); break; 
						case 15: Movement16(); break; 
						case 16: Movement17(); break; 
						case 17: Movement18(); break; 
						case 18: Movement19(); break; 
						case 19:
							if( !mActionOn  ){
								if( (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 480 ) ){
									CircleMovement(70,70,290,50 );
								}else if ( (Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height)  == 720  || ( Util.getPixelFromDimens(mContext, R.dimen.pororocamera_canvas_height) == 800 ) ) ) {
									CircleMovement(105,105,464,100 );
								}
							} 
							break; 
						case 20: Movement21(); break;

						default: break;
						}
					}// end of if(!mTouchDownHandlerFlag)
					
					// The levels that started at ratio 0.85 use the faster-growing effect.
					if(levelId == 0 || levelId == 3 ||levelId == 6 ||levelId == 9 || levelId == 12 ||levelId == 15 ||levelId == 18)
						bigImgDisappearEffect();
					else
						smallImgDisappearEffect();
					
					invalidate(); // redraw
					mHandler.sendEmptyMessageDelayed(0, 30 ); // call onDraw every 30 ms
				}
		}
	};

	private int mSound;
	private SoundPool mSoundPool;


	/**
	 * Field initializers run in textual order after super(context) and before either constructor
	 * body, so getResources() is usable here and arrColorLength is known before the per-level
	 * arrays below are sized; every per-level array has one slot per coloricon entry.
	 */
	String [] colorIcon = getResources().getStringArray(R.array.coloricon);
	String [] grayIcon = getResources().getStringArray(R.array.grayicon);

	int arrColorLength = colorIcon.length;
	int arrGrayLength = grayIcon.length;

	int[] colorCharDrawableId = new int[arrColorLength];
	/**
	 * Sized by the grayicon count but filled for every coloricon index, so the grayicon array
	 * needs at least as many entries.
	 */
	int[] grayCharDrawableId = new int[arrGrayLength];
	/**
	 * Target spot per level: where the silhouette is drawn, where the drop effect pins the icon,
	 * and the reference point of the drop window.
	 */
	float [] charPositionX = new float[arrColorLength];
	float [] charPositionY = new float[arrColorLength];


	String  []   positionX = getResources().getStringArray(R.array.positionX);
	String  []   positionY = getResources().getStringArray(R.array.positionY);

	/**
	 * Waypoints 0 to 3 of each level's path, indexed by levelId.
	 */
	int [] rotatePointX0 = new int[arrColorLength];
	int [] rotatePointY0 = new int[arrColorLength];
	int [] rotatePointX1 = new int[arrColorLength];
	int [] rotatePointY1 = new int[arrColorLength];
	int [] rotatePointX2 = new int[arrColorLength];
	int [] rotatePointY2 = new int[arrColorLength];
	int [] rotatePointX3 = new int[arrColorLength];
	int [] rotatePointY3 = new int[arrColorLength];

	String [] rotateX0 = getResources().getStringArray(R.array.rotateX0);
	String [] rotateY0 = getResources().getStringArray(R.array.rotateY0);
	String [] rotateX1 = getResources().getStringArray(R.array.rotateX1);
	String [] rotateY1 = getResources().getStringArray(R.array.rotateY1);
	String [] rotateX2 = getResources().getStringArray(R.array.rotateX2);
	String [] rotateY2 = getResources().getStringArray(R.array.rotateY2);
	String [] rotateX3 = getResources().getStringArray(R.array.rotateX3);
	String [] rotateY3 = getResources().getStringArray(R.array.rotateY3);

	/**
	 * Per-tick velocity for each leg, indexed by levelId; the X3toX4/Y3toY4 pair drives each
	 * four-leg path's return to waypoint 0.
	 */
	float [] sppedOfX0toX1 = new float[arrColorLength];
	float [] sppedOfY0toY1 = new float[arrColorLength];
	float [] sppedOfX1toX2 = new float[arrColorLength];
	float [] sppedOfY1toY2 = new float[arrColorLength];
	float [] sppedOfX2toX3 = new float[arrColorLength];
	float [] sppedOfY2toY3 = new float[arrColorLength];
	float [] sppedOfX3toX4 = new float[arrColorLength];
	float [] sppedOfY3toY4 = new float[arrColorLength];

	String [] speedX0toX1 = getResources().getStringArray(R.array.speedOfX0toX1);
	String [] speedY0toY1 = getResources().getStringArray(R.array.speedOfY0toY1);
	String [] speedX1toX2 = getResources().getStringArray(R.array.speedOfX1toX2);
	String [] speedY1toY2 = getResources().getStringArray(R.array.speedOfY1toY2);
	String [] speedX2toX3 = getResources().getStringArray(R.array.speedOfX2toX3);
	String [] speedY2toY3 = getResources().getStringArray(R.array.speedOfY2toY3);
	String [] speedX3toX4 = getResources().getStringArray(R.array.speedOfX3toX4);
	String [] speedY3toY4 = getResources().getStringArray(R.array.speedOfY3toY4);


	String [] frame = getResources().getStringArray(R.array.frameimg);
	int frameLength = frame.length; // background image source length

	/**
	 * Indexed by levelId / 3 in the constructors.
	 */
	int [] frameDrawableId = new int[frameLength];

	/**
	 * Index of the current level into every per-level array; set by the int constructor or setId,
	 * default 0.
	 */
	int levelId;


	/**
	 * Drop effect for the levels that start at ratio 1: pins the icon to the target spot, grows
	 * mRatio by 0.012 per tick until it passes 1.05, then shrinks it by 0.012 until it falls below
	 * 1.0. From 1.0 that is five ticks up to about 1.06 and five or six back down; at the end the
	 * color icon is recycled, the loop is stopped and takePicture is called, once only because no
	 * further tick runs.
	 */
	void smallImgDisappearEffect(){

		if( mFlag ){
			mLocX = charPositionX[levelId];
			mLocY = charPositionY[levelId];

			// The grow and shrink ranges overlap between 1.0 and 1.05, so mRatioFlag decides which
			// way a tick moves.
			if (mRatio < 1.05 && mRatioFlag == false )
			{			
				mRatio += 0.012; 
				if( mRatio > 1.05 )
				{
					mRatioFlag = true;
				}
			}
			else if ( mRatio > 1.0 && mRatioFlag == true )
			{					
				mRatio -=0.012;
				PororoLog.e("mRatio","mRatio= "+mRatio);
				if ( mRatio < 1.0 )
				{		
					mColorIcon.recycle();
					mRatioFlag = false;			
					mHandlerFlag = true;

					// takePicture runs inside the tick on the Handler's thread, after the loop has
					// been flagged to stop.
					mCallback.takePicture();
				}
			}
		} 

	}

	/**
	 * Same phases as smallImgDisappearEffect but grows by 0.07 per tick: from the 0.85 start it
	 * goes 0.92, 0.99, 1.06, so three ticks up, then about five ticks down by 0.012 before the
	 * picture is taken.
	 */
	void bigImgDisappearEffect()
	{
		if( mFlag ) { 
			mLocX = charPositionX[levelId];
			mLocY = charPositionY[levelId];
			PororoLog.d(TAG,"hb mLocX = "+mLocX+" // mLocY = "+mLocY);


			if (mRatio < 1.05 && mRatioFlag == false )
			{			
				mRatio += 0.07; 
				if( mRatio > 1.05 )
				{
					mRatioFlag = true;
				}

			}
			else if ( mRatio > 1.0 && mRatioFlag == true )
			{			
				mRatio -= 0.012;
				PororoLog.e("mRatio","mRatio= "+mRatio);
				if ( mRatio < 1.0 )
				{
					mColorIcon.recycle();
					mRatioFlag = false;		
					mHandlerFlag = true;

					mCallback.takePicture();
				}
			}
		}
	}

	/**
	 * Returns whether the current down point (mInitX, mInitY) lies in the box from (iconX, iconY)
	 * to (iconX + mBtmWidth, iconY + mBtmHeight), edges included, using the decoded bitmap's width
	 * and height.
	 */
	boolean clickLocation( int iconX, int iconY ){

		if ( (mInitX >= iconX) ){
			if( (mInitX <= iconX+mBtmWidth ) ){
				if ( (mInitY >= iconY) )
				{
					if ( (mInitY <= iconY+mBtmHeight) )
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Handles only single-finger events and always returns true, so the view keeps receiving the
	 * rest of each gesture. Down grabs the icon if it hits the last drawn position, move drags it
	 * keeping the grab offset, and up either completes a drop on the target or sends a grabbed
	 * icon back to the start of its path.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event ){
		if( event.getPointerCount() == 1 ) // if one finger detected
		{
			if ( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				mInitX = (int)event.getX();
				mInitY = (int)event.getY();

				// matrixPoint_X/Y come from the last onDraw, so the test uses the icon as last
				// shown.
				if( clickLocation( matrixPoint_X, matrixPoint_Y ) )
				{
					mActionOn = true; 
					// Orbit levels take the start position from CircleMovement's matrix, other
					// levels from onDraw's, and only the latter pause their path through
					// mTouchDownHandlerFlag; orbit levels stop through mActionOn instead.
					if ( levelId == 6 || levelId == 13 || levelId == 19){
						mLocX  = (int)val[Matrix.MTRANS_X];
						mLocY  = (int)val[Matrix.MTRANS_Y];
					}else{
						mLocX = (int)values[Matrix.MTRANS_X];
						mLocY = (int)values[Matrix.MTRANS_Y];
						mTouchDownHandlerFlag = true;
						PororoLog.e("mLocX","mLocY" +mLocX);

					}
					mTouchLocX = (int)event.getX() - (int)mLocX; 
					mTouchLocY = (int)event.getY() - (int)mLocY;
				}
				else if ( !clickLocation( matrixPoint_X, matrixPoint_Y ) ){
					mActionOn = false; 
				}
			}else if ( event.getAction() == MotionEvent.ACTION_UP )
			{  
				// Releasing resumes the path of non-orbit levels even after a successful drop,
				// where the drop effect then overrides the position each tick.
				mTouchDownHandlerFlag = false;

					// Drop window: the icon's drawn origin must lie within -30 to +50 pixels of
					// the target spot on each axis, bounds excluded; for a target at (300,120)
					// matrixPoint_X must be 271 to 349 and matrixPoint_Y 91 to 169. The test runs
					// on every up, whether or not this gesture grabbed the icon.
					int imageLocX0 =  (int)charPositionX[levelId];  
				int imageLocY0 =  (int)charPositionY[levelId]; 

				if (( matrixPoint_X > imageLocX0  -30) && (matrixPoint_X < imageLocX0 +50)   && (matrixPoint_Y < imageLocY0 +50 ) && (matrixPoint_Y > imageLocY0 -30 ))
				{// (ACTIONUP && correct location ) -> take picture 
					// mFlag limits the menu call and sound to the first successful drop.
					if( mFlag == false  ){
						mCallback.disableMenu();
						mSoundPool.play(mSound, 1, 1, 0, 0, 1);
					}
					// Recycling the silhouette hides it in onDraw; setting mFlag makes the next
					// tick start the drop effect.
					mGrayIcon.recycle();
					mFlag = true;

				}
				else if ( mActionOn )
				{ // refresh location 
					// A grabbed icon released off target restarts its path from waypoint 0 at leg
					// 0.
					mLocX = rotatePointX0[levelId];
					mLocY = rotatePointY0[levelId];
					mLocSwitch =0; 
					mActionOn = false;
				}
			}else if ( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				if( mActionOn  ){
					int movedX  = (int)event.getX();
					// A move back onto the down point is skipped; one along either axis is followed.
					if ( movedX != mInitX || (int)event.getY() != mInitY ){
						mLocX 		= (int)event.getX() - mTouchLocX;
						mLocY 		= (int)event.getY() - mTouchLocY;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Tears the view down; call it only when the view will no longer be drawn or touched, because
	 * onDraw and the effects use the bitmaps, matrices and sound pool it releases. mHandlerFlag is
	 * set before mHandler is nulled so any tick still queued ends without rescheduling, and each
	 * bitmap and the pool are released only when non-null, so a second call skips them.
	 */
	public void unbindFindView(){
		mHandlerFlag = true;
		mHandler = null;
		
		if( mColorIcon != null ) {
			mColorIcon.recycle();
			mColorIcon = null;	
		}
		if( mGrayIcon != null ) {
			mGrayIcon.recycle();
			mGrayIcon = null;	
		}
		
		if( mBackGround != null ) {
			mBackGround.recycle();
			mBackGround = null;	
		}
		mRot = null;
		mScale = null;
		mTrans = null;
		mRot1 = null;
		mScale1 = null;
		mTrans1 = null;
		
		
		if(mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}
}
