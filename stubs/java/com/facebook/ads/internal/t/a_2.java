// Stand-in for the Facebook Audience Network SDK's internal settings store (t.a_2).
package com.facebook.ads.internal.t;

import android.os.Bundle;

public final class a_2 {
    public static final Bundle a = new Bundle();

    private a_2() {
    }
}
