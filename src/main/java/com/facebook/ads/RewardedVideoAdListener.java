package com.facebook.ads;

/**
 * Adds rewarded video completed and closed callbacks to the AdListener events.
 */
public interface RewardedVideoAdListener extends AdListener {

    @Override
    void onLoggingImpression(Ad ad);


    void onRewardedVideoCompleted();


    void onRewardedVideoClosed();
}
