// Stand-in for the ad-mediation SDK's rewarded video (AMRewardedVideo): each load is answered with
// a no-fill onFailed, since no ad server is reached.
package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.AMError;

public final class AMRewardedVideo {
    private static AMRewardedListener listener;
    private static int loadCount;

    private AMRewardedVideo() {
    }

    public static void setListener(AMRewardedListener rewardedListener) {
        listener = rewardedListener;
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

    public static void show(Activity activity) {
        // Nothing is loaded, so there is nothing to show.
    }

    public static int getLoadCount() {
        return loadCount;
    }
}
