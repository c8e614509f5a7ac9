// Stand-in for the ad-mediation SDK's banner adapter type (BannerAd): the host's part only. It
// keeps the adapter's size and view, has the adapter make its view and load it.
package com.braleno.sdk.adapters;

import android.app.Activity;
import android.view.View;

import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.models.AdResponse;

public abstract class BannerAd extends MediationAd {
    private final int refreshRate;
    private AMBannerSize size;
    private View view;

    public BannerAd(AdResponse.MediationNetwork network, int refreshRate) {
        super(network);
        this.refreshRate = refreshRate;
    }

    protected abstract View createView(Activity activity);

    protected abstract void loadView(Activity activity, View bannerView, AMBannerSize size);

    /** The host's load: the view is made once and reloaded by later loads. */
    public void load(Activity activity, AMBannerSize bannerSize) {
        size = bannerSize;
        if (view == null) {
            view = createView(activity);
        }
        loadView(activity, view, bannerSize);
    }

    public AMBannerSize getSize() {
        return size;
    }

    public View getView() {
        return view;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    @Override
    public void destroy() {
        view = null;
        super.destroy();
    }
}
