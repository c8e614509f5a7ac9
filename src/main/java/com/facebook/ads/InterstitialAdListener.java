package com.facebook.ads;

/**
 * Adds interstitial displayed and dismissed callbacks to the AdListener events.
 */
public interface InterstitialAdListener extends AdListener {


    void onInterstitialDisplayed(Ad ad);


    void onInterstitialDismissed(Ad ad);
}
