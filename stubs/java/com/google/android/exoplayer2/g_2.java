// Stand-in for the Facebook Audience Network SDK's own obfuscated type g_2 (shipped in the
// exoplayer2 package): a_2 is what every ad (banner view, interstitial, rewarded video) is.
package com.google.android.exoplayer2;

public interface g_2 {
    interface a_2 {
    }
}
