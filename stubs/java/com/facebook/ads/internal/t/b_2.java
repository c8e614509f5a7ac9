// Stand-in for the Facebook Audience Network SDK's internal error (t.b_2): b() gives the message.
package com.facebook.ads.internal.t;

public final class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
