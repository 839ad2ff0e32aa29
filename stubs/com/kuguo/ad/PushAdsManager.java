package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push-ads SDK (not served by any registry; ad services are not rebuilt): it
 * only logs the message it is told.
 */
public class PushAdsManager {
	private static final PushAdsManager	sInstance	= new PushAdsManager();

	public static PushAdsManager getInstance() {
		return sInstance;
	}

	public void receivePushMessage(Context context, boolean onExit) {
		Log.i("PushAdsManager", "push message received, on exit: " + onExit);
	}
}
