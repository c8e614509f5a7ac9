// Stand-in for the ad-mediation SDK's plug-in type for an ad network (NetworkAdapter).
package com.braleno.sdk.adapters;

import android.app.Activity;

import com.braleno.sdk.models.InitResponse;

public abstract class NetworkAdapter {
    public abstract AdapterInfo getInfo();

    public abstract String getSdkVersion() throws Throwable;

    public abstract void init(Activity activity, InitResponse.NetworkConfig config, boolean isConsent);

    public abstract void updateConsent(Activity activity, InitResponse.NetworkConfig config, boolean isConsent);
}
