/*
 * Registers the InMobi network with the mediation layer. A static AdapterInfo names the SDK class,
 * its Picasso and RecyclerView dependencies, its activity and the permissions it expects. init
 * starts the InMobi SDK with the configured app id, and consent is passed as a JSON object from
 * buildConsentParams both at init and whenever consent changes.
 */
package com.braleno.sdk.mediation.inmobi;

import android.app.Activity;

import com.braleno.sdk.adapters.AdapterInfo;
import com.braleno.sdk.adapters.NetworkAdapter;
import com.braleno.sdk.models.InitResponse;
import com.braleno.sdk.models.NetworkType;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdapter extends NetworkAdapter {
    /**
     * Built once at class load and returned by getInfo for every instance.
     */
    public static AdapterInfo adapterInfo = new AdapterInfo.Builder(NetworkType.INMOBI)
            .version("7.2.4")
            .sdkClass("com.inmobi.sdk.InMobiSdk")
            .dependency("picasso", "com.squareup.picasso.Picasso")
            .dependency("android recycleview", "android.support.v7.widget.RecyclerView")
            .activity("com.inmobi.rendering.InMobiAdActivity")
            .permission("android.permission.ACCESS_FINE_LOCATION")
            .permission("android.permission.ACCESS_WIFI_STATE")
            .permission("android.permission.CHANGE_WIFI_STATE")
            .permission("android.permission.READ_CALENDAR")
            .permission("android.permission.WRITE_CALENDAR")
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .enabled(true)
            .build();

    @Override
    public AdapterInfo getInfo() {
        return adapterInfo;
    }

    @Override
    public String getSdkVersion() {
        return InMobiSdk.getVersion();
    }

    @Override
    public void init(Activity activity, InitResponse.NetworkConfig config, boolean isConsent) {
        try {
            // Any failure, including a JSONException while building the consent params, is caught
            // and logged, so it never reaches the caller.
            InMobiSdk.init(activity, config.appId, buildConsentParams(isConsent));
        } catch (Throwable t) {
            com.braleno.sdk.utils.Logger.logError(InMobiAdapter.class.getSimpleName(), null, t);
        }
    }

    public static JSONObject buildConsentParams(boolean isConsent) throws JSONException {
        // Example: isConsent true yields {"gdpr_consent_available":true,"gdpr":"1"}; only the
        // consent flag varies, and gdpr is always the string "1".
        return new JSONObject().put("gdpr_consent_available", isConsent).put("gdpr", "1");
    }

    @Override
    public void updateConsent(Activity activity, InitResponse.NetworkConfig config, boolean isConsent) {
        try {
            // Sends the same params shape as init; failures are logged rather than thrown.
            InMobiSdk.updateGDPRConsent(buildConsentParams(isConsent));
        } catch (Throwable t) {
            com.braleno.sdk.utils.Logger.logError(InMobiAdapter.class.getSimpleName(), null, t);
        }
    }
}
