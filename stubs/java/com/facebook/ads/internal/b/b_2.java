// Stand-in for the Facebook Audience Network SDK's banner controller (b.b_2): a load with a
// placement id delivers a plain ad view, then its impression; an empty placement id an error.
// Callbacks come later on the main thread, as after a network request.
package com.facebook.ads.internal.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.s;

import java.util.UUID;

public final class b_2 {
    private final Context context;
    private final a_2 request;
    private s.a_2 listener;
    private com.facebook.ads.internal.adapters.a_2 ad;
    private boolean destroyed;

    public b_2(Context context, a_2 request) {
        this.context = context;
        this.request = request;
    }

    public void a(s.a_2 controllerListener) {
        listener = controllerListener;
    }

    /** Loads an ad; the bid payload is not used by this stand-in. */
    public void b(String bidPayload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (request.placementId == null || request.placementId.isEmpty()) {
                listener.a(new com.facebook.ads.internal.t.b_2("Placement id is empty"));
                return;
            }
            ad = new com.facebook.ads.internal.adapters.a_2(UUID.randomUUID().toString(),
                    new com.facebook.ads.internal.view.c.a_2(context, request.size.name()));
            listener.a(ad);
        });
    }

    /** The loaded ad, or null. */
    public com.facebook.ads.internal.adapters.a_2 b() {
        return ad;
    }

    /** Shows the loaded ad: its view, which reports its clicks, then the impression. */
    public void e() {
        if (ad == null || listener == null) {
            return;
        }
        ad.b().setOnClickListener(v -> {
            if (listener != null) {
                listener.a();
            }
        });
        listener.a(ad.b());
        listener.b();
    }

    /** Stops the controller for good: it drops its ad and listener and delivers nothing more. */
    public void a(boolean destroy) {
        destroyed = true;
        ad = null;
        listener = null;
    }
}
