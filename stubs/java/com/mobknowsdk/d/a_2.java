// Stand-in for the MobKnow SDK's switch: it keeps the consent value last given ("true" or "false")
// and does no other work.
package com.mobknowsdk.d;

import android.content.Context;

public final class a_2 {
    private static String consent;

    private a_2() {
    }

    public static void a(Context context, String value) {
        consent = value;
    }

    public static String getConsent() {
        return consent;
    }

    public static boolean isEnabled() {
        return Boolean.parseBoolean(consent);
    }
}
