/*
 * Sets up the ad SDK for one activity and decides what happens when the user backs out. The
 * constructor links a promo button to a store page and reads the licensed flag from AppSettings.
 * Unless that flag is set, it loads a banner and preloads an interstitial through the SDK's
 * auto-load and listener callbacks. handleBackPress later either shows the ready interstitial and
 * finishes the activity, or opens FSMAdsActivity at most once every five seconds. The spacing uses
 * the static lastAdTime, which all instances share.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.braleno.sdk.AMBanner;
import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMInterstitialListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdType;

public final class AdManager {
    /**
     * Static, so the five-second spacing in handleBackPress holds across every AdManager and
     * activity; it is stamped both when an interstitial is shown and when FSMAdsActivity is
     * launched.
     */
    private static long lastAdTime = 0;
    private Handler mainHandler;
    private boolean adShown = false;
    private SharedPreferences prefs;
    private boolean exitPending = false;
    private Button adButton;
    boolean adsDisabled = false;
    Activity activity;

    AppSettings adConfig;

    Context appContext;

    int bannerFailCount = 0; // counts failed banner loads since the last successful one

    public AdManager(Activity activity, Button adButton, boolean isPortrait) {
        this.adButton = adButton;

        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();

        // Asks the SDK to auto-load banner, interstitial and rewarded-video ads; this runs even
        // when ads are disabled, since it comes before the licensed check.
        AMSDK.setAutoLoad(AdType.BANNER, AdType.INTERSTITIAL, AdType.REWARDED_VIDEO);
        final AdManager manager = this;

        if (this.adButton != null) {
            this.adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ourUrl;
                    // Link to the first of our apps that is not installed
                    if (!FSMAdsActivity.isPackageInstalled(manager.appContext, "com.soltevan.speech2mathcalculator"))
                        ourUrl = "https://play.google.com/store/apps/details?id=com.soltevan.speech2mathcalculator";
                    else if (!FSMAdsActivity.isPackageInstalled(manager.appContext, "com.soltevan.fxmusicplayer"))
                        ourUrl = "https://play.google.com/store/apps/details?id=com.soltevan.fxmusicplayer";
                    else if (!FSMAdsActivity.isPackageInstalled(manager.appContext, "com.soltevan.speech2text"))
                        ourUrl = "https://play.google.com/store/apps/details?id=com.soltevan.speech2text";
                    else if (!FSMAdsActivity.isPackageInstalled(manager.appContext, "com.soltevan.portablepiano"))
                        ourUrl = "https://play.google.com/store/apps/details?id=com.soltevan.portablepiano";
                    else
                        ourUrl = "https://play.google.com/store/apps/details?id=com.soltevan.audiodroidunlocker";
                    // Started from MainActivity.instance rather than the constructor's activity,
                    // so that static instance must be non-null when the button is tapped; when
                    // every listed package is installed, the last store page in the chain is used.
                    Intent si = new Intent(Intent.ACTION_VIEW, Uri.parse(ourUrl));
                    MainActivity.instance.startActivity(si);
                }
            });

        }

        // Any exception from preferences or the SDK in this block is swallowed, so the
        // interstitial setup below still runs.
        try {
            exitPending = false;

            this.activity = activity;
            adConfig = AppSettings.getInstance();
            if (adConfig != null)
                this.adsDisabled = adConfig.licensed;
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);

            if (adsDisabled) {
                if (this.adButton != null)
                    this.adButton.setVisibility(View.GONE);
                // This return leaves the constructor itself, so with ads disabled neither the
                // banner nor the interstitial listener is set up and nothing is preloaded.
                return;
            }
            else {
                if (this.adButton != null)
                    this.adButton.setVisibility(View.VISIBLE);
            }

            AMBanner.setListener(new AMBannerListener() {
                @Override
                public void onLoaded() {
                    Log.v("Ad Banner", "Loaded");
                    // A successful load resets the failure streak so that the next failure can
                    // retry show once more.
                    bannerFailCount = 0;
                    AMBanner.show(activity);
                }

                @Override
                public void onShowed() {
                    Log.v("Ad Banner", "Shown");
                }

                @Override
                public void onFailed(AMError error) {
                    Log.v("Ad Banner Fail", error.toString());
                    bannerFailCount++;
                    // Only the first failure in a row calls show; for example, the second and
                    // third failures after a load leave the count at 2 and 3 and do nothing.
                    if (bannerFailCount == 1)
                        AMBanner.show(activity);
                }

                @Override
                public void onClicked() {
                    Log.v("Ad Banner", "Clicked");
                }
            });
            AMBanner.load(activity, AMBannerSize.FULL_WIDTH, 80);
        } catch (Exception exc) {
        }

        //Set listener for interstitials
        AMInterstitial.setListener(new AMInterstitialListener() {

            @Override
            public void onLoaded() {
                Log.d("Interstitial ad", "onLoaded");
            }

            @Override
            public void onFailed(AMError e) {
                Log.d("Interstitial ad", "onFailed: " + e.name());
            }

            @Override
            public void onShowed() {
                Log.d("Interstitial ad", "onShowed");
            }

            @Override
            public void onClosed() {
                Log.d("Interstitial ad", "onClosed");
            }

            @Override
            public void onClicked() {
                Log.d("Interstitial ad", "onClicked");
            }
        });

        //To preload content
        try {
            // Loads only when nothing is ready yet; an exception here is ignored and simply leaves
            // isReady false.
            if (!AMInterstitial.isReady()) {
                AMInterstitial.load(activity);
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Returns true only when an interstitial was shown and the activity finished; every other
     * path, including disabled ads, returns false.
     */
    final boolean handleBackPress() {
        if (adsDisabled)
            return false;

        if (AMInterstitial.isReady()) {
            Log.d("Ad Ready on Back", "--> Ad received callback.");
            exitPending = true;
            adShown = true;
            try {
                AMInterstitial.show(activity);
                lastAdTime = System.currentTimeMillis();
            }
            catch (Exception exc)
            {}
            // The activity is finished right after show whether or not show threw, so a ready
            // interstitial always ends this screen on back.
            activity.finish();
            return true;
        } else {

            // Show our ads activity here if it's been a while since the last time
            if (activity != FSMAdsActivity.instance)
            {
                // Integer division makes this a five-second threshold: 4999 ms gives 0 and false,
                // 5000 ms gives 1 and true; with lastAdTime still 0, the first back press always
                // qualifies.
                boolean showOurAds = ((System.currentTimeMillis() - lastAdTime) / 5000) >= 1;
                if (showOurAds)
                {
                    // The time is stamped even when MainActivity.instance is null and nothing
                    // launches, which still starts a new five-second wait.
                    lastAdTime = System.currentTimeMillis();
                    if (MainActivity.instance != null)
                        MainActivity.instance.startActivity(new Intent(MainActivity.instance, FSMAdsActivity.class));
                }
            }

            return false;
        }
    }
}
