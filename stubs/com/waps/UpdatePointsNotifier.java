package com.waps;

/**
 * Stand-in for the offers-wall SDK's callback interface (the SDK is not served by any registry):
 * AppConnect reports a points balance, or a failure, through it.
 */
public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
