package com.facebook.ads;

import com.google.android.exoplayer2.g_2;

/**
 * Ad event callbacks; each receives the ad object that raised the event.
 */
public interface AdListener {

    void onError(g_2.a_2 ad, AdError error);

    void onAdLoaded(g_2.a_2 ad);

    void onAdClicked(g_2.a_2 ad);

    void onLoggingImpression(g_2.a_2 ad);
}
