/*
 * Adapts an InMobiInterstitial to the fullscreen mediation contract. load creates the interstitial
 * once with the listener, reports loaded at once if an ad is already ready, and otherwise asks
 * InMobi to load, while show plays it only when isReady holds. destroy, isReady, load and show
 * each log a message when called off the main thread but carry on anyway. The listener maps load,
 * display, dismiss, click and reward callbacks onto the base notifications.
 */
package com.braleno.sdk.mediation.inmobi;

import android.app.Activity;

import com.braleno.sdk.adapters.FullscreenAd;
import com.braleno.sdk.errors.AdapterError;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ThreadUtils;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitialAdapter extends FullscreenAd {
    private static final String tag = "b";
    private InMobiInterstitial interstitial;
    private InterstitialAdEventListener interstitialListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial ad) {
            notifyLoaded();
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
            // Only the status message is passed on, without InMobi's status code.
            notifyError(new AdapterError(status.getMessage()));
        }

        @Override
        public void onAdReceived(InMobiInterstitial ad) {
            // Not used
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial ad) {
            // Not used
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial ad) {
            // Impressions are counted when the ad is displayed, not when it loads.
            notifyImpression();
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial ad) {
            // A display failure goes through the same error notification as a load failure, with a
            // fixed message.
            notifyError(new AdapterError("onAdDisplayFailed"));
        }

        @Override
        public void onAdDismissed(InMobiInterstitial ad) {
            notifyClosed();
        }

        @Override
        public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
            notifyClicked();
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial ad) {
            // Leaving the application is reported as a click, like onAdClicked.
            notifyClicked();
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> map) {
            // Reward unlocks are forwarded as rewarded; the contents of the reward map are not
            // passed on.
            notifyRewarded();
        }
    };

    public InMobiInterstitialAdapter(AdResponse.MediationNetwork network) {
        super(network);
    }

    @Override
    public void destroy() {
        super.destroy();

        // The thread check only logs; destroy proceeds on any thread.
        if (!ThreadUtils.isMainThread()) {
            com.braleno.sdk.utils.Logger.log("InMobi error", "Not main thread!");
        }
        // The interstitial is released by dropping the reference, so isReady returns false
        // afterwards.
        interstitial = null;
        interstitialListener = null;
    }

    @Override
    public boolean isReady() {
        if (!ThreadUtils.isMainThread()) {
            com.braleno.sdk.utils.Logger.log("InMobi error", "Not main thread!");
        }

        // True only for an existing interstitial that InMobi reports ready; before the first load
        // this is false.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    protected void load(Activity act) {
        if (!ThreadUtils.isMainThread()) {
            com.braleno.sdk.utils.Logger.log("InMobi error", "Not main thread!");
        }

        if (interstitial == null) {
            // Created once; the placement id must parse as a long, or NumberFormatException is
            // thrown out of load.
            interstitial = new InMobiInterstitial(act, Long.parseLong(getNetwork().placementId), interstitialListener);
        }

        // Example: a second load after a successful one notifies loaded again right away, without
        // calling interstitial.load.
        if (isReady()) {
            notifyLoaded();
            return;
        }

        interstitial.load();
    }

    @Override
    public void show(Activity activity) {
        if (!ThreadUtils.isMainThread()) {
            com.braleno.sdk.utils.Logger.log("InMobi error", "Not main thread!");
        }

        // When not ready, a NetworkError is reported and show is skipped.
        if (!isReady()) {
            notifyError(new com.braleno.sdk.errors.NetworkError("Not ready yet"));
            return;
        }

        interstitial.show();
    }

    @Override
    public void pause() {
        // Nothing to do
    }

    @Override
    public void resume() {
        // Nothing to do
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
