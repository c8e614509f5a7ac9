package com.facebook.ads;

import java.io.Serializable;

public final class d_2 implements Serializable {

    /**
     * a wraps INTERSTITIAL; the e_2 view constructor rejects it.
     */
    public static final d_2 a;

    public static final d_2 b;

    public static final d_2 c;

    private final int d;
    private final int e;

    static {
        new d_2(com.facebook.ads.internal.p.e_2.BANNER_320_50);
        a = new d_2(com.facebook.ads.internal.p.e_2.INTERSTITIAL);
        b = new d_2(com.facebook.ads.internal.p.e_2.BANNER_HEIGHT_50);
        c = new d_2(com.facebook.ads.internal.p.e_2.BANNER_HEIGHT_90);
        new d_2(com.facebook.ads.internal.p.e_2.RECTANGLE_HEIGHT_250);
    }


    /**
     * Only the two dimensions are kept, so a() rebuilds the size from them and equality depends on
     * them alone.
     */
    private d_2(com.facebook.ads.internal.p.e_2 adSize) {
        this.d = adSize.a();
        this.e = adSize.b();
    }

    public final com.facebook.ads.internal.p.e_2 a() {
        return com.facebook.ads.internal.p.e_2.a(d, e);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        d_2 adSize = (d_2) o;

        if (d != adSize.d) {
            return false;
        }

        return e == adSize.e;
    }

    @Override
    public final int hashCode() {
        // With d = 320 and e = 50 this gives 31 * 320 + 50 = 9970, consistent with equals.
        int result = d;
        result = 31 * result + e;
        return result;
    }
}
