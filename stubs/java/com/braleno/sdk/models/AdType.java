// Stand-in for the ad-mediation SDK's ad types (AdType).
package com.braleno.sdk.models;

public enum AdType {
    BANNER, INTERSTITIAL, REWARDED_VIDEO
}
