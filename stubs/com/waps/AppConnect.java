package com.waps;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the offers-wall SDK's connection (the SDK is not served by any registry; ad services
 * are not rebuilt). It keeps a points balance that starts at 0 and that nothing here raises, so it
 * answers unpaid; its offers and feedback screens only log that they were asked for.
 */
public class AppConnect {
	private static final String	TAG			= "AppConnect";
	private static final String	CURRENCY	= "points";
	private static AppConnect	sInstance	= null;

	private int					mPoints		= 0;

	public static synchronized AppConnect getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppConnect();
		}
		return sInstance;
	}

	/** Also run by the garbage collector on a dropped instance, which must not clear the current one. */
	@Override
	public void finalize() {
		if (sInstance == this) {
			sInstance = null;
		}
	}

	/** Push notifications are not rebuilt: their icon and sound settings have nothing to act on. */
	public void setPushIcon(int resId) {
	}

	public void setPushAudio(boolean on) {
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, mPoints);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points <= mPoints) {
			mPoints -= points;
			notifier.getUpdatePoints(CURRENCY, mPoints);
		} else {
			notifier.getUpdatePointsFailed("not enough " + CURRENCY);
		}
	}

	public void showOffers(Context context) {
		Log.i(TAG, "offers wall asked for");
	}

	public void showFeedback() {
		Log.i(TAG, "feedback screen asked for");
	}
}
