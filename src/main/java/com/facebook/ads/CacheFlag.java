package com.facebook.ads;

import java.util.EnumSet;

public enum CacheFlag {
    NONE, ICON, IMAGE, VIDEO;

    /**
     * Holds every constant; InterstitialAd.loadAd() passes it to request all assets.
     */
    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
