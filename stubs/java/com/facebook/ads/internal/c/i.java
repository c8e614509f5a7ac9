// Stand-in for the Facebook Audience Network SDK's rewarded video state (c.i): its placement id
// and its listener c.
package com.facebook.ads.internal.c;

import android.content.Context;

import com.facebook.ads.Ad;

public final class i {
    final String placementId;
    public com.facebook.ads.RewardedVideoAdListener c;

    public i(Context context, String placementId, Ad ad) {
        this.placementId = placementId;
    }
}
