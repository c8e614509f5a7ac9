/*
 * Wraps an InMobiBanner as a mediated banner. createView builds the banner with dimensions from
 * BannerSizes for the configured size, attaches the listener and turns InMobi's auto refresh off,
 * and loadView starts the load. The listener reports a successful load as both loaded and an
 * impression, load failures as AdapterErrors with InMobi's message and code, and both clicks and
 * leaving the app as clicks. pause and resume forward to the current view when one exists.
 */
package com.braleno.sdk.mediation.inmobi;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.adapters.BannerAd;
import com.braleno.sdk.errors.AdapterError;
import com.braleno.sdk.errors.NullViewError;
import com.braleno.sdk.models.AdResponse;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter extends BannerAd {
    private BannerAdEventListener bannerListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            // A successful load is counted as an impression at once; the display callback is left
            // unused.
            notifyLoaded();
            notifyImpression();
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Example: a status with message "No fill" and code NO_FILL gives the text InMobi
            // Error: 'No fill', code NO_FILL.
            notifyError(new AdapterError("InMobi Error: '" + inMobiAdRequestStatus.getMessage() + "', code " + inMobiAdRequestStatus.getStatusCode()));
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            notifyClosed();
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            // Leaving the application is reported as a click, the same as onAdClicked.
            notifyClicked();
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            notifyClicked();
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            // Not used
        }
    };

    @Override
    protected View createView(Activity activity) {
        return createBanner(activity);
    }

    @Override
    protected void loadView(Activity activity, final View bannerView, AMBannerSize size) {
        loadBanner(activity, (InMobiBanner) bannerView, size);
    }

    public InMobiBannerAdapter(AdResponse.MediationNetwork network, int refreshRate) {
        super(network, refreshRate);
    }

    @Override
    public void pause() {
        // The null check skips pausing when no view is held.
        InMobiBanner ad = (InMobiBanner) getView();
        if (ad != null) {
            ad.pause();
        }
    }

    @Override
    public void resume() {
        InMobiBanner ad = (InMobiBanner) getView();
        // Same guard as pause: resume is forwarded only when a view exists.
        if (ad != null) {
            ad.resume();
        }
    }

    @Override
    public void destroy() {
        // Only the base destroy runs here; the listener reference is dropped afterwards.
        super.destroy();
        bannerListener = null;
    }

    protected InMobiBanner createBanner(Activity activity) {
        // Width and height come from BannerSizes for the current size and become the view's layout
        // params.
        int height = com.braleno.sdk.banner.BannerSizes.getHeight(activity, getSize());
        int width = com.braleno.sdk.banner.BannerSizes.getWidth(activity, getSize());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        // The placement id must be a decimal string that fits in a long, or Long.parseLong throws
        // NumberFormatException out of createBanner.
        InMobiBanner inMobiBanner = new InMobiBanner(activity, Long.parseLong(getNetwork().placementId));
        inMobiBanner.setListener(bannerListener);
        // With auto refresh off, the banner loads only when loadBanner calls load.
        inMobiBanner.setEnableAutoRefresh(false);
        inMobiBanner.setGravity(Gravity.CENTER);
        inMobiBanner.setLayoutParams(layoutParams);

        return inMobiBanner;
    }

    protected void loadBanner(Activity activity, InMobiBanner inMobiBanner, AMBannerSize size) {
        // A missing view is reported as a NullViewError and nothing is loaded.
        if (inMobiBanner == null) {
            notifyError(new NullViewError());
            return;
        }

        inMobiBanner.load();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
