// Stand-in for the ad-mediation SDK's init response (InitResponse): the network configuration a
// network adapter is initialised with.
package com.braleno.sdk.models;

public class InitResponse {
    public static class NetworkConfig {
        public final String appId;

        public NetworkConfig(String appId) {
            this.appId = appId;
        }
    }
}
