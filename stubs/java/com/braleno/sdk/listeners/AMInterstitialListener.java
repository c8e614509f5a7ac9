// Stand-in for the ad-mediation SDK's interstitial callbacks (AMInterstitialListener).
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

public interface AMInterstitialListener {
    void onLoaded();

    void onFailed(AMError error);

    void onShowed();

    void onClosed();

    void onClicked();
}
