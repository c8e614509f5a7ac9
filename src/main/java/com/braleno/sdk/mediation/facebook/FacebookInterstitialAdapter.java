/*
 * Adapts a Facebook InterstitialAd to the fullscreen mediation contract. load creates one
 * InterstitialAd on the first call and reuses it afterwards, and show plays it only when isReady
 * confirms a loaded, unexpired ad. The listener turns Facebook callbacks into close, error, load,
 * click and impression notifications and ignores the display callback. destroy releases the
 * Facebook ad and the listener.
 */
package com.braleno.sdk.mediation.facebook;

import android.app.Activity;

import com.braleno.sdk.adapters.FullscreenAd;
import com.braleno.sdk.models.AdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAdapter extends FullscreenAd {
    /**
     * Stays null until the first load and again after destroy.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDismissed(Ad ad) {
            FacebookInterstitialAdapter.this.notifyClosed();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Not used
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            FacebookInterstitialAdapter.this.notifyError(new com.braleno.sdk.errors.NetworkError(adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookInterstitialAdapter.this.notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookInterstitialAdapter.this.notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            FacebookInterstitialAdapter.this.notifyImpression();
        }
    };

    public FacebookInterstitialAdapter(AdResponse.MediationNetwork network) {
        super(network);
    }

    @Override
    public boolean isReady() {
        // True only when the ad exists, reports loaded, and has not been invalidated by the SDK;
        // before the first load the null check makes this false.
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    @Override
    protected void load(Activity activity) {

        // The ad and its listener are set up once; later calls reuse that instance, so the
        // listener is registered only once.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, getNetwork().placementId);
            interstitialAd.setAdListener(interstitialListener);
        }

        // Each call issues loadAd on the existing instance, even when an ad is already loaded.
        interstitialAd.loadAd();

    }

    @Override
    public void show(Activity activity) {
        // Showing without a ready ad reports a NetworkError instead of calling show; this covers
        // an ad that was never loaded and one that was invalidated.
        if (!isReady()) {
            notifyError(new com.braleno.sdk.errors.NetworkError("Ad not available"));
            return;
        }

        interstitialAd.show();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the field makes isReady return false from now on.
            interstitialAd = null;
        }

        interstitialListener = null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void pause() {
        // Nothing to do
    }

    @Override
    public void resume() {
        // Nothing to do
    }
}
