/*
 * Wraps one interstitial placement: the constructor builds a state object from the application
 * context, this ad and the placement id, then a controller over that state, and each public call
 * hands off to the controller. setAdListener writes into the state's field c, the same object the
 * controller was given, so a listener can be set before or after loading. getTestAdType works
 * apart from any instance, on a static store shared by the whole process.
 */
package com.facebook.ads;

import android.content.Context;

import java.io.Serializable;
import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private final com.facebook.ads.internal.c.f_2 state;
    private final com.facebook.ads.internal.c.e_2 controller;

    public InterstitialAd(Context context, String placementId) {
        // Only the application context is passed on, so an Activity given here is not held through
        // state.
        state = new com.facebook.ads.internal.c.f_2(
                context.getApplicationContext(), this, placementId);
        // The controller is built second because it takes the finished state object.
        controller = new com.facebook.ads.internal.c.e_2(state);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        state.c = adListener;
    }

    /**
     * Requests every asset type, since CacheFlag.ALL contains all constants.
     */
    public void loadAd() {
        loadAd(CacheFlag.ALL);
    }

    public void loadAd(EnumSet<CacheFlag> assetFlags) {
        // The set is passed to the controller as given, with this ad as the first argument; the
        // third argument is always null here.
        controller.a(this, assetFlags, null);
    }

    public boolean isAdInvalidated() {
        // Reports the controller's own flag; nothing is cached in this class.
        return controller.g();
    }

    public void destroy() {
        controller.d();
    }

    public boolean isAdLoaded() {
        return controller.f();
    }

    public boolean show() {
        // The result is the controller's boolean, so a false return comes from the controller's
        // checks, not from this class.
        return controller.a(this);
    }

    @Override
    protected void finalize() {
        // Runs only when the garbage collector finalizes this object, which Java does not schedule
        // at a set time, so it cannot stand in for destroy().
        controller.e();
    }

    /**
     * Returns the stored test ad type; stores and returns DEFAULT when none is stored.
     */
    public static TestAdType getTestAdType() {
        // The store is static, so every InterstitialAd sees the same test ad type.
        Serializable testAdType = com.facebook.ads.internal.t.a_2.a.getSerializable("TEST_AD_TYPE_KEY");
        // Any stored value that is not a TestAdType is overwritten with DEFAULT as well.
        if (testAdType != null && testAdType instanceof InterstitialAd.TestAdType) {
            return (InterstitialAd.TestAdType) testAdType;
        } else {
            com.facebook.ads.internal.t.a_2.a.putSerializable("TEST_AD_TYPE_KEY", TestAdType.DEFAULT);
            return TestAdType.DEFAULT;
        }
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
        INTEGRATION_ERROR_CALLBACK_MODE;

        public static final long serialVersionUID = 1L;
    }

    /**
     * Keys can differ from constant names: VIDEO_HD_16_9_46S_LINK has key VID_HD_16_9_46S_LINK.
     */
    public enum TestAdType implements Serializable {
        /**
         * DEFAULT is the value getTestAdType writes back when nothing usable is stored.
         */
        DEFAULT("DEFAULT", "Default"),
        IMG_16_9_APP_INSTALL("IMG_16_9_APP_INSTALL", "Image App install"),
        IMG_16_9_LINK("IMG_16_9_LINK", "Image link"),
        VIDEO_HD_16_9_46S_APP_INSTALL("VID_HD_16_9_46S_APP_INSTALL", "Video 46 sec App install"),
        VIDEO_HD_16_9_46S_LINK("VID_HD_16_9_46S_LINK", "Video 46 sec link"),
        VIDEO_HD_16_9_15S_APP_INSTALL("VID_HD_16_9_15S_APP_INSTALL", "Video 15 sec App install"),
        VIDEO_HD_16_9_15S_LINK("VID_HD_16_9_15S_LINK", "Video 15 sec link"),
        VIDEO_HD_9_16_39S_APP_INSTALL("VID_HD_9_16_39S_APP_INSTALL", "Video 39 sec App install"),
        VIDEO_HD_9_16_39S_LINK("VID_HD_9_16_39S_LINK", "Video 39 sec link"),
        CAROUSEL_IMG_SQUARE_APP_INSTALL("CAROUSEL_IMG_SQUARE_APP_INSTALL", "Carousel App install"),
        CAROUSEL_IMG_SQUARE_LINK("CAROUSEL_IMG_SQUARE_LINK", "Carousel link");

        public static final long serialVersionUID = 1L;

        private final String key;

        private final String displayName;

        TestAdType(String key, String displayName) {
            this.key = key;
            this.displayName = displayName;
        }

        /**
         * The key returned here is the stored form, which name() would not give for the VIDEO_
         * constants.
         */
        public final String getKey() {
            return key;
        }
    }


}
