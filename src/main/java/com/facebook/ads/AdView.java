package com.facebook.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.s;

/**
 * Banner view that replaces all its children with each ad view it receives and forwards events to
 * adListener.
 */
public final class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    final com.facebook.ads.internal.p.e_2 adSize;
    final DisplayMetrics displayMetrics;
    View adContentView;

    AdListener adListener;
    com.facebook.ads.internal.b.b_2 controller;
    com.facebook.ads.internal.view.c.b_2 debugOverlay;

    public AdView(final Context context, final String placementId, AdSize size) {
        super(context);

        // Null and AdSize.INTERSTITIAL are rejected before any request is built.
        if (size == null || size == AdSize.INTERSTITIAL) {
            throw new IllegalArgumentException("adSize");
        }

        // Kept so onConfigurationChanged can pass the same metrics to g.a again.
        this.displayMetrics = getContext().getResources().getDisplayMetrics();
        this.adSize = size.a();
        this.placementId = placementId;

        com.facebook.ads.internal.p.f_2 adViewSize = com.facebook.ads.internal.p.g.a(adSize);
        final com.facebook.ads.internal.b.a_2 adRequest = new com.facebook.ads.internal.b.a_2(
                placementId,
                adViewSize,
                com.facebook.ads.internal.p.b_2.BANNER,
                size.a(),
                1);

        adRequest.a(null);

        controller = new com.facebook.ads.internal.b.b_2(context, adRequest);

        // adListener may be unset or cleared by destroy(), so every callback checks it first.
        controller.a(new s.a_2() {
            @Override
            public final void a() {
                if (AdView.this.adListener != null) {
                    AdView.this.adListener.onAdClicked(AdView.this);
                }

            }

            @Override
            public final void a(View view) {
                // A null view throws instead of clearing the current one.
                if (view == null) {
                    throw new IllegalStateException("Cannot present null view");
                }

                AdView.this.adContentView = view;

                // Earlier children are removed first, so only the newest ad view stays in the
                // layout.
                AdView.this.removeAllViews();
                AdView.this.addView(AdView.this.adContentView);

                // Only c.a_2 views go through g.a here; onConfigurationChanged repeats it for any
                // view.
                if (AdView.this.adContentView instanceof com.facebook.ads.internal.view.c.a_2) {
                    com.facebook.ads.internal.p.g.a(
                            AdView.this.displayMetrics,
                            AdView.this.adContentView,
                            AdView.this.adSize);
                }

                if (AdView.this.adListener != null) {
                    AdView.this.adListener.onAdLoaded(AdView.this);
                }

                // destroy() checks this same condition before removing the overlay.
                if (com.facebook.ads.internal.r.a_2.b(AdView.this.getContext())) {
                    AdView.this.debugOverlay = new com.facebook.ads.internal.view.c.b_2();
                    AdView.this.debugOverlay.a(placementId);
                    AdView.this.debugOverlay.b(AdView.this.getContext().getPackageName());

                    if (AdView.this.controller.b() != null) {
                        AdView.this.debugOverlay.a(AdView.this.controller.b().a());
                    }
                    if (AdView.this.adContentView instanceof com.facebook.ads.internal.view.c.a_2) {
                        AdView.this.debugOverlay.a(((com.facebook.ads.internal.view.c.a_2) AdView.this.adContentView).a());
                    }

                    AdView.this.adContentView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View v) {
                            // Bounds come from the view's size at each long press; returning true
                            // consumes the press.
                            AdView.this.debugOverlay.setBounds(0, 0, AdView.this.adContentView.getWidth(), AdView.this.adContentView.getHeight());
                            AdView.this.debugOverlay.a(!AdView.this.debugOverlay.a());
                            return true;
                        }
                    });

                    // View.getOverlay needs API level 18 or higher.
                    AdView.this.adContentView.getOverlay().add(AdView.this.debugOverlay);
                }
            }

            @Override
            public final void a(com.facebook.ads.internal.adapters.a_2 adapter) {
                // controller is null after destroy(), so a callback arriving later skips this.
                if (AdView.this.controller != null) {
                    AdView.this.controller.e();
                }
            }

            @Override
            public final void a(com.facebook.ads.internal.t.b_2 adError) {
                if (AdView.this.adListener != null) {
                    AdView.this.adListener.onError(AdView.this, com.facebook.ads.AdError.a(adError));
                }
            }

            @Override
            public final void b() {
                if (AdView.this.adListener != null) {
                    AdView.this.adListener.onLoggingImpression(AdView.this);
                }
            }
        });
    }

    /**
     * Must not be called after destroy(), which sets controller to null.
     */
    public final void loadAd() {
        controller.b(null);
    }

    public final void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public final void destroy() {
        if (controller != null) {
            controller.a(true);
            controller = null;
        }
        // The overlay is taken off adContentView before it is set to null below; the order matters.
        // adContentView is null after a first destroy(), when the overlay is already off it.
        if (debugOverlay != null && adContentView != null && com.facebook.ads.internal.r.a_2.b(getContext())) {
            debugOverlay.b();
            adContentView.getOverlay().remove(debugOverlay);
        }
        this.removeAllViews();
        adContentView = null;
        adListener = null;
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // adContentView is null before an ad view arrives and after destroy(), leaving nothing to
        // lay out.
        if (adContentView != null) {
            com.facebook.ads.internal.p.g.a(
                    displayMetrics,
                    adContentView,
                    adSize);
        }
    }
}
