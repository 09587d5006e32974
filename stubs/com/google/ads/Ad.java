/*
 * Stand-in for the old AdMob SDK's Ad: the common type of a banner (AdView) and an
 * InterstitialAd, passed to every AdListener callback.
 */
package com.google.ads;

public interface Ad {
}
