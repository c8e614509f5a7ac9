package com.facebook.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.s;

/**
 * Banner view that replaces all its children with each ad view it receives and forwards events to
 * the listener e.
 */
public final class AdView extends RelativeLayout implements g_2.a_2 {

    private final String c;
    final com.facebook.ads.internal.p.e_2 b;
    final DisplayMetrics a;
    View f;

    AdListener e;
    com.facebook.ads.internal.b.b_2 d;
    com.facebook.ads.internal.view.c.b_2 g_3;

    public AdView(final Context context, final String placementId, AdSize size) {
        super(context);

        // Null and AdSize.INTERSTITIAL are rejected before any request is built.
        if (size == null || size == AdSize.INTERSTITIAL) {
            throw new IllegalArgumentException("adSize");
        }

        // Kept so onConfigurationChanged can pass the same metrics to g.a again.
        this.a = getContext().getResources().getDisplayMetrics();
        this.b = size.a();
        this.c = placementId;

        com.facebook.ads.internal.p.f_2 adViewSize = com.facebook.ads.internal.p.g.a(b);
        final com.facebook.ads.internal.b.a_2 adRequest = new com.facebook.ads.internal.b.a_2(
                placementId,
                adViewSize,
                com.facebook.ads.internal.p.b_2.BANNER,
                size.a(),
                1);

        adRequest.a(null);

        d = new com.facebook.ads.internal.b.b_2(context, adRequest);

        // The listener e may be unset or cleared by destroy(), so every callback checks it first.
        d.a(new s.a_2() {
            @Override
            public final void a() {
                if (AdView.this.e != null) {
                    AdView.this.e.onAdClicked(AdView.this);
                }

            }

            @Override
            public final void a(View view) {
                // A null view throws instead of clearing the current one.
                if (view == null) {
                    throw new IllegalStateException("Cannot present null view");
                }

                AdView.this.f = view;

                // Earlier children are removed first, so only the newest ad view stays in the
                // layout.
                AdView.this.removeAllViews();
                AdView.this.addView(AdView.this.f);

                // Only c.a_2 views go through g.a here; onConfigurationChanged repeats it for any
                // view.
                if (AdView.this.f instanceof com.facebook.ads.internal.view.c.a_2) {
                    com.facebook.ads.internal.p.g.a(
                            AdView.this.a,
                            AdView.this.f,
                            AdView.this.b);
                }

                if (AdView.this.e != null) {
                    AdView.this.e.onAdLoaded(AdView.this);
                }

                // destroy() checks this same condition before removing the overlay.
                if (com.facebook.ads.internal.r.a_2.b(AdView.this.getContext())) {
                    AdView.this.g_3 = new com.facebook.ads.internal.view.c.b_2();
                    AdView.this.g_3.a(placementId);
                    AdView.this.g_3.b(AdView.this.getContext().getPackageName());

                    if (AdView.this.d.b() != null) {
                        AdView.this.g_3.a(AdView.this.d.b().a());
                    }
                    if (AdView.this.f instanceof com.facebook.ads.internal.view.c.a_2) {
                        AdView.this.g_3.a(((com.facebook.ads.internal.view.c.a_2) AdView.this.f).a());
                    }

                    AdView.this.f.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View v) {
                            // Bounds come from the view's size at each long press; returning true
                            // consumes the press.
                            AdView.this.g_3.setBounds(0, 0, AdView.this.f.getWidth(), AdView.this.f.getHeight());
                            AdView.this.g_3.a(!AdView.this.g_3.a());
                            return true;
                        }
                    });

                    // View.getOverlay needs API level 18 or higher.
                    AdView.this.f.getOverlay().add(AdView.this.g_3);
                }
            }

            @Override
            public final void a(com.facebook.ads.internal.adapters.a_2 adapter) {
                // d is null after destroy(), so a callback arriving later skips this.
                if (AdView.this.d != null) {
                    AdView.this.d.e();
                }
            }

            @Override
            public final void a(com.facebook.ads.internal.t.b_2 adError) {
                if (AdView.this.e != null) {
                    AdView.this.e.onError(AdView.this, com.facebook.ads.AdError.a(adError));
                }
            }

            @Override
            public final void b() {
                if (AdView.this.e != null) {
                    AdView.this.e.onLoggingImpression(AdView.this);
                }
            }
        });
    }

    /**
     * Must not be called after destroy(), which sets d to null.
     */
    public final void loadAd() {
        d.b(null);
    }

    public final void setAdListener(AdListener adListener) {
        this.e = adListener;
    }

    public final void destroy() {
        if (d != null) {
            d.a(true);
            d = null;
        }
        // The overlay is taken off f before f is set to null below; the order matters.
        // f is null after a first destroy(), when the overlay is already off it.
        if (g_3 != null && f != null && com.facebook.ads.internal.r.a_2.b(getContext())) {
            g_3.b();
            f.getOverlay().remove(g_3);
        }
        this.removeAllViews();
        f = null;
        e = null;
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // f is null before an ad view arrives and after destroy(), leaving nothing to lay out.
        if (f != null) {
            com.facebook.ads.internal.p.g.a(
                    a,
                    f,
                    b);
        }
    }
}
