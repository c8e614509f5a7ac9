/*
 * Wraps a Facebook AdView as a mediated banner. createView builds an AdView whose AdSize depends
 * on the configured banner size, and loadView attaches the listener to that view and starts
 * loading. The listener forwards Facebook's error, load, click and impression callbacks to the
 * base class's notify methods. destroy tears down the AdView before the base state and then drops
 * the listener.
 */
package com.braleno.sdk.mediation.facebook;

import android.app.Activity;
import android.view.View;

import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.adapters.BannerAd;
import com.braleno.sdk.errors.AdapterError;
import com.braleno.sdk.models.AdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBannerAdapter extends BannerAd {
    /**
     * One listener instance serves the adapter's AdView; errors are wrapped in a NetworkError
     * carrying Facebook's error message.
     */
    private AdListener bannerListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            FacebookBannerAdapter.this.notifyError(new com.braleno.sdk.errors.NetworkError(adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookBannerAdapter.this.notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookBannerAdapter.this.notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            FacebookBannerAdapter.this.notifyImpression();
        }
    };

    @Override
    protected View createView(Activity activity) {
        return createBannerView(activity);
    }

    @Override
    protected void loadView(Activity activity, View bannerView, AMBannerSize size) {
        loadBanner(activity, (AdView) bannerView, size);
    }

    public FacebookBannerAdapter(AdResponse.MediationNetwork network, int refreshRate) {
        super(network, refreshRate);
    }

    protected AdView createBannerView(Activity activity) {
        // The tablet flag comes from a boolean resource, so FULL_WIDTH resolves differently per
        // device configuration.
        boolean isTablet = activity.getResources().getBoolean(com.braleno.sdk.R.bool.isTablet);

        AdSize size;
        switch (getSize()) {
            case LARGE:
                size = AdSize.BANNER_HEIGHT_90;
                break;
            case STANDARD:
                size = AdSize.BANNER_HEIGHT_50;
                break;
            case FULL_WIDTH:
                // Example: on a device where isTablet is false, FULL_WIDTH gives BANNER_HEIGHT_50,
                // and with it true it gives BANNER_HEIGHT_90, the same size as LARGE.
                size = isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                break;
            // Any size outside the three listed cases reports an AdapterError and returns no view.
            default:
                notifyError(new AdapterError("Illegal size value, size can't be 'null'"));
                return null;
        }

        // The placement id comes from the mediation network config passed to the constructor.
        return new AdView(activity, getNetwork().placementId, size);
    }

    protected void loadBanner(Activity activity, AdView bannerAdView, AMBannerSize size) {
        // A missing view is reported as a NullViewError instead of a load attempt, so no listener
        // is attached.
        if (bannerAdView == null) {
            notifyError(new com.braleno.sdk.errors.NullViewError());
            return;
        }

        // The listener is attached before loadAd so the load and error callbacks reach this
        // adapter.
        bannerAdView.setAdListener(bannerListener);
        bannerAdView.loadAd();
    }

    @Override
    public synchronized void destroy() {
        // Facebook's view is destroyed first, then the base class releases its state, and only
        // afterwards is the listener reference dropped; the method is synchronized so these steps
        // run as one unit per instance.
        AdView banner = (AdView) getView();
        if (banner != null) {
            banner.destroy();
        }
        super.destroy();
        bannerListener = null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void pause() {
        // Nothing to do
    }

    @Override
    public void resume() {
        // Nothing to do
    }
}
