// Stand-in for the ad-mediation SDK's banner (AMBanner): each load is answered with a no-fill
// onFailed, since no ad server is reached; show has no banner to show.
package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.models.AMError;

public final class AMBanner {
    private static AMBannerListener listener;
    private static int loadCount;

    private AMBanner() {
    }

    public static void setListener(AMBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void load(Activity activity, AMBannerSize size, int refreshRate) {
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

    public static void show(Activity activity) {
        // No banner was ever loaded, so there is nothing to put on screen.
    }

    public static int getLoadCount() {
        return loadCount;
    }
}
