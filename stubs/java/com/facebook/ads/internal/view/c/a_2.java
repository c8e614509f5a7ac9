// Stand-in for the Facebook Audience Network SDK's banner ad view (view.c.a_2): a plain view;
// a() names the size it was made for.
package com.facebook.ads.internal.view.c;

import android.content.Context;
import android.view.View;

public final class a_2 extends View {
    private final String size;

    public a_2(Context context, String size) {
        super(context);
        this.size = size;
    }

    public String a() {
        return size;
    }
}
