package com.facebook.ads;

/**
 * Adds interstitial displayed and dismissed callbacks to the AdListener events.
 */
public interface InterstitialAdListener extends AdListener {


    void onInterstitialDisplayed(com.google.android.exoplayer2.g_2.a_2 ad);


    void onInterstitialDismissed(com.google.android.exoplayer2.g_2.a_2 ad);
}
