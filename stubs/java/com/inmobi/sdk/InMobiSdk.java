// Stand-in for the InMobi SDK 7 entry point (InMobiSdk): it keeps the account id and the GDPR
// consent it is given; its ads load only once it holds an account id.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private static final String VERSION = "7.2.4";
    private static String accountId;
    private static JSONObject consent;

    private InMobiSdk() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void init(Context context, String id, JSONObject consentObject) {
        accountId = id;
        consent = consentObject;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static boolean isInitialised() {
        return accountId != null && !accountId.isEmpty();
    }

    public static String getAccountId() {
        return accountId;
    }

    public static JSONObject getConsent() {
        return consent;
    }
}
