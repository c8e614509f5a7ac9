package com.soltevan.fxmusicplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

/**
 * Utility class to handle user consent storage, and to build the text in the
 * disclosure statement that the user sees.
 */
public enum PrivacyConsent {
    /**
     * Enum singleton; both flags live in the default shared preferences under the keys below.
     */
    INSTANCE;

    private final static String KEY_DATA_SDK_CONSENT = "DATA_SDK_ENABLED";
    private final static String KEY_PRIVACY_DISCLAIMER_INITED = "TERMS_OF_SERVICE_INITED";

    /**
     * Fetch whether the data SDK has been enabled. This is false by default.
     *
     * @param context {@link Context} you're from.
     */
    public boolean isDataSdkEnabled(Context context){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so a fresh install counts as not consented.
        return sharedPreferences.getBoolean(KEY_DATA_SDK_CONSENT, false);
    }

    /**
     * Records that the data SDK has been enabled.
     *
     * @param context {@link Context} you're from.
     */
    public void setDataSdkEnabled(boolean dataSdkEnabled, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_DATA_SDK_CONSENT, true).apply();
    }

    /**
     * Fetches whether the user has interacted with the Privacy Disclaimer
     * prompt.
     *
     * @param context {@link Context} you're from.
     */
    public boolean isTermsInited(Context context){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Same default of false: the prompt counts as not yet seen until the flag is written.
        return sharedPreferences.getBoolean(KEY_PRIVACY_DISCLAIMER_INITED, false);
    }

    /**
     * Records that the user has interacted with the Privacy Disclaimer prompt.
     *
     * @param context    {@link Context} you're from.
     */
    public void setTermsInited(Context context, boolean isInited){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PRIVACY_DISCLAIMER_INITED, true).apply();
    }

    /**
     * Builds the text for the Privacy Disclaimer statement, replacing its links
     * with click handlers that open internal activities or the privacy policy.
     *
     * @param context    {@link Context} you're from.
     */
    public SpannableStringBuilder buildTermsText(final Context context){
        // Html.fromHtml turns the anchor tags in the string resource into URLSpans, which the loop
        // below replaces.
        CharSequence disclaimerHtml =
                Html.fromHtml(
                        context.getResources().getString(R.string.data_sdk_disclosure_statement));

        SpannableStringBuilder ssb = new SpannableStringBuilder(disclaimerHtml);
        final int endLength = disclaimerHtml.length();
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] urls = ssb.getSpans(0, endLength, URLSpan.class);

        for(final URLSpan span : urls) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            // Start, end and flags are copied so the replacement covers exactly the same text with
            // the same edge behaviour.
            int flags = ssb.getSpanFlags(span);

            ClickableSpan myActivityLauncher = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String urlString = span.getURL();
                    // An "internal:" link names an activity class by its full name; the prefix is
                    // stripped and the class loaded by reflection. replace removes every
                    // occurrence of the prefix, not just the leading one.
                    if(urlString.startsWith("internal:")){
                        try {
                            String activityName = urlString.replace("internal:", "");
                            Class internalActivity =
                                    Class.forName(activityName);
                            Intent activityLauncherIntent =
                                    new Intent(context, internalActivity);
                            // NEW_TASK is needed because context may not be an Activity.
                            activityLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(activityLauncherIntent);
                        } catch (ClassNotFoundException e) {
                            Log.e("OpenSignalUtils",
                                    "Could not parse internal link, have you updated " +
                                            "internal:com.opensignal.android_sdk_example" +
                                            ".SettingsActivity in the strings XML?", e);
                        }
                    } else{
                        // Every other link opens the same fixed privacy policy page, whatever URL
                        // the span held. Failures, including a null MainActivity.instance, are
                        // ignored.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/app-privacy-policy.html"));
                            MainActivity.instance.startActivity(i);
                        } catch (Exception exc)
                        {}
                    }
                }
            };

            ssb.setSpan(myActivityLauncher, start, end, flags);
            // Once the URLSpan is removed, the clickable span alone handles taps on that text.
            ssb.removeSpan(span);
        }
        return ssb;
    }
}
