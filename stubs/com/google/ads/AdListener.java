/*
 * Stand-in for the old AdMob SDK's AdListener: told when an ad arrives or fails, and when a
 * full-screen ad is shown and closed.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
