package kr.co.uplusad.dmpcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the LG U+ ad SDK banner (the SDK can't be had): a grey box reading "AD". It loads
 * nothing and ignores its XML attributes.
 */
public class LGUDMPAdView extends RelativeLayout {

	public LGUDMPAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
		TextView text = new TextView(context);
		text.setText("AD");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Nothing is loaded, so there is nothing to release. */
	public void finalizeAd() {
	}
}
