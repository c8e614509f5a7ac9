// Stand-in for the Facebook Audience Network SDK's AdError (a_2): b() gives the message.
package com.facebook.ads;

public final class a_2 {
    private final String message;

    private a_2(String message) {
        this.message = message;
    }

    public static a_2 a(com.facebook.ads.internal.t.b_2 error) {
        return new a_2(error.b());
    }

    public String b() {
        return message;
    }
}
