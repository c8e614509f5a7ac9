package com.facebook.ads;

import java.util.EnumSet;

public enum f_2 {
    NONE, ICON, IMAGE, VIDEO;

    /**
     * Holds every constant; InterstitialAd.loadAd() passes it to request all assets.
     */
    public static final EnumSet<f_2> c = EnumSet.allOf(f_2.class);
}
