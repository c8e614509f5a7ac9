// Stand-in for the ad-mediation SDK's rewarded-video callbacks (AMRewardedListener).
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

public interface AMRewardedListener {
    void onClicked();

    void onLoaded(String adName, String adNetwork);

    void onShowed();

    void onCompleted(String adName, String adNetwork);

    void onClosed();

    void onFailed(AMError error);
}
