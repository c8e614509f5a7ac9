// Stand-in for the ad-mediation SDK's network names (NetworkType).
package com.braleno.sdk.models;

public enum NetworkType {
    FACEBOOK, INMOBI
}
