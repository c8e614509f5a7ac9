// Stand-in for the OpenSignal network-data-collection SDK's entry point: it keeps whether it was
// initialised (and with what consent) and whether collection runs. It collects and sends nothing.
package com.opensignal.datacollection;

import android.content.Context;

import com.opensignal.datacollection.b.d_2;

public final class OpenSignalNdcSdk {
    private static boolean initialised;
    private static boolean consent;
    private static boolean collecting;

    private OpenSignalNdcSdk() {
    }

    /** The caller stops its own setup on true; this stand-in never needs that, so it answers false. */
    public static boolean initialiseSdk(Context context, boolean userConsent) throws d_2 {
        initialised = true;
        consent = userConsent;
        return false;
    }

    public static void startDataCollection(Context context) throws d_2 {
        if (!initialised) {
            throw new d_2("SDK not initialised");
        }
        collecting = true;
    }

    public static void stopDataCollection(Context context) throws d_2 {
        if (!initialised) {
            throw new d_2("SDK not initialised");
        }
        collecting = false;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static boolean hasConsent() {
        return consent;
    }

    public static boolean isCollecting() {
        return collecting;
    }
}
