// Stand-in for the Facebook Audience Network SDK's internal placement kinds (p.b_2).
package com.facebook.ads.internal.p;

public enum b_2 {
    BANNER
}
