// Stand-in for the ad-mediation SDK's banner callbacks (AMBannerListener).
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

public interface AMBannerListener {
    void onLoaded();

    void onShowed();

    void onFailed(AMError error);

    void onClicked();
}
