package com.evtanor.automask;

/**
 * 마스크 리소스 아이템을 담기 위해 사용하는 클래스
 * 
 */
public class MaskResourceItem {
	
	/** 마스크 리소스 id */
	public int [] mMaskResId;
	/** Mask List에서 사용하는 아이콘 리소스 id (normal, selected) */
	public int [] mIconResId;
	/** 썸네일 리소스 id */
	public int mThumbResId;
	
	/** 마스크 리소스 합성할 때 좌우 오프셋 */
	public int mOffsetX;
	/** 마스크 리소스 합성할 때 상하 오프셋 */
	public int mOffsetY;
	/** 마스크 리소스와 얼굴과의 합성비율 */
	public int mScaleConst;
	
	/**
	 * Copies both arrays, so later changes to the caller's arrays do not affect this item. Neither
	 * array may be null.
	 */
	public MaskResourceItem(
			int [] mask_res_id,
			int [] icon_res_id,
			int thumb_res_id,
			int offsetX,
			int offsetY,
			int scaleConst) {
		int count = mask_res_id.length;
		mMaskResId = new int[count];
		for (int i = 0; i < count; i++) {
			mMaskResId[i] = mask_res_id[i];
		}
		count = icon_res_id.length;
		mIconResId = new int [count];
		for (int i = 0; i < count; i++) {
			mIconResId[i] = icon_res_id[i];
		}
		mThumbResId = thumb_res_id;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mScaleConst = scaleConst;
	}
	
	/**
	 * Leaves both arrays null and every number at 0.
	 */
	public MaskResourceItem() {
		
	}
}
