// Stand-in for the ad-mediation SDK's thread helper (ThreadUtils).
package com.braleno.sdk.utils;

import android.os.Looper;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
