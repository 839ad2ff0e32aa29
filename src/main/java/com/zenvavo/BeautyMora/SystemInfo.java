/*
 * Static holder for global state: two audio flags, a passed count for each beauty type, and an
 * ad-enable flag. The audio flags and passed counts are kept only in memory, and activities such
 * as SelectGirl persist them. The ad flag is stored in its own preferences file, together with the
 * time ads were disabled. isAdEnable turns ads back on once enough days have passed since that
 * time.
 */
package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemInfo {

	static private boolean	m_bIsBgAudioOn		= false;
	static private boolean	m_bIsSignAudioOn	= false;
	static private int		m_nType0Passed		= 0;
	static private int		m_nType1Passed		= 0;
	static public boolean	mIsAdEnable			= true;

	/**
	 * Returns whole days from dateString2 to dateString1, both in yyyy-MM-dd HH:mm:ss; the parse
	 * order swaps the arguments. Integer division truncates, so 11 days 23 hours gives 11, and a
	 * later second argument gives a negative count.
	 */
	private static long calDays(String dateString1, String dateString2) {
		Date date1 = null;
		Date date2 = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date1 = format.parse(dateString2);
			date2 = format.parse(dateString1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.clear();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.clear();
		cal2.setTime(date2);
		long diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
		return diff / (1000 * 60 * 60 * 24);
	}

	/**
	 * Clears the ad flag in memory and in preferences, and stamps the current time, which
	 * isAdEnable later measures against.
	 */
	public static void disableAd(Activity activity) {
		SharedPreferences appInfo = activity.getSharedPreferences("SETTING_COM_ZENVAVO_BEAUTY_MORA_1_6", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appInfo.edit();
		mIsAdEnable = false;
		editor.putBoolean("SETTING_TITLE_AD", mIsAdEnable);
		String nowString = getNow();
		editor.putString("SETTING_TITLE_DISABLE_AD_DATE", nowString);
		editor.commit();
	}

	public static void enalbleAd(Activity activity) {
		SharedPreferences appInfo = activity.getSharedPreferences("SETTING_COM_ZENVAVO_BEAUTY_MORA_1_6", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appInfo.edit();
		mIsAdEnable = true;
		editor.putBoolean("SETTING_TITLE_AD", mIsAdEnable);
		editor.commit();
	}

	private static String getNow() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String nowString = formatter.format(date);
		return nowString;
	}

	/**
	 * Any type other than BEAUTY_TYPE_0 maps to the type 1 counter; setPassed and increasePassed
	 * follow the same rule.
	 */
	public static int getPassed(int nType) {
		return (Const.BEAUTY_TYPE_0 == nType) ? (m_nType0Passed) : (m_nType1Passed);
	}

	public static void increasePassed(int nType) {
		if (Const.BEAUTY_TYPE_0 == nType) {
			m_nType0Passed++;
		} else {
			m_nType1Passed++;
		}
	}

	/**
	 * Despite the name, this returns nothing and instead updates mIsAdEnable. A missing flag means
	 * enabled. When disabled, ads come back once at least 12 whole days have passed since
	 * disableAd: 12 days and 1 hour gives 12 and re-enables. A missing timestamp falls back to an
	 * old fixed one.
	 */
	public static void isAdEnable(Activity activity) {
		SharedPreferences appInfo = activity.getSharedPreferences("SETTING_COM_ZENVAVO_BEAUTY_MORA_1_6", Context.MODE_PRIVATE);
		mIsAdEnable = appInfo.getBoolean("SETTING_TITLE_AD", true);
		if (!mIsAdEnable) {
			String disableAdDate = appInfo.getString("SETTING_TITLE_DISABLE_AD_DATE", "2010-01-01 12:00:00");
			String nowDate = getNow();
			if (12 <= calDays(nowDate, disableAdDate)) {
				mIsAdEnable = true;
				enalbleAd(activity);
			}
		}
	}

	public static boolean isBgAudioOn() {
		return m_bIsBgAudioOn;
	}

	public static boolean isSignAudioOn() {
		return m_bIsSignAudioOn;
	}

	/**
	 * Stores the flag and starts or stops MusicService to match; the activity is used only for its
	 * context.
	 */
	public static void setBgAudio(boolean bIsOn, Activity activity) {
		m_bIsBgAudioOn = bIsOn;
		if (true == bIsOn) {
			activity.startService(new Intent(activity.getApplicationContext(), MusicService.class));
		} else {
			activity.stopService(new Intent(activity.getApplicationContext(), MusicService.class));
		}
	}

	public static void setPassed(int nType, int nPassed) {
		if (Const.BEAUTY_TYPE_0 == nType) {
			m_nType0Passed = nPassed;
		} else {
			m_nType1Passed = nPassed;
		}
	}

	public static void setSignAudio(boolean b) {
		m_bIsSignAudioOn = b;
	}
}
