/*
 * Activity that shows two galleries of head pictures, one per beauty type, and lets the player
 * pick a level. Progress and audio settings live in SystemInfo's static fields. They are loaded
 * from SharedPreferences at the end of onCreate and written back after each menu action and on the
 * Back key. A gallery tap compares the tapped position with the type's passed count to open the
 * cleared view, start a game, or refuse. Ad views and the push setup only run when
 * Const.IS_AD_VERSION is set, and the banner also needs ads enabled.
 */
package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kuguo.ad.PushAdsManager;
import com.waps.AdView;
import com.waps.AppConnect;

public class SelectGirl extends Activity {
	private Gallery					m_gallerySelectGirlType0	= null;
	private Gallery					m_gallerySelectGirlType1	= null;

	/**
	 * Both galleries share this listener. The parent view tells which type was tapped, and any
	 * other parent falls back to type 0.
	 */
	AdapterView.OnItemClickListener	onClickListener				= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			int nType = Const.BEAUTY_TYPE_0;
			if (parent.equals(m_gallerySelectGirlType0)) {
				nType = Const.BEAUTY_TYPE_0;
			} else if (parent.equals(m_gallerySelectGirlType1)) {
				nType = Const.BEAUTY_TYPE_1;
			}
			// The passed count P for the type splits positions three ways. With P = 2, positions 0
			// and 1 open ClearBeauty, position 2 opens PlayGame, and 3 or higher only shows the
			// locked tip.
			if (SystemInfo.getPassed(nType) < position) {
				Toast toast = Toast.makeText(SelectGirl.this, SelectGirl.this.getString(R.string.unlock_err_tip), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Intent intent = null;
				if (SystemInfo.getPassed(nType) > position) {
					intent = new Intent(SelectGirl.this, ClearBeauty.class);
				} else {
					Toast toast = Toast.makeText(SelectGirl.this, "Game Start", Toast.LENGTH_SHORT);
					toast.show();
					intent = new Intent(SelectGirl.this, PlayGame.class);
				}
				// Both targets receive the type and the gallery position. finish() closes this
				// screen before the next one starts.
				Bundle bundle = new Bundle();
				bundle.putInt(Const.SELECTED_BEAUTY_TYPE, nType);
				bundle.putInt(Const.SELECTED_BEAUTY_INDEX, position);
				intent.putExtras(bundle);
				SelectGirl.this.finish();
				SelectGirl.this.startActivity(intent);
			}
		}
	};

	/**
	 * Copies saved settings into SystemInfo. Background audio defaults to on, so on a first run
	 * setBgAudio starts MusicService.
	 */
	private void getSysInfo() {
		SharedPreferences appInfo = getSharedPreferences(Const.SETTING_TITLE, MODE_PRIVATE);
		SystemInfo.setBgAudio(appInfo.getBoolean(Const.SETTING_TITLE_BG_AUDIO, true), SelectGirl.this);
		SystemInfo.setSignAudio(appInfo.getBoolean(Const.SETTING_TITLE_SIGN_AUDIO, true));
		SystemInfo.setPassed(Const.BEAUTY_TYPE_0, appInfo.getInt(Const.SET_TITLE_BEAUTY_TYPE_0_PASSED, Const.DEFAULT_PASSED));
		SystemInfo.setPassed(Const.BEAUTY_TYPE_1, appInfo.getInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, Const.DEFAULT_PASSED));
	}

	private void setSysInfo() {
		SharedPreferences appInfo = getSharedPreferences(Const.SETTING_TITLE, MODE_PRIVATE);
		SharedPreferences.Editor editor = appInfo.edit();
		editor.putBoolean(Const.SETTING_TITLE_BG_AUDIO, SystemInfo.isBgAudioOn());
		editor.putBoolean(Const.SETTING_TITLE_SIGN_AUDIO, SystemInfo.isSignAudioOn());
		editor.putInt(Const.SET_TITLE_BEAUTY_TYPE_0_PASSED, SystemInfo.getPassed(Const.BEAUTY_TYPE_0));
		editor.putInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, SystemInfo.getPassed(Const.BEAUTY_TYPE_1));
		// commit() writes synchronously, which matters on the Back key because System.exit follows
		// right after.
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.select_girl);

		if (true == Const.IS_AD_VERSION) {
			AppConnect.getInstance(this);
			AppConnect.getInstance(this).setPushIcon(R.drawable.push_icon);
			AppConnect.getInstance(this).setPushAudio(false);
		}

		// init type 0
		m_gallerySelectGirlType0 = (Gallery) findViewById(R.id.gallery_type_0);
		m_gallerySelectGirlType0.setOnItemClickListener(onClickListener);
		// Each adapter gets its own copy of the constant picture id array, together with its type.
		m_gallerySelectGirlType0.setAdapter(
				new ImageAdapter(SelectGirl.this, Const.BEAUTY_TYPE0_HEAD_PIC_ID_ARR.clone(), Const.BEAUTY_TYPE_0));

		// init type 1
		m_gallerySelectGirlType1 = (Gallery) findViewById(R.id.gallery_type_1);
		m_gallerySelectGirlType1.setOnItemClickListener(onClickListener);
		m_gallerySelectGirlType1.setAdapter(
				new ImageAdapter(SelectGirl.this, Const.BEAUTY_TYPE1_HEAD_PIC_ID_ARR.clone(), Const.BEAUTY_TYPE_1));

		// Refreshes mIsAdEnable from preferences, possibly re-enabling ads, before the flag is
		// tested below.
		SystemInfo.isAdEnable(this);
		if (true == SystemInfo.mIsAdEnable && true == Const.IS_AD_VERSION) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.Ad_Select_Girl);
			AdView adView = new AdView(this, layout);
			adView.DisplayAd(30);
		}

		// Progress is loaded last, and gallery clicks read it through SystemInfo.getPassed.
		getSysInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		PubFunc.AddMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event acts; repeated events from holding the key are passed on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (true == Const.IS_AD_VERSION) {
				AppConnect.getInstance(this).finalize();
				PushAdsManager.getInstance().receivePushMessage(this, true);
			}
			// Settings are saved before audio is switched off, so the stored background-audio flag
			// keeps the user's choice instead of false. MusicService is then stopped before
			// System.exit ends the process.
			setSysInfo();
			if (true == SystemInfo.isBgAudioOn()) {
				SystemInfo.setBgAudio(false, SelectGirl.this);
			}
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		PubFunc.updateMenuTitle(menu);
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PubFunc.onMenuItemSelect(item.getItemId(), this);
		// Saves SystemInfo state after every menu action, so whatever the menu handler changed is
		// persisted at once.
		setSysInfo();
		return super.onOptionsItemSelected(item);
	}
}
