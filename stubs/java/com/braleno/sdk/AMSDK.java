// Stand-in for the ad-mediation SDK's entry point (AMSDK): it keeps the app key, the consent and
// the auto-load settings it is given. It reaches no ad server, so its ads never fill.
package com.braleno.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braleno.sdk.models.AdType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class AMSDK {
    public enum GdprConsent { AGREE, DISAGREE }

    private static String appKey;
    private static GdprConsent gdprConsent;
    private static boolean consentShownAutomatically = true;
    private static final Set<AdType> autoLoad = EnumSet.noneOf(AdType.class);

    private AMSDK() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void setAutoLoad(AdType... types) {
        autoLoad.clear();
        Collections.addAll(autoLoad, types);
    }

    public static void setGdprConsent(Context context, GdprConsent consent) {
        gdprConsent = consent;
    }

    public static void showConsentAutomatically(boolean show) {
        consentShownAutomatically = show;
    }

    public static boolean isInitialized() {
        return appKey != null;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static GdprConsent getGdprConsent() {
        return gdprConsent;
    }

    public static boolean isConsentShownAutomatically() {
        return consentShownAutomatically;
    }

    public static Set<AdType> getAutoLoad() {
        return Collections.unmodifiableSet(autoLoad);
    }

    /** Ad callbacks come later on the main thread, as after a network request. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
