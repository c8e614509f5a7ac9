// Stand-in for the Tiendeo geotracking SDK: it keeps whether tracking was started (and with which
// advertising id) or stopped. It tracks nothing.
package com.tiendeo.geotracking;

import android.content.Context;

public final class a_2 {
    private static boolean started;
    private static String advertisingId;

    private a_2() {
    }

    public static void a(Context context) {
        a(context, null);
    }

    public static void a(Context context, String id) {
        advertisingId = id;
        started = true;
    }

    public static void b(Context context) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }
}
