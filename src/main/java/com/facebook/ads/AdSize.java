/*
 * Public ad sizes that keep only the width and height taken from an internal size object. a()
 * rebuilds an internal size from those two numbers, and equals and hashCode compare the same pair,
 * so two instances with equal dimensions are equal and hash alike.
 */
package com.facebook.ads;

import java.io.Serializable;

public final class AdSize implements Serializable {

    /**
     * INTERSTITIAL wraps the internal INTERSTITIAL size; the AdView constructor rejects it.
     */
    public static final AdSize INTERSTITIAL;

    public static final AdSize BANNER_HEIGHT_50;

    public static final AdSize BANNER_HEIGHT_90;

    private final int width;
    private final int height;

    static {
        new AdSize(com.facebook.ads.internal.p.e_2.BANNER_320_50);
        INTERSTITIAL = new AdSize(com.facebook.ads.internal.p.e_2.INTERSTITIAL);
        BANNER_HEIGHT_50 = new AdSize(com.facebook.ads.internal.p.e_2.BANNER_HEIGHT_50);
        BANNER_HEIGHT_90 = new AdSize(com.facebook.ads.internal.p.e_2.BANNER_HEIGHT_90);
        new AdSize(com.facebook.ads.internal.p.e_2.RECTANGLE_HEIGHT_250);
    }


    private AdSize(com.facebook.ads.internal.p.e_2 adSize) {
        this.width = adSize.a();
        this.height = adSize.b();
    }

    /**
     * Looks the internal size up again by its dimensions instead of holding the original object,
     * so an instance carries nothing beyond two ints.
     */
    public final com.facebook.ads.internal.p.e_2 a() {
        return com.facebook.ads.internal.p.e_2.a(width, height);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing classes instead of using instanceof gives the same answer here because AdSize
        // is final.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdSize adSize = (AdSize) o;

        if (width != adSize.width) {
            return false;
        }

        return height == adSize.height;
    }

    @Override
    public final int hashCode() {
        // With width = 320 and height = 50 this gives 31 * 320 + 50 = 9970, consistent with equals.
        int result = width;
        result = 31 * result + height;
        return result;
    }
}
