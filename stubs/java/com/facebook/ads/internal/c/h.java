// Stand-in for the Facebook Audience Network SDK's rewarded video controller (c.h): a load with a
// placement id makes the video ready, an empty one reports an error; showing plays it through
// (impression, completed, closed) and uses it up. Callbacks come later on the main thread.
package com.facebook.ads.internal.c;

import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;

public final class h {
    private final i state;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public h(i state) {
        this.state = state;
    }

    /** Loads a video; the bid payload and the flag are not used by this stand-in. */
    public void a(Ad ad, String bidPayload, boolean flag) {
        loaded = false;
        shown = false;
        post(() -> {
            if (destroyed) {
                return;
            }
            com.facebook.ads.RewardedVideoAdListener listener = state.c;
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

    /** Whether the video is used up (shown or destroyed). */
    public boolean g() {
        return shown || destroyed;
    }

    /** Shows the video; the delay is not used by this stand-in. */
    public boolean a(Ad ad, int delay) {
        if (!loaded || g()) {
            return false;
        }
        shown = true;
        post(() -> {
            com.facebook.ads.RewardedVideoAdListener listener = state.c;
            if (destroyed || listener == null) {
                return;
            }
            listener.onLoggingImpression(ad);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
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
