// Stand-in for the Facebook Audience Network SDK's rewarded video state (c.i): its placement id
// and its listener c.
package com.facebook.ads.internal.c;

import android.content.Context;

import com.google.android.exoplayer2.g_2;

public final class i {
    final String placementId;
    public com.facebook.ads.RewardedVideoAdListener c;

    public i(Context context, String placementId, g_2.a_2 ad) {
        this.placementId = placementId;
    }
}
