// Stand-in for the Facebook Audience Network SDK's loaded banner ad (adapters.a_2): its id and its
// view.
package com.facebook.ads.internal.adapters;

import android.view.View;

public final class a_2 {
    private final String id;
    private final View view;

    public a_2(String id, View view) {
        this.id = id;
        this.view = view;
    }

    public String a() {
        return id;
    }

    public View b() {
        return view;
    }
}
