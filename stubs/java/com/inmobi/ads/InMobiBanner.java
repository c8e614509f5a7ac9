// Stand-in for the InMobi SDK's banner view (InMobiBanner): a load succeeds once the SDK holds an
// account id (a plain view then fills the banner) and fails before.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public final class InMobiBanner extends RelativeLayout {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdEventListener bannerListener) {
        listener = bannerListener;
    }

    /** The stand-in never reloads by itself, so there is no refresh to switch or pause. */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!InMobiSdk.isInitialised()) {
                    listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialised"));
                    return;
                }
                removeAllViews();
                addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onAdLoadSucceeded(InMobiBanner.this);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
