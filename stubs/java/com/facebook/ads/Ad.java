// Stand-in for the Facebook Audience Network SDK's Ad: what every ad (banner view, interstitial,
// rewarded video) is.
package com.facebook.ads;

public interface Ad {
}
