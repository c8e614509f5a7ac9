// Stand-in for the ad-mediation SDK's interstitial and rewarded adapter type (FullscreenAd): the
// host's part only.
package com.braleno.sdk.adapters;

import android.app.Activity;

import com.braleno.sdk.models.AdResponse;

public abstract class FullscreenAd extends MediationAd {
    public FullscreenAd(AdResponse.MediationNetwork network) {
        super(network);
    }

    public abstract boolean isReady();

    protected abstract void load(Activity activity);

    public abstract void show(Activity activity);

    /** The host's load request. */
    public void loadAd(Activity activity) {
        load(activity);
    }
}
