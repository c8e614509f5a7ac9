package com.facebook.ads;

import com.google.android.exoplayer2.g_2;

/**
 * Ad event callbacks; each receives the ad object that raised the event.
 */
public interface AdListener {

    void onError$36e75b13(g_2.a_2 ad, AdError error);

    void onAdLoaded$340ed11(g_2.a_2 ad);

    void onAdClicked$340ed11(g_2.a_2 ad);

    void onLoggingImpression$340ed11(g_2.a_2 ad);
}
