package com.facebook.ads;

import com.google.android.exoplayer2.g_2;

/**
 * Adds rewarded video completed and closed callbacks to the AdListener events.
 */
public interface RewardedVideoAdListener extends AdListener {

    @Override
    void onLoggingImpression(g_2.a_2 ad);


    void onRewardedVideoCompleted();


    void onRewardedVideoClosed();
}
