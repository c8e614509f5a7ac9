// Stand-in for the Facebook Audience Network SDK's BuildConfig: the SDK version these stand-ins
// take the place of.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.1.0";

    private BuildConfig() {
    }
}
