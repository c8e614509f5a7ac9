// Stand-in for the ad-mediation SDK's interstitial (AMInterstitial): each load is answered with a
// no-fill onFailed, since no ad server is reached, so it is never ready.
package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.listeners.AMInterstitialListener;
import com.braleno.sdk.models.AMError;

public final class AMInterstitial {
    private static AMInterstitialListener listener;
    private static int loadCount;

    private AMInterstitial() {
    }

    public static void setListener(AMInterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void load(Activity activity) {
        loadCount++;
        AMSDK.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(AMError.NO_FILL);
                }
            }
        });
    }

    /** No load ever fills, so no interstitial is held. */
    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        // Nothing is loaded, so there is nothing to show.
    }

    public static int getLoadCount() {
        return loadCount;
    }
}
