package com.facebook.ads;

import com.google.android.exoplayer2.g_2;

/**
 * Adds rewarded video completed and closed callbacks to the b_2 events.
 */
public interface l extends b_2 {

    @Override
    void onLoggingImpression$340ed11(g_2.a_2 ad);


    void onRewardedVideoCompleted();


    void onRewardedVideoClosed();
}
