// Stand-in for the Tiendeo governor SDK's init: it keeps the value it is given as it is (encoded,
// never read) and does no other work.
package com.tiendeo.governor;

import android.content.Context;

public final class b_2 {
    private static String initValue;

    private b_2() {
    }

    public static void a(Context context, String value) {
        initValue = value;
    }

    public static boolean isInitialised() {
        return initValue != null;
    }

    public static String getInitValue() {
        return initValue;
    }
}
