/*
 * Describes the Facebook Audience Network to the mediation layer. A static AdapterInfo lists the
 * expected SDK version, the class used to detect the SDK, a RecyclerView dependency, and the
 * activities and services the network needs. The adapter reports the installed SDK version by
 * reading a static field reflectively, and init and consent updates do no work for this network.
 */
package com.braleno.sdk.mediation.facebook;

import android.app.Activity;

import com.braleno.sdk.adapters.AdapterInfo;
import com.braleno.sdk.adapters.NetworkAdapter;
import com.braleno.sdk.models.InitResponse;
import com.braleno.sdk.models.NetworkType;
import com.braleno.sdk.reflection.Reflection;
import com.facebook.ads.BuildConfig;

public class FacebookAdapter extends NetworkAdapter {
    /**
     * Built once when the class loads and shared by every instance; getInfo returns this same
     * object.
     */
    public static AdapterInfo adapterInfo = new AdapterInfo.Builder(NetworkType.FACEBOOK)
            .version("5.1.0")
            .sdkClass("com.facebook.ads.BuildConfig")
            .dependency("android recycleview", "android.support.v7.widget.RecyclerView")
            .activity("com.facebook.ads.AudienceNetworkActivity")
            .activity("com.facebook.ads.internal.ipc.RemoteANActivity")
            .service("com.facebook.ads.internal.ipc.AdsProcessPriorityService")
            .service("com.facebook.ads.internal.ipc.AdsMessengerService")
            .enabled(true)
            .build();

    @Override
    public AdapterInfo getInfo() {
        return adapterInfo;
    }

    @Override
    public String getSdkVersion() throws Throwable {
        // Reads the static VERSION_NAME field of the SDK's BuildConfig through Reflection and
        // casts it to String; any failure of the lookup or the cast propagates to the caller as
        // the declared Throwable.
        return (String) Reflection.getStaticField(BuildConfig.class.getName(), "VERSION_NAME");
    }

    @Override
    public void init(Activity activity, InitResponse.NetworkConfig config, boolean isConsent) {
        // Nothing
    }

    @Override
    public void updateConsent(Activity activity, InitResponse.NetworkConfig config, boolean isConsent) {
        // Nothing
    }
}
