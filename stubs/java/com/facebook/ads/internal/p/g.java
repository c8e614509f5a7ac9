// Stand-in for the Facebook Audience Network SDK's internal ad size helper (p.g): the view kind
// for a size, and the layout of an ad view at that size.
package com.facebook.ads.internal.p;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class g {
    private g() {
    }

    public static f_2 a(e_2 size) {
        switch (size) {
            case BANNER_320_50:
                return f_2.BANNER_LEGACY;
            case BANNER_HEIGHT_50:
                return f_2.BANNER_50;
            case BANNER_HEIGHT_90:
                return f_2.BANNER_90;
            case RECTANGLE_HEIGHT_250:
                return f_2.RECTANGLE_250;
            default:
                return f_2.INTERSTITIAL;
        }
    }

    /** Sizes the ad view in pixels; a width of -1 fills the parent. */
    public static void a(DisplayMetrics metrics, View view, e_2 size) {
        int width = size.a() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(size.a() * metrics.density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, Math.round(size.b() * metrics.density));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
    }
}
