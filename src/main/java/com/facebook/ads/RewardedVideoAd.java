/*
 * Wraps one rewarded video placement in the same way as the interstitial: a state object built
 * from the application context, the placement id and this ad, a controller over it, and public
 * calls handed off to the controller. The listener is written into the state's field c.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {

    private final com.facebook.ads.internal.c.i state;

    private final com.facebook.ads.internal.c.h controller;

    public RewardedVideoAd(Context context, String placementId) {
        state = new com.facebook.ads.internal.c.i(
                context.getApplicationContext(), placementId, this);
        controller = new com.facebook.ads.internal.c.h(state);
    }


    public void loadAd() {
        // Always passes null and true to the controller; callers have no way to change them.
        controller.a(this, null, true);
    }

    public boolean isAdInvalidated() {
        return controller.g();
    }

    public boolean show() {
        // Goes through show(int) with -1, so both show methods reach the controller with the same
        // arguments.
        return show(-1);
    }

    /**
     * The argument is not used; -1 is always passed on.
     */
    public boolean show(int delay) {
        return controller.a(this, -1);
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        state.c = adListener;
    }

    public void destroy() {
        controller.d();
    }

    public boolean isAdLoaded() {
        return controller.f();
    }


    @Override
    protected void finalize() {
        // Reached only when the garbage collector finalizes this object, with no set timing.
        controller.e();
    }
}
