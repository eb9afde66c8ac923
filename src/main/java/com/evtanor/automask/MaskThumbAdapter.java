/*
 * Backs a list of prebuilt MaskIconView instances: extra buttons first (one friends button or one
 * per link id), then one icon per mask item, then a final none button. getView hands back the
 * stored view for a position after pushing the current orientation into it. setSelectItem maps a
 * mask index to its position past the extra buttons.
 */
package com.evtanor.automask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtanor.utils.PororoLog;

import java.util.ArrayList;

public class MaskThumbAdapter extends BaseAdapter{
	private final static String TAG = "AUTO_MASK";
	private ArrayList<MaskIconView> mViews = new ArrayList<MaskIconView>();
	private int mOrientation = 0;
	/**
	 * Number of leading extra buttons, used to offset mask indexes into mViews.
	 */
	private int mExtraButtonCount = 0;

	public MaskThumbAdapter(Context context, int selected_idx, ArrayList<MaskResourceItem> mask_items, int[] more_btn_ids, boolean additionalItemIsFriends, int[] none_btn_ids) {
		//put additional items
		if(mask_items != null){

			if(additionalItemIsFriends) {
				// 친구 버튼 하나만 추가
				MaskIconView v;
				v = new MaskIconView(context, more_btn_ids[0], 0);
				// Extra buttons are built with selectedId 0, so they never rotate; the tag is -1
				// for the friends button or the link index otherwise.
				v.setTag(-1);
				mViews.add(v);
			} else {
				// 링크 버튼들 추가
				for(int i=0; i<more_btn_ids.length; i++){				
					MaskIconView v = new MaskIconView(context, more_btn_ids[i], 0);
					v.setTag(i);
					mViews.add(v);
				}
			}
			mExtraButtonCount = mViews.size();

			//put mask resources
			int items_count = mask_items.size();
			for(int i=0;i<items_count;i++){
				// Each item's icon array is read as the normal id at 0 and the selected id at 1.
				int icon_id = mask_items.get(i).mIconResId[0];
				int selected_icon_id = mask_items.get(i).mIconResId[1];

				MaskIconView v = new MaskIconView(context, icon_id, selected_icon_id);
				if(selected_idx > 0 ){
					if(selected_idx == i ){
						v.setSelectedMask(true);
					}
				}
				mViews.add(v);
			}

			//put random mask resource.
			MaskIconView v = new MaskIconView(context, none_btn_ids[0], none_btn_ids[1]);
			// A selected index of -1 preselects the trailing none button.
			if(selected_idx == -1){
				v.setSelectedMask(true);
			}

			mViews.add(v);
		}else{
			PororoLog.e(TAG, "mask icon resource is null!!");
		}
	}
	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// convertView is ignored; a position always returns the same stored instance.
		MaskIconView v = mViews.get(position);
		v.setOrientation(mOrientation);		
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setOrientation(int orientation) {
		if(mOrientation != orientation){
			mOrientation = orientation;
			notifyDataSetInvalidated();
		}
	}

	public void setSelectItem(int index) {
		PororoLog.d(TAG, "setSelectItem : " + index);
		int selected_pos = 0;
		if(index == -1){
			// With two link buttons and five masks, mViews holds 8 views: index 3 selects position
			// 5 and -1 selects position 7.
			selected_pos = mViews.size()-1;
		}else{
			//accessory button 들이 mask 아이콘 앞에 오므로 그 개수만큼 더 해준다
			selected_pos = index + mExtraButtonCount;
		}

		// The extra buttons are never touched here.
		for(int i = mExtraButtonCount ; i < mViews.size(); i++ ){
			MaskIconView v = mViews.get(i);
			if(i == selected_pos){
				v.setSelectedMask(true);
			}else{
				v.setSelectedMask(false);
			}
		}			
	}
}
