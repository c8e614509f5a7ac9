// Stand-in for the Facebook Audience Network SDK's internal ad view kinds (p.f_2) a request asks for.
package com.facebook.ads.internal.p;

public enum f_2 {
    INTERSTITIAL, BANNER_LEGACY, BANNER_50, BANNER_90, RECTANGLE_250
}
