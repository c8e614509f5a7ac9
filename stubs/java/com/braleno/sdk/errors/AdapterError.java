// Stand-in for the ad-mediation SDK's error for a fault inside an adapter (AdapterError).
package com.braleno.sdk.errors;

public class AdapterError extends Exception {
    public AdapterError(String message) {
        super(message);
    }
}
