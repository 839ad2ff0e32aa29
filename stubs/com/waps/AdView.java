package com.waps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner (the SDK is not served by any registry; ad services are not
 * rebuilt): DisplayAd puts one plain placeholder banner into the layout it was given.
 */
public class AdView {
	private final Context		mContext;
	private final LinearLayout	mLayout;

	public AdView(Context context, LinearLayout layout) {
		mContext = context;
		mLayout = layout;
	}

	public void DisplayAd(int refreshSeconds) {
		TextView banner = new TextView(mContext);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		mLayout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50));
	}
}
