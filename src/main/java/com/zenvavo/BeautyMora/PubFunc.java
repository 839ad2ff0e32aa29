/*
 * Shared options-menu helpers for the two sound toggles. AddMenu adds the background and sign
 * audio items, each titled to offer the opposite of its current state. onMenuItemSelect flips the
 * matching setting, and updateMenuTitle rewrites both titles when the menu opens.
 */
package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.view.Menu;

public class PubFunc
{
	public static void AddMenu(Menu menu)
	{
		menu.add(Const.MENU_GROUP_SOUND_ID, Const.MENU_ITEM_ID_BG, Const.MENU_ITEM_ID_BG, true == SystemInfo.isBgAudioOn()?R.string.menu_title_bg_audio_off:R.string.menu_title_bg_audio_on);
		menu.add(Const.MENU_GROUP_SOUND_ID, Const.MENU_ITEM_ID_SIGN, Const.MENU_ITEM_ID_SIGN, true == SystemInfo.isSignAudioOn()?R.string.menu_title_sign_audio_off:R.string.menu_title_sign_audio_on);
	}
	
	public static void onMenuItemSelect(int nSelectIndex, Activity activity)
	{
		if(Const.MENU_ITEM_ID_BG == nSelectIndex)
		{
			// Only the background toggle receives the activity; the sign toggle changes without
			// it.
			SystemInfo.setBgAudio(!SystemInfo.isBgAudioOn(), activity);
		}
		else if(Const.MENU_ITEM_ID_SIGN == nSelectIndex)
		{
			SystemInfo.setSignAudio(!SystemInfo.isSignAudioOn());
		}
	}
	
	public static void updateMenuTitle(Menu menu)
	{
		int nID = true == SystemInfo.isBgAudioOn() ? R.string.menu_title_bg_audio_off : R.string.menu_title_bg_audio_on;
		// Positions 0 and 1 hold AddMenu's items, as long as they were added before any others.
		menu.getItem(0).setTitle(nID);
		nID = true == SystemInfo.isSignAudioOn() ? R.string.menu_title_sign_audio_off : R.string.menu_title_sign_audio_on;
		menu.getItem(1).setTitle(nID);
	}
	
}
