// Stand-in for the Facebook Audience Network SDK's interstitial state (c.f_2): its placement id
// and its listener c.
package com.facebook.ads.internal.c;

import android.content.Context;

import com.facebook.ads.Ad;

public final class f_2 {
    final String placementId;
    public com.facebook.ads.InterstitialAdListener c;

    public f_2(Context context, Ad ad, String placementId) {
        this.placementId = placementId;
    }
}
