// Stand-in for the ad-mediation SDK's description of a network adapter (AdapterInfo and its
// Builder): the network's SDK version and class, and what it needs in the app.
package com.braleno.sdk.adapters;

import com.braleno.sdk.models.NetworkType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdapterInfo {
    public final NetworkType network;
    public final String version;
    public final String sdkClass;
    public final Map<String, String> dependencies;
    public final List<String> activities;
    public final List<String> services;
    public final List<String> permissions;
    public final boolean enabled;

    private AdapterInfo(Builder b) {
        network = b.network;
        version = b.version;
        sdkClass = b.sdkClass;
        dependencies = b.dependencies;
        activities = b.activities;
        services = b.services;
        permissions = b.permissions;
        enabled = b.enabled;
    }

    @Override
    public String toString() {
        return network + " " + version + " (" + sdkClass + ") enabled=" + enabled + " dependencies="
                + dependencies + " activities=" + activities + " services=" + services
                + " permissions=" + permissions;
    }

    public static final class Builder {
        private final NetworkType network;
        private String version;
        private String sdkClass;
        private final Map<String, String> dependencies = new LinkedHashMap<>();
        private final List<String> activities = new ArrayList<>();
        private final List<String> services = new ArrayList<>();
        private final List<String> permissions = new ArrayList<>();
        private boolean enabled;

        public Builder(NetworkType network) {
            this.network = network;
        }

        public Builder version(String value) {
            version = value;
            return this;
        }

        public Builder sdkClass(String className) {
            sdkClass = className;
            return this;
        }

        public Builder dependency(String name, String className) {
            dependencies.put(name, className);
            return this;
        }

        public Builder activity(String className) {
            activities.add(className);
            return this;
        }

        public Builder service(String className) {
            services.add(className);
            return this;
        }

        public Builder permission(String name) {
            permissions.add(name);
            return this;
        }

        public Builder enabled(boolean value) {
            enabled = value;
            return this;
        }

        public AdapterInfo build() {
            return new AdapterInfo(this);
        }
    }
}
