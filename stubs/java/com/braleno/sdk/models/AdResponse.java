// Stand-in for the ad-mediation SDK's ad response (AdResponse): the network entry an ad adapter is
// built with.
package com.braleno.sdk.models;

public class AdResponse {
    public static class MediationNetwork {
        public final String placementId;

        public MediationNetwork(String placementId) {
            this.placementId = placementId;
        }
    }
}
