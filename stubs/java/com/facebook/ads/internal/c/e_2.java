// Stand-in for the Facebook Audience Network SDK's interstitial controller (c.e_2): a load with a
// placement id makes the ad ready, an empty one reports an error; showing plays the ad through
// (displayed, impression, dismissed) and uses it up. Callbacks come later on the main thread.
package com.facebook.ads.internal.c;

import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;

import java.util.EnumSet;

public final class e_2 {
    private final f_2 state;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public e_2(f_2 state) {
        this.state = state;
    }

    /** Loads an ad; the asset flags and bid payload are not used by this stand-in. */
    public void a(Ad ad, EnumSet<com.facebook.ads.CacheFlag> assets, String bidPayload) {
        loaded = false;
        shown = false;
        post(() -> {
            if (destroyed) {
                return;
            }
            com.facebook.ads.InterstitialAdListener listener = state.c;
            if (state.placementId == null || state.placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(ad, com.facebook.ads.AdError.a(
                            new com.facebook.ads.internal.t.b_2("Placement id is empty")));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean f() {
        return loaded;
    }

    /** Whether the ad is used up (shown or destroyed). */
    public boolean g() {
        return shown || destroyed;
    }

    public boolean a(Ad ad) {
        if (!loaded || g()) {
            return false;
        }
        shown = true;
        post(() -> {
            com.facebook.ads.InterstitialAdListener listener = state.c;
            if (destroyed || listener == null) {
                return;
            }
            listener.onInterstitialDisplayed(ad);
            listener.onLoggingImpression(ad);
            listener.onInterstitialDismissed(ad);
        });
        return true;
    }

    public void d() {
        destroyed = true;
        loaded = false;
    }

    public void e() {
        d();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
