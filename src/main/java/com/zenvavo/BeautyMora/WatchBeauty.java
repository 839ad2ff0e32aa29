package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.waps.AdView;

public class WatchBeauty extends Activity {
	int	m_nSelectType, m_nSelectIdx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.watch_beauty);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// A missing key reads as 0.
		m_nSelectType = bundle.getInt(Const.SELECTED_BEAUTY_TYPE);
		m_nSelectIdx = bundle.getInt(Const.SELECTED_BEAUTY_INDEX);

		LinearLayout layoutBg = (LinearLayout) findViewById(R.id.ID_BG_LAYOUT);

		switch (m_nSelectType) {
			case Const.BEAUTY_TYPE_0:{
				// m_nSelectIdx must be a valid index into the picture array for this type.
				layoutBg.setBackgroundResource(Const.BEAUTY_TYPE0_PIC_ID_ARR[m_nSelectIdx]);
				break;
			}
			case Const.BEAUTY_TYPE_1:{
				layoutBg.setBackgroundResource(Const.BEAUTY_TYPE1_PIC_ID_ARR[m_nSelectIdx]);
				break;
			}
			default:break;
		}

		// Show the remaining block of the beauty:
		// blocks from the current level on stay fully opaque
		// Absent means 0, so every block stays opaque. The value must stay within 0 to 8, because
		// BLOCK_ID_ARR is indexed up to 7.
		int nCurLevel = bundle.getInt(Const.CURRENT_LEV);
		for (int i = nCurLevel; i < Const.TOTAL_LEV; ++i) {
			ImageView iv = (ImageView) findViewById(Const.BLOCK_ID_ARR[i]);
	        // mutate() keeps this alpha change from affecting other views that share the same
	        // drawable state.
	        iv.getBackground().mutate().setAlpha(Const.MAX_ALPHA);	// Background fully opaque
	        iv.getDrawable().mutate().setAlpha(Const.MAX_ALPHA);	// Foreground fully opaque
		}
		
		// and make the already matched blocks transparent
		for (int i = 0; i < nCurLevel; ++i) {
			ImageView iv = (ImageView) findViewById(Const.BLOCK_ID_ARR[i]);
	        iv.getBackground().mutate().setAlpha(0);	// Background
	        iv.getDrawable().mutate().setAlpha(0);		// Foreground
		}

		if (true == SystemInfo.mIsAdEnable && true == Const.IS_AD_VERSION) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.ID_IMG_VIEW_BLOCK_X);
			AdView adView = new AdView(this, layout);
			adView.DisplayAd(30);
		}
	}
}
