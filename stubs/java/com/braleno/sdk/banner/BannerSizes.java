// Stand-in for the ad-mediation SDK's banner measures (BannerSizes): each size in pixels on the
// current screen; a full-width banner is as wide as the screen and taller on tablets.
package com.braleno.sdk.banner;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.R;

public final class BannerSizes {
    private BannerSizes() {
    }

    public static int getWidth(Activity activity, AMBannerSize size) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        switch (size) {
            case LARGE:
                return Math.round(728 * metrics.density);
            case FULL_WIDTH:
                return metrics.widthPixels;
            default:
                return Math.round(320 * metrics.density);
        }
    }

    public static int getHeight(Activity activity, AMBannerSize size) {
        boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
        boolean tall = size == AMBannerSize.LARGE || (size == AMBannerSize.FULL_WIDTH && isTablet);
        return Math.round((tall ? 90 : 50) * activity.getResources().getDisplayMetrics().density);
    }
}
