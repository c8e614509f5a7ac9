// Stand-in for the Facebook Audience Network SDK's banner ad request (b.a_2).
package com.facebook.ads.internal.b;

import com.facebook.ads.internal.p.b_2;
import com.facebook.ads.internal.p.e_2;
import com.facebook.ads.internal.p.f_2;

public final class a_2 {
    final String placementId;
    final e_2 size;

    public a_2(String placementId, f_2 viewKind, b_2 placementKind, e_2 size, int adCount) {
        this.placementId = placementId;
        this.size = size;
    }

    /** Extra hints for the request; this stand-in sends no request, so they go nowhere. */
    public void a(String hints) {
    }
}
