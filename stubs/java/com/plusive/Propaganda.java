// Stand-in for the Plusive (Propaganda) SDK: it keeps whether it was started or stopped and does
// no other work.
package com.plusive;

import android.content.Context;

public final class Propaganda {
    private static boolean started;

    private Propaganda() {
    }

    public static void start(Context context) {
        started = true;
    }

    public static void stop(Context context) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
