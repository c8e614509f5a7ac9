// Stand-in for the ad-mediation SDK's banner sizes (AMBannerSize); BannerSizes gives their pixels.
package com.braleno.sdk;

public enum AMBannerSize {
    STANDARD, LARGE, FULL_WIDTH
}
