package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.view.Menu;

/**
 * Shared audio menu for activities: item 0 toggles background sound and item 1 toggles sign sound.
 */
public class PubFunc
{
	public static void AddMenu(Menu menu)
	{
		// Titles name the action, so a sound that is on shows its "off" title.
		menu.add(1, 0, 0, true == SystemInfo.isBgAudioOn()?R.string.menu_title_bg_audio_off:R.string.menu_title_bg_audio_on);
		menu.add(1, 1, 1, true == SystemInfo.isSignAudioOn()?R.string.menu_title_sign_audio_off:R.string.menu_title_sign_audio_on);
	}
	
	public static void onMenuItemSelect(int nSelectIndex, Activity activity)
	{
		if(0 == nSelectIndex)
		{
			SystemInfo.setBgAudio(!SystemInfo.isBgAudioOn(), activity);
		}
		else if(1 == nSelectIndex)
		{
			SystemInfo.setSignAudio(!SystemInfo.isSignAudioOn());
		}
	}
	
	public static void updateMenuTitle(Menu menu)
	{
		int nID = true == SystemInfo.isBgAudioOn() ? R.string.menu_title_bg_audio_off : R.string.menu_title_bg_audio_on;
		// Items are looked up by position, so AddMenu must add these two before any others.
		menu.getItem(0).setTitle(nID);
		nID = true == SystemInfo.isSignAudioOn() ? R.string.menu_title_sign_audio_off : R.string.menu_title_sign_audio_on;
		menu.getItem(1).setTitle(nID);
	}
	
}
