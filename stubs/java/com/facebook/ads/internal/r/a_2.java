// Stand-in for the Facebook Audience Network SDK's internal settings check (r.a_2): b() says
// whether the debug overlay is on, as it is for a debuggable app.
package com.facebook.ads.internal.r;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class a_2 {
    private a_2() {
    }

    public static boolean b(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
