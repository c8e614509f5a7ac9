// Stand-in for the Facebook Audience Network SDK's own obfuscated type s (shipped in the exoplayer2
// package): a_2 is what the banner controller tells its view.
package com.google.android.exoplayer2;

import android.view.View;

public interface s {
    interface a_2 {
        /** The ad was clicked. */
        void a();

        /** The ad's view is ready to be shown. */
        void a(View view);

        /** An ad was loaded. */
        void a(com.facebook.ads.internal.adapters.a_2 ad);

        /** The load failed. */
        void a(com.facebook.ads.internal.t.b_2 error);

        /** The ad was seen (impression). */
        void b();
    }
}
