/*
 * Drives a three-page guide overlay whose child views are found by tag. inititalize wires one
 * shared click listener to the skip, next, previous and check views, and stores the page
 * drawables, indicator resources and callback. Next and previous wrap the page index around 0 to
 * 2. Each page change fades the guide_context image out, swaps its drawable and indicator
 * highlight, then fades it back in, while skip and check taps are only reported through the
 * callback.
 */
package com.evtanor.automask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanor.utils.PororoLog;

public class GuideView extends LinearLayout {

	/** 가이드 화면 콜백 */
	public interface GuideViewCallback {
		/**
		 * 가이드 화면 사라질때 호출
		 */
		public void OnHideView();
		
		/**
		 * 다음부터 안보이기 상태 바꼈을 때 호출
		 * @param enable 가이드 표시 여부 (true : 계속 보여줌, false : 다음에도 보지 않음)
		 */
		public void OnChangeGuideEnable(boolean enable);
	}
	
	/**
	 * Page drawables indexed by mCurrentPage; the array passed to inititalize needs at least three
	 * entries because pages 0 to 2 are shown.
	 */
	private Drawable[] mContextPages;
	
	private ImageView mGuideContext;
	/**
	 * Index of the page shown or being faded to; the click handler only ever sets 0, 1 or 2.
	 */
	private int mCurrentPage = 0;
	private GuideViewCallback mCallback = null;
	private boolean mGuideDisable = false; // 다음부터 안보이기 체크 상태
	/**
	 * Background resources for the highlighted (Set) and plain (Clear) page indicators.
	 */
	private int mIndiResIdSet = 0;
	private int mIndiResIdClear = 0;
	private int mCheckResId = 0;
	private int mBlankResId = 0;
	private OnClickListener mClickListener = null;
	
	public GuideView(Context context) {
		super(context);
	}
	
	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContextPages = new Drawable[3];
		PororoLog.d("GuideVide", "Created");
	}
	
	/**
	 * Must run once the tagged children are in the hierarchy, because every lookup here is
	 * dereferenced directly; the listener reads mCallback and the resource ids only when clicked,
	 * so assigning them further down is enough.
	 */
	public void inititalize(GuideViewCallback callback, Drawable[] pages, int indi_res_set, int indi_res_clear, int check_res, int blank_res) {
		mCheckResId = check_res;
		mBlankResId = blank_res;
		mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = v.getTag().toString();
				PororoLog.d("GuideView", "onClick() view's tag = " + tag);
				if (tag.equals("button_skip")) {
					mCallback.OnHideView();
				} else if (tag.equals("check_enable")) {
					ImageView img;
					// Flag and box image flip together and the callback gets the inverse, so the
					// first tap ticks the box and reports false (don't show again).
					if (mGuideDisable) {
						mGuideDisable = false;
						img = (ImageView)findViewWithTag("check_enable");
						img.setImageResource(mBlankResId);
					} else {
						mGuideDisable = true;
						img = (ImageView)findViewWithTag("check_enable");
						img.setImageResource(mCheckResId);
					}
					mCallback.OnChangeGuideEnable(!mGuideDisable);
				} else if (tag.equals("button_next")) {
					// Wraps forward: from page 2, next goes to page 0.
					if (mCurrentPage == 2) {
						changeGuideContext(0);
					} else {
						changeGuideContext(mCurrentPage+1);
					}
				} else if (tag.equals("button_previous")) {
					// Wraps backward: from page 0, previous goes to page 2.
					if (mCurrentPage == 0) {
						changeGuideContext(2);
					} else {
						changeGuideContext(mCurrentPage-1);
					}
				}
			}
		};
		
		View btn = findViewWithTag("button_skip");
		btn.setOnClickListener(mClickListener);
		
		btn = findViewWithTag("button_next");
		btn.setOnClickListener(mClickListener);
		
		btn = findViewWithTag("button_previous");
		btn.setOnClickListener(mClickListener);
		
		View check_btn = findViewWithTag("check_enable");
		check_btn.setOnClickListener(mClickListener);
		
		// 가이드 이미지 뷰와 설정값 저장
		mGuideContext = (ImageView) findViewWithTag("guide_context");
		mCallback = callback;
		mIndiResIdSet = indi_res_set;
		mIndiResIdClear = indi_res_clear;
		mContextPages = pages;

		PororoLog.d("AUTO_MASK", "GuideView initialized.");
			
	}
	
	private void changeGuideContext(int page) {
		PororoLog.d("GuideView", "change page " + mCurrentPage + " to " + page);
		// The index is updated before the fade-out starts, so the end handler shows whichever page
		// was requested last, even if taps arrive mid-fade.
		mCurrentPage = page;
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(100);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}				
			@Override
			public void onAnimationEnd(Animation animation) {
				// Indicator and drawable are swapped while the image is fully transparent, between
				// the two 100 ms fades.
				setPageIndicator(mCurrentPage);
				mGuideContext.setImageDrawable(mContextPages[mCurrentPage]);
				AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(100);
				mGuideContext.startAnimation(fadeIn);
			}
		});
		mGuideContext.startAnimation(fadeOut);
		
	}
	
	/**
	 * Highlights one of the three indicator views: 0 and 1 select their own, and any other value
	 * lights indicator_2.
	 */
	private void setPageIndicator(int page) {
		if (page == 0) {
			View v = findViewWithTag("indicator_0");
			v.setBackgroundResource(mIndiResIdSet);
			v = findViewWithTag("indicator_1");
			v.setBackgroundResource(mIndiResIdClear);
			v = findViewWithTag("indicator_2");
			v.setBackgroundResource(mIndiResIdClear);
		} else if (page == 1) {
			View v = findViewWithTag("indicator_0");
			v.setBackgroundResource(mIndiResIdClear);
			v = findViewWithTag("indicator_1");
			v.setBackgroundResource(mIndiResIdSet);
			v = findViewWithTag("indicator_2");
			v.setBackgroundResource(mIndiResIdClear);
		} else {
			View v = findViewWithTag("indicator_0");
			v.setBackgroundResource(mIndiResIdClear);
			v = findViewWithTag("indicator_1");
			v.setBackgroundResource(mIndiResIdClear);
			v = findViewWithTag("indicator_2");
			v.setBackgroundResource(mIndiResIdSet);
		}
	}
}
