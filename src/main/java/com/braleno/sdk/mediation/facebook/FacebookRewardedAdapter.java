/*
 * Adapts a Facebook RewardedVideoAd to the fullscreen mediation contract, following the same
 * create-once, load, check and show sequence as the interstitial adapter. The listener maps
 * Facebook callbacks onto the base class's notifications, reporting video completion as a reward
 * and the video closing as a close. destroy releases the video ad before dropping the listener.
 */
package com.braleno.sdk.mediation.facebook;

import android.app.Activity;

import com.braleno.sdk.adapters.FullscreenAd;
import com.braleno.sdk.models.AdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardedAdapter extends FullscreenAd {
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Rewarded callbacks without an Ad argument (closed, completed) are mapped the same way as the
     * Ad-based ones.
     */
    private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoClosed() {
            FacebookRewardedAdapter.this.notifyClosed();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            FacebookRewardedAdapter.this.notifyError(new com.braleno.sdk.errors.NetworkError(adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookRewardedAdapter.this.notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookRewardedAdapter.this.notifyClicked();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The reward is signaled when the video completes, separately from the close
            // notification sent by onRewardedVideoClosed.
            FacebookRewardedAdapter.this.notifyRewarded();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            FacebookRewardedAdapter.this.notifyImpression();
        }
    };

    public FacebookRewardedAdapter(AdResponse.MediationNetwork network) {
        super(network);
    }

    @Override
    public boolean isReady() {
        // Requires an existing ad that is loaded and not invalidated; a null ad before the first
        // load gives false.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
    }

    @Override
    protected void load(Activity activity) {
        // Created once with the placement id and listener; later loads reuse it.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(activity, getNetwork().placementId);
            rewardedVideoAd.setAdListener(rewardedVideoListener);
        }

        // Every load call asks the SDK to load again on the same instance.
        rewardedVideoAd.loadAd();
    }

    @Override
    public void show(Activity activity) {
        // An unavailable ad yields a NetworkError and show is never called on it.
        if (!isReady()) {
            notifyError(new com.braleno.sdk.errors.NetworkError("Ad not available"));
            return;
        }

        rewardedVideoAd.show();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // After this, isReady returns false.
            rewardedVideoAd = null;
        }

        rewardedVideoListener = null;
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
