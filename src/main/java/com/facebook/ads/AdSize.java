package com.facebook.ads;

import java.io.Serializable;

public final class AdSize implements Serializable {

    /**
     * a wraps INTERSTITIAL; the AdView constructor rejects it.
     */
    public static final AdSize a;

    public static final AdSize b;

    public static final AdSize c;

    private final int d;
    private final int e;

    static {
        new AdSize(com.facebook.ads.internal.p.e_2.BANNER_320_50);
        a = new AdSize(com.facebook.ads.internal.p.e_2.INTERSTITIAL);
        b = new AdSize(com.facebook.ads.internal.p.e_2.BANNER_HEIGHT_50);
        c = new AdSize(com.facebook.ads.internal.p.e_2.BANNER_HEIGHT_90);
        new AdSize(com.facebook.ads.internal.p.e_2.RECTANGLE_HEIGHT_250);
    }


    /**
     * Only the two dimensions are kept, so a() rebuilds the size from them and equality depends on
     * them alone.
     */
    private AdSize(com.facebook.ads.internal.p.e_2 adSize) {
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

        AdSize adSize = (AdSize) o;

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
