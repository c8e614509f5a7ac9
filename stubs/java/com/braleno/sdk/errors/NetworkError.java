// Stand-in for the ad-mediation SDK's error reported by an ad network (NetworkError).
package com.braleno.sdk.errors;

public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
