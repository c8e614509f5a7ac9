package com.facebook.ads;

import android.content.Context;

import com.google.android.exoplayer2.g_2;

public class RewardedVideoAd implements g_2.a_2 {

    private final com.facebook.ads.internal.c.i a;

    private final com.facebook.ads.internal.c.h b;

    public RewardedVideoAd(Context context, String placementId) {
        a = new com.facebook.ads.internal.c.i(
                context.getApplicationContext(), placementId, this);
        b = new com.facebook.ads.internal.c.h(a);
    }


    public void loadAd() {
        b.a(this, null, true);
    }

    public boolean isAdInvalidated() {
        return b.g();
    }

    public boolean show() {
        return show(-1);
    }

    /**
     * The argument is not used; -1 is always passed on.
     */
    public boolean show(int delay) {
        return b.a(this, -1);
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        a.c = adListener;
    }

    public void destroy() {
        b.d();
    }

    public boolean isAdLoaded() {
        return b.f();
    }


    @Override
    protected void finalize() {
        b.e();
    }
}
