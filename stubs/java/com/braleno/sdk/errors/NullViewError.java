// Stand-in for the ad-mediation SDK's error for a banner adapter that made no view (NullViewError).
package com.braleno.sdk.errors;

public class NullViewError extends Exception {
    public NullViewError() {
        super("Banner view is null");
    }
}
