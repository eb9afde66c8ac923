/*
 * Supplies a Gallery with one prebuilt ImageView per puzzle selection image, each dimmed by a grey
 * colour filter. The constructor first replaces images past the cleared level with a placeholder,
 * then builds every view once. getView hands back those same views, setSelect removes the dimming
 * from one item, setSide puts it back, and setImage swaps an item's picture. clearAdapter drops
 * the views and the mediator, so it must be the last call.
 */
package com.evtanor.pororocamera.components;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evtanor.pororocamera.FindMediator;
import com.evtanor.pororocamera.Mediator;
import com.evtanor.pororocamera.R;
import com.evtanor.utils.PororoLog;
import com.evtanor.utils.Util;

public class ImageAdapter extends BaseAdapter {

    public static final String TAG = "PORORO";


    private Mediator mMediator;
    /**
     * 21 images in seven groups of three; an entry's index is its position in the gallery.
     */
    private Integer[] mImageIds = {
            R.drawable.puzzle_select_0_1,
            R.drawable.puzzle_select_0_2,
            R.drawable.puzzle_select_0_3,
            R.drawable.puzzle_select_1_1,
            R.drawable.puzzle_select_1_2,
            R.drawable.puzzle_select_1_3,
            R.drawable.puzzle_select_2_1,
            R.drawable.puzzle_select_2_2,
            R.drawable.puzzle_select_2_3,
            R.drawable.puzzle_select_3_1,
            R.drawable.puzzle_select_3_2,
            R.drawable.puzzle_select_3_3,
            R.drawable.puzzle_select_4_1,
            R.drawable.puzzle_select_4_2,
            R.drawable.puzzle_select_4_3,
            R.drawable.puzzle_select_5_1,
            R.drawable.puzzle_select_5_2,
            R.drawable.puzzle_select_5_3,
            R.drawable.puzzle_select_6_1,
            R.drawable.puzzle_select_6_2,
            R.drawable.puzzle_select_6_3,
    };

    private ColorFilter cf;
    private int cnt;
    private ImageView[] iv;

    public ImageAdapter(Mediator mediator) {
        mMediator = mediator;

        // Must run before the views are built so that locked entries already carry the placeholder
        // image.
        initImageIds();

        // SRC_ATOP paints the semi-transparent dark grey (alpha 200 of 255) only over the image's
        // own pixels, dimming it while transparent areas stay clear.
        cf = new PorterDuffColorFilter(Color.argb(200, 64, 64, 64), PorterDuff.Mode.SRC_ATOP);
        cnt = mImageIds.length;

        iv = new ImageView[cnt];
        for (int i = 0; i < cnt; i++) {
            iv[i] = new ImageView(mMediator.getApplicationContext());
            iv[i].setImageResource(mImageIds[i]);
            iv[i].setColorFilter(cf);
            iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

            iv[i].setLayoutParams(
                    new Gallery.LayoutParams(
                            Util.getPixelFromDimens(mMediator.getApplicationContext(), R.dimen.level_gallery_item_width),
                            Util.getPixelFromDimens(mMediator.getApplicationContext(), R.dimen.level_gallery_item_height)
                    )
            );
        }
    }

    private void initImageIds() {
        // The cast requires the mediator to be a FindMediator.
        int clearLevel = ((FindMediator)mMediator).getClearedLevel();
        PororoLog.d(TAG, "hb clearLevel = " + clearLevel);
        // Entries from clearLevel + 2 through MAX_LEVEL become the placeholder; for example,
        // clearLevel 3 keeps indices 0 to 4 and replaces from index 5 on. MAX_LEVEL must be below
        // 21 to stay inside the array.
        for (int i = clearLevel + 2; i <= FindMediator.MAX_LEVEL; i++) {
            mImageIds[i] = R.drawable.puzzle_select_none;
        }
    }

    public void setImage(int index, int resource) {
        // Updates both the id table and the live view so the two stay consistent.
        mImageIds[index] = resource;
        iv[index].setImageResource(resource);
    }

    public void setSide(int index) {
        iv[index].setColorFilter(cf);
    }

    public void setSelect(int index) {
        iv[index].clearColorFilter();
    }

    public void clearAdapter() {
        if(iv != null){
            // Each slot is nulled but the arrays remain, so getView afterwards returns null.
            for(int i=0;i<cnt;i++){
                iv[i] = null;
                mImageIds[i] = null;
            }
        }

        if(cf != null){
            cf = null;
        }

        if(mMediator != null){
            mMediator = null;
        }

    }

    public int getCount() {
        // Fixed at construction as the length of the image table.
        return cnt;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the same instance for a position every time and never reuses convertView,
        // because each position already owns its view.
        return iv[position];
    }
}
